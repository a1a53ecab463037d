/*
 * A unit on side 0, 1 or another side, built from the per-type stat table by loadStats after
 * clear, then registered by placeOnMap in World's per-side counts and unit totals. receiveHit
 * scales damage by Soldier.damageTypeTable against armour; type 7 gathers progress instead of
 * losing hp, and others enter state 2 at zero hp, which undoes the counts and starts the death
 * animation. Once that animation ends, moveStep removes the unit from World. drawUnit draws the
 * sprite and, for types other than 7, an hp bar tinted by side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unit
		extends Actor
{
	byte type;

	byte side;
	short hp;
	short maxHp;
	int[] bounds;
	boolean retreated = false;

	boolean moving;
	boolean attacking;
	int range;
	int damage;
	int weapon;
	private int armour;
	int fireRate;
	int targetKey;
	int hitCount;
	boolean pendingDraw;
	long lastHitTime;
	boolean hasMoved;
	byte flashTimer;
	byte moveCounter;
	int targetIndex = -1;
	int waitTime;
	byte animFrame;
	byte group2;
	boolean activated;
	int captureSide = 2;
	boolean revealed;
	boolean stationary;
	byte idleTimer;
	byte pingRadius;

	public Unit(int id)
	{
		super(id);
		this.clear();
	}

	public final void clear()
	{
		// Resets every field; type -1 is not a valid table row, so type must be set to 0-7 before
		// loadStats. bounds gets a new 4-element array.
		super.tag = 0;
		this.type = -1;
		this.side = 0;
		this.hp = 0;
		this.maxHp = 0;
		this.moving = false;
		this.attacking = false;
		this.range = 0;
		this.damage = 0;
		this.weapon = 0;
		this.armour = 0;
		this.fireRate = 0;
		this.targetKey = -1;
		this.hitCount = 0;
		this.pendingDraw = false;
		super.mode = 6;
		this.bounds = null;
		System.gc();
		this.bounds = new int[4];
		this.hasMoved = false;
		this.flashTimer = -1;
		this.moveCounter = 0;
		this.targetIndex = -1;
		this.waitTime = 0;
		super.flags = 0;
		this.animFrame = 0;
	}

	/**
	 * Loads stats from World.unitStats, which has 22 shorts per type. Columns 9..14 are hp,
	 * range, damage, weapon, armour and fireRate. Type 2 starts at index 44, so hp is at 53. hp
	 * starts equal to maxHp.
	 */
	public final void loadStats()
	{
		super.phase = 3;
		short[] array = World.unitStats;
		this.hp = (this.maxHp = array[this.type * 22 + 9]);
		range = array[this.type * 22 + 10];
		damage = array[this.type * 22 + 11];
		weapon = array[this.type * 22 + 12];
		armour = array[this.type * 22 + 13];
		fireRate = array[this.type * 22 + 14];
		moving = false;
		attacking = false;
		super.counter = 0;
		super.cooldown = 0;
		targetKey = -1;
		hitCount = -1;
		pendingDraw = false;
		// Types outside 0-7 keep the previous sprite; every type leaves with hasMoved false and
		// flashTimer -1, type 7 through its case and the rest after the switch.
		switch (type)
		{
		case 0: // '\0'
			super.sprite = 34;
			this.moving = true;
			this.attacking = true;
			break;

		case 1: // '\001'
			super.sprite = 40;
			this.moving = true;
			this.attacking = true;
			break;

		case 2: // '\002'
			super.sprite = 43;
			this.moving = true;
			this.attacking = true;
			break;

		case 3: // '\003'
			super.sprite = 37;
			this.moving = true;
			this.attacking = true;
			break;

		case 4: // '\004'
			super.sprite = 46;
			this.moving = true;
			this.attacking = false;
			break;

		case 5: // '\005'
			super.sprite = 41;
			this.moving = true;
			this.attacking = true;
			break;

		case 6: // '\006'
			super.sprite = 46;
			this.moving = true;
			this.attacking = false;
			break;

		case 7: // '\007'
			super.sprite = 27;
			this.moving = true;
			this.attacking = true;
			this.hasMoved = false;
			this.flashTimer = -1;
			break;
		}
		if (this.type == 7)
			return;
		this.hasMoved = false;
		this.flashTimer = -1;
	}

	/**
	 * Puts the unit on the map, marks terrain, and adds it to the per-side counters. Only side 0
	 * reveals the area, with radius 6 * stat 8, and only while the fog is on.
	 */
	public final void placeOnMap()
	{
		int i = 0;
		World.markSpawn(super.posX, super.posY, (0 + type));
		// With true, tiles are marked only for types outside 0-6.
		this.clearTerrain(true);
		if (GameScreen.fogOn)
		{
			if (side == 0)
			{
				i = 6 * World.getUnitStat(type, 8);
				World.revealArea(super.posX, super.posY, i);
			}
		}
		World.incrementCount(6, (int) type, (int) side);
		Squad.rebuildLists();
		setState(0);
		targetIndex = -1;
		waitTime = 0;
		updateFacing(SpriteBank.sprites[super.sprite]);
		if (side == 0)
		{
			World.playerUnitCount++;
		}
		if (side == 1)
		{
			World.enemyUnitCount++;
		}
		this.animFrame = 0;
		this.activated = true;
		// Type 7 then sets its animation by side and group2.
		if (type == 7)
		{
			if (side == 2)
			{
				setAnim(0);
			}
			else if (group2 == 0)
			{
				setAnim(16);
			}
			else if (group2 == 1)
			{
				setAnim(40);
			}
			super.counter = 0;
			setState(0);
			return;
		}
	}

	public final void drawUnit(Graphics c1)
	{

		if ((flags & 0x10) != 0)
			return;

		Sprite spr = SpriteBank.sprites[sprite];

		if (type != 7)
		{
			updateFacing(spr);
		}

		if (type == 7)
		{
			// Type 7 shows a bar through drawHealthBar, given 200, only while progress is positive
			// and captureSide is not 2.
			if (progress > 0 && captureSide != 2)
			{
				drawHealthBar(c1, 200);
			}

		}
		drawFrame();

		// The bar shows while the unit is highlighted, damaged or its respawn timer runs: 72
		// pixels wide, 36 left of posX and 19 above the top of bounds.
		if ((pendingDraw || hp < maxHp || World.respawnTimers[side][type] > 0) && (type != 7))
		{
			int x = posX - 36 - Camera.x;
			int y = bounds[1] - 4 - 15 - Camera.y + GameScreen.topBarHeight;
			int color = 0x00ffff00;
			if (side == 0)
			{
				color = 0x000ab10a;
			}
			else if (side == 1)
			{
				color = 0x00ff0000;
			}
			c1.setColor(color);
			short maxHp2 = maxHp;
			// Using the larger of hp and maxHp keeps the fill within 72 pixels: hp 30 of 120 fills
			// 18.
			if (hp > maxHp)
			{
				maxHp2 = hp;
			}
			if (maxHp != 0)
			{
				if (World.respawnTimers[side][type] > 0)
				{
					c1.setColor(0x00404040);
				}
				c1.fillRect(x, y, 72 * hp / maxHp2, 4);
			}

			if (side == 0)
			{
				c1.setColor(0x056905);
			}
			else if (side == 1)
			{
				c1.setColor(0x960000);
			}
			c1.drawRect(x, y, 72, 4);
			if (maxHp != 0)
			{
				c1.drawRect(x, y, 72 * hp / maxHp2, 4);
			}
            if (World.respawnTimers[(int)side][(int)type] > 0)
            {
            	TextRenderer.setStyle(GameScreen.textStyles[1]);
                // The timer is shown divided by 14, at the middle of the filled part: 280 shows
                // 20.
                MathUtils.drawSeconds(World.respawnTimers[side][type] / 14, x + (72 * hp / maxHp2 >> 1), y);
            }
        }
        if (pendingDraw && (type == 0 || type == 3 || type == 6 || type == 2 || 
            type == 1 || type == 4 || type == 5 || type == 7))
        {
            int x = posX - Camera.x;
            int y = posY - Camera.y + GameScreen.topBarHeight;
            Squad.drawHighlight(c1, type, x, y);
        }
		// pendingDraw must be set again each frame to keep the bar and highlight.
		this.pendingDraw = false;
	}

	private void updateFacing(Sprite sprite)
	{
		int mirror = 0;
		// Chooses palette 0 or 1: side 0 uses 0 when group2 equals World.currentSide; side 1
		// compares group2 with World.secondSide, flipping the result when currentSide equals
		// secondSide; other sides use 0.
		if (side == 0)
		{
			if (group2 == World.currentSide)
			{
				mirror = 0;
			}
			else
			{
				mirror = 1;
			}
		}
		else if (side == 1)
		{
			if (World.currentSide != World.secondSide)
			{
				if (group2 == World.secondSide)
				{
					mirror = 0;
				}
				else
				{
					mirror = 1;
				}
			}
			else if (group2 != World.secondSide)
			{
				mirror = 0;
			}
			else
			{
				mirror = 1;
			}
		}
		sprite.setPalette(mirror);
	}

	private void updateBounds()
	{
		// A copy of getRect inset 8 pixels on left, right and top; bottom is kept.
		this.bounds = MathUtils.copyRect(this.bounds, this.getRect());
		this.bounds[0] += 8;
		this.bounds[2] -= 8;
		this.bounds[1] += 8;
	}

	public final void clearTerrain(boolean isAdd)
	{
		int startX = this.posX / 6;
		int startY = this.posY / 6;
		int range = World.getUnitStat((int) this.type, 8);
		// Adding marks only for types outside 0-6; removing clears for every type. Type 7 of side
		// 1 at (60, 30) with stat 8 of 2 sets tiles x 8-11, y 3-6 to 2, skipping tiles above 4.
		if (type != 0 && type != 3 && type != 6 && type != 2
				&& type != 1 && type != 4 && type != 5
				|| !isAdd)
		{
			// 유닛 주변 칸을 진영 번호로 표시하거나 지움
			int effect = 1 + side;
			if (!isAdd)
				effect = 0;
			for (int y = startY - range; y < startY + range; ++y)
			{
				for (int x = startX - range; x < startX + range; ++x)
				{
					if (TileMap.getTile(x, y) <= 4)
						TileMap.setTile(x, y, effect);
				}
			}
		}
	}

	public final void receiveHit(int dmg, int src, int attackerCount)
	{
		if ((flags & 0x8000) != 0)
			return;
		if (side == 0)
		{
			// Side 0 flashes for 30 ticks, clearing hasMoved only if it was not already flashing;
			// cheat 3 then cancels the damage.
			if (flashTimer < 0)
				hasMoved = false;
			flashTimer = 30;
			if (GameScreen.isCheatActive(3)) {
				return;
			}
		}
		else {
			hasMoved = true;
		}
		// Table entries are in 64ths: damage 40 with entry 32 becomes 20.
		dmg = dmg * Soldier.damageTypeTable[src][armour] >> 6;
		if (hp > 0) {
			
			// Type 7 gains a fifth of the damage as progress and keeps its hp.
			if (type == 7) {
				progress += (dmg / 5);
				lastHitTime = GameScreen.frameCounter;
				return;
			}
			hp -= dmg;
			Input.notifyHit();
			if (hp <= 0)
			{
				// Counts soldiers of another side within Manhattan distance 120 among the first 17
				// actors, which must be Soldier objects, then tells each one the total.
				int nearbyCount = 0;
				byte[] nearby = new byte[17];

				int index;
				for (index = 0; index < 17; ++index)
				{
					Soldier someone = (Soldier) World.actors[index];
					Actor someoneActor = someone;
					if (someone.side != side
							&& Math.abs(someoneActor.posX - posX)
									+ Math.abs(someoneActor.posY - posY) < 120)
					{
						++nearbyCount;
						nearby[index] = 1;
					}
				}

				for (index = 0; index < 17; ++index)
				{
					if (nearby[index] == 1)
					{
						((Soldier) World.actors[index]).notifyKill(6, type, nearbyCount);
					}
				}
				hp = 0;
				setState(2);
			}
			else if (hp < (maxHp >> 1) && type != 0 && type != 3
					&& type != 6 && type != 2
					&& type != 1 && type != 4
					&& type != 5 && type != 7)
			{
				setAnim(43 + type);
				retreated = true;
			}
		}

	}

	public final void setState(int stage)
	{
		// Repeating the current stage does nothing, so counts are reduced only once per entry into
		// stage 2 or 4.
		if (subState == stage)
			return;
		phase = 3;
		// Flag 0x800 is cleared on each change and set again only for stages 2 and 4.
		flags &= (0xffffffff ^ 0x800);
		int deathAnim;
		switch (stage)
		{
		case 0:
		case 1:
			counter = 0;
			playIdle();
			updateBounds();
			break;
		case 2:
			phase = 3;
			flags |= 0x800;
			deathAnim = 0;
			switch (type)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				deathAnim = 16;
				break;
			case 6:
				deathAnim = 33;
				break;
			case 7:
				deathAnim = 56;
				break;
			default:
				deathAnim = 0;
			}
			if (this.frame != deathAnim)
				setAnim(deathAnim);
			this.updateBounds();
			if (this.hp > 0)
				this.hp = 0;
			World.decrementCount(6, (int) this.type, (int) this.side);
			if (side == 0)
				--World.playerUnitCount;
			if (side == 1)
				--World.enemyUnitCount;
			if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7)
			{
				spawnBurst(1, 0, 0, 0, 0);
			}
			else
			{
				spawnBurst(5, 25, 0, 0, 0);
			}

			subState = stage;
			return;
		case 4:
			super.phase = 3;
			super.flags |= 2048;
			World.decrementCount(6, (int) type, (int) side);
			if (side == 0)
			{
				--World.playerUnitCount;
			}
			if (side == 1)
			{
				--World.enemyUnitCount;
			}
			break;
		}

		this.subState = stage;
	}

	final void moveStep(boolean idGainOnly)
	{
		// Acts only once the current animation has finished.
		if (this.isAnimDone())
		{
			int value;
			if (side == 0)
			{
				value = World.getCount(6, (int) this.type, (int) this.side);
				// A side-0 type with no units left has its squad lists rebuilt.
				if (value == 0)
				{
					Squad.rebuildLists();
				}

				if (!idGainOnly)
				{
					value = 5;
					World.battleStats[value]++;
				}
			}
			else if (side == 1 && !idGainOnly)
			{
				value = 4;
				World.battleStats[value]++;
			}

			if (idGainOnly)
			{
				// A refund of 65% of stat 15: 200 returns 130.
				value = World.getUnitStat(this.type, 15) * 65 / 100;
				if (this.side == 0)
				{
					World.gold += value;
				}
				else if (this.side == 1)
				{
					World.enemyGold += value;
				}
			}
			World.remove(this);
			byte effectFrame = 0;
			switch (this.type)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				effectFrame = 0;
				break;
			default:
				effectFrame = 10;
			}

			// Sparks and TileMap.update over the sprite 8 box happen only when idGainOnly is
			// false.
			if (!idGainOnly)
			{
				World.addSparkBurst(this.posX, this.posY, 8, (int) effectFrame, 0, 1);
				SpriteBank.sprites[8].computeBox((int) effectFrame, this.posX, this.posY, 0);
				TileMap.update(Sprite.box);
			}
		}
	}

	public final void playIdle()
	{
        int anim = 0;
		switch (type)
		{
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
			// Types 0-5 use facing as the animation, 6 adds 17, 7 adds 16 or, for non-zero group2,
			// 40; other types use 0.
			anim = 0 + super.facing;
			break;

		case 6: // '\006'
            anim = 0 + super.facing + 17;
			break;

		case 7: // '\007'
            int base = 0;
			if (group2 == 0)
			{
                base = 16;
			}
			else
			{
                base = 40;
            }
            anim = base + super.facing;
			break;
		}
        this.setAnim(anim);
	}

	final int beamColor()
	{
		switch (type)
		{
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
			return 0;
		}
		return 1;
	}
}
