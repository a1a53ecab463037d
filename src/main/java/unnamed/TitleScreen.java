package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title screen that menu state 2 plays: the menu background with the "press a key" line,
 * for three seconds or until the confirm key, after which the main menu takes over.
 */
public final class TitleScreen
{
	/** The main menu is on, so the title is not playing. It starts off. */
	static boolean enabled;
	private int ticks;

	void setEnabled( final boolean menuOn )
	{
		enabled = menuOn;
		ticks = 0;
	}

	boolean isPlaying()
	{
		return !enabled;
	}

	void update()
	{
		if( ++ticks >= 42 || Input.keyPressed( 4144 ) )
		{
			enabled = true;
		}
	}

	void render( final Graphics canvas )
	{
		MenuScreen.drawBackground();
		TextRenderer.setColor( 16777215 );
		TextRenderer.drawString( StringTable.getText( 15 , GameScreen.textBuffer ) , GameScreen.screenWidth >> 1 , GameScreen.screenHeight - 30 , 33 );
	}
}
