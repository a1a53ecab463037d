package unnamed;

/**
 * The game's mutable text. Every method that edits the buffer changes it in place and
 * returns it, so calls can be chained and a dropped result loses nothing.
 */
public class TextBuffer
{
	/** Characters; only the first length are used. */
	char[] chars;
	int length;

	public TextBuffer( String text )
	{
		chars = new char[text.length() + 16];
		set( text );
	}

	/** An empty buffer with room for capacity characters; it grows when needed. The flag is not used. */
	public TextBuffer( int capacity , int flag )
	{
		chars = new char[capacity];
	}

	public void clear()
	{
		length = 0;
	}

	public void set( String text )
	{
		length = 0;
		append( text );
	}

	public int length()
	{
		return length;
	}

	public char charAt( int index )
	{
		return chars[index];
	}

	private void ensure( int extra )
	{
		if( length + extra > chars.length )
		{
			final char[] grown = new char[( length + extra ) * 2];
			System.arraycopy( chars , 0 , grown , 0 , length );
			chars = grown;
		}
	}

	public TextBuffer append( String text )
	{
		final int count = text.length();
		ensure( count );
		text.getChars( 0 , count , chars , length );
		length += count;
		return this;
	}

	public TextBuffer append( TextBuffer text )
	{
		ensure( text.length );
		System.arraycopy( text.chars , 0 , chars , length , text.length );
		length += text.length;
		return this;
	}

	/** Appends the decimal text of value. */
	public TextBuffer append( int value )
	{
		return append( String.valueOf( value ) );
	}

	/** A copy in which every '%' is replaced by value (the help text shows the version this way). */
	public TextBuffer format( String value )
	{
		final TextBuffer result = new TextBuffer( length + 16 , 0 );
		for( int index = 0; index < length; ++index )
		{
			if( chars[index] == '%' )
			{
				result.append( value );
			}
			else
			{
				result.ensure( 1 );
				result.chars[result.length++] = chars[index];
			}
		}
		return result;
	}

	public String toString()
	{
		return new String( chars , 0 , length );
	}
}
