package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The off-screen map buffer the engine creates at loading step 0 (view-sized), with the Graphics
 * that draws into it.
 */
public final class MapView {
    static ImageWrapper image;
    static int width;
    static int height;
    static Graphics graphics;
}
