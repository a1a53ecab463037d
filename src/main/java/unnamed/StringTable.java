package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's strings by id in the current language, and its record stores.
 * The language list is the text of /hdr, one language a line: its name, '|', the label of
 * the key that picks it. The strings of language L, chunk C are in /text/L/C.txt, one
 * "id text" a line; loading a chunk adds its strings to those already loaded.
 */
public class StringTable
{
	private static String[] strings = new String[1024];
	private static String[] languages = new String[0];
	private static int language;
	/** Chunk ids loaded so far, reloaded when the language changes. */
	private static Vector chunks = new Vector();

	/** Reads the language list from the bytes of /hdr and returns how many languages it has. */
	public static int loadLanguages( byte[] header )
	{
		int length = 0;
		while( length < header.length && header[length] != 0 )
		{
			++length;
		}
		final Vector lines = new Vector();
		for( int start = 0 , end; start < length; start = end + 1 )
		{
			for( end = start; end < length && header[end] != '\n'; ++end )
			{
				;
			}
			final String line = new String( header , start , end - start ).trim();
			if( line.length() > 0 )
			{
				lines.addElement( line );
			}
		}
		languages = new String[lines.size()];
		lines.copyInto( languages );
		return languages.length;
	}

	/** Field 0 of a language's entry is its name, field 1 the label of the key that picks it. */
	public static TextBuffer getLanguageText( int index , int field , TextBuffer text )
	{
		String entry = languages[index];
		final int bar = entry.indexOf( '|' );
		if( bar >= 0 )
		{
			entry = field == 0 ? entry.substring( 0 , bar ) : entry.substring( bar + 1 );
		}
		if( text == null )
		{
			return new TextBuffer( entry );
		}
		text.set( entry );
		return text;
	}

	/** The current language index. */
	public static int getLanguage()
	{
		return language;
	}

	/** Switches language and loads again, in the new language, every chunk loaded so far. */
	public static void setLanguage( int index )
	{
		language = index;
		strings = new String[1024];
		for( int chunk = 0; chunk < chunks.size(); ++chunk )
		{
			read( ( (Integer) chunks.elementAt( chunk ) ).intValue() );
		}
	}

	/** Loads the strings of a chunk; later chunks replace strings with the same id. */
	public static void loadChunk( int chunk )
	{
		final Integer key = new Integer( chunk );
		if( !chunks.contains( key ) )
		{
			chunks.addElement( key );
		}
		read( chunk );
	}

	private static void read( int chunk )
	{
		try
		{
			final InputStream in = StringTable.class.getResourceAsStream( "/text/" + language + "/" + chunk + ".txt" );
			if( in == null )
			{
				return;
			}
			final ByteArrayOutputStream data = new ByteArrayOutputStream();
			final byte[] block = new byte[512];
			for( int count; ( count = in.read( block ) ) > 0; )
			{
				data.write( block , 0 , count );
			}
			in.close();
			final String text = new String( data.toByteArray() , "UTF-8" );
			for( int start = 0 , end; start < text.length(); start = end + 1 )
			{
				if( ( end = text.indexOf( '\n' , start ) ) < 0 )
				{
					end = text.length();
				}
				// only the line break is cut: a text may end with a space
				final String line = text.substring( start , end > start && text.charAt( end - 1 ) == '\r' ? end - 1 : end );
				final int space = line.indexOf( ' ' );
				if( line.trim().length() > 0 && line.charAt( 0 ) != '#' )
				{
					strings[Integer.parseInt( space < 0 ? line : line.substring( 0 , space ) )] = space < 0 ? "" : line.substring( space + 1 );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/** Puts string id into text (a new buffer when text is null) and returns it; an id not loaded gives "". */
	public static TextBuffer getText( int id , TextBuffer text )
	{
		final String value = id >= 0 && id < strings.length && strings[id] != null ? strings[id] : "";
		if( text == null )
		{
			return new TextBuffer( value );
		}
		text.set( value );
		return text;
	}

	/** An off-screen image of the given size. */
	public static ImageWrapper createImage( int width , int height )
	{
		return new ImageWrapper( Image.createImage( width , height ) );
	}

	private static RecordStore open( int store , boolean create ) throws Exception
	{
		return RecordStore.openRecordStore( "store" + store , create );
	}

	/** True when record store store holds no record, or an empty one. */
	public static boolean isEmpty( int store )
	{
		try
		{
			final RecordStore records = open( store , false );
			final boolean empty = records.getNumRecords() == 0 || records.getRecordSize( 1 ) == 0;
			records.closeRecordStore();
			return empty;
		}
		catch( Exception e )
		{
			return true;
		}
	}

	/** Whether the menu entry tied to record store store is hidden: it is while the store is empty. */
	public static boolean isHidden( int store )
	{
		return isEmpty( store );
	}

	/** The record of store store; an empty array when it cannot be read. */
	public static byte[] load( int store )
	{
		try
		{
			final RecordStore records = open( store , false );
			final byte[] data = records.getRecord( 1 );
			records.closeRecordStore();
			if( data != null )
			{
				return data;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return new byte[0];
	}

	/** Writes data as the one record of store store. */
	public static void save( int store , byte[] data )
	{
		try
		{
			final RecordStore records = open( store , true );
			if( records.getNumRecords() == 0 )
			{
				records.addRecord( data , 0 , data.length );
			}
			else
			{
				records.setRecord( 1 , data , 0 , data.length );
			}
			records.closeRecordStore();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
