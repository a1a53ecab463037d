package unnamed;

/** Selection and hover as the engine resets them when a level loads. */
public class ToolPanel
{
	public static void select(int key)
	{
		Cursor.selectedKey = key;
	}

	public static void hover(int key)
	{
		Cursor.hoverId = key;
	}
}
