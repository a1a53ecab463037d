package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen-sized off-screen canvas that menus draw into once (the level map on entry). It is the
 * map buffer's canvas, which the engine creates at loading step 0, before any menu runs.
 */
public final class ScreenBuffer {
    static Graphics canvas = MapView.graphics;
}
