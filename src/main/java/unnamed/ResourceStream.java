package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads resource N, the file /res/N.txt: decimal integers (a minus sign allowed) separated by
 * white space, `#` starting a comment to the end of the line. read(), readShort() and readInt()
 * each return the next number. Image N is /res/img/N.png.
 * Resource 6 is the sprite table: for each of the 56 sprites, descriptor id, image id, image count
 * and flags (descriptor id -1: no sprite). A sprite descriptor holds the frame count, then one
 * record a frame, `sx sy w h dx dy n` and n points `kind x y` (the image region, its offset from
 * the origin; `-r` before a record stands for r frames alike), then the animation count and one
 * record an animation, `n` and n steps `frame ticks` (ticks 0: static), or
 * `-r n first ticks` for r animations of n steps over the frames from first on.
 */
public final class ResourceStream {
    private final int[] values;
    private final int count;
    private int position;

    public ResourceStream(int id) throws IOException {
        InputStream in = ResourceStream.class.getResourceAsStream("/res/" + id + ".txt");
        if (in == null) {
            throw new IOException("no resource " + id);
        }
        int[] parsed = new int[256];
        int parsedCount = 0;
        try {
            int c = in.read();
            while (c >= 0) {
                if (c == '#') {
                    while (c >= 0 && c != '\n') {
                        c = in.read();
                    }
                } else if (c == '-' || c >= '0' && c <= '9') {
                    boolean negative = c == '-';
                    int value = negative ? 0 : c - '0';
                    while ((c = in.read()) >= '0' && c <= '9') {
                        value = value * 10 + c - '0';
                    }
                    if (parsedCount == parsed.length) {
                        int[] grown = new int[parsedCount * 2];
                        System.arraycopy(parsed, 0, grown, 0, parsedCount);
                        parsed = grown;
                    }
                    parsed[parsedCount++] = negative ? -value : value;
                    continue;
                }
                c = in.read();
            }
        } finally {
            in.close();
        }
        values = parsed;
        count = parsedCount;
    }

    /**
     * The next number; past the end of the file, an IOException.
     */
    public int read() throws IOException {
        if (position >= count) {
            throw new IOException("end of resource");
        }
        return values[position++];
    }

    public short readShort() throws IOException {
        return (short)read();
    }

    public int readInt() throws IOException {
        return read();
    }

    /**
     * How many numbers are left.
     */
    int available() {
        return count - position;
    }

    public void close() {
    }

    /**
     * One image a palette: image i is resource ids[i], or base where ids[i] is -1. An image that
     * cannot be read is left null.
     */
    public static Image[] loadImages(int base, int[] ids) {
        Image[] images = new Image[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            int id = ids[i] == -1 ? base : ids[i];
            try {
                images[i] = Image.createImage("/res/img/" + id + ".png");
            } catch (IOException e) {
                System.out.println("no image " + id);
            }
        }
        return images;
    }
}
