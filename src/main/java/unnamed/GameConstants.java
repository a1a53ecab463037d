package unnamed;

/**
 * Constants shared by the game's classes: the level-select grid, the colours of the menu frame
 * rings and the string ids of the HUD button labels.
 */
public interface GameConstants
{
	/** The level-select map: 6 rows of 6 cells, each a level number or -1 for an empty cell. Levels 0-5 are campaign A, 6-11 campaign B. */
	byte[][] slotMap = {
		{ -1 , -1 , -1 , -1 , -1 , -1 } ,
		{ -1 ,  0 , -1 , -1 ,  6 , -1 } ,
		{ -1 , -1 , -1 , -1 , -1 , -1 } ,
		{ -1 ,  1 , -1 , -1 ,  7 , -1 } ,
		{ -1 , -1 , -1 , -1 , -1 , -1 } ,
		{ -1 , -1 , -1 , -1 , -1 , -1 } };

	/** Menu frame rings for side 0, innermost first. */
	int[] frameColors = { 0xf0d890 , 0xa08040 , 0x604020 , 0x302010 };

	/** Menu frame rings for side 1, innermost first. */
	int[] altFrameColors = { 0x90c8f0 , 0x4070a0 , 0x204060 , 0x102030 };

	/** String ids of the HUD button labels, one per button bit: pause, build list, powers, (unused), research, group. */
	int[] BUTTON_LABELS = { 914 , 915 , 916 , 917 , 918 , 919 };
}
