package unnamed;

import java.io.IOException;

/**
 * One piece of a menu page: the loading tips the engine draws and the pages that menu state 17
 * leafs through. The slots with the same id make one page; slot i of the first visibleSlots is the
 * head of page i, and only active pages can be chosen there. Kind 128 is a text (its text id in
 * textId, -1 none), drawn over the rest; any other kind is a sprite sheet whose frame is drawn.
 * Positions are x from the screen's centre and y from its top. The pages are resource 392: the
 * number of pages, the number of slots, then a slot a line: id kind frame x y text active.
 */
public final class MenuSlot
{
	boolean active;
	int id = -1;
	int kind;
	int textId = -1;
	private int frame;
	private int x;
	private int y;
	private static TextBuffer text = new TextBuffer( "" );
	private static short[] lines = new short[32];

	/** Fills MenuScreen.slots from resource 392 (World.loadWorld calls it after initSlots). */
	static void loadSlots()
	{
		try
		{
			final ResourceStream in = new ResourceStream( 392 );
			MenuScreen.visibleSlots = in.read();
			MenuScreen.slotCount = in.read();
			for( int idx = 0; idx < MenuScreen.slotCount; idx++ )
			{
				final MenuSlot slot = MenuScreen.slots[idx];
				slot.id = in.read();
				slot.kind = in.read();
				slot.frame = in.read();
				slot.x = in.read();
				slot.y = in.read();
				slot.textId = in.read();
				slot.active = in.read() == 1;
			}
			in.close();
		}
		catch( IOException e )
		{
			MenuScreen.visibleSlots = 0;
			MenuScreen.slotCount = 0;
		}
	}

	/** Draws the slot. */
	void draw()
	{
		final int centreX = ( GameScreen.screenWidth >> 1 ) + x;
		if( kind != 128 )
		{
			SpriteBank.sprites[kind].draw( frame , centreX , y , 0 );
		}
		else if( textId != -1 )
		{
			TextRenderer.setStyle( GameScreen.textStyles[1] );
			TextRenderer.setColor( 16777215 );
			lines = TextRenderer.wrapText( StringTable.getText( textId , text ) , lines , GameScreen.screenWidth - 40 , (short) 124 );
			TextRenderer.drawLines( text , lines , 1 , lines[0] , centreX , y , 17 );
		}
	}
}
