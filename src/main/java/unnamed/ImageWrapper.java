package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image held by the game (the splash, the off-screen map buffer).
 */
public final class ImageWrapper {
    public Image image;

    public ImageWrapper(Image image) {
        this.image = image;
    }
}
