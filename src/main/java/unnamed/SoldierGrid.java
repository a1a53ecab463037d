package unnamed;

/**
 * The soldiers' spatial grid: one 40-bit mask of soldier slots for each 32 x 32-pixel cell of the
 * map, kept up to date as they move. A bit may outlive its soldier until the slot is reused.
 */
public class SoldierGrid
{
	static int gridCols = 1;
	static long[] cells = new long[1];

	/** An empty grid for the map just loaded. */
	static void reset()
	{
		gridCols = (TileMap.mapWidth >> 5) + 1;
		cells = new long[gridCols * ((TileMap.mapHeight >> 5) + 1)];
	}

	/** The soldier has moved from (oldX, oldY): its bit moves to the cell of its new position. */
	public static void updateGrid(Soldier soldier, int oldX, int oldY)
	{
		long bit = 1L << soldier.spawnIndex;
		cells[cellAt(oldX, oldY)] &= ~bit;
		cells[cellAt(soldier.posX, soldier.posY)] |= bit;
	}

	private static int cellAt(int x, int y)
	{
		return Math.min(cells.length - 1, Math.max(0, (y >> 5) * gridCols + Math.max(0, Math.min(gridCols - 1, x >> 5))));
	}
}
