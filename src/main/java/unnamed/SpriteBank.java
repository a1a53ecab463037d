package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Every sprite of the game by index, read from the sprite table (resource 6, see ResourceStream).
 * Menu sheets (flag 0x2000) load before the loading screen, the others during loading steps 1-9;
 * the caching pass before a level reloads what was freed and frees what the last level left.
 */
public final class SpriteBank {
    static final int COUNT = 56;
    static Sprite[] sprites;
    /** How many palette images each sprite has. */
    static byte[] imageCounts;
    static ImageWrapper splashImage;
    private static int nextSprite;

    static void init() {
        sprites = new Sprite[COUNT];
        imageCounts = new byte[COUNT];
        nextSprite = 0;
        try {
            splashImage = new ImageWrapper(Image.createImage("/res/img/7.png"));
        } catch (IOException e) {
            System.out.println("no splash");
        }
    }

    static void prepareTables() {
        try {
            ResourceStream in = new ResourceStream(6);
            for (int i = 0; i < COUNT; ++i) {
                int descriptorId = in.read();
                int imageId = in.read();
                imageCounts[i] = (byte) in.read();
                int flags = in.read();
                if (descriptorId >= 0) {
                    sprites[i] = new Sprite(i, descriptorId, imageId, flags);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the menu sheets, which the loading screen and the menus draw.
     */
    static void prepareImages() {
        for (int i = 0; i < COUNT; ++i) {
            if (sprites[i] != null && (sprites[i].flags & 0x2000) != 0) {
                load(sprites[i]);
            }
        }
    }

    /**
     * Loads the next few sprites, so that loading steps 1-9 load all of them.
     */
    static void loadNextSprite() {
        for (int end = nextSprite + (COUNT + 8) / 9; nextSprite < end && nextSprite < COUNT; ++nextSprite) {
            if (sprites[nextSprite] != null && sprites[nextSprite].frames == null) {
                load(sprites[nextSprite]);
            }
        }
    }

    private static void load(Sprite sprite) {
        try {
            ResourceStream in = new ResourceStream(sprite.descriptorId);
            sprite.load(in);
            in.close();
        } catch (IOException e) {
            System.out.println("sprite " + sprite.index + ": " + e);
        }
        sprite.cache();
    }

    /**
     * Ends the caching pass: frees the images of sprites that the last level did not use (0x400)
     * and that are not kept for menus or levels, then clears the use marks for the next level.
     */
    static void finishCaching() {
        for (int i = 0; i < COUNT; ++i) {
            Sprite sprite = sprites[i];
            if (sprite != null) {
                if ((sprite.flags & (0x400 | 0x2000 | 0x4000 | 0x80 | 0x100)) == 0 && i != 10 && i != 11 && i != 20 && i != 26) {
                    sprite.unload();
                }
                sprite.flags &= ~0x400;
            }
        }
    }
}
