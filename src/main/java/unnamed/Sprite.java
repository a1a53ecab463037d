package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite sheet: frames (an image region placed at an offset from the sprite origin, with
 * attach points), animations (lists of frame and duration steps) and one image per palette.
 * Every draw goes to the Graphics given to prepare. The descriptor format is in ResourceStream.
 */
public final class Sprite {
    /** The last computeBox result: left, top, right, bottom. */
    static int[] box = new int[4];
    private static Graphics target;
    /** Game transform (bit 0 mirror, bit 1 flip, bit 2 then turn 90 degrees clockwise) to MIDP. */
    private static final int[] TRANSFORMS = {0, 2, 1, 3, 5, 7, 4, 6};
    private static final int[] rect = new int[4];

    /**
     * Bits 0-2: palettes wanted or loaded; 0x400: used by the level being played; 0x800: loaded
     * (set by load, cleared by unload); 0x2000: menu sheet, loaded at start; 0x4000: cached before
     * every level.
     */
    public int flags;
    public Image[] images;
    final int index;
    final int descriptorId;
    final int imageId;
    private int palette;
    /** Per frame: image x, image y, width, height, offset x, offset y from the origin. */
    short[] frames;
    short[] frameStart;
    byte[] pointKinds;
    short[] pointX;
    short[] pointY;
    short[] rowStart;
    byte[] indexTable;
    byte[] durations;

    Sprite(int index, int descriptorId, int imageId, int flags) {
        this.index = index;
        this.descriptorId = descriptorId;
        this.imageId = imageId;
        this.flags = flags;
    }

    static void prepare(Graphics canvas) {
        target = canvas;
    }

    /**
     * Selects the palette image later draws use. A palette that is not loaded draws with palette 0.
     */
    public void setPalette(int palette) {
        this.palette = palette;
    }

    /**
     * Reads the descriptor (format in ResourceStream). The caller loads the images; the sprite
     * counts as resident from here on.
     */
    public void load(ResourceStream in) throws IOException {
        int frameCount = in.read();
        frames = new short[frameCount * 6];
        frameStart = new short[frameCount + 1];
        short[] points = new short[frameCount * 3 + 3];
        int pointCount = 0;
        for (int frame = 0; frame < frameCount;) {
            // a record that starts with -n stands for n frames alike
            int value = in.read();
            int repeat = 1;
            if (value < 0) {
                repeat = -value;
                value = in.read();
            }
            frames[frame * 6] = (short)value;
            for (int i = 1; i < 6; ++i) {
                frames[frame * 6 + i] = (short)in.read();
            }
            int count = in.read();
            if (points.length < (pointCount + count * repeat) * 3) {
                short[] grown = new short[(pointCount + count * repeat) * 6];
                System.arraycopy(points, 0, grown, 0, pointCount * 3);
                points = grown;
            }
            for (int i = 0; i < count * 3; ++i) {
                points[pointCount * 3 + i] = (short)in.read();
            }
            for (int r = 0; r < repeat; ++r) {
                if (r > 0) {
                    System.arraycopy(frames, frame * 6, frames, (frame + r) * 6, 6);
                    System.arraycopy(points, (pointCount - count) * 3, points, pointCount * 3, count * 3);
                }
                frameStart[frame + r] = (short)pointCount;
                pointCount += count;
            }
            frame += repeat;
        }
        frameStart[frameCount] = (short)pointCount;
        pointKinds = new byte[pointCount];
        pointX = new short[pointCount];
        pointY = new short[pointCount];
        for (int i = 0; i < pointCount; ++i) {
            pointKinds[i] = (byte)points[i * 3];
            pointX[i] = points[i * 3 + 1];
            pointY[i] = points[i * 3 + 2];
        }
        int animCount = in.read();
        rowStart = new short[animCount + 1];
        indexTable = new byte[animCount * 8];
        durations = new byte[indexTable.length];
        int stepCount = 0;
        for (int anim = 0; anim < animCount;) {
            int count = in.read();
            int repeat = 1;
            int firstFrame = -1;
            int duration = 0;
            if (count < 0) {
                // -n steps firstFrame duration: n animations whose frames follow one another
                repeat = -count;
                count = in.read();
                firstFrame = in.read();
                duration = in.read();
            }
            if (indexTable.length < stepCount + count * repeat) {
                byte[] grown = new byte[(stepCount + count * repeat) * 2];
                System.arraycopy(indexTable, 0, grown, 0, stepCount);
                indexTable = grown;
                grown = new byte[indexTable.length];
                System.arraycopy(durations, 0, grown, 0, stepCount);
                durations = grown;
            }
            for (int r = 0; r < repeat; ++r) {
                rowStart[anim++] = (short)stepCount;
                for (int i = 0; i < count; ++i, ++stepCount) {
                    if (firstFrame < 0) {
                        indexTable[stepCount] = (byte)in.read();
                        durations[stepCount] = (byte)in.read();
                    } else {
                        indexTable[stepCount] = (byte)(firstFrame + r * count + i);
                        durations[stepCount] = (byte)duration;
                    }
                }
            }
        }
        rowStart[animCount] = (short)stepCount;
        flags |= 0x800;
    }

    /**
     * Loads the palette images unless they are loaded: the palettes up to the highest one asked
     * for in bits 0-2, or all of them when none is asked for.
     */
    public void cache() {
        int count = SpriteBank.imageCounts[index];
        for (int i = 2; i >= 0; --i) {
            if ((flags & 1 << i) != 0) {
                count = i + 1 < count ? i + 1 : count;
                break;
            }
        }
        if (images != null && images.length >= count) {
            return;
        }
        int[] ids = new int[count];
        ids[0] = -1;
        for (int i = 1; i < count; ++i) {
            ids[i] = imageId + i;
        }
        images = ResourceStream.loadImages(imageId, ids);
        flags |= (1 << count) - 1;
    }

    /**
     * Frees the images and ends the residency that load began; no palette is asked for any more.
     * The next draw or cache loads the images again.
     */
    public void unload() {
        images = null;
        flags &= ~0x807;
    }

    int frameCount(int anim) {
        return rowStart[anim + 1] - rowStart[anim];
    }

    /**
     * Ticks the step lasts; 0 for a static frame. A step past the end reads as the last step.
     */
    int frameDuration(int anim, int step) {
        return durations[stepOf(anim, step)];
    }

    int frameIndexOf(int anim, int step) {
        return indexTable[stepOf(anim, step)] & 0xFF;
    }

    private int stepOf(int anim, int step) {
        int last = rowStart[anim + 1] - 1;
        return rowStart[anim] + step > last ? last : rowStart[anim] + step;
    }

    /**
     * Puts the frame's rectangle, turned by the transform about the origin, into rect as x, y,
     * width, height relative to the origin.
     */
    private void transformRect(int frame, int transform) {
        int base = frame * 6;
        int x = frames[base + 4];
        int y = frames[base + 5];
        int width = frames[base + 2];
        int height = frames[base + 3];
        if ((transform & 1) != 0) {
            x = -x - width;
        }
        if ((transform & 2) != 0) {
            y = -y - height;
        }
        if ((transform & 4) != 0) {
            int turned = x;
            x = -y - height;
            y = turned;
            turned = width;
            width = height;
            height = turned;
        }
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        rect[3] = height;
    }

    /**
     * Draws one frame with its origin at (x, y). Only the low 3 bits of the transform count.
     */
    public void draw(int frame, int x, int y, int transform) {
        transform &= 7;
        transformRect(frame, transform);
        drawAt(frame, x + rect[0], y + rect[1], transform);
    }

    /**
     * Draws step `step` of animation `anim`.
     */
    public void drawFrame(int anim, int step, int x, int y, int transform) {
        draw(frameIndexOf(anim, step), x, y, transform);
    }

    /**
     * Draws a frame with its bounding box placed by a Graphics anchor at (x, y); no horizontal
     * part means LEFT, no vertical part TOP.
     */
    public void drawAnchored(int frame, int x, int y, int transform, int anchor) {
        transform &= 7;
        transformRect(frame, transform);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= rect[2] >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= rect[2];
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= rect[3] >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= rect[3];
        }
        drawAt(frame, x, y, transform);
    }

    private void drawAt(int frame, int left, int top, int transform) {
        cache();
        Image image = palette < images.length && images[palette] != null ? images[palette] : images[0];
        int base = frame * 6;
        if (image != null && frames[base + 2] > 0) {
            target.drawRegion(image, frames[base], frames[base + 1], frames[base + 2], frames[base + 3], TRANSFORMS[transform], left, top, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Writes the frame's bounding box with its origin at (x, y) into box.
     */
    void computeBox(int frame, int x, int y, int transform) {
        transformRect(frame, transform & 7);
        box[0] = x + rect[0];
        box[1] = y + rect[1];
        box[2] = box[0] + rect[2];
        box[3] = box[1] + rect[3];
    }
}
