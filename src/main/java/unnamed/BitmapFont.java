package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text style: a colour and a MIDP font (TextRenderer.decode builds them), or, once
 * load has read a font file, a strip of glyph images for the characters 32 to 127.
 */
public class BitmapFont
{
	public int color;
	/** The font's line-break character; wrapText takes its own, so nothing reads this one. */
	public char separator = '|';
	Font font = Font.getDefaultFont();
	private Image glyphs;
	private byte[] widths;
	private short[] offsets;
	private int height;

	/**
	 * Reads a glyph font: one byte of height, 96 bytes of advance widths for the characters
	 * 32 to 127, then a PNG image holding those glyphs side by side in that order.
	 */
	public void load( InputStream in ) throws IOException
	{
		final DataInputStream data = new DataInputStream( in );
		height = data.readUnsignedByte();
		widths = new byte[96];
		data.readFully( widths );
		offsets = new short[96];
		for( int index = 1; index < 96; ++index )
		{
			offsets[index] = (short) ( offsets[index - 1] + widths[index - 1] );
		}
		glyphs = Image.createImage( data );
	}

	int height()
	{
		return glyphs != null ? height : font.getHeight();
	}

	/**
	 * The distance between wrapped lines. Glyph rows carry their own gap, so a negative
	 * spacing packs them closer; a MIDP font's height has no gap to give, so only a positive
	 * spacing changes it.
	 */
	int lineHeight( int spacing )
	{
		return glyphs != null || spacing > 0 ? height() + spacing : height();
	}

	int charsWidth( char[] chars , int offset , int count )
	{
		if( glyphs == null )
		{
			return font.charsWidth( chars , offset , count );
		}
		int width = 0;
		for( int index = offset; index < offset + count; ++index )
		{
			final int glyph = chars[index] - 32;
			width += glyph >= 0 && glyph < 96 ? widths[glyph] : 0;
		}
		return width;
	}

	/** Draws the characters with their top left corner at x, y. */
	void drawChars( Graphics g , char[] chars , int offset , int count , int x , int y )
	{
		if( glyphs == null )
		{
			g.setFont( font );
			g.drawChars( chars , offset , count , x , y , Graphics.TOP | Graphics.LEFT );
			return;
		}
		final int clipX = g.getClipX() , clipY = g.getClipY() , clipWidth = g.getClipWidth() , clipHeight = g.getClipHeight();
		for( int index = offset; index < offset + count; ++index )
		{
			final int glyph = chars[index] - 32;
			if( glyph >= 0 && glyph < 96 )
			{
				g.clipRect( x , y , widths[glyph] , height );
				g.drawImage( glyphs , x - offsets[glyph] , y , Graphics.TOP | Graphics.LEFT );
				g.setClip( clipX , clipY , clipWidth , clipHeight );
				x += widths[glyph];
			}
		}
	}
}
