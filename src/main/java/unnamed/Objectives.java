package unnamed;

/**
 * The level's objectives, taken from its briefing script and listed on the in-game menu's
 * objectives page (menu state 9): page 0 the main ones, page 1 the others. An entry keeps the
 * fields the page reads: 1 the text id, 8 the page.
 */
public final class Objectives
{
	private static int[][] entries = new int[10][];

	static void clear()
	{
		entries = new int[10][];
	}

	static void add( final int textId , final int page )
	{
		for( int idx = 0; idx < 10; idx++ )
		{
			if( entries[idx] == null )
			{
				( entries[idx] = new int[9] )[1] = textId;
				entries[idx][8] = page;
				return;
			}
		}
	}

	static boolean exists( final int idx )
	{
		return entries[idx] != null;
	}

	static int getField( final int idx , final int field )
	{
		return entries[idx][field];
	}
}
