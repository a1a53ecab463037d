package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * The level's tile map in 6-pixel cells. The low 7 bits of a tile are its type: 0 ground of nobody,
 * 1 + side ground held by that side (1 = the player's, the only buildable one), 5 impassable (water,
 * cliff), 12 a building's footprint. Bit 0x80 marks an obstacle over the ground (wall, trees) that
 * blocks shots. Regions of 4 x 4 cells carry two bytes each; bit 0x8 of the second is "buildable".
 */
public class TileMap
{
	/** The map size in pixels. */
	public static int mapWidth;
	public static int mapHeight;
	public static int tileCols;
	public static int tileRows;
	public static byte[] tiles;
	public static byte[] regionFlags;
	public static int regionCols;
	/** The camera position the ground in MapView's buffer was drawn for. */
	private static int drawnX;
	private static int drawnY;
	private static boolean redraw;

	/** The cell type; outside the map 12, so nothing is built or claimed there. */
	public static int getTile(int col, int row)
	{
		if (col < 0 || row < 0 || col >= tileCols || row >= tileRows)
		{
			return 12;
		}
		return tiles[row * tileCols + col] & 0x7f;
	}

	/** Sets a cell's type and keeps its obstacle bit; cells outside the map are ignored. */
	public static void setTile(int col, int row, int value)
	{
		if (col >= 0 && row >= 0 && col < tileCols && row < tileRows)
		{
			int cell = row * tileCols + col;
			tiles[cell] = (byte) (tiles[cell] & 0x80 | value);
		}
	}

	/**
	 * Line of fire from one actor to another: no obstacle on the line, probed every 3 pixels from the
	 * first actor up to reach pixels before the second (cover that close to the target is reached over).
	 */
	public static boolean canReach(Actor from, Actor to, int reach)
	{
		int dx = to.posX - from.posX;
		int dy = to.posY - from.posY;
		int length = Math.abs(dx) + Math.abs(dy);
		for (int d = 3; d < length - reach; d += 3)
		{
			int col = (from.posX + dx * d / length) / 6;
			int row = (from.posY + dy * d / length) / 6;
			if (col >= 0 && row >= 0 && col < tileCols && row < tileRows && tiles[row * tileCols + col] < 0)
			{
				return false;
			}
		}
		return true;
	}

	/** A rectangle of the map {left, top, right, bottom} has changed: redraw it if it is in view. */
	public static void update(int[] box)
	{
		if (box[2] >= drawnX && box[0] < drawnX + MapView.width && box[3] >= drawnY && box[1] < drawnY + MapView.height)
		{
			redraw = true;
		}
	}

	/**
	 * Reads the map section of a level file: cols, rows, then "count value" runs for the tiles and
	 * for the regions' flags. Resets the camera, the cursor and the soldiers' grid for the new map.
	 */
	public static void load(ResourceStream stream) throws IOException
	{
		tileCols = stream.read();
		tileRows = stream.read();
		mapWidth = tileCols * 6;
		mapHeight = tileRows * 6;
		tiles = readRuns(stream, tileCols * tileRows, 1);
		regionCols = tileCols + 3 >> 2;
		regionFlags = readRuns(stream, regionCols * (tileRows + 3 >> 2), 2);
		SoldierGrid.reset();
		Camera.x = Camera.y = Camera.targetX = Camera.targetY = 0;
		Camera.setMode(0);
		Cursor.x = GameScreen.gameWidth >> 1;
		Cursor.y = GameScreen.gameAreaHeight >> 1;
		Cursor.isVisible = false;
		redraw = true;
	}

	/** Fills every stride-th byte (the last of each group) of a new array from "count value" runs. */
	private static byte[] readRuns(ResourceStream stream, int count, int stride) throws IOException
	{
		byte[] values = new byte[count * stride];
		for (int i = 0; i < count;)
		{
			int run = stream.read();
			byte value = (byte) stream.read();
			for (; run > 0 && i < count; run--)
			{
				values[i++ * stride + stride - 1] = value;
			}
		}
		return values;
	}

	/**
	 * Draws the ground under the view: into MapView's buffer when the camera has moved or the map
	 * changed (World.fullRedraw, update), then the buffer onto the game area.
	 */
	public static void draw(Graphics canvas)
	{
		if (redraw || World.fullRedraw || drawnX != Camera.x || drawnY != Camera.y)
		{
			redraw = World.fullRedraw = false;
			drawnX = Camera.x;
			drawnY = Camera.y;
			Graphics buffer = MapView.graphics;
			buffer.setClip(0, 0, MapView.width, MapView.height);
			buffer.setColor(0);
			buffer.fillRect(0, 0, MapView.width, MapView.height);
			int lastCol = Math.min(tileCols, (drawnX + MapView.width) / 6 + 1);
			int lastRow = Math.min(tileRows, (drawnY + MapView.height) / 6 + 1);
			for (int row = Math.max(0, drawnY / 6); row < lastRow; row++)
			{
				// Cells of one colour side by side are filled as one run.
				for (int col = Math.max(0, drawnX / 6), end; col < lastCol; col = end)
				{
					int color = colorOf(tiles[row * tileCols + col]);
					for (end = col + 1; end < lastCol && colorOf(tiles[row * tileCols + end]) == color; end++)
					{
					}
					buffer.setColor(color);
					buffer.fillRect(col * 6 - drawnX, row * 6 - drawnY, (end - col) * 6, 6);
				}
			}
		}
		canvas.setClip(0, GameScreen.topBarHeight, GameScreen.gameWidth, GameScreen.gameAreaHeight);
		canvas.drawImage(MapView.image.image, 0, GameScreen.topBarHeight, 20);
	}

	/** Ground colours: obstacle, impassable, open ground. */
	private static int colorOf(byte tile)
	{
		if (tile < 0)
		{
			return 0x3c4a28;
		}
		return tile == 5 ? 0x2a5a9a : 0x6a8a3a;
	}
}
