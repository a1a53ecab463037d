package unnamed;

/**
 * Loading step 10 prepares it with init, reset and load, in that order. Nothing in the game keeps
 * or shows a score table, so there is nothing to prepare.
 */
final class ScoreBoard
{
	static void init()
	{
	}

	static void reset()
	{
	}

	static void load()
	{
	}
}
