package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * A soldier: actor mode 5, pool slots 0-39. Its stats come from the soldier table
 * (World.soldierStat). stateCode: 0 stand, 1 walk to the order point, 2 attack targetKey, 3 dying,
 * 11 stand after being unmasked at a capture point. group is the squad group, selected marks a
 * selected soldier.
 */
public class Soldier extends Actor
{
	/**
	 * Damage multiplier in 1/64 by [damage type][armour class], loaded by World.loadWorld. Damage
	 * types: 0 bullet or beam, 1 explosive, 2 fire, 3 electric, 4 blade. Armour classes: 0 light,
	 * 1 medium, 2 heavy, 3 vehicle, 4 structure.
	 */
	static int[][] damageTypeTable;

	/** The way search's distance of each map cell from the goal, and its queue of cells. */
	private static short[] pathDistance;
	private static int[] pathQueue;

	/** Formation offsets (multiples of 16 pixels) for the soldiers of a group sent to one point. */
	private static final int[] formation = { 0, 0, 1, 0, -1, 0, 0, 1, 0, -1, 1, 1, -1, 1, 1, -1, -1, -1 };

	int kind;
	int side;
	int hp;
	int maxHp;
	int rank;
	int experience;
	int group;
	boolean selected;
	int stateCode;
	int stance;
	int attackTimer;
	boolean captured;
	boolean hidden;
	int hitCount = -1;
	boolean revealed;
	Actor guardTarget;
	int stunTimer;
	int targetKey = -1;
	boolean targetLocked;
	boolean chasing;
	int orderX;
	int orderY;
	int waypointX = -1;
	int waypointY;
	int armour;
	int speed;
	int range;
	int sight;
	int weapon;
	int damage;
	int fireRate;
	int height;
	int statusFlags;
	boolean charged;
	int shotCycle;
	boolean holdCycle;
	int weaponType;
	int lastTargetKey = -1;
	byte aimDir;
	boolean sweepAttack;
	boolean longReach;
	boolean usesAimDir;
	int meleeRange;
	int weaponSprite = -1;
	int weaponFrame;
	int weaponFrameIndex;
	int weaponX;
	int weaponY;
	int pingTimer = -1;
	int pingRadius;
	boolean pingSeen;

	public Soldier(int spawnIndex)
	{
		super(spawnIndex);
	}

	/**
	 * Sends the living soldiers of one side and group to a point, in formation around it, or
	 * against the actor whose key is targetKey when that actor is an enemy of the side.
	 */
	static void orderGroup(int side, int group, int x, int y, int targetKey)
	{
		Actor target = World.actorById(targetKey);
		int count = 0;
		for (int i = 0; i < 40; i++)
		{
			Soldier soldier;
			if (World.slotActive[i] != 1 || (soldier = (Soldier) World.actors[i]).side != side || soldier.group != group
					|| soldier.hp <= 0 || soldier.captured)
			{
				continue;
			}
			if (target != null && canTarget(target, soldier) && soldier.isEnemy(target))
			{
				soldier.targetKey = targetKey;
				soldier.chasing = true;
				soldier.setState(2);
				continue;
			}
			int ring = count / 9 + 1;
			soldier.orderX = Math.max(0, Math.min(TileMap.mapWidth - 1, x + formation[count % 9 * 2] * 16 * ring));
			soldier.orderY = Math.max(0, Math.min(TileMap.mapHeight - 1, y + formation[count % 9 * 2 + 1] * 16 * ring));
			soldier.targetKey = -1;
			soldier.chasing = false;
			soldier.waypointX = -1;
			soldier.setState(1);
			count++;
		}
	}

	/** The level record after the mode, tag, x and y: kind, side, group, captured (1 = a prisoner). */
	void loadSoldier(ResourceStream reader) throws IOException
	{
		kind = reader.read();
		side = reader.read();
		group = reader.read();
		captured = reader.read() == 1;
	}

	/** Takes the stats of the soldier's kind; kind, side, group and captured are already set. */
	void thinkTick()
	{
		phase = 3;
		sprite = World.soldierStat(kind, 0);
		hp = maxHp = World.soldierStat(kind, 1);
		// The research of the player's kind (World.researchedMask bit kind + 1) adds a quarter.
		if (side == 0 && (World.researchedMask & 1 << kind + 1) != 0)
		{
			hp = maxHp += maxHp >> 2;
		}
		armour = World.soldierStat(kind, 2);
		speed = World.soldierStat(kind, 3);
		range = World.soldierStat(kind, 4);
		weapon = World.soldierStat(kind, 5);
		damage = World.soldierStat(kind, 6);
		fireRate = World.soldierStat(kind, 7);
		weaponSprite = World.soldierStat(kind, 8);
		height = World.soldierStat(kind, 9);
		statusFlags = World.soldierStat(kind, 11);
		meleeRange = World.soldierStat(kind, 12);
		longReach = (World.soldierStat(kind, 13) & 1) != 0;
		usesAimDir = (World.soldierStat(kind, 13) & 2) != 0;
		sight = World.soldierStat(kind, 14);
		hidden = World.soldierStat(kind, 15) == 1;
		rank = 0;
		experience = 0;
		attackTimer = 0;
		stunTimer = 0;
		targetKey = -1;
		lastTargetKey = -1;
		chasing = false;
		charged = false;
		sweepAttack = false;
		shotCycle = 0;
		weaponType = 0;
		pingTimer = -1;
		pingRadius = 0;
		revealed = false;
		selected = false;
		hitCount = -1;
		stance = 0;
		facing = 4;
		cooldown = fireRate;
		stateCode = -1;
		setState(0);
	}

	void startTick()
	{
		World.incrementCount(5, kind, side);
		if (captured)
		{
			setStance(1);
		}
	}

	void exitTick()
	{
		World.decrementCount(5, kind, side);
		World.releaseId(hitCount);
		hitCount = -1;
		selected = false;
		guardTarget = null;
	}

	void updateSoldier()
	{
		if (stateCode == 3)
		{
			advanceFrame();
			if (isAnimDone())
			{
				World.remove(this);
			}
			return;
		}
		if (stunTimer > 0)
		{
			stunTimer--;
			return;
		}
		advanceFrame();
		if (stance == 1)
		{
			return;
		}
		if (cooldown < fireRate)
		{
			cooldown++;
		}
		// A stealthy soldier hides after standing still for 16 ticks.
		if (hidden && stateCode != 1 && attackTimer < 16)
		{
			attackTimer++;
		}
		switch (stateCode)
		{
		case 1:
			if (walkTo(orderX, orderY))
			{
				setState(0);
			}
			return;

		case 2:
			Actor target = World.actorById(targetKey);
			if (target == null || target.getHealth() <= 0 || (target.flags & 0x8000) != 0 || !isEnemy(target))
			{
				targetKey = -1;
				setState(0);
				return;
			}
			int distance = Math.abs(target.posX - posX) + Math.abs(target.posY - posY);
			if (distance > range)
			{
				// An ordered or sighted target is followed while a way leads to it; otherwise it is let go.
				if (chasing && !walkTo(target.posX, target.posY))
				{
					return;
				}
				targetKey = -1;
				setState(0);
				return;
			}
			facing = aimDir = directionOf(target.posX - posX, target.posY - posY);
			if (cooldown >= fireRate)
			{
				fire();
			}
			else if (isAnimDone() && frame != facing)
			{
				setAnim(facing);
			}
			return;

		default:
			if (stateCode == 11)
			{
				setState(0);
			}
			// Searches every fifth tick, like a unit.
			if (--counter >= 0 || (flags & 0x4000) != 0)
			{
				return;
			}
			counter = 4;
			Actor found = findTarget(side, range, range, 16, false);
			chasing = false;
			if (found == null && side == 1 && sight > range)
			{
				found = findTarget(side, sight, range, 16, false);
				chasing = true;
			}
			if (found != null && canTarget(found, this) && isEnemy(found))
			{
				targetKey = found.getKey();
				setState(2);
			}
			else if (side == 1 && sight > 0)
			{
				walkToCapturePoint();
			}
			return;
		}
	}

	/** An enemy soldier walks to the nearest capture point within 4 * sight that its side does not own. */
	private void walkToCapturePoint()
	{
		int best = sight << 2;
		for (int i = 70; i < 243; i++)
		{
			Actor point;
			int distance;
			if (World.slotActive[i] == 1 && (point = World.actors[i]).mode == 13 && (point.data[0] == 0 || point.data[0] == 3)
					&& point.data[1] != side && (distance = Math.abs(point.posX - posX) + Math.abs(point.posY - posY)) < best
					&& distance > 40)
			{
				best = distance;
				orderX = point.posX + (spawnIndex % 3 - 1) * 16;
				orderY = point.posY + (spawnIndex / 3 % 3 - 1) * 16;
				setState(1);
			}
		}
	}

	private void fire()
	{
		int[] muzzle = getAttachPoint(0, 0);
		fireAtPoint(side, side == 0 ? 0 : 1, weapon, damage, targetKey, muzzle);
		lastTargetKey = targetKey;
		cooldown = 0;
		attackTimer = 0;
		setAnim(16 + facing);
	}

	/**
	 * Walks toward a point; true on arrival, or when blocked with no way on. A way around a
	 * block is followed waypoint by waypoint until two cells from the point.
	 */
	private boolean walkTo(int x, int y)
	{
		if (waypointX >= 0 && (stepToward(waypointX, waypointY) == 0 || findWaypoint(x, y)))
		{
			return false;
		}
		int result = stepToward(x, y);
		return result == 1 || result == 2 && !findWaypoint(x, y);
	}

	/**
	 * One step of speed toward a point, sliding along a blocked cell (tile type 5 or more): 0 on
	 * the way, 1 arrived, 2 blocked both ways or the point itself blocked. A soldier standing in
	 * a blocked cell may step anywhere, so it can get out.
	 */
	private int stepToward(int x, int y)
	{
		int dx = x - posX;
		int dy = y - posY;
		int major = Math.max(Math.abs(dx), Math.abs(dy));
		boolean free = !isBlocked(posX, posY);
		if (Math.abs(dx) + Math.abs(dy) <= speed)
		{
			if (free && isBlocked(x, y))
			{
				return 2;
			}
			setPosition(x, y);
			return 1;
		}
		facing = directionOf(dx, dy);
		if (frame != 8 + facing)
		{
			setAnim(8 + facing);
		}
		int stepX = dx * speed / major;
		int stepY = dy * speed / major;
		if (free && isBlocked(posX + stepX, posY + stepY))
		{
			if (stepX != 0 && !isBlocked(posX + stepX, posY))
			{
				stepY = 0;
			}
			else if (stepY != 0 && !isBlocked(posX, posY + stepY))
			{
				stepX = 0;
			}
			else
			{
				return 2;
			}
		}
		setPosition(posX + stepX, posY + stepY);
		return 0;
	}

	private static boolean isBlocked(int x, int y)
	{
		return TileMap.getTile(x / 6, y / 6) >= 5;
	}

	/**
	 * Sets the waypoint to the cell two steps along the shortest way of free cells to (x, y), found
	 * by a search from that point. False, with no waypoint, when the soldier is within two cells
	 * of the point or no way leads there.
	 */
	private boolean findWaypoint(int x, int y)
	{
		int cols = TileMap.tileCols;
		int size = cols * TileMap.tileRows;
		if (pathDistance == null || pathDistance.length < size)
		{
			pathDistance = new short[size];
			pathQueue = new int[size];
		}
		for (int i = 0; i < size; i++)
		{
			pathDistance[i] = -1;
		}
		int start = posY / 6 * cols + posX / 6;
		int goal = Math.max(0, Math.min(TileMap.tileRows - 1, y / 6)) * cols + Math.max(0, Math.min(cols - 1, x / 6));
		pathDistance[goal] = 0;
		pathQueue[0] = goal;
		for (int head = 0, tail = 1; head < tail && pathDistance[start] < 0; head++)
		{
			int cell = pathQueue[head];
			for (int direction = 0; direction < 4; direction++)
			{
				int col = cell % cols + (direction == 0 ? 1 : direction == 1 ? -1 : 0);
				int row = cell / cols + (direction == 2 ? 1 : direction == 3 ? -1 : 0);
				int next = row * cols + col;
				if (TileMap.getTile(col, row) < 5 || next == start && col >= 0 && col < cols)
				{
					if (pathDistance[next] < 0)
					{
						pathDistance[next] = (short) (pathDistance[cell] + 1);
						pathQueue[tail++] = next;
					}
				}
			}
		}
		waypointX = -1;
		if (pathDistance[start] <= 2)
		{
			return false;
		}
		int cell = start;
		for (int step = 0; step < 2 && pathDistance[cell] > 0; step++)
		{
			int[] neighbours = { cell + 1, cell - 1, cell + cols, cell - cols };
			for (int i = 0; i < 4; i++)
			{
				if (neighbours[i] >= 0 && neighbours[i] < size && pathDistance[neighbours[i]] == pathDistance[cell] - 1
						&& Math.abs(neighbours[i] % cols - cell % cols) <= 1)
				{
					cell = neighbours[i];
					break;
				}
			}
		}
		waypointX = cell % cols * 6 + 3;
		waypointY = cell / cols * 6 + 3;
		return true;
	}

	private boolean isEnemy(Actor actor)
	{
		int owner;
		switch (actor.mode)
		{
		case 5:
			owner = ((Soldier) actor).side;
			break;
		case 6:
			owner = ((Unit) actor).side;
			break;
		case 13:
			owner = actor.data[1];
			break;
		default:
			return false;
		}
		// Sides 0 and 3 are allies against side 1; side 2 is neutral.
		return owner != side && owner != 2 && (owner == 1) != (side == 1);
	}

	void drawSoldier(Graphics canvas)
	{
		// A hidden enemy is not drawn.
		if (side != 0 && attackTimer >= 16)
		{
			return;
		}
		SpriteBank.sprites[sprite].setPalette(paletteCount() - 1);
		drawFrame();
		int x = posX - Camera.x;
		int y = posY - Camera.y + GameScreen.topBarHeight;
		if (weaponSprite >= 0)
		{
			Sprite overlay = SpriteBank.sprites[weaponSprite];
			weaponFrame = frame;
			weaponFrameIndex = frameIndex;
			weaponX = posX;
			weaponY = posY;
			overlay.drawFrame(weaponFrame, weaponFrameIndex, x, y, flags & 0x7);
		}
		if (stateCode != 3 && (hp < maxHp || selected))
		{
			int top = computeRect(false)[1] - 6 - Camera.y + GameScreen.topBarHeight;
			canvas.setColor(side == 0 ? 0x0ab10a : side == 1 ? 0xff0000 : 0xffff00);
			canvas.fillRect(x - 12, top, 24 * hp / maxHp, 3);
			canvas.drawRect(x - 12, top, 24, 3);
			canvas.setColor(0xffff00);
			for (int i = 0; i < rank; i++)
			{
				canvas.fillRect(x + 14, top + 4 - 3 * i, 2, 2);
			}
		}
	}

	void takeHit(int amount, int damageType)
	{
		if (hp <= 0)
		{
			return;
		}
		if (side == 0)
		{
			if (pingTimer < 0)
			{
				pingSeen = false;
			}
			pingTimer = 30;
			if (GameScreen.isCheatActive(3))
			{
				return;
			}
		}
		// A hit unmasks a hidden soldier. The table value is a fraction of 64.
		attackTimer = 0;
		hp -= amount * damageTypeTable[damageType][armour] >> 6;
		if (hp > 0)
		{
			return;
		}
		hp = 0;
		// Every soldier of another side within 120 shares the kill.
		int count = 0;
		for (int pass = 0; pass < 2; pass++)
		{
			for (int i = 0; i < 40; i++)
			{
				Soldier other;
				if (World.slotActive[i] == 1 && (other = (Soldier) World.actors[i]).side != side && other.hp > 0
						&& Math.abs(other.posX - posX) + Math.abs(other.posY - posY) < 120)
				{
					if (pass == 0)
					{
						count++;
					}
					else
					{
						other.notifyKill(5, kind, count);
					}
				}
			}
		}
		selected = false;
		setState(3);
	}

	/** 1 when the soldier uses its faction's own palette, 2 when it needs the second palette. */
	int paletteCount()
	{
		if (side == 1 && World.currentSide == World.secondSide)
		{
			return 2;
		}
		return 1;
	}

	void setState(int state)
	{
		if (stateCode == state)
		{
			return;
		}
		stateCode = state;
		counter = 0;
		waypointX = -1;
		flags &= ~0x800;
		switch (state)
		{
		case 1:
			setAnim(8 + facing);
			break;

		case 3:
			setAnim(24);
			flags |= 0x800;
			break;

		default:
			setAnim(facing);
			break;
		}
	}

	/** Stance 1 holds a prisoner in place, untouchable, with a marker over it; 0 frees it. */
	void setStance(int stance)
	{
		this.stance = stance;
		if (stance == 1)
		{
			flags |= 0x8000;
			Actor marker = World.spawn(121);
			if (marker != null)
			{
				int[] point = getAttachPoint(3, 0);
				marker.setDelay(-1, point[0], point[1]);
				hitCount = marker.getKey();
			}
			return;
		}
		flags &= ~0x8000;
		setState(0);
	}

	/** Kill credit, shared among count soldiers; every 3 whole kills raise the rank, up to 3. */
	void notifyKill(int mode, int type, int count)
	{
		experience += 60 / count;
		if (rank < 3 && experience >= 180 * (rank + 1))
		{
			rank++;
		}
	}

	boolean canSelect(boolean visibleOnly)
	{
		return hp > 0 && side == 0 && stance == 0 && (!visibleOnly || (flags & 0x10) == 0);
	}

	/** Power 13: the next shot is charged, and a blade soldier's next blow sweeps. */
	void activateSpecial()
	{
		charged = true;
		sweepAttack = weapon == 8;
	}
}
