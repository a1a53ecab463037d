package unnamed;

/**
 * Tables the map drawing uses, filled at loading step 11 into the arrays the engine allocates:
 * offsets holds the 64 cells (x, y, width, height) of an 8 x 8 split of the map view, sizes the
 * width in pixels of 0 to 15 sixteenths of the view.
 */
public final class RenderTables {
    static int[][] offsets;
    static int[] sizes;

    static void init() {
        for (int i = 0; i < 64; ++i) {
            int[] cell = offsets[i];
            cell[0] = (i & 7) * MapView.width >> 3;
            cell[1] = (i >> 3) * MapView.height >> 3;
            cell[2] = ((i & 7) + 1) * MapView.width / 8 - cell[0];
            cell[3] = ((i >> 3) + 1) * MapView.height / 8 - cell[1];
        }
        for (int i = 0; i < 16; ++i) {
            sizes[i] = i * MapView.width >> 4;
        }
    }
}
