package unnamed;

/**
 * Two tables the engine allocates before loading step 11, which calls init. Nothing in the game
 * reads either table, so there is nothing to fill in.
 */
public final class RenderTables {
    static int[][] offsets;
    static int[] sizes;

    static void init() {
    }
}
