package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws TextBuffers on the target set by begin, in the current style (a BitmapFont),
 * colour and line spacing. Anchors are the MIDP Graphics bits; HCENTER and VCENTER are
 * resolved here, so every anchor the game uses is accepted.
 */
public class TextRenderer
{
	/** Set by the engine when /font.dat loads: every style then draws with its glyphs. */
	public static boolean useBitmapFont;
	public static BitmapFont bitmapFont;
	private static Graphics target;
	private static BitmapFont style;
	private static int color = 0xffffff;
	/** Added to the line height; -4 packs the lines of boxes and tooltips closer. */
	private static int spacing;

	public static void begin( Graphics canvas )
	{
		target = canvas;
	}

	/**
	 * Builds a style from a resource pair: data holds the colour as red, green, blue and
	 * table the MIDP font face, style and size. A missing resource gives white and the
	 * default font.
	 */
	public static BitmapFont decode( byte[] data , byte[] table )
	{
		final BitmapFont result = new BitmapFont();
		result.color = data == null || data.length < 3 ? 0xffffff : ( data[0] & 0xff ) << 16 | ( data[1] & 0xff ) << 8 | data[2] & 0xff;
		if( table != null && table.length >= 3 )
		{
			result.font = Font.getFont( table[0] , table[1] , table[2] );
		}
		return result;
	}

	public static void setStyle( BitmapFont font )
	{
		style = font;
		color = style.color;
	}

	public static void setSpacing( int lineSpacing )
	{
		spacing = lineSpacing;
	}

	public static void setColor( int rgb )
	{
		color = rgb;
	}

	private static BitmapFont font()
	{
		if( useBitmapFont )
		{
			return bitmapFont;
		}
		if( style == null )
		{
			style = new BitmapFont();
			style.color = 0xffffff;
		}
		return style;
	}

	/** The distance between two wrapped lines in the current font and spacing. */
	public static int lineHeight()
	{
		return font().lineHeight( spacing );
	}

	public static int stringWidth( TextBuffer text )
	{
		return font().charsWidth( text.chars , 0 , text.length );
	}

	public static void drawString( TextBuffer text , int x , int y , int anchor )
	{
		drawChars( text , 0 , text.length , x , y , anchor );
	}

	private static void drawChars( TextBuffer text , int offset , int count , int x , int y , int anchor )
	{
		final BitmapFont font = font();
		if( ( anchor & Graphics.HCENTER ) != 0 )
		{
			x -= font.charsWidth( text.chars , offset , count ) >> 1;
		}
		else if( ( anchor & Graphics.RIGHT ) != 0 )
		{
			x -= font.charsWidth( text.chars , offset , count );
		}
		if( ( anchor & Graphics.VCENTER ) != 0 )
		{
			y -= font.height() >> 1;
		}
		else if( ( anchor & Graphics.BOTTOM ) != 0 )
		{
			y -= font.height();
		}
		target.setColor( color );
		font.drawChars( target , text.chars , offset , count , x , y );
	}

	/**
	 * Splits text into lines no wider than maxWidth, breaking at spaces (inside a word
	 * only when the word alone is too wide) and always at separator. The table gets the
	 * line count at 0, the start of line i at i and the end of the last line after it;
	 * a table that is null or too short is replaced by a new one, which is returned.
	 */
	public static short[] wrapText( TextBuffer text , short[] table , int maxWidth , short separator )
	{
		final BitmapFont font = font();
		final char[] chars = text.chars;
		final int length = text.length;
		if( table == null )
		{
			table = new short[8];
		}
		int count = 0;
		int start = 0;
		while( start < length )
		{
			int end = start;
			int lastSpace = -1;
			int width = 0;
			while( end < length && chars[end] != separator )
			{
				if( chars[end] == ' ' )
				{
					lastSpace = end;
				}
				width += font.charsWidth( chars , end , 1 );
				if( width > maxWidth && end > start )
				{
					break;
				}
				++end;
			}
			int next = end + 1;
			if( end < length && chars[end] != separator && lastSpace > start )
			{
				end = lastSpace;
				next = lastSpace + 1;
			}
			else if( end < length && chars[end] != separator )
			{
				next = end;
			}
			if( count + 3 > table.length )
			{
				final short[] grown = new short[table.length * 2];
				System.arraycopy( table , 0 , grown , 0 , table.length );
				table = grown;
			}
			table[++count] = (short) start;
			table[count + 1] = (short) end;
			start = next;
		}
		table[0] = (short) count;
		return table;
	}

	/**
	 * Draws lines first to last of a table from wrapText, one lineHeight apart. The anchor
	 * places each line horizontally and the whole block vertically.
	 */
	public static void drawLines( TextBuffer text , short[] table , int first , int last , int x , int y , int anchor )
	{
		final int lineHeight = lineHeight();
		if( ( anchor & Graphics.VCENTER ) != 0 )
		{
			y -= ( last - first + 1 ) * lineHeight >> 1;
		}
		else if( ( anchor & Graphics.BOTTOM ) != 0 )
		{
			y -= ( last - first + 1 ) * lineHeight;
		}
		for( int line = first; line <= last; ++line )
		{
			int end = table[line + 1];
			// a line ends before the break that starts the next one
			while( end > table[line] && ( text.chars[end - 1] == ' ' || text.chars[end - 1] == '|' ) )
			{
				--end;
			}
			drawChars( text , table[line] , end - table[line] , x , y , anchor & ( Graphics.HCENTER | Graphics.RIGHT ) );
			y += lineHeight;
		}
	}
}
