package unnamed;

/**
 * The view over the map: its top-left corner in map pixels. setPosition and focusOn set a target,
 * and update moves the view toward it each tick; both stay clamped to the map as the HUD clamps.
 */
public class Camera
{
	public static int x;
	public static int y;
	public static int targetX;
	public static int targetY;
	/** 2 while a building is placed: the view keeps the cursor in its centre. 0 otherwise. */
	static int mode;
	private static int shakeTicks;
	/** The shake offset included in x and y. */
	private static int shakeX;
	private static int shakeY;

	public static void setPosition(int newX, int newY)
	{
		targetX = clamp(newX, TileMap.mapWidth - GameScreen.gameWidth);
		targetY = clamp(newY, TileMap.mapHeight - GameScreen.gameAreaHeight);
	}

	/** Centres the view on the actor with that key, if it still exists. */
	public static void focusOn(int key)
	{
		Actor actor;
		if ((actor = World.actorById(key)) != null)
		{
			setPosition(actor.posX - (GameScreen.gameWidth >> 1), actor.posY - (GameScreen.gameAreaHeight >> 1));
		}
	}

	public static void setMode(int newMode)
	{
		mode = newMode;
	}

	public static void shake(int ticks)
	{
		shakeTicks = ticks;
	}

	/** One tick: half the way to the target (at least a pixel), plus the shake. */
	public static void update()
	{
		int baseX = x - shakeX;
		int baseY = y - shakeY;
		baseX += step(targetX - baseX);
		baseY += step(targetY - baseY);
		shakeX = shakeY = 0;
		if (shakeTicks > 0 && --shakeTicks > 0)
		{
			shakeX = ((shakeTicks & 1) << 2) - 2;
			shakeY = (shakeTicks & 2) - 1;
		}
		x = clamp(baseX + shakeX, TileMap.mapWidth - GameScreen.gameWidth);
		y = clamp(baseY + shakeY, TileMap.mapHeight - GameScreen.gameAreaHeight);
		shakeX = x - baseX;
		shakeY = y - baseY;
	}

	private static int step(int distance)
	{
		return distance / 2 + (distance > 0 ? 1 : distance < 0 ? -1 : 0);
	}

	/** Lower bound first, as the HUD's clamps: a map smaller than the view gives a negative value. */
	private static int clamp(int value, int max)
	{
		if (value < 0)
		{
			value = 0;
		}
		if (value > max)
		{
			value = max;
		}
		return value;
	}
}
