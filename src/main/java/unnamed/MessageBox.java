package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * The modal message box: a speaker's portrait beside a text of one or more pages, each page
 * dismissed with the confirm key. It also plays a level's briefing script in menu state 8 (before
 * the level; the commander choice of state 25 follows). State 27 would play a script after a won
 * level, then the abilities of state 24; no level has one, so a won level's result screen goes
 * straight on to state 24. A script is resource N: the message count, then a speaker frame
 * (-1 none) and a text id a message, then the objective count, then a text id and a page (0 or 1)
 * an objective.
 */
public final class MessageBox
{
	/** The last message shown has been dismissed. */
	static boolean acked = true;
	private static int[] texts = new int[32];
	private static int[] speakers = new int[32];
	private static int count;
	private static int page;
	private static boolean briefing;
	private static int boxX;
	private static int boxY;
	private static int inset;
	private static int style;
	private static TextBuffer text = new TextBuffer( "" );
	private static short[] lines = new short[32];

	/**
	 * Opens the box with textId and up to five further pages (-1 none), all said by speaker (a
	 * frame of sheet 42, -1 none), at x from the sides and y from the top, the text inset pixels
	 * inside the frame in text style textStyle. The box always waits for the key (keepOpen).
	 */
	static void show( final int textId , final int speaker , final int page2 , final int page3 , final int page4 , final int page5 , final int page6 , final int x , final int y , final int textInset , final int textStyle , final boolean keepOpen )
	{
		count = 0;
		final int[] ids = { textId , page2 , page3 , page4 , page5 , page6 };
		for( int idx = 0; idx < 6; idx++ )
		{
			if( ids[idx] >= 0 )
			{
				speakers[count] = speaker;
				texts[count++] = ids[idx];
			}
		}
		boxX = x;
		boxY = y;
		inset = textInset;
		style = textStyle;
		briefing = false;
		open();
		// In play the HUD runs and draws the box in its state 4, which holds the clocks; a level
		// that is ending keeps its own state.
		if( GameScreen.gameState == 5 && Squad.state != 5 )
		{
			Squad.setState( 4 , false );
		}
	}

	/**
	 * Plays the briefing script scriptId (skip: straight on, e.g. when continuing a level) and
	 * takes the level's objectives from it; beforeLevel picks menu state 8 (then 25), else 27
	 * (then 24). A missing script shows nothing and goes straight on.
	 */
	static void playScript( final int scriptId , final boolean skip , final boolean beforeLevel )
	{
		count = 0;
		Objectives.clear();
		try
		{
			final ResourceStream in = new ResourceStream( scriptId );
			for( int n = in.read(); n > 0; n-- )
			{
				speakers[count] = in.read();
				texts[count++] = in.read();
			}
			for( int n = in.read(); n > 0; n-- )
			{
				Objectives.add( in.read() , in.read() );
			}
			in.close();
		}
		catch( IOException e )
		{
		}
		if( skip )
		{
			count = 0;
		}
		boxX = 6;
		boxY = 32;
		inset = 8;
		style = 0;
		MenuScreen.leaveState();
		MenuScreen.setState( beforeLevel ? 8 : 27 );
		open();
		briefing = true;
	}

	private static void open()
	{
		page = 0;
		acked = count == 0;
		World.messageOpen = count == 0 ? 0 : 1;
	}

	/** The confirm key turns the page, and back skips a briefing. */
	static void update()
	{
		if( page < count && Input.keyPressed( 4144 ) )
		{
			page++;
		}
		else if( briefing && Input.keyPressed( 524352 ) )
		{
			page = count;
		}
		if( page < count || acked && !briefing )
		{
			return;
		}
		acked = true;
		World.messageOpen = 0;
		if( briefing )
		{
			briefing = false;
			final int next = MenuScreen.state == 8 ? 25 : 24;
			MenuScreen.leaveState();
			MenuScreen.setState( next );
		}
		else if( GameScreen.gameState == 5 && Squad.state == 4 )
		{
			Squad.setState( 1 , false );
		}
	}

	static void render( final Graphics canvas )
	{
		if( page >= count )
		{
			return;
		}
		if( briefing )
		{
			MenuScreen.drawBackground();
		}
		final int speaker = speakers[page];
		final int width = GameScreen.screenWidth - ( boxX << 1 );
		final int textX = boxX + inset + ( speaker >= 0 ? 40 : 0 );
		TextRenderer.setStyle( GameScreen.textStyles[style] );
		lines = TextRenderer.wrapText( StringTable.getText( texts[page] , text ) , lines , boxX + width - inset - textX , (short) 124 );
		int height = lines[0] * TextRenderer.lineHeight();
		if( speaker >= 0 && height < 32 )
		{
			height = 32;
		}
		height += inset << 1;
		MathUtils.dimRect( canvas , boxX , boxY , width , height );
		canvas.setColor( 16777215 );
		canvas.drawRect( boxX , boxY , width - 1 , height - 1 );
		if( speaker >= 0 )
		{
			SpriteBank.sprites[42].draw( speaker , boxX + inset , boxY + inset , 0 );
		}
		TextRenderer.drawLines( text , lines , 1 , lines[0] , textX , boxY + inset , 20 );
		Squad.drawIcon( 21 , true , 1 , false , 0 );
	}
}
