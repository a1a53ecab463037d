package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Whole resources as byte arrays (each number of /res/N.txt is one byte). loadBytes keeps what
 * it read until freeCache, which the engine calls after every loading step.
 */
public final class ResourceLoader {
    private static Hashtable cache = new Hashtable();

    public static byte[] loadBytes(int id) {
        Integer key = new Integer(id);
        byte[] data = (byte[]) cache.get(key);
        if (data == null) {
            data = loadRaw(id);
            cache.put(key, data);
        }
        return data;
    }

    /**
     * A run-length packed resource: pairs of count and byte value.
     */
    public static byte[] loadPacked(int id) {
        byte[] packed = loadRaw(id);
        int length = 0;
        for (int i = 0; i + 1 < packed.length; i += 2) {
            length += packed[i] & 0xFF;
        }
        byte[] data = new byte[length];
        int position = 0;
        for (int i = 0; i + 1 < packed.length; i += 2) {
            for (int n = packed[i] & 0xFF; n > 0; --n) {
                data[position++] = packed[i + 1];
            }
        }
        return data;
    }

    /**
     * The resource's numbers as bytes, not cached; an empty array when it is missing.
     */
    public static byte[] loadRaw(int id) {
        try {
            ResourceStream in = new ResourceStream(id);
            byte[] data = new byte[in.available()];
            for (int i = 0; i < data.length; ++i) {
                data[i] = (byte) in.read();
            }
            return data;
        } catch (IOException e) {
            System.out.println("no resource " + id);
            return new byte[0];
        }
    }

    public static void freeCache() {
        cache.clear();
    }
}
