package unnamed;

/**
 * A mode-105 label. data[2] of -1 shows this label's own text instead of a string table entry.
 */
public class Tooltip extends Actor
{
	TextBuffer text;

	public Tooltip(int spawnIndex)
	{
		super(spawnIndex);
	}
}
