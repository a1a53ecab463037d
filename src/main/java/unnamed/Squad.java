/*
 * Runs the in-game HUD and command menus as a state machine held in static fields. Each tick,
 * update counts down research rows in techRows, power cooldowns and reminder timers, and moves the
 * two-slot message queue and the urgent slot into messageText. It then handles the keys of the
 * current state or list sub-state, and render draws that same state. rebuildLists turns unlockMask
 * and itemOrder into listEntries and rowCount, which the list input, drawSlots and drawListRows
 * all read through selectRow and drawRow. Transitions go through setState and setSubState, whose
 * entry and exit steps save and restore the camera, load building footprints and reset cursors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * HUD and command-menu state machine, stepped once per tick by update and drawn by render.
 * state values: 0 start, 1 normal play, 2 build and power lists (refined by subState), 3 group
 * choice, 4 popup, 5 level end, 7 research list, 8 research detail. All state is static, so reset
 * must run before update, because update reads the arrays that reset allocates.
 */
public final class Squad implements GameConstants
{
	/**
	 * Change this through setState rather than by assignment, because setState runs the entry
	 * steps for the new state (camera save, list rebuild, cursor reset). A call to setState with
	 * the value already held does nothing.
	 */
	public static int state = 0;
	public static int spareValue;
	/**
	 * Refines state 2. update handles 0 for list browsing, 1 for choosing the group of a unit
	 * being trained, 2 for building placement, 3 for power targeting and 5 for picking an actor.
	 * Change it through setSubState so the exit and entry steps run.
	 */
	public static int subState;
	public static int spareState;
	/**
	 * The list state 2 shows: 0 holds buildings and units, 1 holds powers. It indexes listEntries,
	 * rowCount, selectRow and drawRow.
	 */
	public static int activeTab = 0;
	/**
	 * Frame counter for the waiting dots in drawListRows: one dot below 25, two below 50, three
	 * below 75, and then it wraps to 0.
	 */
	private static short dotAnimTick = 0;
	public static boolean blinkOn = true;
	/**
	 * Group 1–3 that a newly trained unit joins. It is chosen in subState 1 and passed to
	 * World.trainUnit on confirm.
	 */
	public static int trainGroup = 1;
	/**
	 * Ticks key 32 has been held in normal play. A release with holdTicks above 0 cycles to the
	 * next group.
	 */
	static short holdTicks;
	/**
	 * Ticks since key 32 was last pressed, capped at 6. A second press while it is still below 6
	 * counts as a double tap and centres the camera on the selected group's leader.
	 */
	private static short tapTicks;
	/**
	 * Set by a double tap so that the release that follows does not also cycle groups. Every
	 * release of key 32 clears it.
	 */
	private static boolean holdHandled;
	/**
	 * Set to 28 after a refused build or train. While it runs, drawListRows replaces the cost line
	 * with the refusal text.
	 */
	private static int statusTimer = 0;
	/**
	 * Group selected before the group choice (state 3). Cancel and confirm both restore it.
	 */
	private static int savedGroup;
	public static boolean bannerLight;
	/**
	 * Building type used by subState 2. Set it before calling setSubState(2), because that call
	 * loads the footprint for this type.
	 */
	public static int placeType;
	/**
	 * Footprint of placeType, loaded by setSubState(2): a width × height cell mask read row by
	 * row, plus a pixel offset added to the cursor before dividing by the 6-pixel tile size.
	 */
	private static byte[] footprintMask = null;
	private static int footprintOffsetX;
	private static int footprintOffsetY;
	private static int footprintWidth;
	private static int footprintHeight;
	/**
	 * Cycles 0–7 in advanceScreen. drawMap uses it to vary ping growth and to flash own units in
	 * the first half of the cycle.
	 */
	private static int animFrame;
	public static int redrawFlag;
	public static int spareIndex = -1;
	/**
	 * Reminder countdowns in ticks. At 0, update queues the reminder if its condition holds and
	 * restarts the count. Starting a research, using a targeted power and training a unit each
	 * reset the matching timer.
	 */
	private static short researchReminderTimer;
	private static short powerReminderTimer;
	private static short supplyReminderTimer;
	/**
	 * While above 0, drawOverlay prints each enabled HUD button's label beside it.
	 */
	public static short labelTimer;
	/**
	 * Bits of the HUD buttons pressed while World.canSpawn is false and the game is paused.
	 * drawOverlay stops highlighting a button once its bit is set.
	 */
	public static short usedButtons = 0;
	/**
	 * Camera position saved by setState(2) and put back by setSubState when subState 1 ends.
	 */
	private static int savedCameraX = 0;
	private static int savedCameraY = 0;
	/**
	 * Countdown in subState 1. The camera focuses the chosen group's leader when it reaches 0.
	 */
	private static int ticksRemaining = 0;
	/**
	 * Ticks left on a countdown that drawTopHud shows through MathUtils.drawMinutes as
	 * warningTimer / 14, the same factor of 14 that scales power cooldowns.
	 */
	public static int warningTimer = 0;
	/**
	 * While true, normal play ignores key 256, which opens the group choice, and the long hold of
	 * key 32.
	 */
	public static boolean inputLocked;
	/**
	 * Text drawn by drawMessage. update replaces it from the urgent slot or the queue each time
	 * messageTimer reaches 0.
	 */
	private static TextBuffer messageText;
	private static int messageTimer;
	// Two queued messages, three ints each: duration, text id, detail id.
	private static int[] messageQueue = new int[6];
	/**
	 * Slot last written by queueMessage. It is -1 after clearLists, so the first queued message
	 * lands in slot 0, and update begins its scan at the slot after it.
	 */
	private static int queueIndex;
	/**
	 * One message slot filled by queueMessage with immediate true. It takes priority over the
	 * queue when messageTimer reaches 0, and a later urgent call overwrites it. A duration of 0 or
	 * less marks it empty.
	 */
	private static int urgentMessageId;
	private static int urgentDuration;
	private static int urgentDetailId;
	/**
	 * Ticks (28 when set) during which drawOverlay shows the name of group groupLabel in the
	 * bottom-left box.
	 */
	private static int groupLabelTimer;
	private static int groupLabel;
	/**
	 * Item id of the highlighted research row. drawList writes it while drawing, and both the
	 * state 8 confirm and the detail screen read it.
	 */
	private static int researchRow = 0;
	/**
	 * Research list position: subRow is the first row drawn, subCursor the highlighted one of the
	 * two visible rows (0 or 1), and cursorIndex the techRows row the highlight points at. When
	 * all three are 0, the base row is selected.
	 */
	public static int subRow = 0;
	static int subCursor = 0;
	public static int cursorIndex = 0;
	/**
	 * One countdown per research row. -2 means the row can be started and -3 keeps it from
	 * starting. A value above -1 falls by 4 each unpaused tick, and -1 means done. reset sets
	 * every row to -2.
	 */
	public static short[][] techRows;
	/**
	 * Indexed [faction][row][0]; the value is the bit set in World.researchedMask when that row
	 * completes. Row 0 holds -1 because the base research completes through
	 * World.completeBaseResearch, so this value is never shifted by.
	 */
	public static byte[][][] researchIds = {{{-1}, {5}, {4}, {3}, {2}, {1}}, {{-1}, {10}, {9}, {8}, {7}, {6}}};
	/**
	 * Grows by 3 each tick on the research list and drives the scroll of captions wider than 125
	 * pixels. setState(7) sets it back to 0.
	 */
	private static int animTimer = 0;
	/**
	 * Entries of list 0 and list 1, written by rebuildLists; only the first rowCount[list] are
	 * valid. Building entries hold their type, unit and power entries their id, and entries that
	 * are not yet available hold the id plus 50.
	 */
	public static byte[][] listEntries;
	static byte[] rowCount = new byte[2];
	/**
	 * Per list, bit n offers item n. List 0 keeps its three building slots at bit 17 and up, so
	 * unit ids and building types never share a bit.
	 */
	public static int[] unlockMask = new int[2];
	/**
	 * Per list, the highlighted entry (-1 for none) and the first entry drawn. moveCursor keeps
	 * the highlight within GameScreen.rowCount rows of drawRow.
	 */
	public static byte[] selectRow = new byte[2];
	public static byte[] drawRow = new byte[2];
	/**
	 * Indexed [list][side][slot]; gives the order items appear in each list. In list 0, slots 0–2
	 * are building types, to which rebuildLists adds 17. The research screens read research row r
	 * from slot r + 2.
	 */
	public static byte[][][] itemOrder = {{{2, 1, 0, 4, 3, 2, 1, 0}, {5, 4, 3, 9, 8, 7, 6, 5}},
			{{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13, 14, 15}}};
	/**
	 * Number of building entries at the front of list 0 after rebuildLists. Entries before it are
	 * placed on the map; entries from it onward are trained.
	 */
	private static int buildingItemCount = 0;
	/**
	 * Entry count for each list and side, read at index list × 2 + side.
	 */
	public static byte[] itemsPerList = {8, 8, 8, 8};
	/**
	 * Bit n enables HUD button n and its shortcut, using the same bit numbers as usedButtons.
	 */
	public static int enabledButtons;
	/**
	 * One slot per power: -1 when the power is not offered or not yet available, otherwise the
	 * ticks until it is ready. 0 means ready.
	 */
	public static int[] cooldownTable;
	public static int selectedPower;
	/**
	 * Height in pixels of the top and bottom black bars. update moves it 5 per tick toward 30
	 * while letterboxOn is set and toward 0 otherwise.
	 */
	public static int letterboxHeight;
	public static boolean letterboxOn;
	private static int displayBudget = 0;
	private static int messageX = 0;
	private static int messageHeight = 0;
	private static int messageWidth = 0;
	/**
	 * Reused buffers for the title, state and info lines of the list info box drawn by
	 * drawListRows.
	 */
	private static TextBuffer titleText = new TextBuffer("");
	private static TextBuffer detailText = new TextBuffer("");
	private static TextBuffer costText = new TextBuffer("");
	/**
	 * Text id last loaded into titleText, so the title of a locked entry is reloaded only when the
	 * selection changes.
	 */
	static int lastTitleId = -1;

	/**
	 * Prepares the HUD for a new level. clearLists runs first; the masks it set are then
	 * recomputed here with 24-bit unit masks and trimmed for the game mode and commander.
	 */
	public static void reset()
	{
		// clearLists empties the message queue and sets the button masks. The unlockMask values it
		// computes are replaced just below.
		clearLists();
		researchReminderTimer = 2100;
		powerReminderTimer = 4200;
		supplyReminderTimer = 1680;
		labelTimer = 0;
		// These arrays are reallocated for each level. rebuildLists writes into listEntries, so
		// they must exist before it runs.
		techRows = new short[6][1];
		listEntries = new byte[2][16];
		state = 0;
		holdTicks = 0;
		tapTicks = 6;
		holdHandled = false;
		bannerLight = true;
		animFrame = 0;
		// cooldownTable must exist and hold -1 before rebuildLists runs, because rebuildLists
		// starts a power's cooldown only while its slot is still -1.
		cooldownTable = new int[16];
		for (int i = 0; i < 16; i++)
		{
			cooldownTable[i] = -1;
		}
		warningTimer = 0;
		// Each locked unit clears its bit. Masking with 0xffffff before the complement leaves bits
		// 24 and up set. Locked buildings are shifted up by 17 so they land on the building slots.
		unlockMask[0] = ~(World.lockedUnits & 0xffffff);
		unlockMask[0] &= ~(World.lockedBuildings << 17 & 0xffffff);
		// A power is offered only when it is in availablePowers and not in lockedPowers.
		unlockMask[1] = World.availablePowers & 0xffffff & ~(World.lockedPowers & 0xffffff);
		// Level setting 0 and the commander choose which powers (unlockMask[1]) and which units
		// or buildings (unlockMask[0]) stay offered. Clearing 0xe0000 removes bits 17–19, the
		// three building slots.
		if (World.getField(World.worldSlot, 0) == 0)
		{
			if (!MenuScreen.attackCommander)
			{
				// 0x7fffff8 keeps power bits 3–26, so powers 0–2 are dropped. ~0x11 clears unit
				// bits 0 and 4.
				unlockMask[1] &= 0x7fffff8;
				unlockMask[0] &= ~0x11;
			}
			else
			{
				// 0x1f keeps only powers 0–4, and ~0xe0000 removes all three building slots.
				unlockMask[1] &= 0x1f;
				unlockMask[0] &= ~0xe0000;
			}
		}
		else if (!MenuScreen.attackCommander)
		{
			// 0xf800 keeps powers 11–15, and ~0x220 clears unit bits 5 and 9.
			unlockMask[1] &= 0xf800;
			unlockMask[0] &= ~0x220;
		}
		else
		{
			// 0x1f00 keeps powers 8–12, and ~0x700000 clears bits 20–22.
			unlockMask[1] &= 0x1f00;
			unlockMask[0] &= ~0x700000;
		}
		letterboxHeight = 0;
		letterboxOn = false;
		// rebuildLists needs the final masks, so it runs after the trimming above.
		rebuildLists();
		// Every research row starts at -2, ready to be started.
		for (int i = 0; i < 6; i++)
		{
			for (int j = 0; j < 1; j++)
			{
				techRows[i][j] = -2;
			}
		}
		groupLabelTimer = 0;
	}

	/**
	 * Resets list cursors, the message queue and the letterbox, and sets provisional unlock masks
	 * from World's locks, which reset then recomputes. Only the duration word of each queue slot
	 * is cleared; that is enough, because update skips any slot whose duration is 0.
	 */
	public static void clearLists()
	{
		for (int i = 0; i < 2; i++)
		{
			unlockMask[i] = 0;
			selectRow[i] = 0;
			drawRow[i] = 0;
			rowCount[i] = 0;
		}
		messageText = null;
		messageTimer = 0;
		// -1 makes the next queued message go to slot 0.
		queueIndex = -1;
		urgentMessageId = 0;
		// A duration of -1 marks the urgent slot as empty.
		urgentDuration = -1;
		urgentDetailId = -1;
		for (int i = 0; i < 2; i++)
		{
			messageQueue[i * 3] = 0;
		}
		unlockMask[0] = ~(World.lockedUnits & 0xffff);
		unlockMask[0] &= ~(World.lockedBuildings << 17 & 0xffffff);
		unlockMask[1] = World.availablePowers & 0xffffff & ~(World.lockedPowers & 0xffffff);
		letterboxHeight = 0;
		letterboxOn = false;
		redrawFlag = 4;
		inputLocked = false;
		enabledButtons = 255;
		// The final value 247 is 255 with bit 3 cleared, so HUD button 3 starts disabled.
		enabledButtons = 247;
	}

	/**
	 * One HUD tick. Timers and research run first, then the message queue, then input for the
	 * current state. Research and power countdowns stop while paused; the reminder timers keep
	 * running.
	 */
	public static void update()
	{
		if (statusTimer > 0)
		{
			statusTimer--;
		}
		if (!World.paused)
		{
			// Running rows fall by 4 per tick, and World.instantResearch finishes them at once.
			// Base research starts at 1003, reaches 3 after 250 ticks, and the next tick takes it
			// to -1, so it takes 251 ticks.
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < 1; j++)
				{
					if (techRows[i][j] > -1)
					{
						if (World.instantResearch)
						{
							techRows[i][j] = -1;
						}
						else
						{
							techRows[i][j] -= 4;
							if (techRows[i][j] < -1)
							{
								techRows[i][j] = -1;
							}
						}
						// The row is tested on the tick it reaches -1 and then stays at -1. The
						// outer check needs a value above -1, so completion runs once per
						// research.
						if (techRows[i][j] == -1)
						{
							if (i == 0)
							{
								World.completeBaseResearch();
							}
							else
							{
								// Row i sets bit researchIds[side][i][0]; for side 0, row 1 sets
								// bit 5.
								World.researchedMask |= 1 << researchIds[World.currentSide][i][j];
							}
							if (i != 0)
							{
								// The completion text id counts down from 35 for side 0 (row 1
								// gives 35, row 5 gives 31) or from 40 for side 1. It is shown
								// after text 865.
								int messageBase = 35;
								if (World.currentSide == 1)
								{
									messageBase = 40;
								}
								queueMessage(865, messageBase - i + 1, 50, false);
							}
						}
					}
				}
			}
			for (int i = 0; i < 16; i++)
			{
				// Power cooldowns only run while state is below 4 (start, play, list, group
				// choice), so popups, level end and the research screens freeze them. Reaching 0
				// announces the power once, using text id power + 53.
				if (cooldownTable[i] > 0 && state < 4)
				{
					cooldownTable[i]--;
					if (cooldownTable[i] == 0)
					{
						queueMessage(863, i + 53, 50, false);
					}
				}
			}
			// The warning countdown also stops while a popup (state 4) is open.
			if (warningTimer > 0 && state != 4)
			{
				warningTimer--;
			}
		}
		if (displayBudget != World.gold)
		{
			displayBudget = World.gold;
		}
		if (researchReminderTimer > 0)
		{
			researchReminderTimer--;
		}
		if (powerReminderTimer > 0)
		{
			powerReminderTimer--;
		}
		if (supplyReminderTimer > 0)
		{
			supplyReminderTimer--;
		}
		if (World.alertTimer > 0)
		{
			World.alertTimer--;
		}
		// The research reminder fires only when energy is above 3.
		if (researchReminderTimer <= 0 && World.energy > 3)
		{
			queueMessage(904, -1, 50, false);
			researchReminderTimer = 2100;
		}
		// A power counts as ready when an entry of list 1 below 50 (available) has a cooldown of
		// 0.
		boolean powerReady = false;
		for (int i = 0; i < rowCount[1]; i++)
		{
			byte entry = listEntries[1][i];
			if (entry < 50 && cooldownTable[entry] == 0)
			{
				powerReady = true;
				break;
			}
		}
		if (powerReminderTimer <= 0 && powerReady)
		{
			queueMessage(905, -1, 50, false);
			powerReminderTimer = 4200;
		}
		boolean canExpand = false;
		// Expansion counts as possible while units in play plus queued units are below the limit.
		// With the defence commander, it also counts while buildings are below their limit.
		if (World.population + World.queuedPopulation < World.populationLimit)
		{
			canExpand = true;
		}
		else if (!MenuScreen.attackCommander && World.playerUnitCount < World.buildingLimit)
		{
			canExpand = true;
		}
		if (supplyReminderTimer <= 0 && canExpand && World.gold > 1500)
		{
			queueMessage(906, -1, 50, false);
			supplyReminderTimer = 1680;
		}
		// Steps of 5 reach 30 in 6 ticks. The clamps keep the height within 0–30 even if it was
		// set to a value that is not a multiple of 5.
		if (letterboxOn)
		{
			if (letterboxHeight < 30)
			{
				letterboxHeight += 5;
			}
			if (letterboxHeight > 30)
			{
				letterboxHeight = 30;
			}
		}
		else
		{
			if (letterboxHeight > 0)
			{
				letterboxHeight -= 5;
			}
			if (letterboxHeight < 0)
			{
				letterboxHeight = 0;
			}
		}
		// When messageTimer reaches 0, the urgent slot wins if its duration is above 0. Otherwise
		// both queue slots are scanned, beginning after queueIndex, and the first one with a
		// non-zero duration is shown and cleared.
		if (messageTimer > 0)
		{
			messageTimer--;
		}
		if (messageTimer == 0)
		{
			if (urgentDuration <= 0)
			{
				int tries = 0;
				// With queueIndex 1, the scan checks slot 0 and then slot 1, so the older message
				// of a full queue is shown first.
				int slot = queueIndex + 1;
				while (true)
				{
					if (tries >= 2)
					{
						break;
					}
					if (slot >= 2)
					{
						slot = 0;
					}
					if (messageQueue[slot * 3] > 0)
					{
						messageText = buildLabel(messageQueue[slot * 3 + 1], messageQueue[slot * 3 + 2]);
						messageTimer = messageQueue[slot * 3];
						messageQueue[slot * 3] = 0;
						break;
					}
					tries++;
					slot++;
				}
			}
			else
			{
				messageText = buildLabel(urgentMessageId, urgentDetailId);
				messageTimer = urgentDuration;
				// Setting the duration to 0 marks the urgent slot empty again.
				urgentDuration = 0;
			}
		}
		// blinkOn is true while World.blinkCounter is below 14.
		if (World.blinkCounter < 14)
		{
			blinkOn = true;
		}
		else
		{
			blinkOn = false;
		}
		switch (state)
		{
			// State 0 moves straight to normal play on its first tick.
			case 0:
				advanceScreen();
				setState(1, true);
				return;

			case 1:
			{
				advanceScreen();
				// 393216 is 131072 + 262144, the two keys that choose tab 0 and tab 1 in
				// setState(2). 65536 opens the research list.
				int tabKeys = 393216;
				int researchKey = 65536;
				if (groupLabelTimer > 0)
				{
					groupLabelTimer--;
				}
				// A press of key 32 within 6 idle ticks of the previous press counts as a double
				// tap: the camera centres on the leader and holdHandled keeps the release from
				// cycling groups. Any other press starts the tap window at 0.
				if (Input.keyPressed(32))
				{
					holdTicks = 0;
					if (tapTicks < 6)
					{
						Actor actor;
						// The camera centres on the leader and is clamped to the map. With
						// gameWidth 240 and the leader at x 100, camX is 100 − 120 = −20, which
						// becomes 0.
						if (World.getGroupLeader(World.selectedGroup) != -1 && (actor = (Soldier) World.actorById(World.getGroupLeader(World.selectedGroup))) != null)
						{
							int camX = actor.posX - (GameScreen.gameWidth >> 1);
							int camY = actor.posY - (GameScreen.gameAreaHeight >> 1);
							if (camX < 0)
							{
								camX = 0;
							}
							if (camX > TileMap.mapWidth - GameScreen.gameWidth)
							{
								camX = TileMap.mapWidth - GameScreen.gameWidth;
							}
							if (camY < 0)
							{
								camY = 0;
							}
							if (camY > TileMap.mapHeight - GameScreen.gameAreaHeight)
							{
								camY = TileMap.mapHeight - GameScreen.gameAreaHeight;
							}
							Camera.setPosition(camX, camY);
							groupLabel = World.selectedGroup;
							groupLabelTimer = 28;
						}
						holdHandled = true;
						tapTicks = 6;
					}
					else
					{
						tapTicks = 0;
					}
				}
				// Key 256 opens the group choice only with the cursor visible, input unlocked,
				// button bit 0x20 enabled and the selected group at 3 or below.
				if (Input.keyHeld(256))
				{
					if (Cursor.isVisible && !inputLocked && (enabledButtons & 0x20) != 0 && World.selectedGroup <= 3)
					{
						if (!World.canSpawn && World.paused)
						{
							usedButtons |= 0x20;
						}
						setState(3, true);
					}
				}
				else if (Input.keyHeld(32))
				{
					// ++holdTicks past 16 sets it back to 0, so holdTicks runs 1–17 in a loop
					// while the key is held.
					if (!holdHandled && ++holdTicks > 16 && Cursor.isVisible && !inputLocked)
					{
						holdTicks = 0;
					}
				}
				else if (++tapTicks > 6)
				{
					tapTicks = 6;
				}
				// Releasing after a short press cycles through groups 1–6, skipping groups without
				// a leader that canSelect. This runs only when hasOtherGroups found another group
				// with a leader.
				if (Input.keyUp(32))
				{
					if (!holdHandled && holdTicks > 0 && hasOtherGroups())
					{
						Actor actor;
						// Group numbers wrap from 6 back to 1. From group 5, with only group 2 led
						// by a leader that canSelect, the loop visits 6, then 1, and stops at 2.
						do
						{
							if (++World.selectedGroup >= 7)
							{
								World.selectedGroup = 1;
							}
						}
						while ((actor = World.actorById(World.getGroupLeader(World.selectedGroup))) == null || actor != null && !((Soldier) actor).canSelect(true));
						groupLabel = World.selectedGroup;
						groupLabelTimer = 28;
						Cursor.clearSelection();
						Cursor.centerOnGroup();
					}
					holdHandled = false;
					holdTicks = 0;
				}
				Cursor.update();
				// Opening the lists requires a positive entry in list 0 or list 1; an entry of 0
				// does not count. Without one, the key does nothing.
				if (Input.keyPressed(tabKeys) && (enabledButtons & 2) != 0)
				{
					if (!World.canSpawn && World.paused && Input.keyHeld(131072))
					{
						usedButtons |= 2;
					}
					byte[] entries = listEntries[0];
					byte count = rowCount[0];
					boolean hasEntries = false;
					for (int n = 0; n < count; n++)
					{
						if (entries[n] > 0)
						{
							hasEntries = true;
							break;
						}
					}
					if (!hasEntries)
					{
						byte[] otherEntries = listEntries[1];
						byte otherCount = rowCount[1];
						for (int n = 0; n < otherCount; n++)
						{
							if (otherEntries[n] > 0)
							{
								hasEntries = true;
								break;
							}
						}
					}
					if (hasEntries)
					{
						setState(2, true);
					}
				}
				// Button bit 0x10 gates the research list. It is also marked used when pressed
				// during the paused, no-spawn phase.
				if (Input.keyPressed(researchKey) && (enabledButtons & 0x10) != 0)
				{
					if (!World.canSpawn && World.paused)
					{
						usedButtons |= 0x10;
					}
					setState(7, true);
				}
				// Key 128 toggles pause. pauseStart is taken when pausing, and the gap is added to
				// World.pausedTime when resuming.
				if (Input.keyPressed(128) && (enabledButtons & 1) != 0)
				{
					if (!World.canSpawn && World.paused)
					{
						usedButtons |= 1;
						World.canSpawn = true;
					}
					// World.paused is read before the toggle below, so this branch is taken when
					// pausing.
					if (!World.paused)
					{
						World.pauseStart = Input.getTime();
					}
					else
					{
						World.pausedTime += Input.getTime() - World.pauseStart;
					}
					// This test also reads World.paused before the toggle, so the hint box appears
					// when resuming. It appears only once, because showPauseHint is then cleared.
					if (World.paused)
					{
						if (World.showPauseHint)
						{
							MessageBox.show(145, -1, -1, -1, -1, -1, -1, 6, 32, 8, 0, false);
						}
						World.showPauseHint = false;
					}
					// The assignment toggles World.paused and the branch tests the new value.
					// Pausing in game modes below 3, or in mode 6, shows the button labels for 42
					// ticks.
					if (World.paused = !World.paused)
					{
						if (World.worldSlot < 3 || World.worldSlot == 6)
						{
							labelTimer = 42;
							return;
						}
					}
					else
					{
						labelTimer = 0;
					}
				}
				return;
			}

			case 2:
			{
				advanceScreen();
				// In the lists, 65536 opens research. A tab key switches to its tab, or closes the
				// lists if that tab is already shown.
				int tabKeys = 393216;
				if (Input.keyPressed(65536) && (enabledButtons & 0x10) != 0)
				{
					setState(7, true);
				}
				if (Input.keyPressed(tabKeys))
				{
					// With tab 1 shown, key 131072 switches to tab 0. Pressing it again returns to
					// normal play with camera mode 0.
					if (Input.keyPressed(131072) && (enabledButtons & 2) != 0)
					{
						if (activeTab != 0)
						{
							activeTab = 0;
							setSubState(0);
							return;
						}
						Camera.setMode(0);
						setState(1, true);
						return;
					}
					if (Input.keyPressed(262144) && (enabledButtons & 4) != 0)
					{
						if (activeTab != 1)
						{
							activeTab = 1;
							setSubState(0);
							return;
						}
						Camera.setMode(0);
						setState(1, true);
					}
					return;
				}
				// Tab stepping and closing work only in subStates 0 and 1. Placement, targeting
				// and actor picking handle key 32 themselves.
				if (subState != 5 && subState != 2 && subState != 3 && subState != 4)
				{
					// 2052 and 8200 step the tab left and right. With two tabs both keys wrap, so
					// either one toggles, and setSubState(0) rebuilds the lists.
					if (Input.keyPressed(2052))
					{
						changeTab(-1);
						setSubState(0);
					}
					else if (Input.keyPressed(8200))
					{
						changeTab(1);
						setSubState(0);
					}
					if (Input.keyUp(32) || Input.keyPressed(tabKeys))
					{
						Camera.setMode(0);
						setState(1, true);
						if (World.paused)
						{
							World.buildHint = false;
						}
						return;
					}
				}
				byte[] entries = listEntries[activeTab];
				switch (subState)
				{
					case 0:
						// 513 and 32770 move the highlight up and down with wraparound. Each
						// clears key 1 and the refusal text.
						if (Input.keyUp(513))
						{
							Input.clearKey(1);
							moveCursor(activeTab, -1);
							statusTimer = 0;
							return;
						}
						if (Input.keyUp(32770))
						{
							Input.clearKey(1);
							moveCursor(activeTab, 1);
							statusTimer = 0;
							return;
						}
						// Confirm acts only on an entry below 50, one that is available at the
						// current tech level.
						if (Input.keyUp(4112))
						{
							Input.clearKey(1);
							if (selectRow[activeTab] != -1 && entries[selectRow[activeTab]] < 50)
							{
								if (activeTab == 0)
								{
									// A building is refused when buildings are at their limit, and
									// a unit when population is at its limit. statusTimer then
									// shows the refusal for 28 ticks.
									if (selectRow[activeTab] < buildingItemCount && World.playerUnitCount >= World.buildingLimit || selectRow[activeTab] >= buildingItemCount && World.population >= World.populationLimit)
									{
										statusTimer = 28;
										return;
									}
									// A building enters placement when its stat 15 cost is
									// covered. Choosing entry 0 while World.buildHint is set also
									// clears the hint.
									if (selectRow[activeTab] < buildingItemCount && World.playerUnitCount < World.buildingLimit)
									{
										byte type = listEntries[activeTab][selectRow[activeTab]];
										int cost = World.getUnitStat(type, 15);
										if (cost > World.gold)
										{
											statusTimer = 28;
											return;
										}
										if (World.buildHint && listEntries[activeTab][selectRow[activeTab]] == 0)
										{
											World.buildHint = false;
										}
										placeType = type;
										setSubState(2);
										return;
									}
									// A unit opens the group choice only if fewer than 10 are
									// queued and its soldier stat 10 cost is covered. A queue of
									// exactly 10 passes the first test but is refused by the
									// second.
									if (World.queueCounts[0][listEntries[activeTab][selectRow[activeTab]]] <= 10 && World.population < World.populationLimit)
									{
										int cost = World.soldierStat(listEntries[activeTab][selectRow[activeTab]], 10);
										if (cost <= World.gold && World.queueCounts[0][listEntries[activeTab][selectRow[activeTab]]] < 10)
										{
											setSubState(1);
											return;
										}
										statusTimer = 28;
										return;
									}
									break;
								}
								// A power acts only when its cooldown is 0. Powers 6, 8, 4, 1 and
								// 12 fire at once; 15 places building type 6; every other power
								// goes to targeting in subState 3.
								if (activeTab == 1 && cooldownTable[entries[selectRow[activeTab]]] == 0)
								{
									if ((selectedPower = listEntries[activeTab][selectRow[activeTab]]) == 6)
									{
										World.triggerPower6(0);
										return;
									}
									if (selectedPower == 8)
									{
										World.triggerPower8();
										return;
									}
									if (selectedPower == 4)
									{
										World.triggerPower4(0);
										// lockItem removes power 4 from list 1 after one use and
										// resets both list cursors.
										lockItem(activeTab, 4);
										return;
									}
									if (selectedPower == 1)
									{
										World.triggerPower1(0);
										setState(1, true);
										return;
									}
									if (selectedPower == 12)
									{
										World.triggerPower12(0);
										return;
									}
									if (selectedPower == 15)
									{
										placeType = 6;
										setSubState(2);
										return;
									}
									setSubState(3);
									return;
								}
							}
						}
						break;

					case 1:
					{
						int leader;
						// The camera jumps to the chosen group's leader 14 ticks after the last
						// group change; each change restarts the countdown.
						if (--ticksRemaining == 0 && (leader = World.getGroupLeader(trainGroup)) != -1)
						{
							Camera.focusOn(leader);
						}
						// A tutorial task may force the group choice.
						int forcedGroup = -1;
						// A tutorial task of kind 1, step 5, whose field 6 equals the selected
						// entry, fixes the group to its field 8. That forced group overrides the
						// keys on every tick.
						for (int task = 0; task < 8; task++)
						{
							if (TutorialTasks.tasks[task][0] == 1 && TutorialTasks.tasks[task][1] == 5)
							{
								int taskGroup = TutorialTasks.tasks[task][8];
								// When several of the 8 tasks match, the last one wins, because
								// later matches overwrite forcedGroup.
								if (TutorialTasks.tasks[task][6] == listEntries[activeTab][selectRow[activeTab]] && taskGroup > 0)
								{
									forcedGroup = taskGroup;
								}
							}
						}
						if (forcedGroup >= 0)
						{
							trainGroup = forcedGroup;
						}
						// trainGroup stays within 1..3.
						if (Input.keyUp(513))
						{
							if (trainGroup > 1)
							{
								trainGroup--;
							}
							ticksRemaining = 14;
							if (forcedGroup >= 0)
							{
								trainGroup = forcedGroup;
								return;
							}
						}
						else
						{
							if (Input.keyUp(32770))
							{
								if (trainGroup < 3)
								{
									trainGroup++;
								}
								if (forcedGroup >= 0)
								{
									trainGroup = forcedGroup;
								}
								ticksRemaining = 14;
								return;
							}
							// Confirm checks the cost and the queue of 10 again, then refuses with
							// text 907 if units in play plus queued units reach the limit.
							// Otherwise it trains the unit into trainGroup and resets the supply
							// reminder. Either way the list returns to subState 0, which restores
							// the saved camera.
							if (Input.keyUp(4112))
							{
								if (forcedGroup >= 0)
								{
									trainGroup = forcedGroup;
								}
								byte row = selectRow[activeTab];
								int cost;
								if (activeTab == 0 && ((cost = World.soldierStat(listEntries[activeTab][row], 10)) <= World.gold
										&& World.queueCounts[0][listEntries[activeTab][row]] < 10))
								{
									if (World.population + World.queuedPopulation >= World.populationLimit)
									{
										queueMessage(907, -1, 50, false);
									}
									else
									{
										World.trainUnit(listEntries[activeTab][row], 0, cost, trainGroup);
										supplyReminderTimer = 1680;
									}
								}
								setSubState(0);
								Input.clearKey(1);
							}
						}
						return;
					}

					// Key 32 cancels placement. Leaving subState 2 restores camera mode 0.
					case 2:
						if (Input.keyUp(32))
						{
							setSubState(0);
							return;
						}
						// At the building limit, confirm leaves placement open without a message.
						// A blocked spot queues text 140 and also stays in placement.
						if (Input.keyUp(4112))
						{
							boolean placed;
							if (World.playerUnitCount >= World.buildingLimit)
							{
								placed = false;
							}
							else
							{
								int px = Cursor.x;
								int py = Cursor.y;
								if (!canPlace(px, py))
								{
									queueMessage(140, -1, 50, false);
									placed = false;
								}
								else
								{
									Unit unit;
									// The stat 15 cost of placeType is charged to the side of the
									// returned building. If placeBuilding returns null nothing is
									// charged, but placed is still true, so placement ends.
									if ((unit = World.placeBuilding(false, placeType, px, py, 0, World.currentSide)) != null)
									{
										if (unit.side == 0)
										{
											World.gold -= World.getUnitStat(placeType, 15);
											World.buildingsPlaced[0]++;
										}
										else if (unit.side == 1)
										{
											World.enemyGold -= World.getUnitStat(placeType, 15);
											World.buildingsPlaced[1]++;
										}
										// For type 6, the building held in specialBuildings[0] is
										// removed first. The new one is stored for its own side,
										// and cooldown 15 restarts for that side.
										if (placeType == 6)
										{
											if (World.specialBuildings[0] != null)
											{
												World.removeBuilding(World.specialBuildings[0]);
											}
											World.specialBuildings[unit.side] = unit;
											World.startCooldown(unit.side, 15);
										}
									}
									placed = true;
								}
							}
							if (placed)
							{
								setSubState(0);
							}
							Input.clearKey(1);
						}
						// Cursor movement runs on every tick of placement, after the confirm
						// check.
						Cursor.updateMovement();
						return;

					case 3:
						// Key 32 cancels targeting. Confirm is ignored while Cursor.getState() is
						// 2; otherwise the selected power fires at the cursor, key 2 is cleared,
						// the power reminder restarts and play resumes.
						if (Input.keyUp(32))
						{
							setSubState(0);
							return;
						}
						if (Input.keyUp(4112))
						{
							if (Cursor.getState() == 2)
							{
								break;
							}
							switch (selectedPower)
							{
								case 0:
									World.targetPower0(0, Cursor.x, Cursor.y);
									break;

								case 2:
									World.targetPower2(0, Cursor.x, Cursor.y);
									break;

								case 3:
									World.targetPower3(0, Cursor.x, Cursor.y);
									break;

								case 4:
									World.triggerPower4(0);
									break;

								case 5:
									World.targetPower5(0, Cursor.x, Cursor.y);
									break;

								case 7:
									World.targetPower7(0, Cursor.x, Cursor.y);
									break;

								case 9:
									World.targetPower9(0, Cursor.x, Cursor.y);
									break;

								case 10:
									World.targetPower10(0, Cursor.x, Cursor.y);
									break;

								case 11:
									World.targetPower11(0, Cursor.x, Cursor.y);
									break;

								case 13:
								{
									// Power 13 acts on the hovered actor, cast to Soldier, instead
									// of a map position.
									Soldier soldier = (Soldier) World.actorById(Cursor.hoverId);
									soldier.activateSpecial();
									World.startCooldown(0, 13);
									break;
								}

								case 14:
									World.triggerPower14(0);
									break;

								default:
									break;
							}
							Input.clearKey(2);
							powerReminderTimer = 4200;
							setState(1, true);
						}
						Cursor.updateMovement();
						Cursor.updateTarget();
						return;

					case 5:
					{
						// Confirm on a hovered actor in mode 6 sets that unit's state to 4. The
						// sub-state stays 5 until key 32 is released.
						if (Input.keyUp(32))
						{
							setSubState(0);
							return;
						}
						Actor target;
						if (Input.keyUp(4112) && (target = World.actorById(Cursor.hoverId)) != null && target.mode == 6)
						{
							Unit unit = (Unit) target;
							unit.setState(4);
						}
						Cursor.updateMovement();
						Cursor.updateTarget();
						break;
					}

					default:
						break;
				}
				return;
			}

			// Group choice: key 32 restores savedGroup and returns to play, while 513 and 32770
			// step the group within 1–3.
			case 3:
				advanceScreen();
				if (Input.keyPressed(32))
				{
					World.selectedGroup = savedGroup;
					setState(1, true);
					Input.clearKey(1);
					return;
				}
				if (Input.keyPressed(513))
				{
					if (World.selectedGroup > 1)
					{
						World.selectedGroup--;
						return;
					}
				}
				else if (Input.keyPressed(32770))
				{
					if (World.selectedGroup < 3)
					{
						World.selectedGroup++;
						return;
					}
				}
				else if (Input.keyUp(4112))
				{
					// A tutorial task of kind 1, step 13 requires the group in its field 8. Any
					// other choice makes confirm do nothing.
					for (int task = 0; task < 8; task++)
					{
						if (TutorialTasks.tasks[task][0] == 1 && TutorialTasks.tasks[task][1] == 13)
						{
							int requiredGroup = TutorialTasks.tasks[task][8];
							if (requiredGroup != World.selectedGroup)
							{
								return;
							}
						}
					}
					// The chosen group goes to Cursor.confirmGroup. The selection then returns to
					// savedGroup, and the chosen group's label shows for 28 ticks.
					groupLabel = World.selectedGroup;
					Cursor.confirmGroup();
					World.selectedGroup = savedGroup;
					setState(1, true);
					Input.clearKey(1);
					groupLabelTimer = 28;
				}
				return;

			case 4:
				advanceScreen();
				MessageBox.update();
				return;

			case 5:
				// Level end exits only once World.levelFinished is set, finishDelay is 0 and no
				// popup timer runs, the same condition under which render shows text 12.
				if (Input.keyPressed(32) && World.levelFinished && World.finishDelay == 0 && MathUtils.popupTimer <= 0)
				{
					World.exitLevel();
					return;
				}
				break;

			case 7:
				// Opening the lists from research uses the same test as normal play: either list
				// must hold a positive entry.
				if (Input.keyPressed(393216) && (enabledButtons & 2) != 0)
				{
					byte[] entries = listEntries[0];
					byte count = rowCount[0];
					boolean hasEntries = false;
					for (int n = 0; n < count; n++)
					{
						if (entries[n] > 0)
						{
							hasEntries = true;
							break;
						}
					}
					if (!hasEntries)
					{
						byte[] otherEntries = listEntries[1];
						byte otherCount = rowCount[1];
						for (int n = 0; n < otherCount; n++)
						{
							if (otherEntries[n] > 0)
							{
								hasEntries = true;
								break;
							}
						}
					}
					if (hasEntries)
					{
						setState(2, true);
					}
				}
				animTimer += 3;
				// 524320 is 524288 + 32. Either that key or 65536 leaves the research list for
				// normal play, and clears researchHint while paused.
				if (!Input.keyPressed(524320) && !Input.keyPressed(65536))
				{
					// Confirm opens the detail screen for the highlighted row, and setState(7)
					// later returns to the same position.
					if (Input.keyPressed(4112))
					{
						setState(8, true);
						return;
					}
					// Up with subCursor 1 moves the highlight up: cursorIndex steps back to the
					// previous row whose item is unlocked, stopping at row 0. Up from the first
					// visible row scrolls subRow back to the previous unlocked row, or to 0 if
					// there is none.
					if (Input.keyPressed(513))
					{
						if (subCursor > 0)
						{
							byte item = 0;
							do
							{
								if (--cursorIndex > 0)
								{
									item = itemOrder[0][World.currentSide][3 + cursorIndex - 1];
								}
							}
							while (cursorIndex > 0 && (unlockMask[0] & 1 << item) == 0);
							subCursor--;
							return;
						}
						if (subRow > 0)
						{
							if (subRow - 1 > 0)
							{
								for (int row = subRow - 1; row > 0; row--)
								{
									byte item = itemOrder[0][World.currentSide][row + 3 - 1];
									if ((unlockMask[0] & 1 << item) != 0)
									{
										subRow = row;
										subCursor = 0;
										cursorIndex = row;
										return;
									}
									if (row == 1)
									{
										subRow = 0;
										subCursor = 0;
										cursorIndex = 0;
									}
								}
								return;
							}
							subRow = 0;
							subCursor = 0;
							cursorIndex = 0;
							return;
						}
					}
					else if (Input.keyPressed(32770))
					{
						// Down from the first visible row moves cursorIndex to the next unlocked
						// row and subCursor to 1. Down from the second row moves cursorIndex on
						// and, if one exists, advances subRow to the first unlocked row between
						// the old subRow and the new cursor, so two rows stay visible.
						if (subCursor < 1)
						{
							for (int row = cursorIndex + 1; row < 6; row++)
							{
								byte item = itemOrder[0][World.currentSide][row + 3 - 1];
								if ((unlockMask[0] & 1 << item) != 0)
								{
									cursorIndex = row;
									subCursor++;
									return;
								}
							}
							return;
						}
						for (int row = cursorIndex + 1; row < 6; row++)
						{
							byte item = itemOrder[0][World.currentSide][row + 3 - 1];
							if ((unlockMask[0] & 1 << item) != 0)
							{
								cursorIndex = row;
								for (int previous = subRow + 1; previous < row; previous++)
								{
									byte previousItem = itemOrder[0][World.currentSide][previous + 3 - 1];
									if ((unlockMask[0] & 1 << previousItem) != 0)
									{
										subRow = previous;
										return;
									}
								}
								return;
							}
						}
					}
					return;
				}
				setState(1, true);
				if (World.paused)
				{
					World.researchHint = false;
				}
				return;

			case 8:
				if (Input.keyPressed(393216) && (enabledButtons & 2) != 0)
				{
					byte[] entries = listEntries[0];
					byte count = rowCount[0];
					boolean hasEntries = false;
					for (int n = 0; n < count; n++)
					{
						if (entries[n] > 0)
						{
							hasEntries = true;
							break;
						}
					}
					if (!hasEntries)
					{
						byte[] otherEntries = listEntries[1];
						byte otherCount = rowCount[1];
						for (int n = 0; n < otherCount; n++)
						{
							if (otherEntries[n] > 0)
							{
								hasEntries = true;
								break;
							}
						}
					}
					if (hasEntries)
					{
						setState(2, true);
					}
				}
				// Returning to the list keeps its cursor, because setState(7) skips the cursor
				// reset when the previous state is 8.
				if (Input.keyPressed(524320))
				{
					setState(7, true);
					return;
				}
				if (Input.keyPressed(4112))
				{
					// The base row costs 1000 credits and 3 energy, needs techLevel 0 or above,
					// and starts its countdown at 1003.
					if (subRow == 0 && subCursor == 0)
					{
						if (World.techLevel >= 0 && techRows[subRow + subCursor][0] != -3 && techRows[subRow + subCursor][0] < -1 && World.gold >= 1000 && World.energy >= 3)
						{
							World.gold -= 1000;
							World.energy -= 3;
							techRows[cursorIndex][0] = 1003;
							researchReminderTimer = 2100;
							setState(7, true);
							return;
						}
						return;
					}
					// Other rows take their row number from researchRow: item 4 gives 5 − 4 % 5 =
					// 1, and item 5 gives 5 − 0 = 5.
					int row = 5 - researchRow % 5;
					// Other rows need techLevel above 0. The countdown starts at credit cost plus
					// energy cost, the same total drawList treats as an empty bar.
					if (World.techLevel > 0 && techRows[row][0] != -3 && techRows[row][0] < -1)
					{
						if (World.getResearchCost(researchIds[World.currentSide][row][0], 0) <= World.gold && World.getResearchCost(researchIds[World.currentSide][row][0], 1) <= World.energy)
						{
							World.gold -= World.getResearchCost(researchIds[World.currentSide][row][0], 0);
							World.energy -= World.getResearchCost(researchIds[World.currentSide][row][0], 1);
							techRows[row][0] = (short) (World.getResearchCost(researchIds[World.currentSide][row][0], 0) + World.getResearchCost(researchIds[World.currentSide][row][0], 1));
							researchReminderTimer = 2100;
							setState(7, true);
							break;
						}
						return;
					}
					return;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Draws the HUD for the current state, then always draws banner text 7 on the right.
	 */
	public static void render(Graphics gfx)
	{
		System.out.println(new StringBuffer().append("----Hud draw:").append(state).toString());
		switch (state)
		{
			case 0:
				TutorialTasks.draw(gfx);
				break;

			case 1:
				drawOverlay(gfx, true);
				TutorialTasks.draw(gfx);
				drawLetterbox(gfx);
				break;

			case 2:
				drawSubState(gfx);
				break;

			case 3:
			{
				drawOverlay(gfx, false);
				int x = Cursor.x - Camera.x;
				int y = GameScreen.topBarHeight + Cursor.y - Camera.y;
				// The group box follows the cursor but is clamped to the screen: x to 32 through
				// gameWidth − 96, and y to 96 through gameAreaHeight − 90.
				if (x < 32)
				{
					x = 32;
				}
				if (x > GameScreen.gameWidth - 96)
				{
					x = GameScreen.gameWidth - 96;
				}
				if (y < 96)
				{
					y = 96;
				}
				if (y > GameScreen.gameAreaHeight - 90)
				{
					y = GameScreen.gameAreaHeight - 90;
				}
				drawSlot(x, y, World.selectedGroup, gfx, false);
				TutorialTasks.draw(gfx);
				drawLabel(StringTable.getText(4, MathUtils.emptyText), true, 1, true, true, 0);
				break;
			}

			case 4:
				// While the letterbox is on, the popup is drawn without the HUD beneath it.
				if (!letterboxOn)
				{
					drawMessage(gfx);
					drawTopHud();
					drawMap(gfx);
					drawBottomHud();
				}
				TutorialTasks.draw(gfx);
				drawLetterbox(gfx);
				MessageBox.render(gfx);
				break;

			case 5:
				TutorialTasks.draw(gfx);
				drawLetterbox(gfx);
				if (World.levelFinished && World.finishDelay == 0 && MathUtils.popupTimer <= 0)
				{
					drawLabel(StringTable.getText(12, MathUtils.emptyText), true, 1, true, true, 0);
				}
				break;

			case 7:
				drawList(gfx);
				TutorialTasks.draw(gfx);
				break;

			case 8:
			{
				// shownItem stays -1 on the base row, which draws title 740 and icon frame 13
				// instead of an item.
				int affordable = 1;
				int shownItem = -1;
				if (subRow != 0 || subCursor != 0)
				{
					shownItem = researchRow;
				}
				int textOffset = 0;
				// Side 1 text ids sit 20 higher: the name of item 2 is 781 for side 0 and 801 for
				// side 1.
				if (World.currentSide == 1)
				{
					textOffset += 20;
				}
				TextBuffer scratch = new TextBuffer("");
				TextRenderer.setStyle(GameScreen.textStyles[1]);
				int nameId = 779 + shownItem % 5 + textOffset;
				TextBuffer title;
				if (subRow == 0 && subCursor == 0)
				{
					title = StringTable.getText(740, scratch);
				}
				else
				{
					title = StringTable.getText(nameId, scratch);
				}
				drawTitleBar(gfx, title);
				Sprite icons;
				if (World.currentSide == 0)
				{
					icons = SpriteBank.sprites[21];
				}
				else
				{
					icons = SpriteBank.sprites[24];
				}
				icons.setPalette(0);
				if (subRow == 0 && subCursor == 0)
				{
					icons.draw(13, GameScreen.screenWidth >> 1, 61, 0);
				}
				else
				{
					icons.draw(shownItem % 5 + 15, 120, 61, 0);
					icons.draw(shownItem % 5 + 41, 200, 61, 0);
				}
				// row uses the same formula as the state 8 confirm in update, or cursorIndex on
				// the base row, so the panel and confirm read the same techRows entry.
				int row = 5 - researchRow % 5;
				int descriptionY;
				if (subRow == 0 && subCursor == 0)
				{
					descriptionY = 0;
					row = cursorIndex;
				}
				else
				{
					// On other rows, text 774 is wrapped to 235 pixels and drawn first.
					// descriptionY then places the body below it by its line count plus half a
					// line.
					MenuScreen.scratchWidths = TextRenderer.wrapText(title = StringTable.getText(774, title), MenuScreen.scratchWidths, 235, (short) 124);
					TextRenderer.drawLines(title, MenuScreen.scratchWidths, 1, MenuScreen.scratchWidths[0], 5, 70, 0);
					descriptionY = MenuScreen.scratchWidths[0] * TextRenderer.lineHeight() + (TextRenderer.lineHeight() >> 1);
				}
				TextBuffer body = StringTable.getText(778, title);
				TextBuffer text;
				if (subRow == 0 && subCursor == 0)
				{
					text = body.append(StringTable.getText(855, null));
				}
				else
				{
					text = body.append(StringTable.getText(789 + shownItem % 5 + textOffset, null));
				}
				MenuScreen.scratchWidths = TextRenderer.wrapText(text, MenuScreen.scratchWidths, 235, (short) 124);
				TextRenderer.drawLines(text, MenuScreen.scratchWidths, 1, MenuScreen.scratchWidths[0], 5, descriptionY + 70 + 20, 0);
				// The status panel follows the row's value: -3 shows text 861; -2 with too low a
				// techLevel shows a requirement; -2 otherwise shows the credit and energy costs,
				// in style 2 when unaffordable; above -1 shows 860; -1 shows 859. Any status wider
				// than 125 pixels scrolls by animTimer.
				if (subRow == 0 && subCursor == 0)
				{
					if (techRows[row][0] == -3)
					{
						TextBuffer status = StringTable.getText(861, text);
						drawPanelFrame(gfx, 1);
						TextRenderer.setStyle(GameScreen.textStyles[2]);
						affordable = 0;
						gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
						if (TextRenderer.stringWidth(status) > 125)
						{
							TextRenderer.drawString(status, 178 - animTimer % (TextRenderer.stringWidth(status) + 125), 197, 0);
						}
						else
						{
							TextRenderer.drawString(status, 115, 197, 1);
						}
					}
					else if (techRows[row][0] == -2 && World.techLevel < 0)
					{
						// The number appended after texts 98 and 857 is one more than the
						// techLevel the row needs: 1 for the base row, which needs 0, and 2 for
						// the others, which need 1.
						TextBuffer status = StringTable.getText(98, text).append(StringTable.getText(857, null)).append(new TextBuffer("").append(1));
						drawPanelFrame(gfx, 1);
						TextRenderer.setStyle(GameScreen.textStyles[2]);
						affordable = 0;
						gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
						if (TextRenderer.stringWidth(status) > 125)
						{
							TextRenderer.drawString(status, 178 - animTimer % (TextRenderer.stringWidth(status) + 125), 197, 0);
						}
						else
						{
							TextRenderer.drawString(status, 115, 197, 1);
						}
					}
					else if (techRows[row][0] == -2)
					{
						drawPanelFrame(gfx, 1);
						if (1000 > World.gold)
						{
							TextRenderer.setStyle(GameScreen.textStyles[2]);
							affordable = 0;
						}
						else
						{
							TextRenderer.setStyle(GameScreen.textStyles[1]);
						}
						SpriteBank.sprites[13].draw(96, 100, 200, 0);
						TextRenderer.drawString(new TextBuffer(new StringBuffer().append("").append(1000).toString()), 112, 197, 0);
						if (3 > World.energy)
						{
							TextRenderer.setStyle(GameScreen.textStyles[2]);
							affordable = 0;
						}
						else
						{
							TextRenderer.setStyle(GameScreen.textStyles[1]);
						}
						SpriteBank.sprites[13].draw(104, 150, 200, 0);
						TextRenderer.drawString(new TextBuffer(new StringBuffer().append("").append(3).toString()), 162, 197, 0);
					}
					else if (techRows[row][0] > -1)
					{
						TextBuffer status = StringTable.getText(860, text);
						drawPanelFrame(gfx, 1);
						TextRenderer.setStyle(GameScreen.textStyles[1]);
						gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
						if (TextRenderer.stringWidth(status) > 125)
						{
							TextRenderer.drawString(status, 178 - animTimer % (TextRenderer.stringWidth(status) + 125), 197, 0);
						}
						else
						{
							TextRenderer.drawString(status, 115, 197, 1);
						}
					}
					else
					{
						TextBuffer status = StringTable.getText(859, text);
						drawPanelFrame(gfx, 1);
						TextRenderer.setStyle(GameScreen.textStyles[1]);
						gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
						if (TextRenderer.stringWidth(status) > 125)
						{
							TextRenderer.drawString(status, 178 - animTimer % (TextRenderer.stringWidth(status) + 125), 197, 0);
						}
						else
						{
							TextRenderer.drawString(status, 115, 197, 1);
						}
					}
				}
				else if (techRows[row][0] == -3)
				{
					TextBuffer status = StringTable.getText(861, text);
					drawPanelFrame(gfx, 1);
					TextRenderer.setStyle(GameScreen.textStyles[2]);
					affordable = 0;
					gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
					if (TextRenderer.stringWidth(status) > 125)
					{
						TextRenderer.drawString(status, 178 - animTimer % (TextRenderer.stringWidth(status) + 125), 197, 0);
					}
					else
					{
						TextRenderer.drawString(status, 115, 197, 1);
					}
				}
				else if (techRows[row][0] == -2 && World.techLevel < 1)
				{
					TextBuffer status = StringTable.getText(98, text).append(StringTable.getText(857, null)).append(new TextBuffer("").append(2));
					drawPanelFrame(gfx, 1);
					TextRenderer.setStyle(GameScreen.textStyles[2]);
					affordable = 0;
					gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
					if (TextRenderer.stringWidth(status) > 125)
					{
						TextRenderer.drawString(status, 178 - animTimer % (TextRenderer.stringWidth(status) + 125), 197, 0);
					}
					else
					{
						TextRenderer.drawString(status, 115, 197, 1);
					}
				}
				else if (techRows[row][0] == -2)
				{
					int creditCost = World.getResearchCost(researchIds[World.currentSide][row][0], 0);
					drawPanelFrame(gfx, 1);
					if (creditCost > World.gold)
					{
						TextRenderer.setStyle(GameScreen.textStyles[2]);
						affordable = 0;
					}
					else
					{
						TextRenderer.setStyle(GameScreen.textStyles[1]);
					}
					SpriteBank.sprites[13].draw(96, 100, 200, 0);
					TextRenderer.drawString(new TextBuffer(new StringBuffer().append("").append(creditCost).toString()), 112, 197, 0);
					int energyCost;
					if ((energyCost = World.getResearchCost(researchIds[World.currentSide][row][0], 1)) > World.energy)
					{
						TextRenderer.setStyle(GameScreen.textStyles[2]);
						affordable = 0;
					}
					else
					{
						TextRenderer.setStyle(GameScreen.textStyles[1]);
					}
					SpriteBank.sprites[13].draw(104, 150, 200, 0);
					TextRenderer.drawString(new TextBuffer(new StringBuffer().append("").append(energyCost).toString()), 162, 197, 0);
				}
				else if (techRows[cursorIndex][0] > -1)
				{
					TextBuffer status = StringTable.getText(860, text);
					drawPanelFrame(gfx, 1);
					TextRenderer.setStyle(GameScreen.textStyles[1]);
					gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
					if (TextRenderer.stringWidth(status) > 125)
					{
						TextRenderer.drawString(status, 178 - animTimer % (TextRenderer.stringWidth(status) + 125), 197, 0);
					}
					else
					{
						TextRenderer.drawString(status, 115, 197, 1);
					}
				}
				else
				{
					TextBuffer status = StringTable.getText(859, text);
					drawPanelFrame(gfx, 1);
					TextRenderer.setStyle(GameScreen.textStyles[1]);
					gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
					if (TextRenderer.stringWidth(status) > 125)
					{
						TextRenderer.drawString(status, 178 - animTimer % (TextRenderer.stringWidth(status) + 125), 197, 0);
					}
					else
					{
						TextRenderer.drawString(status, 115, 197, 1);
					}
				}
				gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				// The prompt shows only for a row at -2 whose tech level is met and which is
				// affordable. Its style turns to 2 on every third frame, making it blink, and text
				// 819 or 820 is chosen by whether the costs are covered.
				if ((World.techLevel > 0 || World.techLevel == 0 && subRow == 0 && subCursor == 0) && techRows[row][0] == -2 && affordable == 1)
				{
					if (GameScreen.frameCounter % 3 == 0)
					{
						TextRenderer.setStyle(GameScreen.textStyles[2]);
					}
					else
					{
						TextRenderer.setStyle(GameScreen.textStyles[1]);
					}
					if (subRow == 0 && subCursor == 0)
					{
						if (1000 <= World.gold && 3 <= World.energy)
						{
							TextRenderer.drawString(StringTable.getText(819, MathUtils.emptyText), 115, 250, 1);
						}
						else
						{
							TextRenderer.drawString(StringTable.getText(820, MathUtils.emptyText), 115, 250, 1);
						}
					}
					else if (World.getResearchCost(researchIds[World.currentSide][row][0], 0) <= World.gold && World.getResearchCost(researchIds[World.currentSide][row][0], 1) <= World.energy)
					{
						TextRenderer.drawString(StringTable.getText(819, MathUtils.emptyText), 115, 250, 1);
					}
					else
					{
						TextRenderer.drawString(StringTable.getText(820, MathUtils.emptyText), 115, 250, 1);
					}
				}
				TextRenderer.setSpacing(0);
				drawLabel(StringTable.getText(4, GameScreen.textBuffer), true, 1, true, true, 0);
				break;
			}

			default:
				break;
		}
		drawLabel(StringTable.getText(7, MathUtils.emptyText), false, 1, true, true, 0);
	}

	/**
	 * Switches the HUD state and runs the entry steps of the new one; a call with the current
	 * state returns before any of them. resetLists matters only for state 2, where it sends both
	 * list cursors back to the first entry.
	 */
	public static void setState(int state, boolean resetLists)
	{
		if (Squad.state == state)
		{
			return;
		}
		switch (state)
		{
			case 1:
				letterboxOn = false;
				World.selectionMode = 0;
				break;

			case 2:
				// The camera is saved here so that leaving the unit group choice (subState 1) can
				// restore it.
				savedCameraX = Camera.x;
				savedCameraY = Camera.y;
				// With key 131072 pressed, the lists open on tab 0. With 262144 pressed, they open
				// on tab 1 if button bit 4 is enabled; otherwise the parameter becomes 1, so the
				// call ends in normal play after the list rebuild.
				if (Input.keyPressed(131072) && (enabledButtons & 2) != 0)
				{
					activeTab = 0;
					setSubState(0);
				}
				else if (Input.keyPressed(262144))
				{
					if ((enabledButtons & 4) != 0)
					{
						if (!World.canSpawn && World.paused)
						{
							usedButtons |= 4;
						}
						activeTab = 1;
						setSubState(0);
					}
					else
					{
						state = 1;
					}
				}
				// The lists are rebuilt on every entry, so unlocks and tech changes made since the
				// last visit appear.
				rebuildLists();
				for (int i = 0; i < 2; i++)
				{
					if (resetLists)
					{
						resetList(i);
					}
				}
				subState = 0;
				letterboxOn = false;
				break;

			case 3:
				letterboxOn = false;
				// The choice offers groups 1–3, so group 0 is replaced by 1, and savedGroup keeps
				// the original for restoring.
				savedGroup = World.selectedGroup;
				if (World.selectedGroup == 0)
				{
					World.selectedGroup = 1;
				}
				break;

			case 4:
				// Entering a popup drops any drag and target, so no command is issued beneath it.
				Cursor.dragging = false;
				Cursor.targetX = -1;
				Cursor.targetY = -1;
				Cursor.targetId = -1;
				break;

			case 5:
				Cursor.dragging = false;
				letterboxOn = true;
				break;

			case 7:
				// Returning from the detail screen keeps the research cursor; entering from
				// anywhere else starts on the base row.
				if (Squad.state != 8)
				{
					Cursor.dragging = false;
					Cursor.targetX = -1;
					Cursor.targetY = -1;
					Cursor.targetId = -1;
					subRow = 0;
					subCursor = 0;
					cursorIndex = 0;
				}
				animTimer = 0;
				break;

			default:
				break;
		}
		Squad.state = state;
	}

	/**
	 * Offers the item again and rebuilds. Both cursors stay where they are.
	 */
	public static void unlockItem(int list, int item)
	{
		unlockMask[list] |= 1 << item;
		rebuildLists();
	}

	/**
	 * Removes the item and rebuilds, then resets both cursors, since their indices may now point
	 * at another entry or past the end.
	 */
	public static void lockItem(int list, int item)
	{
		unlockMask[list] &= ~(1 << item);
		rebuildLists();
		for (int i = 0; i < 2; i++)
		{
			resetList(i);
		}
	}

	/**
	 * Rebuilds both lists from itemOrder and unlockMask for the current side, counts the building
	 * entries, and keeps the power cooldowns in step with list 1. listEntries and cooldownTable
	 * must already be allocated.
	 */
	public static void rebuildLists()
	{
		buildingItemCount = 0;
		for (int list = 0; list < 2; list++)
		{
			byte[] entries = listEntries[list];
			int mask = unlockMask[list];
			int count = 0;
			int slot = 0;
			// Index list × 2 + side; for example, list 1 on side 0 reads index 2.
			byte total = itemsPerList[(list << 1) + World.currentSide];
			while (slot < total)
			{
				int item = itemOrder[list][World.currentSide][slot];
				// The first three slots of the first list are buildings, kept at bit 17 and up.
				if (list == 0 && slot < 3)
				{
					item += 17;
				}
				if ((mask & 1 << item) != 0)
				{
					int requiredLevel = 0;
					switch (list)
					{
						case 0:
							if (slot < 3)
							{
								requiredLevel = 0;
								break;
							}
							// A unit takes its required tech level from soldier stat 24. Level 3
							// leaves the unit out of the list; any level above techLevel keeps it
							// but stores it locked.
							requiredLevel = World.soldierStat(item, 24);
							break;

						default:
							break;
					}
					if (requiredLevel == 3)
					{
						slot++;
						continue;
					}
					boolean available = true;
					if (World.techLevel < requiredLevel)
					{
						available = false;
					}
					if (available)
					{
						if (list == 0 && item >= 17)
						{
							entries[count++] = (byte) (item - 17);
							buildingItemCount++;
						}
						else
						{
							entries[count++] = (byte) item;
						}
					}
					else
					{
						// Locked entries are stored with an offset of 50.
						entries[count++] = (byte) (item + 50);
					}
				}
				slot++;
			}
			rowCount[list] = (byte) count;
			if (list == 1)
			{
				// For each power 0–15: absent from list 1 or locked gives -1; newly available
				// (still -1) starts its cooldown at 14 × config value 0, so 30 gives 420 ticks; a
				// cooldown already running is kept.
				for (int power = 0; power < 16; power++)
				{
					int found = -1;
					for (int n = 0; n < count; n++)
					{
						if (power == entries[n] || power == entries[n] + 50)
						{
							found = n;
						}
					}
					if (found == -1)
					{
						cooldownTable[power] = -1;
					}
					else if (entries[found] >= 50)
					{
						cooldownTable[power] = -1;
					}
					else if (cooldownTable[power] == -1)
					{
						cooldownTable[power] = 14 * World.configInt(power, 0);
					}
				}
			}
		}
	}

	/**
	 * Sets the highlight to -1 and lets moveCursor step it to entry 0, scrolled to the top. In an
	 * empty list the highlight stays -1.
	 */
	private static void resetList(int list)
	{
		selectRow[list] = -1;
		drawRow[list] = 0;
		moveCursor(list, 1);
	}

	/**
	 * Moves the highlight by dist with wraparound and scrolls drawRow to keep it within
	 * GameScreen.rowCount rows. With 6 entries and 4 rows shown, down from row 3 with drawRow 0
	 * gives row 4 and drawRow 1; up from row 0 wraps to row 5 and drawRow 2.
	 */
	private static void moveCursor(int list, int dist)
	{
		byte current = selectRow[list];
		int next = current + dist;
		// An empty list leaves both indices unchanged.
		if (rowCount[list] == 0)
		{
			return;
		}
		if (next < 0)
		{
			next = rowCount[list] - 1;
		}
		else if (next >= rowCount[list])
		{
			next = 0;
		}
		if (next < drawRow[list])
		{
			drawRow[list] = (byte) next;
		}
		else if (next >= drawRow[list] + GameScreen.rowCount)
		{
			drawRow[list] = (byte) (next - GameScreen.rowCount + 1);
		}
		selectRow[list] = (byte) next;
	}

	/**
	 * Steps activeTab by dir and wraps it within 0–1.
	 */
	private static void changeTab(int dir)
	{
		int tab;
		if ((tab = activeTab + dir) < 0)
		{
			tab = 1;
		}
		if (tab >= 2)
		{
			tab = 0;
		}
		activeTab = tab;
	}

	/**
	 * Draws a title box at x 40, its width taken from the title and its height from the wrapped
	 * lines. It is filled with frame 137 tiles in 17-pixel steps and edged with 6-pixel frame 142
	 * pieces and frame 143 corners. The 150-pixel band at y 40 is then filled with a colour per
	 * side. Each setClip bounds one layer and is reset to the full screen.
	 */
	private static void drawTitleBar(Graphics gfx, TextBuffer title)
	{
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		TextRenderer.setSpacing(-4);
		SpriteBank.sprites[13].draw(138, 0, 4, 0);
		int width;
		// The width is clamped to 80–125: a 50-pixel title gets an 80-pixel box, and a 200-pixel
		// title is capped at 125 and wraps.
		int boxWidth = (width = TextRenderer.stringWidth(title) > 125 ? 125 : TextRenderer.stringWidth(title)) < 80 ? 80 : width;
		MenuScreen.scratchWidths = TextRenderer.wrapText(title, MenuScreen.scratchWidths, boxWidth, (short) 124);
		gfx.setClip(40, 6, boxWidth + 4, TextRenderer.lineHeight() * MenuScreen.scratchWidths[0] + 4);
		for (int col = 0; col < (boxWidth + 4) / 17 + 1; col++)
		{
			for (int row = 0; row < (TextRenderer.lineHeight() * MenuScreen.scratchWidths[0] + 4) / 17 + 1; row++)
			{
				SpriteBank.sprites[13].draw(137, 40 + col * 17, 6 + row * 17, 0);
			}
		}
		gfx.setClip(40, 4, boxWidth + 4, TextRenderer.lineHeight() * MenuScreen.scratchWidths[0] + 4 + 4);
		for (int col = -1; col < (boxWidth + 4) / 6 + 2; col++)
		{
			SpriteBank.sprites[13].draw(142, 40 + col * 6, 4, 0);
			SpriteBank.sprites[13].draw(142, 40 + col * 6, 6 + (TextRenderer.lineHeight() * MenuScreen.scratchWidths[0] + 4) + 2, 2);
		}
		gfx.setClip(38, 6, boxWidth + 4 + 4, TextRenderer.lineHeight() * MenuScreen.scratchWidths[0] + 4);
		for (int row = -1; row < (TextRenderer.lineHeight() * MenuScreen.scratchWidths[0] + 4) / 6 + 2; row++)
		{
			SpriteBank.sprites[13].draw(142, 38, 6 + row * 6, 7);
			SpriteBank.sprites[13].draw(142, 40 + (boxWidth + 4) + 2, 6 + row * 6, 4);
		}
		TextRenderer.drawLines(title, MenuScreen.scratchWidths, 1, MenuScreen.scratchWidths[0], 40 + boxWidth / 2 + 2, 5, 1);
		gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		SpriteBank.sprites[13].draw(143, 40, 4, 1);
		SpriteBank.sprites[13].draw(143, 38, 6 + (TextRenderer.lineHeight() * MenuScreen.scratchWidths[0] + 4), 6);
		SpriteBank.sprites[13].draw(143, boxWidth + 40 + 4, 4, 0);
		SpriteBank.sprites[13].draw(143, boxWidth + 40 + 4, 6 + (TextRenderer.lineHeight() * MenuScreen.scratchWidths[0] + 4) + 2, 2);
		gfx.setClip(0, 40, GameScreen.screenWidth, 150);
		if (World.currentSide == 1)
		{
			gfx.setColor(5047810);
		}
		else
		{
			gfx.setColor(267849);
		}
		gfx.fillRect(0, 40, GameScreen.screenWidth, 150);
		gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		for (int col = -1; col < (GameScreen.screenWidth + 4) / 6 + 2; col++)
		{
			SpriteBank.sprites[13].draw(142, col * 6, 38, 0);
			SpriteBank.sprites[13].draw(142, col * 6, 192, 2);
		}
		TextRenderer.setSpacing(0);
	}

	/**
	 * Draws the 129-pixel status panel at (53, 198) shared by both research screens, as tall as
	 * one text line plus 4, with the same tile, edge and corner frames as drawTitleBar.
	 */
	private static void drawPanelFrame(Graphics gfx, int rows)
	{
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
		for (int col = 0; col < 8; col++)
		{
			for (int row = 0; row < (TextRenderer.lineHeight() + 4) / 17 + 1; row++)
			{
				SpriteBank.sprites[13].draw(137, 53 + col * 17, 198 + row * 17, 0);
			}
		}
		gfx.setClip(53, 196, 129, TextRenderer.lineHeight() + 4 + 4);
		for (int col = -1; col < 23; col++)
		{
			SpriteBank.sprites[13].draw(142, 53 + col * 6, 196, 0);
			SpriteBank.sprites[13].draw(142, 53 + col * 6, 198 + (TextRenderer.lineHeight() + 4) + 2, 2);
		}
		gfx.setClip(51, 198, 133, TextRenderer.lineHeight() + 4);
		for (int row = -1; row < (TextRenderer.lineHeight() + 4) / 6 + 2; row++)
		{
			SpriteBank.sprites[13].draw(142, 51, 198 + row * 6, 7);
			SpriteBank.sprites[13].draw(142, 184, 198 + row * 6, 4);
		}
		gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		SpriteBank.sprites[13].draw(143, 53, 196, 1);
		SpriteBank.sprites[13].draw(143, 51, 198 + (TextRenderer.lineHeight() + 4), 6);
		SpriteBank.sprites[13].draw(143, 182, 196, 0);
		SpriteBank.sprites[13].draw(143, 182, 198 + (TextRenderer.lineHeight() + 4) + 2, 2);
		gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * Draws the research list: title 764, the base row when subRow is 0 (with headers 765 and
	 * 766), then unlocked rows from subRow until two have been drawn, each icon dimmed by its
	 * techRows state. It records the highlighted item in researchRow and draws the cursor, the
	 * caption and the scroll arrows.
	 */
	private static void drawList(Graphics gfx)
	{
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		TextBuffer scratch = new TextBuffer("");
		TextBuffer label = StringTable.getText(764, scratch);
		drawTitleBar(gfx, label);
		drawPanelFrame(gfx, 1);
		gfx.setClip(0, 40, GameScreen.screenWidth, 150);
		int headerY = 0;
		if (subRow == 0)
		{
			headerY += 55;
		}
		// The column headers appear only while the base row is visible.
		for (int col = 0; col < 2 && subRow == 0; col++)
		{
			TextRenderer.drawString(label = StringTable.getText(col + 765, label), 100 + col * 90, headerY + 40 + 5, 1);
		}
		Sprite icons;
		if (World.currentSide == 0)
		{
			icons = SpriteBank.sprites[21];
		}
		else
		{
			icons = SpriteBank.sprites[24];
		}
		int drawn = 0;
		int item = 0;
		for (int row = subRow; row < 6; row++)
		{
			item = 0;
			icons.setPalette(0);
			if (row - 1 >= 0)
			{
				item = itemOrder[0][World.currentSide][row + 3 - 1];
			}
			if (subRow == 0 && row == 0)
			{
				if (techRows[subRow][0] == -3)
				{
					icons.setPalette(0);
					icons.draw(13, 190, 77, 0);
				}
				else if (techRows[subRow][0] == -2)
				{
					icons.setPalette(0);
					icons.draw(13, 190, 77, 0);
					MathUtils.dimRect(gfx, 172, 59, 37, 37);
				}
				else if (techRows[subRow][0] == -1)
				{
					icons.draw(13, 190, 77, 0);
				}
				else if (techRows[subRow][0] > -1)
				{
					icons.setPalette(0);
					icons.draw(13, 190, 77, 0);
					// The base bar width is 27 − 27 × countdown / 1000, so at 1003 it is 0 and at
					// 500 it is 27 − 13 = 14.
					int remaining = 27 - 27 * techRows[subRow][0] / 1000;
					gfx.setClip(172, 62, remaining + 10 - 3, 37);
					MathUtils.dimRect(gfx, 172, 59, remaining + 10, 37);
					gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				}
				if (techRows[subRow][0] == -3)
				{
					icons.draw(8, 199, 68, 0);
				}
				drawn++;
			}
			else if ((unlockMask[0] & 1 << item) != 0)
			{
				icons.draw(item % 5 + 15, 101, 65 + drawn * 62 + 18 - 3, 0);
				TextRenderer.drawString(label = StringTable.getText(item + 31, label), 101, 65 + drawn * 62 + 37 - 3, 1);
				if (drawn == subCursor)
				{
					researchRow = item;
				}
				// A row's state icon is shown when techLevel is at least 1 and the row is not
				// blocked, or when the row is done. Other rows draw the icon plain, and the check
				// below dims it with the lock frame.
				if (World.techLevel >= 1 && techRows[row][0] != -3 || techRows[row][0] == -1)
				{
					if (techRows[row][0] == -2)
					{
						icons.setPalette(0);
						// During the paused, no-spawn phase, the icon blinks with blinkOn while
						// World.researchHint is set.
						if (!World.canSpawn && World.paused)
						{
							if (!World.researchHint)
							{
								icons.draw(item % 5 + 41, 189, 65 + drawn * 62 + 18 - 3, 0);
							}
							else if (blinkOn)
							{
								icons.draw(item % 5 + 41, 189, 65 + drawn * 62 + 18 - 3, 0);
							}
						}
						else
						{
							icons.draw(item % 5 + 41, 189, 65 + drawn * 62 + 18 - 3, 0);
						}
						MathUtils.dimRect(gfx, 172, 65 + drawn * 62 + 18 - 3 - 18, 37, 37);
					}
					else if (techRows[row][0] == -1)
					{
						icons.draw(item % 5 + 41, 189, 65 + drawn * 62 + 18 - 3, 0);
					}
					else if (techRows[row][0] > -1)
					{
						icons.setPalette(0);
						icons.draw(item % 5 + 41, 189, 65 + drawn * 62 + 18 - 3, 0);
						int cost = World.getResearchCost(researchIds[World.currentSide][row][0], 0) + World.getResearchCost(researchIds[World.currentSide][row][0], 1);
						// The dimmed width grows as the countdown falls: 0 when the countdown
						// equals the credit plus energy cost it starts at, 19 when it reaches 0.
						int remaining = 19 - 19 * techRows[row][0] / cost;
						// With cost 300 and 150 left, remaining is 19 − 2850 / 300 = 19 − 9 = 10.
						gfx.setClip(176, 65 + drawn * 62 + 18 - 3 - 18, remaining + 10, 37);
						MathUtils.dimRect(gfx, 172, 65 + drawn * 62 + 18 - 3 - 18, remaining + 10, 37);
						gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
					}
				}
				else
				{
					icons.setPalette(0);
					icons.draw(item % 5 + 41, 189, 65 + drawn * 62 + 18 - 3, 0);
				}
				if ((World.techLevel < 1 || techRows[row][0] == -3) && techRows[row][0] != -1)
				{
					MathUtils.dimRect(gfx, 172, 65 + drawn * 62 + 18 - 3 - 18, 37, 37);
					icons.draw(8, 199, 65 + drawn * 62 - 3 + 9, 0);
				}
				drawn++;
			}
			// At most two rows fit, so the loop ends at the second one drawn.
			if (drawn == 2)
			{
				break;
			}
		}
		int cursorShift = 0;
		if (subRow == 0 && subCursor == 0)
		{
			cursorShift = -3;
		}
		if (subRow != 0 || subCursor != 0)
		{
			item = researchRow;
		}
		// The cursor frame alternates every 2 frames and moves 62 pixels per subCursor step. On
		// the base row it sits 3 pixels higher.
		SpriteBank.sprites[13].drawFrame(16, GameScreen.frameCounter / 2 % 2, 176, 65 + subCursor * 62 - 3 - 1 + cursorShift + 5, 0);
		int textOffset = 0;
		if (World.currentSide == 1)
		{
			textOffset += 20;
		}
		TextBuffer caption;
		if (subRow == 0 && subCursor == 0)
		{
			caption = StringTable.getText(740, label);
		}
		else
		{
			int captionId = 779 + item % 5 + textOffset;
			caption = StringTable.getText(captionId, label);
		}
		gfx.setClip(53, 198, 129, TextRenderer.lineHeight() + 4);
		if (TextRenderer.stringWidth(caption) > 125)
		{
			// 178 − animTimer % (width + 125) moves the caption left 3 pixels per tick and wraps
			// once it has passed the 125-pixel window; a 200-pixel caption repeats every 325 units
			// of animTimer.
			TextRenderer.drawString(caption, 178 - animTimer % (TextRenderer.stringWidth(caption) + 125), 200, 0);
		}
		else
		{
			TextRenderer.drawString(caption, 115, 200, 1);
		}
		gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		if (subRow > 0)
		{
			SpriteBank.sprites[1].draw(1, 300, 50, 0);
		}
		// visible counts the row at subRow plus every unlocked row after it. More than 2 means
		// rows remain below, so the down arrow is drawn.
		int visible = 1;
		for (int row = subRow + 1; row < 6; row++)
		{
			byte next = itemOrder[0][World.currentSide][row + 3 - 1];
			if ((unlockMask[0] & 1 << next) != 0)
			{
				visible++;
			}
		}
		if (visible > 2)
		{
			SpriteBank.sprites[1].draw(0, 300, 170, 0);
		}
		drawLabel(StringTable.getText(4, GameScreen.textBuffer), true, 1, true, true, 0);
	}

	/**
	 * Advances animFrame through 0–7 and sets redrawFlag to 1. States 0 to 4 call it at the start
	 * of their tick.
	 */
	private static void advanceScreen()
	{
		animFrame = ++animFrame % 8;
		redrawFlag = 1;
	}

	/**
	 * The minimap is 63 × 44 pixels at (2, 4) and scales map positions as 2 + x × 63 / mapWidth; x
	 * 300 on a 630-wide map lands at 32. Slots 0–39 are soldiers, 40–69 units, and 70–242 objects
	 * of type 13. With GameScreen.fogOn set, only own or spotted units appear.
	 */
	private static void drawMap(Graphics gfx)
	{
		Sprite hud = SpriteBank.sprites[13];
		hud.draw(0, 0, 0, 0);
		gfx.setClip(2, 4, 63, 44);
		int friendColor = 65280;
		int enemyColor = 16711680;
		for (int i = 0; i < 40; i++)
		{
			Soldier soldier;
			// Dead actors and actors with flag bit 0x10 set are skipped.
			if (World.slotActive[i] == 1 && (soldier = (Soldier) World.actors[i]).hp > 0 && (soldier.flags & 0x10) == 0
					&& (!GameScreen.fogOn || soldier.side == 0 || soldier.revealed))
			{
				int px = 2 + soldier.posX * 63 / TileMap.mapWidth;
				int py = 4 + soldier.posY * 44 / TileMap.mapHeight;
				if (soldier.side == 0)
				{
					if (soldier.selected)
					{
						gfx.setColor(65280);
					}
					else
					{
						gfx.setColor(friendColor);
					}
					// While pingTimer is 0 or more, it counts down and the ping grows by 2 or 3
					// per frame, wrapping at 24. Once the soldier has been inside the camera view,
					// the squares stop for the rest of that ping.
					if (soldier.pingTimer >= 0)
					{
						soldier.pingTimer--;
						soldier.pingRadius += 2 + (animFrame & 1);
						soldier.pingRadius %= 24;
						if (soldier.posX > Camera.x && soldier.posX < Camera.x + GameScreen.gameWidth && soldier.posY > Camera.y && soldier.posY < Camera.y + GameScreen.gameAreaHeight)
						{
							soldier.pingSeen = true;
						}
						if (!soldier.pingSeen)
						{
							// Expanding squares point at units off screen.
							gfx.setColor(friendColor);
							int ring = 0;
							int radius = soldier.pingRadius;
							int thickness = 2;
							while (ring < 4)
							{
								int half = radius / 2;
								// Ring n is drawn with thickness × pingRadius / 24 lines. At
								// radius 12, ring 0 uses 1 line and ring 3 uses 4.
								for (int line = 0; line < thickness * soldier.pingRadius / 24; line++)
								{
									gfx.drawLine(px - half / 2, py - half + line, px + half / 2, py - half + line);
									gfx.drawLine(px - half / 2, py + half + line, px + half / 2, py + half + line);
									gfx.drawLine(px - half + line, py - half / 2, px - half + line, py + half / 2);
									gfx.drawLine(px + half + line, py - half / 2, px + half + line, py + half / 2);
								}
								ring++;
								radius += soldier.pingRadius;
								thickness += 2;
							}
						}
						if (animFrame < 4)
						{
							gfx.setColor(65280);
						}
						else
						{
							gfx.setColor(friendColor);
						}
					}
					// The decrement above ends at -1, which clears the radius and the seen flag
					// for the next ping.
					if (soldier.pingTimer == -1)
					{
						soldier.pingRadius = 0;
						soldier.pingSeen = false;
					}
				}
				else if (soldier.side == 1)
				{
					gfx.setColor(enemyColor);
				}
				else
				{
					gfx.setColor(10526880);
				}
				gfx.fillRect(px - 1, py - 1, 2, 2);
			}
		}
		for (int i = 40; i < 70; i++)
		{
			Unit unit;
			if (World.slotActive[i] == 1 && (unit = (Unit) World.actors[i]).hp > 0 && (unit.flags & 0x10) == 0
					&& (!GameScreen.fogOn || unit.side == 0 || unit.revealed))
			{
				int px = 2 + unit.posX * 63 / TileMap.mapWidth;
				int py = 4 + unit.posY * 44 / TileMap.mapHeight;
				if (unit.side == 0)
				{
					gfx.setColor(friendColor);
					if (unit.flashTimer >= 0)
					{
						unit.flashTimer--;
						// Units grow the ping by 0 or 1 per frame and draw one-line squares;
						// hasMoved plays the role of the seen flag.
						unit.pingRadius += animFrame % 2;
						unit.pingRadius %= 24;
						if (unit.posX > Camera.x && unit.posX < Camera.x + GameScreen.gameWidth && unit.posY > Camera.y && unit.posY < Camera.y + GameScreen.gameAreaHeight)
						{
							unit.hasMoved = true;
						}
						if (!unit.hasMoved)
						{
							int ring = 0;
							int radius = unit.pingRadius;
							while (ring < 4)
							{
								int half = radius / 2;
								gfx.drawLine(px - half / 2, py - half, px + half / 2, py - half);
								gfx.drawLine(px - half / 2, py + half, px + half / 2, py + half);
								gfx.drawLine(px - half, py - half / 2, px - half, py + half / 2);
								gfx.drawLine(px + half, py - half / 2, px + half, py + half / 2);
								ring++;
								radius += unit.pingRadius;
							}
						}
						if (animFrame < 4)
						{
							gfx.setColor(65280);
						}
						else
						{
							gfx.setColor(friendColor);
						}
					}
					if (unit.flashTimer == -1)
					{
						unit.pingRadius = 0;
						unit.hasMoved = false;
					}
				}
				else if (unit.side == 1)
				{
					gfx.setColor(enemyColor);
				}
				else
				{
					gfx.setColor(10526880);
				}
				gfx.fillRect(px - 1, py - 1, 2, 2);
			}
		}
		for (int i = 70; i < 243; i++)
		{
			// Mode 13 objects are drawn as 4 × 4 squares when data[0] is 0, 2 or 3, type 2 only
			// while data[3] is above 0. data[1] sets the colour unless the spot is not visible.
			if (World.slotActive[i] == 1 && World.actors[i].mode == 13
					&& (World.actors[i].data[0] == 0 || World.actors[i].data[0] == 3 || World.actors[i].data[0] == 2)
					&& (World.actors[i].data[0] != 2 || World.actors[i].data[3] > 0))
			{
				Actor actor = World.actors[i];
				int px = 2 + actor.posX * 63 / TileMap.mapWidth;
				int py = 4 + actor.posY * 44 / TileMap.mapHeight;
				gfx.setColor(10526880);
				if (!World.isVisible(World.actors[i].posX, World.actors[i].posY))
				{
					gfx.setColor(8947848);
				}
				else if (World.actors[i].data[1] == 0)
				{
					gfx.setColor(65280);
				}
				else if (World.actors[i].data[1] == 1)
				{
					gfx.setColor(16711680);
				}
				gfx.fillRect(px - 2, py - 2, 4, 4);
			}
		}
		gfx.setColor(65280);
		// The camera frame is scaled the same way: a 240-wide view on a 630-wide map is 240 × 63 /
		// 630 − 1 = 23 pixels wide.
		gfx.drawRect(2 + Camera.x * 63 / TileMap.mapWidth, 4 + Camera.y * 44 / TileMap.mapHeight, GameScreen.gameWidth * 63 / TileMap.mapWidth - 1, GameScreen.gameAreaHeight * 44 / TileMap.mapHeight);
		gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**
	 * Draws the top bar tiles, then credits and energy beside their icons at the centre, and the
	 * warning countdown below them while warningTimer runs.
	 */
	private static void drawTopHud()
	{
		Sprite hud = SpriteBank.sprites[13];
		// On a 240-pixel screen, (240 − 63) / 44 = 4 tiles are placed right to left at x 218, 174,
		// 130 and 86.
		int tiles = (GameScreen.screenWidth - 63) / 44;
		int right = GameScreen.screenWidth + 22;
		for (int n = 1; n <= tiles; n++)
		{
			hud.draw(1, right - n * 44, -3, 0);
		}
		hud.draw(1, 93, -3, 0);
		hud.draw(96, (GameScreen.screenWidth >> 1) - 12, 2, 0);
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		TextRenderer.drawString(new TextBuffer(new StringBuffer().append("").append(World.gold).toString()), (GameScreen.screenWidth >> 1) + 10, -1, 0);
		hud.draw(104, (GameScreen.screenWidth >> 1) - 12, 12, 0);
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		TextRenderer.drawString(new TextBuffer(new StringBuffer().append("").append(World.energy).toString()), (GameScreen.screenWidth >> 1) + 10, 9, 0);
		if (warningTimer > 0)
		{
			MathUtils.drawMinutes(warningTimer / 14, (GameScreen.screenWidth >> 1) - 28, 28, 0);
		}
	}

	/**
	 * Shows population and, with the defence commander, building counts. Each count flashes in the red style
	 * every third frame while at its limit.
	 */
	private static void drawBottomHud()
	{
		Sprite hud = SpriteBank.sprites[13];
		TextBuffer separator;
		(separator = new TextBuffer(64, 1)).set("/");
		hud.draw(2, GameScreen.screenWidth - 1, 3, 0);
		// The limit test counts queued units: 8 in play plus 2 queued at a limit of 10 makes the
		// count flash, even though it reads 8/10.
		if (World.population + World.queuedPopulation >= World.populationLimit && GameScreen.frameCounter % 3 == 0)
		{
			TextRenderer.setStyle(GameScreen.textStyles[2]);
		}
		MathUtils.drawCount(World.population, World.populationLimit, separator, GameScreen.screenWidth - 3, 5, 8);
		if (World.population + World.queuedPopulation >= World.populationLimit && GameScreen.frameCounter % 3 == 0)
		{
			TextRenderer.setStyle(GameScreen.textStyles[1]);
		}
		if (!MenuScreen.attackCommander)
		{
			if (World.playerUnitCount >= World.buildingLimit && GameScreen.frameCounter % 3 == 0)
			{
				TextRenderer.setStyle(GameScreen.textStyles[2]);
			}
			MathUtils.drawCount(World.playerUnitCount, World.buildingLimit, separator, GameScreen.screenWidth - 3, 14, 8);
			if (World.playerUnitCount >= World.buildingLimit && GameScreen.frameCounter % 3 == 0)
			{
				TextRenderer.setStyle(GameScreen.textStyles[1]);
			}
		}
		if (World.playerBases[0] == null)
		{
			return;
		}
	}

	/**
	 * An immediate message replaces whatever waits in the urgent slot. Any other message
	 * overwrites the next of two ring slots, so a third message queued before either is shown
	 * drops the oldest.
	 */
	public static void queueMessage(int msgId, int detailId, int duration, boolean immediate)
	{
		if (immediate)
		{
			urgentMessageId = msgId;
			urgentDetailId = detailId;
			urgentDuration = duration;
			return;
		}
		if (++queueIndex >= 2)
		{
			queueIndex = 0;
		}
		messageQueue[queueIndex * 3] = duration;
		messageQueue[queueIndex * 3 + 2] = detailId;
		messageQueue[queueIndex * 3 + 1] = msgId;
	}

	/**
	 * The message text is msgId's text, with detailId's text appended when detailId is 0 or more;
	 * -1 means no detail.
	 */
	private static TextBuffer buildLabel(int msgId, int detailId)
	{
		TextBuffer label = StringTable.getText(msgId, null);
		if (detailId >= 0)
		{
			label = label.append(StringTable.getText(detailId, null));
		}
		return label;
	}

	/**
	 * Draws the message box while a message is showing and the player base exists, or while paused
	 * outside list browsing, where text 69 takes its place. The box starts at x 30, moves 14 right
	 * when alert icons show, and spans nearly the full width once the text wraps to more than one
	 * line.
	 */
	private static void drawMessage(Graphics gfx)
	{
		if (World.playerBases[0] != null && messageText != null && messageTimer > 0 || World.paused && (state != 2 || subState != 0))
		{
			if (World.paused && (state != 2 || subState != 0))
			{
				messageText = StringTable.getText(69, messageText);
			}
			messageX = 30;
			messageWidth = TextRenderer.stringWidth(messageText) + 6;
			messageHeight = 0;
			short[] lines;
			messageHeight = (lines = TextRenderer.wrapText(messageText, null, GameScreen.screenWidth - messageX - 28, (short) 124))[0] * TextRenderer.lineHeight();
			if (World.alertIcons > 0)
			{
				messageX += 14;
			}
			SpriteBank.sprites[13].draw(103, messageX, 59, 4);
			if (lines[0] > 1)
			{
				messageWidth = GameScreen.screenWidth - 30 + 2;
			}
			gfx.setColor(267849);
			gfx.fillRect(messageX - 2, 59, messageWidth + 6, messageHeight + 4);
			TextRenderer.drawLines(messageText, lines, 1, lines[0], messageX, 59, 20);
		}
	}

	/**
	 * Leaving placement restores camera mode 0, and leaving the group choice restores the camera
	 * saved by setState(2). Entering the group choice is refused when the unit costs more than the
	 * credits. Entering placement centres the cursor on screen and loads the footprint that
	 * canPlace and drawFootprint read.
	 */
	public static void setSubState(int sub)
	{
		// Asking for the current sub-state returns before any exit or entry step.
		if (subState == sub)
		{
			return;
		}
		if (subState == 2)
		{
			Camera.setMode(0);
		}
		else if (subState == 1)
		{
			Camera.setPosition(savedCameraX, savedCameraY);
		}
		switch (sub)
		{
			case 0:
				rebuildLists();
				break;

			case 1:
				if (World.soldierStat(listEntries[activeTab][selectRow[activeTab]], 10) > World.gold)
				{
					return;
				}
				ticksRemaining = 14;
				break;

			case 2:
				Cursor.x = Camera.x + (GameScreen.gameWidth >> 1);
				Cursor.y = Camera.y + (GameScreen.gameAreaHeight >> 1);
				Camera.setMode(2);
				footprintMask = World.getFootprintMask(placeType);
				footprintOffsetX = World.getFootprint(placeType, 0);
				footprintOffsetY = World.getFootprint(placeType, 1);
				footprintWidth = World.getFootprint(placeType, 2);
				footprintHeight = World.getFootprint(placeType, 3);
				break;

			default:
				break;
		}
		subState = sub;
	}

	/**
	 * Draws the list screen for the current sub-state. The top bar, minimap, bottom bar and
	 * message are drawn over it, and banner 4 last.
	 */
	private static void drawSubState(Graphics gfx)
	{
		Sprite hud = SpriteBank.sprites[13];
		System.out.println(new StringBuffer().append("---------_hud_substate:").append(subState).toString());
		switch (subState)
		{
			case 0:
				hud.draw(3, GameScreen.screenWidth, 25, 0);
				// Frame 165 is repeated every 32 pixels for GameScreen.rowCount rows, matching the
				// 32-pixel row step of drawSlots.
				for (int row = 0; row < GameScreen.rowCount; row++)
				{
					hud.draw(165, GameScreen.screenWidth, 58 + (row << 5), 0);
				}
				drawTabs(activeTab);
				drawSlots(gfx, activeTab, true);
				drawListRows(gfx, activeTab);
				break;

			case 1:
			{
				hud.draw(3, GameScreen.screenWidth, 25, 0);
				for (int row = 0; row < GameScreen.rowCount; row++)
				{
					hud.draw(165, GameScreen.screenWidth, 58 + (row << 5), 0);
				}
				drawTabs(activeTab);
				drawSlots(gfx, activeTab, false);
				byte selected = selectRow[activeTab];
				byte top = drawRow[activeTab];
				int y;
				if (selected < 2)
				{
					// Rows 0 and 1 place the group box at one height and later rows 40 pixels
					// higher; drawSlot moves its arrow to match.
					y = 80 + ((selected - top) << 5) - 15 - 5 - 16;
				}
				else
				{
					y = 80 + ((selected - top) << 5) - 15 - 5 - 40 - 16;
				}
				drawSlot(GameScreen.gameWidth - 97, y, trainGroup, gfx, true);
				break;
			}

			case 2:
				drawTiles(gfx);
				drawFootprint(gfx);
				drawHighlight(gfx, placeType, Cursor.x - Camera.x, Cursor.y - Camera.y + GameScreen.topBarHeight);
				break;

			case 3:
				drawCursor(gfx, 3);
				break;

			case 4:
				drawCursor(gfx, 4);
				break;

			case 5:
				drawCursor(gfx, 5);
				break;

			default:
				break;
		}
		drawTopHud();
		drawMap(gfx);
		drawBottomHud();
		drawMessage(gfx);
		drawLabel(StringTable.getText(4, MathUtils.emptyText), true, 1, true, bannerLight, 0);
	}

	/**
	 * For building types 0–7, draws a range circle from stat 10 with r = stat × 3 / 4, about 2.5 r
	 * across and centred on the point. A stat of 40 gives r 30 and a 75-pixel circle.
	 */
	public static void drawHighlight(Graphics gfx, int type, int x, int y)
	{
		if (type == 0 || type == 3 || type == 6 || type == 2 || type == 1 || type == 4 || type == 5 || type == 7)
		{
			int radius = World.getUnitStat(type, 10) * 3 >> 2;
			gfx.setColor(65280);
			gfx.drawArc(x - (radius + (radius >> 2)), y - (radius + (radius >> 2)), (radius >> 1) + (radius << 1), (radius >> 1) + (radius << 1), 0, 360);
		}
	}

	/**
	 * Draws frame 8, then frame 9 + tab at the same spot.
	 */
	private static void drawTabs(int tab)
	{
		Sprite hud = SpriteBank.sprites[13];
		hud.draw(8, GameScreen.rightButtonX, 40, 0);
		hud.draw(tab + 9, GameScreen.rightButtonX, 40, 0);
	}

	/**
	 * Draws the visible rows of a list as icons 32 pixels apart from y 75, then the highlighted
	 * entry at the inset x. Locked entries are clipped and dimmed. Trained units show their queue
	 * count and a bar for the unit in production, and powers show a bar for their cooldown.
	 */
	private static void drawSlots(Graphics gfx, int list, boolean drawArrows)
	{
		Sprite hud = SpriteBank.sprites[13];
		Sprite icons;
		if (World.currentSide == 0)
		{
			icons = SpriteBank.sprites[21];
			icons.setPalette(0);
		}
		else
		{
			icons = SpriteBank.sprites[24];
		}
		byte selected = selectRow[list];
		byte top = drawRow[list];
		byte[] entries = listEntries[list];
		byte count = rowCount[list];
		// Icon frame bases differ by side: units start at 15 or 10, buildings at 83 or 80.
		int unitBase = World.currentSide == 0 ? 15 : 10;
		int buildingBase = World.currentSide == 0 ? 83 : 80;
		int y = 75;
		int frameOffset = 0;
		for (int row = top; row < top + GameScreen.rowCount; row++)
		{
			if (row < count)
			{
				// Locked entries store item + 50, so 53 means item 3 locked.
				int item = entries[row] < 50 ? (int) entries[row] : entries[row] - 50;
				if (list == 0)
				{
					if (row < buildingItemCount)
					{
						frameOffset = 16;
					}
					else
					{
						frameOffset = 1;
					}
					if (World.currentSide == 0)
					{
						icons = SpriteBank.sprites[21];
					}
					else
					{
						icons = SpriteBank.sprites[24];
					}
				}
				else if (list == 1)
				{
					frameOffset = 0;
					if (World.currentSide == 0)
					{
						icons = SpriteBank.sprites[21];
					}
					else
					{
						icons = SpriteBank.sprites[24];
						// On side 1, power ids 8–15 map to icon frames 0–7, so power 10 uses frame
						// 2.
						item -= 8;
					}
				}
				if (row != selected)
				{
					if (entries[row] >= 50)
					{
						gfx.setClip(GameScreen.rightEdgeX - 14, y - 19, 28, 38);
						icons.draw(unitBase + frameOffset + item - 1, GameScreen.rightEdgeX, y, 0);
						if (World.queueCounts[0][item] > 0)
						{
							TextBuffer countText = new TextBuffer("");
							TextRenderer.drawString(countText.append(World.queueCounts[0][item]), GameScreen.rightEdgeX - 14 - 3, y, 8);
						}
						MathUtils.dimRect(gfx, GameScreen.rightEdgeX - 14, y - 19, 28, 38);
					}
					else
					{
						byte type = 0;
						int progress = -1;
						int fill = 0;
						if (list == 0 && item < 17 && row >= buildingItemCount)
						{
							type = listEntries[activeTab][row];
							progress = World.slotReady[0][type];
						}
						if (progress != -1 && list == 0 && row >= buildingItemCount)
						{
							int total;
							// fill is (build time − remaining) × 28 / build time: with stat 10 at
							// 100 and 25 left, the bar is 21 pixels.
							fill = ((total = World.soldierStat(type, 10)) - World.slotReady[0][type]) * 28 / total;
						}
						if (list == 1)
						{
							int total;
							// With config value 30, the cooldown is 420 ticks; with 105 left the
							// bar is 315 × 28 / 420 = 21 pixels.
							int cooldownFill = ((total = World.configInt(listEntries[activeTab][row], 0) * 14) - cooldownTable[listEntries[activeTab][row]]) * 28 / total;
							icons.draw(frameOffset + item, GameScreen.rightEdgeX, y, 0);
							if (cooldownFill > 0)
							{
								MathUtils.dimRect(gfx, 8 + GameScreen.rightInsetX - 14, y - 19, cooldownFill, 38);
							}
						}
						else if (list == 0)
						{
							if (row < buildingItemCount)
							{
								if (!World.canSpawn && World.paused)
								{
									if (World.buildHint && item == 0)
									{
										if (blinkOn)
										{
											icons.draw(buildingBase + item, GameScreen.rightEdgeX, y, 0);
										}
									}
									else
									{
										icons.draw(buildingBase + item, GameScreen.rightEdgeX, y, 0);
									}
								}
								else
								{
									icons.draw(buildingBase + item, GameScreen.rightEdgeX, y, 0);
								}
							}
							else
							{
								icons.draw(unitBase + frameOffset + item - 1, GameScreen.rightEdgeX, y, 0);
								if (fill > 0)
								{
									MathUtils.dimRect(gfx, 8 + GameScreen.rightInsetX - 14, y - 19, fill, 38);
								}
								if (World.queueCounts[0][item] > 0)
								{
									TextBuffer countText = new TextBuffer("");
									TextRenderer.drawString(countText.append(World.queueCounts[0][item]), GameScreen.rightEdgeX - 14 - 3, y, 8);
								}
							}
						}
					}
				}
			}
			y += 32;
		}
		if (selected != -1)
		{
			int item = entries[selected] < 50 ? (int) entries[selected] : entries[selected] - 50;
			if (list == 0)
			{
				if (selected < buildingItemCount)
				{
					frameOffset = 16;
				}
				else
				{
					frameOffset = 1;
				}
				if (World.currentSide == 0)
				{
					icons = SpriteBank.sprites[21];
				}
				else
				{
					icons = SpriteBank.sprites[24];
				}
			}
			else if (list == 1)
			{
				frameOffset = 0;
				if (World.currentSide == 0)
				{
					icons = SpriteBank.sprites[21];
				}
				else
				{
					icons = SpriteBank.sprites[24];
					item -= 8;
				}
			}
			// The highlight is drawn last, so it covers the neighbouring rows.
			int selectedY = 75 + ((selected - top) << 5);
			if (entries[selected] >= 50)
			{
				gfx.setClip(GameScreen.rightInsetX - 14, selectedY - 19, 28, 38);
				icons.draw(unitBase + frameOffset + item - 1, GameScreen.rightInsetX, selectedY, 0);
				if (World.queueCounts[0][item] > 0)
				{
					TextBuffer countText = new TextBuffer("");
					TextRenderer.drawString(countText.append(World.queueCounts[0][item]), GameScreen.rightEdgeX - 14 - 3, selectedY, 8);
				}
				MathUtils.dimRect(gfx, GameScreen.rightInsetX - 14, selectedY - 19, 28, 38);
			}
			else
			{
				byte type = 0;
				int progress = -1;
				int fill = 0;
				if (list == 0 && selected >= buildingItemCount)
				{
					type = listEntries[activeTab][selected];
					progress = World.slotReady[0][type];
				}
				if (progress != -1 && list == 0 && selected >= buildingItemCount)
				{
					int total;
					fill = ((total = World.soldierStat(type, 10)) - World.slotReady[0][type]) * 28 / total;
				}
				if (list == 1)
				{
					int total;
					int cooldownFill = ((total = World.configInt(listEntries[activeTab][selected], 0) * 14) - cooldownTable[listEntries[activeTab][selected]]) * 28 / total;
					icons.draw(frameOffset + item, GameScreen.rightInsetX, selectedY, 0);
					if (cooldownFill > 0)
					{
						MathUtils.dimRect(gfx, GameScreen.rightInsetX - 14, selectedY - 19, cooldownFill, 38);
					}
				}
				else if (list == 0)
				{
					if (selected < buildingItemCount)
					{
						if (!World.canSpawn && World.paused)
						{
							if (World.buildHint && item == 0)
							{
								if (blinkOn)
								{
									icons.draw(buildingBase + item, GameScreen.rightInsetX, selectedY, 0);
								}
							}
							else
							{
								icons.draw(buildingBase + item, GameScreen.rightInsetX, selectedY, 0);
							}
						}
						else
						{
							icons.draw(buildingBase + item, GameScreen.rightInsetX, selectedY, 0);
						}
					}
					else
					{
						icons.draw(unitBase + frameOffset + item - 1, GameScreen.rightInsetX, selectedY, 0);
						if (fill > 0)
						{
							MathUtils.dimRect(gfx, GameScreen.rightInsetX - 14, selectedY - 19, fill, 38);
						}
						if (World.queueCounts[0][item] > 0)
						{
							TextRenderer.drawString(new TextBuffer("").append(World.queueCounts[0][item]), GameScreen.rightEdgeX - 14 - 3, selectedY, 8);
						}
					}
				}
			}
		}
		if (drawArrows)
		{
			hud.draw(13, GameScreen.rightButtonEndX, 59, 0);
			hud.draw(14, GameScreen.rightButtonEndX, GameScreen.listBottom, 0);
		}
	}

	/**
	 * Draws the info box beside the highlighted entry. Locked entries show text 861. Powers show
	 * their name with animated waiting dots while cooling down and return early. Buildings and
	 * units show a cost from stat 15 or soldier stat 10, which changes to a refusal text while
	 * statusTimer runs; units also get an info line.
	 */
	private static void drawListRows(Graphics gfx, int list)
	{
		Sprite hud = SpriteBank.sprites[13];
		byte selected = selectRow[list];
		byte top = drawRow[list];
		byte[] entries = listEntries[list];
		int infoId = 0;
		if (selected != -1)
		{
			TextRenderer.setSpacing(-4);
			int rowY = 75 + ((selected - top) << 5);
			int textBase = 0;
			int cost = 0;
			int item = entries[selected] < 50 ? (int) entries[selected] : entries[selected] - 50;
			if (list == 0)
			{
				if (selected < buildingItemCount)
				{
					// The info text id is 31 plus a table value: unitStats holds 22 values per
					// building and soldierTable 34 per unit. The soldier value 20 uses 106 or 103
					// by side instead.
					infoId = 31 + World.unitStats[item * 22 + 20];
				}
				else if (World.soldierTable[item * 34 + 32] == 20)
				{
					if (World.currentSide == 0)
					{
						infoId = 106;
					}
					else
					{
						infoId = 103;
					}
				}
				else
				{
					infoId = 31 + World.soldierTable[item * 34 + 32];
				}
			}
			if (entries[selected] >= 50)
			{
				switch (list)
				{
					case 0:
						textBase = 31;
						break;

					case 1:
						textBase = 53;
						break;

					default:
						break;
				}
				if (lastTitleId != textBase + item)
				{
					StringTable.getText(textBase + item, titleText);
					lastTitleId = textBase + item;
				}
				TextRenderer.setStyle(GameScreen.textStyles[2]);
				detailText = StringTable.getText(861, detailText);
				if (list == 0)
				{
					StringTable.getText(847, costText);
					TextBuffer info = StringTable.getText(infoId, null);
					costText = costText.append(info);
				}
				else
				{
					StringTable.getText(infoId, costText);
				}
			}
			else
			{
				if (list == 1)
				{
					int maxWidth = GameScreen.rightButtonX - 20 - 9;
					StringTable.getText(item + 53, titleText);
					lastTitleId = item + 53;
					int width = TextRenderer.stringWidth(titleText) + 16;
					// cooldown / 14 is already 0 in the final 13 ticks, so the waiting text goes
					// just before the power is ready.
					if (cooldownTable[item] / 14 != 0)
					{
						dotAnimTick++;
						titleText = titleText.append("|");
						TextBuffer waiting = StringTable.getText(17, null);
						if (dotAnimTick < 25)
						{
							waiting = waiting.append(".");
						}
						else if (dotAnimTick >= 25 && dotAnimTick < 50)
						{
							waiting = waiting.append("..");
						}
						else if (dotAnimTick >= 50 && dotAnimTick < 75)
						{
							waiting = waiting.append("...");
						}
						else
						{
							dotAnimTick = 0;
						}
						titleText = titleText.append(waiting);
						int waitingWidth;
						if ((waitingWidth = TextRenderer.stringWidth(StringTable.getText(17, waiting).append("...")) + 16) > width)
						{
							width = waitingWidth;
						}
					}
					TextRenderer.setSpacing(-4);
					if (cooldownTable[item] / 14 != 0)
					{
						TextRenderer.setStyle(GameScreen.textStyles[2]);
					}
					else
					{
						TextRenderer.setStyle(GameScreen.textStyles[1]);
					}
					int inner;
					if ((inner = width - 10 - 18) < 0)
					{
						inner = 0;
					}
					// The box holds width − 28 pixels in 8-pixel segments, plus one more. A width
					// of 76 gives inner 48, 7 segments and an 84-pixel box.
					int segments = inner / 8 + 1;
					int boxWidth = 28 + (segments << 3);
					int boxX = GameScreen.rightButtonX - 20 - boxWidth;
					int textY = rowY - TextRenderer.lineHeight() / 2;
					int partX = boxX + 10;
					hud.draw(57, partX, rowY, 0);
					partX += 4;
					for (int segment = 0; segment < segments; segment++)
					{
						hud.draw(58, partX, rowY, 0);
						partX += 8;
					}
					partX -= 4;
					hud.draw(59, partX, rowY, 0);
					TextRenderer.setSpacing(-4);
					if (cooldownTable[item] / 14 == 0 && TextRenderer.stringWidth(titleText) < maxWidth)
					{
						TextRenderer.drawString(titleText, boxX + boxWidth / 2, textY, 1);
					}
					else
					{
						TextRenderer.wrapText(titleText, MenuScreen.prevPositions, maxWidth, (short) 124);
						TextRenderer.drawLines(titleText, MenuScreen.prevPositions, 1, MenuScreen.prevPositions[0], boxX + boxWidth / 2, textY - TextRenderer.lineHeight() / 2, 1);
					}
					TextRenderer.setStyle(GameScreen.textStyles[1]);
					return;
				}
				if (list == 0)
				{
					if (selected < buildingItemCount)
					{
						textBase = 103;
						cost = World.getUnitStat(item, 15);
					}
					else
					{
						textBase = 31;
						cost = World.soldierStat(item, 10);
					}
				}
				StringTable.getText(textBase + item, titleText);
				StringTable.getText(99, detailText);
				detailText = MathUtils.appendNumber(detailText = detailText.append("$"), cost, 0);
				lastTitleId = textBase + item;
				if (list == 0)
				{
					StringTable.getText(847, costText);
					TextBuffer info = StringTable.getText(infoId, null);
					costText = costText.append(info);
				}
				if (cost > World.gold && statusTimer > 0)
				{
					detailText = StringTable.getText(913, detailText);
				}
				if (World.population + World.queuedPopulation >= World.populationLimit && statusTimer > 0)
				{
					detailText = StringTable.getText(907, detailText);
				}
				TextRenderer.setStyle(GameScreen.textStyles[1]);
				TextRenderer.setSpacing(-4);
			}
			int titleWidth = TextRenderer.stringWidth(titleText);
			int detailWidth = TextRenderer.stringWidth(detailText);
			int costWidth = TextRenderer.stringWidth(costText);
			int width = titleWidth > detailWidth ? titleWidth : detailWidth;
			if (list == 0)
			{
				width = width > costWidth ? width : costWidth;
			}
			// The width is capped so the box stays left of rightPanelX.
			if (width > GameScreen.rightPanelX - 3 - 10 - 18)
			{
				width = GameScreen.rightPanelX - 3 - 10 - 18;
			}
			int clamped = width;
			if (width < 0)
			{
				clamped = 0;
			}
			// Each segment is 8 pixels plus 28 for the end pieces: a width of 100 gives 12
			// segments and a 124-pixel box.
			int segments = clamped / 8;
			int boxWidth = 28 + (segments << 3);
			int boxX = GameScreen.rightPanelX - boxWidth;
			int textY;
			if (cost < 0)
			{
				textY = rowY - TextRenderer.lineHeight() / 2;
			}
			else
			{
				textY = rowY - TextRenderer.lineHeight();
			}
			int leftPart = 57;
			int middlePart = 58;
			int rightPart = 59;
			int maxWidth = GameScreen.rightButtonX - 20 - 9;
			// Frames 97–99 give a taller box when one line is wider than maxWidth, and 100–102
			// when two of them are.
			if (titleWidth > maxWidth || detailWidth > maxWidth || costWidth > maxWidth)
			{
				leftPart = 97;
				middlePart = 98;
				rightPart = 99;
				if (titleWidth > maxWidth && detailWidth > maxWidth || titleWidth > maxWidth && costWidth > maxWidth || detailWidth > maxWidth && costWidth > maxWidth)
				{
					leftPart = 100;
					middlePart = 101;
					rightPart = 102;
				}
			}
			int partX = boxX + 10;
			hud.draw(leftPart, partX, rowY, 0);
			partX += 4;
			for (int segment = 0; segment < segments; segment++)
			{
				hud.draw(middlePart, partX, rowY, 0);
				partX += 8;
			}
			partX -= 4;
			hud.draw(rightPart, partX, rowY, 0);
			int detailLine = 1;
			int lineHeight = TextRenderer.lineHeight();
			if (list == 0 && selected >= buildingItemCount)
			{
				textY -= lineHeight >> 1;
				detailLine = 2;
			}
			if (titleWidth > maxWidth && detailWidth > maxWidth || titleWidth > maxWidth && costWidth > maxWidth || detailWidth > maxWidth && costWidth > maxWidth)
			{
				textY -= lineHeight;
			}
			TextRenderer.setSpacing(-4);
			if (titleWidth > maxWidth)
			{
				TextRenderer.wrapText(titleText, MenuScreen.prevPositions, maxWidth, (short) 124);
				if (list != 0)
				{
					textY -= lineHeight >> 1;
				}
				TextRenderer.drawLines(titleText, MenuScreen.prevPositions, 1, MenuScreen.prevPositions[0], boxX + boxWidth / 2, textY, 1);
				textY += lineHeight;
			}
			else
			{
				TextRenderer.drawString(titleText, boxX + boxWidth / 2, textY, 1);
			}
			gfx.setColor(3562435);
			gfx.fillRect(boxX + boxWidth / 2 - titleWidth / 2 - 5, textY + lineHeight + 2, titleWidth + 10, 2);
			// The state and cost lines turn to style 2 when the item is unaffordable or the
			// matching limit is reached.
			if (cost > World.gold || selected >= buildingItemCount && World.population + World.queuedPopulation >= World.populationLimit || selected < buildingItemCount && World.playerUnitCount >= World.buildingLimit)
			{
				TextRenderer.setStyle(GameScreen.textStyles[2]);
			}
			if (cost >= 0)
			{
				if (detailWidth > maxWidth)
				{
					TextRenderer.wrapText(detailText, MenuScreen.prevPositions, maxWidth, (short) 124);
					if (costWidth > maxWidth)
					{
						textY += lineHeight;
					}
					TextRenderer.drawLines(detailText, MenuScreen.prevPositions, 1, MenuScreen.prevPositions[0], boxX + boxWidth / 2, textY + detailLine * lineHeight, 1);
					if (costWidth > maxWidth)
					{
						textY -= lineHeight;
					}
				}
				else
				{
					if (costWidth > maxWidth)
					{
						textY += lineHeight;
					}
					TextRenderer.drawString(detailText, boxX + boxWidth / 2, textY + detailLine * lineHeight, 1);
					if (costWidth > maxWidth)
					{
						textY -= lineHeight;
					}
				}
				TextRenderer.setStyle(GameScreen.textStyles[1]);
				if (list == 0 && selected >= buildingItemCount)
				{
					if (costWidth > maxWidth)
					{
						TextRenderer.wrapText(costText, MenuScreen.prevPositions, maxWidth, (short) 124);
						TextRenderer.drawLines(costText, MenuScreen.prevPositions, 1, MenuScreen.prevPositions[0], boxX + boxWidth / 2, textY + lineHeight, 1);
					}
					else
					{
						TextRenderer.drawString(costText, boxX + boxWidth / 2, textY + lineHeight, 1);
					}
				}
				TextRenderer.setStyle(GameScreen.textStyles[1]);
			}
		}
		TextRenderer.setSpacing(0);
	}

	/**
	 * Draws the three-option group box at (x, y): title 910, or title 9 with an arrow when
	 * drawArrows is set, then options 871–873 10 pixels apart. The selected option is framed in
	 * white and drawn in style 2.
	 */
	private static void drawSlot(int x, int y, int selected, Graphics gfx, boolean drawArrows)
	{
		Sprite hud = SpriteBank.sprites[13];
		int titleId = 910;
		if (drawArrows)
		{
			int arrowY;
			if (selectRow[activeTab] < 2)
			{
				arrowY = y + 15 + 3;
			}
			else
			{
				arrowY = y + 15 + 40 + 10 - 9;
			}
			hud.draw(160, x + 53, arrowY, 0);
			titleId = 9;
		}
		hud.draw(156, x, y, 0);
		y += 3;
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		TextRenderer.drawString(StringTable.getText(titleId, MathUtils.emptyText), x + 26, y, 1);
		y += 15;
		hud.draw(158, x, y, 0);
		hud.draw(157, x, y + 40 - 3, 0);
		// The highlight width comes from text 871 plus half a line, and it is the same for all
		// three options.
		int highlightWidth = TextRenderer.stringWidth(StringTable.getText(871, MathUtils.emptyText)) + (TextRenderer.lineHeight() >> 1);
		for (int option = 1; option < 4; option++)
		{
			hud.draw(159, x, y + 10, 0);
			if (option == selected)
			{
				TextRenderer.setStyle(GameScreen.textStyles[1]);
				TextRenderer.setSpacing(0);
				gfx.setColor(16777215);
				gfx.drawRect(x + 26 - (highlightWidth >> 1) - 1, y + (TextRenderer.lineHeight() >> 1) + 1, highlightWidth, TextRenderer.lineHeight() - 3);
				TextRenderer.setStyle(GameScreen.textStyles[2]);
			}
			else
			{
				TextRenderer.setStyle(GameScreen.textStyles[1]);
			}
			TextRenderer.drawString(StringTable.getText(option + 871 - 1, MathUtils.emptyText), x + 26, y + 6, 1);
			y += 10;
		}
	}

	/**
	 * Outlines buildable ground during placement. A tile is outlined when its low 7 bits are 1 and
	 * its 4 × 4 block's flag byte has bit 8, skipping the map border. A line is drawn on each side
	 * that touches a tile other than 1 or 12, and the tile also gets a darker 6 × 6 square.
	 */
	private static void drawTiles(Graphics gfx)
	{
		gfx.setColor(65280);
		for (int row = 1; row < TileMap.tileRows - 1; row++)
		{
			for (int col = 1; col < TileMap.tileCols - 1; col++)
			{
				byte region = TileMap.regionFlags[(row / 4 * TileMap.regionCols + col / 4 << 1) + 1];
				if ((TileMap.tiles[row * TileMap.tileCols + col] & 0x7f) == 1 && (region & 8) != 0)
				{
					boolean firstEdge = true;
					int neighbour;
					if ((neighbour = TileMap.tiles[row * TileMap.tileCols + (col - 1)] & 0x7f) != 1 && neighbour != 12)
					{
						gfx.drawLine(col * 6 - Camera.x, row * 6 - Camera.y + GameScreen.topBarHeight, col * 6 - Camera.x, (row + 1) * 6 - Camera.y + GameScreen.topBarHeight);
						gfx.setColor(52224);
						gfx.drawRect(col * 6 - Camera.x, row * 6 - Camera.y + GameScreen.topBarHeight, 6, 6);
						firstEdge = false;
					}
					if ((neighbour = TileMap.tiles[row * TileMap.tileCols + (col + 1)] & 0x7f) != 1 && neighbour != 12)
					{
						gfx.drawLine((col + 1) * 6 - Camera.x, row * 6 - Camera.y + GameScreen.topBarHeight, (col + 1) * 6 - Camera.x, (row + 1) * 6 - Camera.y + GameScreen.topBarHeight);
						if (firstEdge)
						{
							gfx.setColor(52224);
							gfx.drawRect(col * 6 - Camera.x, row * 6 - Camera.y + GameScreen.topBarHeight, 6, 6);
							firstEdge = false;
						}
					}
					if ((neighbour = TileMap.tiles[(row - 1) * TileMap.tileCols + col] & 0x7f) != 1 && neighbour != 12)
					{
						gfx.drawLine(col * 6 - Camera.x, row * 6 - Camera.y + GameScreen.topBarHeight, (col + 1) * 6 - Camera.x, row * 6 - Camera.y + GameScreen.topBarHeight);
						if (firstEdge)
						{
							gfx.setColor(52224);
							gfx.drawRect(col * 6 - Camera.x, row * 6 - Camera.y + GameScreen.topBarHeight, 6, 6);
							firstEdge = false;
						}
					}
					if ((neighbour = TileMap.tiles[(row + 1) * TileMap.tileCols + col] & 0x7f) != 1 && neighbour != 12)
					{
						gfx.drawLine(col * 6 - Camera.x, (row + 1) * 6 - Camera.y + GameScreen.topBarHeight, (col + 1) * 6 - Camera.x, (row + 1) * 6 - Camera.y + GameScreen.topBarHeight);
						if (firstEdge)
						{
							gfx.setColor(52224);
							gfx.drawRect(col * 6 - Camera.x, row * 6 - Camera.y + GameScreen.topBarHeight, 6, 6);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the footprint snapped to the 6-pixel grid, green when canPlace passes and red
	 * otherwise. Each cell paints its 3 × 3 neighbourhood, mirroring the one-tile margin canPlace
	 * checks.
	 */
	private static void drawFootprint(Graphics gfx)
	{
		int px = Cursor.x;
		int py = Cursor.y;
		// A cursor at 100 with offset −12 gives tile 88 / 6 = 14, which starts at 84 pixels.
		int tileX = (px + footprintOffsetX) / 6;
		int tileY = (py + footprintOffsetY) / 6;
		int startX = tileX * 6;
		int drawY = tileY * 6;
		int color = 65280;
		if (!canPlace(px, py))
		{
			color = 16711680;
		}
		gfx.setColor(color);
		for (int row = 0; row < footprintHeight; row++)
		{
			int drawX = startX;
			for (int col = 0; col < footprintWidth; col++)
			{
				for (int cellX = drawX - 6; cellX <= drawX + 6; cellX += 6)
				{
					for (int cellY = drawY - 6; cellY <= drawY + 6; cellY += 6)
					{
						gfx.fillRect(cellX - Camera.x, cellY - Camera.y + GameScreen.topBarHeight, 6, 6);
					}
				}
				drawX += 6;
			}
			drawY += 6;
		}
	}

	/**
	 * Draws the targeting marker while in power targeting: a 120-pixel circle for power 0, circles
	 * from config value 4 for powers 2, 3 and 7 (power 2 at three quarters), and three dots for
	 * power 5. Nothing is drawn while Cursor.getState() is 2.
	 */
	private static void drawCursor(Graphics gfx, int mode)
	{
		Cursor.refresh();
		if (Cursor.getState() == 2)
		{
			return;
		}
		if (mode == 3)
		{
			switch (selectedPower)
			{
				case 0:
					gfx.setColor(16711680);
					gfx.drawArc(Cursor.x - Camera.x - 60, GameScreen.topBarHeight + Cursor.y - Camera.y - 60, 120, 120, 0, 360);
					return;

				case 2:
				{
					gfx.setColor(16711680);
					int radius = World.configInt(2, 4) * 3 >> 2;
					gfx.drawArc(Cursor.x - Camera.x - radius, GameScreen.topBarHeight + Cursor.y - Camera.y - radius, radius << 1, radius << 1, 0, 360);
					return;
				}

				case 3:
				case 7:
				{
					gfx.setColor(16711680);
					int radius;
					if (selectedPower == 3)
					{
						radius = World.configInt(3, 4);
					}
					else
					{
						radius = World.configInt(7, 4);
					}
					gfx.drawArc(Cursor.x - Camera.x - radius, GameScreen.topBarHeight + Cursor.y - Camera.y - radius, radius << 1, radius << 1, 0, 360);
					return;
				}

				case 5:
					gfx.setColor(16711680);
					gfx.fillRect(Cursor.x - Camera.x, GameScreen.topBarHeight + Cursor.y - Camera.y, 3, 3);
					gfx.fillRect(Cursor.x - Camera.x - 20, GameScreen.topBarHeight + Cursor.y - Camera.y + 20, 3, 3);
					gfx.fillRect(Cursor.x - Camera.x + 20, GameScreen.topBarHeight + Cursor.y - Camera.y + 20, 3, 3);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Snaps the footprint origin to tile (px + offsetX) / 6 and (py + offsetY) / 6 and reads
	 * footprintMask row by row from that tile.
	 */
	private static boolean canPlace(int px, int py)
	{
		int tileX = (px + footprintOffsetX) / 6;
		int tileY = (py + footprintOffsetY) / 6;
		int cell = 0;
		for (int row = 0; row < footprintHeight; row++)
		{
			for (int col = 0; col < footprintWidth; col++, cell++)
			{
				// Solid footprint cells need free ground on all eight sides.
				if (footprintMask[cell] == 12)
				{
					for (int dx = -1; dx <= 1; dx++)
					{
						for (int dy = -1; dy <= 1; dy++)
						{
							// The tile must be exactly 1; any other value blocks placement.
							if (TileMap.getTile(tileX + col + dx, tileY + row + dy) != 1)
							{
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Draws the play overlay: the hovered actor's label, message, top bar, minimap, bottom bar,
	 * and the group name while groupLabelTimer runs. Banner 9 shows when another group exists
	 * outside the group choice. When showButtons is set, the HUD buttons are drawn.
	 */
	private static void drawOverlay(Graphics gfx, boolean showButtons)
	{
		TextBuffer hint = null;
		Cursor.refresh();
		Actor hovered;
		if ((hovered = World.actorById(Cursor.hoverId)) != null)
		{
			hovered.drawLabel();
		}
		drawMessage(gfx);
		drawTopHud();
		drawMap(gfx);
		drawBottomHud();
		if (groupLabelTimer > 0)
		{
			TextRenderer.setStyle(GameScreen.textStyles[1]);
			TextBuffer label = null;
			switch (groupLabel)
			{
				case 1:
				case 2:
				case 3:
					// Groups 1–3 use texts 72–74; groups 4, 5 and 6 each have their own id.
					label = StringTable.getText(72 + groupLabel - 1, MathUtils.emptyText);
					break;

				case 4:
					label = StringTable.getText(768, MathUtils.emptyText);
					break;

				case 5:
					label = StringTable.getText(37, MathUtils.emptyText);
					break;

				case 6:
					label = StringTable.getText(730, MathUtils.emptyText);
					break;

				default:
					break;
			}
			int width = TextRenderer.stringWidth(label);
			gfx.setClip(2, 205, width + 4, 14);
			for (int col = 0; col < (width + 4) / 17 + 1; col++)
			{
				for (int row = 0; row < 1; row++)
				{
					SpriteBank.sprites[13].draw(137, 2 + col * 17, 205 + row * 17, 0);
				}
			}
			gfx.setClip(2, 203, width + 4, 18);
			for (int col = -1; col < (width + 4) / 6 + 2; col++)
			{
				SpriteBank.sprites[13].draw(142, 2 + col * 6, 203, 0);
				SpriteBank.sprites[13].draw(142, 2 + col * 6, 221, 2);
			}
			gfx.setClip(0, 205, width + 4 + 4, 14);
			for (int row = -1; row < 4; row++)
			{
				SpriteBank.sprites[13].draw(142, 0, 205 + row * 6, 7);
				SpriteBank.sprites[13].draw(142, 2 + (width + 4) + 2, 205 + row * 6, 4);
			}
			TextRenderer.drawString(label, 3, 206, 0);
			gfx.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			SpriteBank.sprites[13].draw(143, 2, 203, 1);
			SpriteBank.sprites[13].draw(143, 0, 219, 6);
			SpriteBank.sprites[13].draw(143, width + 2 + 4, 203, 0);
			SpriteBank.sprites[13].draw(143, width + 2 + 4, 221, 2);
		}
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		if (hasOtherGroups() && state != 3)
		{
			drawLabel(StringTable.getText(9, GameScreen.textBuffer), true, 1, true, bannerLight, 0);
		}
		// Buttons stack upward 17 pixels apart from just above the bottom of the play area. frame
		// advances by 2 for every button, even a disabled one, so each button keeps its own frame.
		int buttonY = GameScreen.topBarHeight + GameScreen.gameAreaHeight - 20 - 1;
		int frame = 0;
		Sprite buttons;
		if (World.currentSide == 1)
		{
			buttons = SpriteBank.sprites[52];
		}
		else
		{
			buttons = SpriteBank.sprites[2];
		}
		if (showButtons)
		{
			for (int button = 0; button < 6; button++)
			{
				if ((enabledButtons & 1 << button) != 0)
				{
					// During the paused, no-spawn phase, unused buttons get a square that blinks
					// white and red, plus a hint. Hint ids count down from 151, so button 0 uses
					// 151 and button 5 uses 146.
					if (!World.canSpawn && World.paused && (usedButtons & 1 << button) == 0)
					{
						if (blinkOn)
						{
							gfx.setColor(16777215);
						}
						else
						{
							gfx.setColor(16711680);
						}
						gfx.fillRect(GameScreen.gameWidth - 16 - 1, buttonY - 23, 24, 24);
					}
					buttons.drawAnchored(frame, GameScreen.gameWidth - 16, buttonY, 0, 32);
					buttonY -= 17;
					if (!World.canSpawn && World.paused && (usedButtons & 1 << button) == 0)
					{
						if (!World.canSpawn)
						{
							hint = StringTable.getText(151 - button, hint);
						}
						else
						{
							hint = StringTable.getText(GameConstants.BUTTON_LABELS[button], hint);
						}
						TextRenderer.drawString(hint, GameScreen.gameWidth - 16, buttonY + 6, 10);
					}
					else if (labelTimer > 0)
					{
						TextRenderer.drawString(hint = StringTable.getText(GameConstants.BUTTON_LABELS[button], hint), GameScreen.gameWidth - 16, buttonY + 6, 10);
					}
				}
				frame += 2;
			}
		}
	}

	/**
	 * True when any group among 1–6, other than the selected one, has a leader.
	 */
	private static boolean hasOtherGroups()
	{
		for (int i = 1; i < 7; i++)
		{
			if (i != World.selectedGroup && World.getGroupLeader(i) != -1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the letterbox target; update then moves letterboxHeight toward it.
	 */
	static void pause()
	{
		letterboxOn = true;
	}

	static void resume()
	{
		letterboxOn = false;
	}

	/**
	 * Draws black bars letterboxHeight tall, as wide as the game area, at the top and bottom of
	 * the screen.
	 */
	private static void drawLetterbox(Graphics gfx)
	{
		if (letterboxHeight > 0)
		{
			gfx.setColor(0);
			gfx.fillRect(0, 0, GameScreen.gameWidth, letterboxHeight);
			gfx.fillRect(0, GameScreen.screenHeight - letterboxHeight, GameScreen.gameWidth, letterboxHeight);
		}
	}

	/**
	 * Draws bottom-corner banner text, and nothing in game state 6. With drawBkg, a backing of
	 * 7-pixel pieces is sized to the text, one piece for widths up to 32; a 50-pixel text needs 4.
	 * drawLightBkg picks the light or dark frame set, and drawLeft anchors left instead of right.
	 */
	static void drawLabel(TextBuffer text, boolean drawLeft, int iconFrame, boolean drawBkg, boolean drawLightBkg, int effectFlags)
	{
		if (GameScreen.gameState == 6)
		{
			return;
		}
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		boolean alignLeft = drawLeft;
		if (drawBkg)
		{
			TextRenderer.setSpacing(0);
			int width = TextRenderer.stringWidth(text);
			int pieces = 1;
			int span = 33;
			while (width + 1 > span)
			{
				span += 7;
				pieces++;
			}
			Sprite hud = SpriteBank.sprites[13];
			if (alignLeft)
			{
				int startPiece = 45;
				int endPiece = 47;
				int middlePiece = 46;
				if (!drawLightBkg)
				{
					startPiece = 48;
					endPiece = 50;
					middlePiece = 49;
				}
				int x = 0;
				int y = GameScreen.screenHeight;
				hud.drawAnchored(startPiece, 0, y, 0, 32);
				x += 18;
				for (int n = 0; n < pieces; n++)
				{
					hud.drawAnchored(middlePiece, x, y, 0, 32);
					x += 7;
				}
				hud.drawAnchored(endPiece, x, y, 0, 32);
				TextRenderer.drawString(text, 1, GameScreen.screenHeight, 36);
				return;
			}
			int startPiece = 53;
			int endPiece = 51;
			int middlePiece = 52;
			if (!drawLightBkg)
			{
				startPiece = 56;
				endPiece = 54;
				middlePiece = 55;
			}
			int x = GameScreen.screenWidth - 18;
			int y = GameScreen.screenHeight;
			hud.drawAnchored(startPiece, x, y, 0, 32);
			x -= 5;
			for (int n = 0; n < pieces; n++)
			{
				hud.drawAnchored(middlePiece, x, y, 0, 32);
				x -= 7;
			}
			x -= 3;
			hud.drawAnchored(endPiece, x, y, 0, 32);
			TextRenderer.drawString(text, GameScreen.screenWidth - 1, GameScreen.screenHeight, 40);
			return;
		}
		if (alignLeft)
		{
			TextRenderer.drawString(text, 1, GameScreen.screenHeight - 1, 36);
			return;
		}
		TextRenderer.drawString(text, GameScreen.screenWidth - 1, GameScreen.screenHeight, 40);
	}

	/**
	 * Draws portrait frame 0 and portrait framesPortraits + 1 from sprite 42 with the given
	 * palette, at the bottom left when drawPortraits is true and at the bottom right otherwise.
	 */
	static void drawIcon(int framesPortraits, boolean drawPortraits, int portraitSize, boolean shakePortraits, int palette)
	{
		Sprite portraits = SpriteBank.sprites[42];
		portraits.setPalette(palette);
		TextRenderer.setStyle(GameScreen.textStyles[1]);
		if (drawPortraits)
		{
			framesPortraits++;
			int y = GameScreen.screenHeight;
			portraits.drawAnchored(0, 0, GameScreen.screenHeight - 20, 0, 0);
			portraits.drawAnchored(framesPortraits, 0, y, 0, 32);
			return;
		}
		framesPortraits++;
		int x = GameScreen.screenWidth - 18;
		int y = GameScreen.screenHeight;
		portraits.drawAnchored(0, GameScreen.screenWidth - 28, GameScreen.screenHeight - 20, 1, 0);
		portraits.drawAnchored(framesPortraits, x, y, 0, 32);
	}
}
