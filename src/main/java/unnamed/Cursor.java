package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map cursor, moved with the direction keys. It knows the actor under it (hoverId, a key) and
 * the selection: the player's soldiers marked selected. FIRE on one of them selects it; elsewhere
 * FIRE orders the selected group (World.selectedGroup) there, against the enemy under the cursor
 * if any. getState gives the cursor's mode: 0 plain ground, 1 own soldier, 2 refused target,
 * 3 own building, 4 enemy to attack.
 */
public class Cursor
{
	public static int x;
	public static int y;
	public static int hoverId = -1;
	/** The key of the actor last chosen with FIRE; a structure shows its health while chosen. */
	public static int selectedKey = -1;
	/** Some of the player's soldiers are selected (the group choice needs a selection). */
	public static boolean isVisible;
	/** A pointer drag; the game reads keys only, so the HUD and the engine just clear it. */
	public static boolean dragging;
	/** The point and the actor key the targeting cursor aims at; -1 when there is none. */
	public static int targetX = -1;
	public static int targetY = -1;
	public static int targetId = -1;
	/** FIRE went down on an own soldier or building: that press selects, it gives no order. */
	public static boolean pressed;
	/** The tutorial's direction-key arrows are shown around the cursor: keep it away from the edges. */
	public static boolean arrowsShown;
	private static int state;
	private static int speed;

	public static int getState()
	{
		return state;
	}

	/** One tick of normal play: move, find what is under the cursor, then select or order on FIRE. */
	public static void update()
	{
		updateMovement();
		refresh();
		if (!Input.keyHeld(4112))
		{
			pressed = false;
		}
		if (!Input.keyPressed(4112))
		{
			return;
		}
		Actor hovered = World.actorById(hoverId);
		pressed = state == 1 || state == 3;
		if (hovered != null)
		{
			selectedKey = hoverId;
			if (hovered.mode == 13)
			{
				hovered.data[4] = 1;
			}
		}
		if (state == 1)
		{
			((Soldier) hovered).selected = true;
			isVisible = true;
		}
		else if (state != 3)
		{
			Soldier.orderGroup(0, World.selectedGroup, x, y, state == 4 ? hoverId : -1);
		}
	}

	/**
	 * Moves with the direction keys, faster while they are held, within the map. The view follows
	 * when the cursor comes near its edge (in placement it keeps the cursor centred), and the cursor
	 * stays inside the view when something else moves the camera.
	 */
	public static void updateMovement()
	{
		int dx = (Input.keyHeld(8200) ? 1 : 0) - (Input.keyHeld(2052) ? 1 : 0);
		int dy = (Input.keyHeld(32770) ? 1 : 0) - (Input.keyHeld(513) ? 1 : 0);
		int width = GameScreen.gameWidth;
		int height = GameScreen.gameAreaHeight;
		if (dx == 0 && dy == 0)
		{
			speed = 2;
		}
		else
		{
			x = Math.max(0, Math.min(TileMap.mapWidth - 1, x + dx * speed));
			y = Math.max(0, Math.min(TileMap.mapHeight - 1, y + dy * speed));
			if (speed < 8)
			{
				speed++;
			}
			int marginX = Camera.mode == 2 ? width >> 1 : arrowsShown ? 40 : 24;
			int marginY = Camera.mode == 2 ? height >> 1 : arrowsShown ? 40 : 24;
			Camera.setPosition(Math.max(x + marginX - width, Math.min(x - marginX, Camera.targetX)),
					Math.max(y + marginY - height, Math.min(y - marginY, Camera.targetY)));
		}
		x = Math.max(Camera.targetX, Math.min(Camera.targetX + width - 1, x));
		y = Math.max(Camera.targetY, Math.min(Camera.targetY + height - 1, y));
	}

	/** In targeting: the aimed point and actor follow the cursor, -1 while the target is refused. */
	public static void updateTarget()
	{
		refresh();
		targetX = state == 2 ? -1 : x;
		targetY = state == 2 ? -1 : y;
		targetId = state == 2 ? -1 : hoverId;
	}

	/**
	 * Finds the actor under the cursor (a visible soldier, building or structure whose frame covers
	 * it) and the cursor's mode. Power 13 needs an own soldier and selling an own building; any
	 * other target is refused with mode 2.
	 */
	public static void refresh()
	{
		Actor hovered = null;
		int side = 0;
		for (int i = 0; i < 235 && hovered == null; i++)
		{
			Actor actor;
			if (World.slotActive[i] != 1 || (actor = World.actors[i]).mode != 5 && actor.mode != 6 && actor.mode != 13
					|| actor.getHealth() <= 0 && actor.mode != 13 || (actor.flags & 0x10) != 0)
			{
				continue;
			}
			// Under fog only what has been seen counts; hidden enemy soldiers (attackTimer 16) never do.
			boolean seen = true;
			if (actor.mode == 5)
			{
				Soldier soldier = (Soldier) actor;
				side = soldier.side;
				seen = side == 0 || (soldier.revealed || !GameScreen.fogOn) && soldier.attackTimer < 16;
			}
			else if (actor.mode == 6)
			{
				side = ((Unit) actor).side;
				seen = side == 0 || ((Unit) actor).revealed || !GameScreen.fogOn;
			}
			else
			{
				side = actor.data[1];
			}
			int[] rect;
			if (seen && x >= (rect = actor.getRect())[0] && x < rect[2] && y >= rect[1] && y < rect[3])
			{
				hovered = actor;
			}
		}
		if (hovered == null)
		{
			side = 0;
		}
		hoverId = hovered == null ? -1 : hovered.getKey();
		int mode = hovered == null ? 0 : hovered.mode;
		if (Squad.state == 2 && Squad.subState == 3)
		{
			state = Squad.selectedPower != 13 ? 0 : mode == 5 && side == 0 ? 1 : 2;
		}
		else if (Squad.state == 2 && Squad.subState == 5)
		{
			state = mode == 6 && side == 0 ? 3 : 2;
		}
		else if (side == 0 && mode != 13)
		{
			state = mode == 5 ? 1 : mode == 6 ? 3 : 0;
		}
		else
		{
			Actor leader = World.actorById(World.getGroupLeader(World.selectedGroup));
			state = side != 3 && leader != null && Actor.canTarget(hovered, leader) ? 4 : 0;
		}
		if (state == 3)
		{
			// For this frame the building shows its health bar and range.
			((Unit) hovered).pendingDraw = true;
		}
	}

	/** After a new group is chosen: the selection becomes that group's soldiers. */
	public static void clearSelection()
	{
		isVisible = false;
		for (int i = 0; i < 40; i++)
		{
			if (World.slotActive[i] == 1)
			{
				Soldier soldier = (Soldier) World.actors[i];
				soldier.selected = soldier.side == 0 && soldier.group == World.selectedGroup && soldier.hp > 0;
				isVisible |= soldier.selected;
			}
		}
	}

	/** The cursor goes to the selected group's leader, and the view centres on it. */
	public static void centerOnGroup()
	{
		int key = World.getGroupLeader(World.selectedGroup);
		Actor leader;
		if ((leader = World.actorById(key)) != null)
		{
			x = leader.posX;
			y = leader.posY;
			Camera.focusOn(key);
		}
	}

	/** The selected soldiers join the group chosen in the HUD's group choice. */
	public static void confirmGroup()
	{
		for (int i = 0; i < 40; i++)
		{
			Soldier soldier;
			if (World.slotActive[i] == 1 && (soldier = (Soldier) World.actors[i]).side == 0 && soldier.selected)
			{
				soldier.group = World.selectedGroup;
			}
		}
	}

	/** The map cursor in play: a cross, red over an enemy, green over an own actor, grey if refused. */
	public static void draw(Graphics canvas)
	{
		if (Squad.state != 1 && Squad.state != 2)
		{
			return;
		}
		int screenX = x - Camera.x;
		int screenY = y - Camera.y + GameScreen.topBarHeight;
		canvas.setClip(0, GameScreen.topBarHeight, GameScreen.gameWidth, GameScreen.gameAreaHeight);
		canvas.setColor(state == 4 ? 0xff0000 : state == 2 ? 0x808080 : state != 0 ? 0x00ff00 : 0xffffff);
		canvas.drawLine(screenX - 6, screenY, screenX - 2, screenY);
		canvas.drawLine(screenX + 2, screenY, screenX + 6, screenY);
		canvas.drawLine(screenX, screenY - 6, screenX, screenY - 2);
		canvas.drawLine(screenX, screenY + 2, screenX, screenY + 6);
	}
}
