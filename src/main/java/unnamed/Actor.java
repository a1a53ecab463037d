/*
 * Runs every pooled game entity from one class: an integer mode picks the behaviour, and think,
 * onStart, update, draw, drawLabel, receiveHit and onExit each switch on it, handing modes 5 and 6
 * to the Soldier and Unit subclasses by cast. setMode clears the slot and allocates the per-mode
 * data or ints buffer. Placement helpers such as launchProjectile, startEffectAt, initSlash,
 * aimAt, setDelay, placeAt and placeStrike then fill that buffer, and the matching update and draw
 * cases read it, so a helper has to run on a slot already switched to its mode. Projectiles, bolts
 * and mode-111 actors keep a separate mode-107 trail slot, referenced by spawn index, and feed it
 * through extendTrail each tick; projectiles and bolts remove it with themselves once isIdle
 * reports it spent. Animation state is shared by setAnim, advanceFrame, isAnimDone and drawFrame
 * through frame, frameIndex, frameTimer and flag bits 0x20 and 0x800, and actors refer to one
 * another by the packed key from getKey.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * A single pooled game entity (soldier, unit, structure, projectile, label
 * or effect). Its behaviour is selected by {@link #mode}; {@link #setMode}
 * clears the previous state before a slot is reused.
 */
public class Actor implements GameConstants {
    /**
     * Last id handed out by allocateId; one counter shared by all actors.
     */
    private static short nextId = 0;
    /**
     * Text shared by every drawLabel call. StringTable.getText is handed the previous buffer and
     * its return value replaces it, so only one label is built at a time.
     */
    private static TextBuffer labelText;
    /**
     * Wrapped line table for drawLabel. wrapText may return a different array, which replaces
     * this one, and element 0 is passed as the line count.
     */
    private static short[] labelBuffer = new short[128];
    /**
     * High half of getKey. For mode 13, draw compares it with the selected actor's serial to
     * decide whether the highlight stays.
     */
    short serial;
    /**
     * Slot index this actor was built for, and the low half of getKey. Owners refer to their
     * trails by it (in data[14], data[13] or data[5]). The mode-7 blast skips its own slot by it,
     * and updateUnit matches it against the low 16 bits of soldiers' targetKey.
     */
    short spawnIndex;
    /**
     * Behaviour selector switched on throughout; -1 marks an empty slot. Change it through setMode
     * so the per-mode buffers match the new mode.
     */
    int mode;
    int tag;
    /**
     * Bit field. Bits 0x7 are the draw transform, 0x8 skips update, 0x10 hides in draw, 0x20 marks
     * a finished or wrapped animation, 0x80 lets unlisted modes animate, 0x200 removes modes 2 and
     * 16 when their animation ends, and 0x800 holds the last frame. Bit 0x2000 skips the top-bar
     * offset, 0x4000 stops units targeting, and 0x8000 makes receiveHit ignore hits and keeps the
     * actor out of findTarget.
     */
    int flags;
    int posX;
    int posY;
    /**
     * Direction 0..7 as returned by directionOf and stepped by turnTowards. Many animations are
     * picked as a base number plus facing: attack animation 8 with facing 3 gives 11.
     */
    byte facing;
    int phase;
    /**
     * Per-mode step, set to -1 by setMode. Mode 7 uses its sign: non-negative while waiting,
     * negated by receiveHit once hit, and its magnitude scales blast damage. Modes 124 and 125 use
     * 0 for setup and 1 for running. Units use it as their state: 0 idle, 1 attacking, 2 and 4
     * call moveStep, and 20 then 22 refund the unit and remove it.
     */
    int subState;
    /**
     * Tick counter whose meaning depends on mode: fuse for mode 7, drift timer for tooltips, age
     * for mode-109 beams, shell timer for mode 111, scan throttle and turn delay for units, and
     * payout timer for kind-0 structures.
     */
    int counter;
    /**
     * Kind-3 structures count it down to their energy payout; units (the same field through the
     * Unit cast) count it up toward fireRate between shots.
     */
    int cooldown;
    /**
     * Capture progress: type-7 units flip at 200, kind-0 and kind-3 structures at 150.
     * drawHealthBar draws it as a fraction of its argument.
     */
    int progress;
    /**
     * Per-mode short buffer. setMode allocates it, and initTrail allocates it for trails. reset
     * sets it to null, so modes with no case in setMode have no buffer.
     */
    short[] data;
    /**
     * Per-mode int buffer that setMode allocates for modes 2, 16, 13 (and 122), 106, 119, 120,
     * 121, 126 and 127. In most of these ints[0] is the step of a small state machine.
     */
    private int[] ints;
    /**
     * String id last used by drawLabel.
     */
    private int textId;
    /**
     * Index into SpriteBank.sprites; -1 means nothing to draw. setAnim, advanceFrame, computeRect
     * and getFootprint index with it directly, so it must be valid before they run.
     */
    int sprite;
    /**
     * Animation number inside the sprite. drawStaticFrame uses it as a plain frame number instead.
     */
    int frame;
    /**
     * Position within the current animation. Mode 1 reuses it as the palette to draw with.
     */
    int frameIndex;
    /**
     * Ticks left on the current frame. 0 means the animation is untimed, and isAnimDone then
     * returns true.
     */
    int frameTimer;

    /**
     * Ids run in a 12-bit cycle: the first call gives 1, and after 4095 the mask turns 4096 into
     * 0.
     */
    public static short allocateId() {
        nextId = (short)((nextId + 1) & 4095);
        return nextId;
    }

    /**
     * Builds a slot in mode 0, not the empty marker -1; serial, subState and cooldown keep their
     * Java defaults.
     */
    public Actor(final int spawnIndex) {
        this.spawnIndex = (short)spawnIndex;
        this.mode = 0;
        this.tag = 0;
        this.flags = 0;
        this.posX = 0;
        this.posY = 0;
        this.phase = 0;
        this.counter = 0;
        this.progress = 0;
        this.ints = null;
        this.data = null;
        this.sprite = 0;
        this.frame = 0;
        this.frameIndex = 0;
        this.frameTimer = 0;
        this.facing = 0;
        this.textId = 0;
    }

    /**
     * Mode -1 marks the slot as empty, and onExit returns at once for it. serial, spawnIndex,
     * subState and cooldown are not touched here, so getKey keeps its value across a reset.
     */
    public final void reset() {
        this.mode = -1;
        this.tag = 0;
        this.flags = 0;
        this.posX = 0;
        this.posY = 0;
        this.phase = 0;
        this.counter = 0;
        this.progress = 0;
        this.ints = null;
        this.data = null;
        this.sprite = 0;
        this.frame = 0;
        this.frameIndex = 0;
        this.frameTimer = 0;
        this.facing = 0;
        this.textId = 0;
    }

    /**
     * Buffers are rebuilt only when the mode changes. Calling it again with the current mode keeps
     * data and ints and their contents, but still clears subState, sprite and flags below.
     */
    public final void setMode(int newMode) {
        if (this.mode != newMode) {
            this.reset();
            switch (newMode) {
                // ints[0] starts at -1 and ints[1] is a start delay in ticks. configure overwrites
                // both, and update waits while ints[1] is non-negative.
                case 2:
                case 16: {
                    this.ints = new int[2];
                    this.ints[0] = -1;
                    this.ints[1] = 0;
                    break;
                }
                case 103: {
                    this.data = new short[16];
                    break;
                }
                case 105: {
                    this.data = new short[5];
                    break;
                }
                case 106: {
                    this.ints = new int[6];
                    break;
                }
                case 109: {
                    this.data = new short[8];
                    break;
                }
                case 111: {
                    this.data = new short[16];
                    break;
                }
                case 113: {
                    this.data = new short[6];
                    break;
                }
                case 118: {
                    this.data = new short[3];
                    break;
                }
                case 119: {
                    this.ints = new int[6];
                    break;
                }
                case 120: {
                    this.ints = new int[6];
                    break;
                }
                case 121: {
                    this.ints = new int[2];
                    break;
                }
                case 123: {
                    this.data = new short[1];
                    break;
                }
                case 125: {
                    this.data = new short[1];
                    break;
                }
                case 126: {
                    this.ints = new int[6];
                    break;
                }
                case 127: {
                    this.ints = new int[2];
                    break;
                }
                case 122: {
                    this.data = new short[2];
                    // continues into the buffers shared with mode 13
                }
                // Mode 13 layout: data[0] kind (0 to 3 are handled), data[1] owner with 2 as
                // neutral, data[2] max health, data[3] health, data[4] highlight, data[5]
                // capturing side (2 for none), and data[6] a once-only animation flag. ints[0] and
                // ints[1] keep the keys of the actors that think spawns.
                case 13: {
                    this.data = new short[7];
                    this.ints = new int[2];
                    this.data[4] = 0;
                    this.data[5] = 2;
                    break;
                }
            }
        }
        // These run even when the mode was unchanged, so a repeated setMode still restarts the
        // state machines keyed on subState and drops the sprite.
        this.mode = newMode;
        this.subState = -1;
        this.sprite = -1;
        this.flags = 0;
    }

    /**
     * Teardown hook that does nothing for empty slots. For mode 6 it releases the id held in
     * hitCount, sets it to -1, calls World.placeMarker at the unit's position with its type, and
     * requests a full redraw.
     */
    public final void onExit() {
        if (this.mode == -1) {
            return;
        }
        this.tag = 0;
        switch (this.mode) {
            case 5: {
                ((Soldier)this).exitTick();
                return;
            }
            case 6: {
                final Unit unit = (Unit)this;
                World.releaseId(unit.hitCount);
                unit.hitCount = -1;
                World.placeMarker(unit.posX, unit.posY, 0 + unit.type, 0);
                World.fullRedraw = true;
                return;
            }
            case 105: {
                ((Tooltip)this).text = null;
                break;
            }
        }
    }

    /**
     * Reads must follow the stored order: tag, x, y, then the mode-specific fields. setPosition
     * runs before the switch, so a soldier's grid cell is already updated. Flags are OR-ed in, so
     * bits set before loading survive.
     */
    public final void load(final ResourceStream dataReader) throws IOException {
        this.tag = dataReader.readInt();
        this.setPosition(dataReader.readInt(), dataReader.readInt());
        switch (this.mode) {
            // Modes 0 and 1 store sprite, frame, flag bits and phase as single bytes; mode 1 adds
            // the palette index kept in frameIndex.
            case 0:
            case 1: {
                this.sprite = dataReader.read();
                this.frame = dataReader.read();
                this.flags |= dataReader.read();
                this.phase = dataReader.read();
                if (this.mode == 1) {
                    this.frameIndex = dataReader.read();
                    return;
                }
                break;
            }
            case 2:
            case 16: {
                this.sprite = dataReader.read();
                this.frame = dataReader.read();
                this.flags |= dataReader.read();
                this.phase = dataReader.read();
                return;
            }
            case 5: {
                ((Soldier)this).loadSoldier(dataReader);
                return;
            }
            case 6: {
                final Unit unit = (Unit)this;
                unit.type = (byte)dataReader.read();
                unit.side = (byte)dataReader.read();
                unit.group2 = (byte)dataReader.read();
                return;
            }
            case 7: {
                this.subState = dataReader.read();
                return;
            }
            // Kind and owner are read as bytes. One int becomes both max health data[2] and
            // current health data[3], so a loaded structure starts undamaged.
            case 13: {
                this.data[0] = (byte)dataReader.read();
                this.data[1] = (byte)dataReader.read();
                this.data[2] = this.data[3] = (short)dataReader.readInt();
                break;
            }
        }
    }

    public final void think() {
        switch (this.mode) {
            case 5: {
                ((Soldier)this).thinkTick();
                return;
            }
            case 6: {
                ((Unit)this).loadStats();
                return;
            }
            case 7: {
                this.phase = 3;
                this.sprite = 7;
                return;
            }
            // Kinds 1 and 2 take their own sprite. Kind 1 also spawns a mode-121 marker 3 left and
            // 56 up and a mode-124 actor at its base, keeping both keys in ints[0] and ints[1].
            // Kinds 0 and 3 pick their owner and palette animation, and neutral ones fall back
            // through resetIfDone.
            case 13: {
                this.data[4] = 0;
                this.progress = 0;
                this.phase = 3;
                this.frame = 0;
                if (this.data[0] != 0 && this.data[0] != 3) {
                    if (this.data[0] == 2) {
                        this.sprite = 26;
                    }
                    else if (this.data[0] == 1) {
                        this.sprite = 9;
                        final Actor flag;
                        if ((flag = World.spawn(121)) != null) {
                            // With a delay of -1, update never counts ints[1] down, so the marker
                            // stays until something removes it.
                            flag.setDelay(-1, this.posX - 3, this.posY - 56);
                            this.ints[0] = flag.getKey();
                        }
                        final Actor banner;
                        if ((banner = World.spawn(124)) != null) {
                            banner.progress = 0;
                            banner.phase = 2;
                            banner.frame = 0;
                            banner.subState = 0;
                            banner.sprite = 3;
                            banner.posX = this.posX;
                            banner.posY = this.posY;
                            this.ints[1] = banner.getKey();
                        }
                    }
                }
                else {
                    this.sprite = 0;
                    if (this.data[0] == 0) {
                        if (this.data[1] == 0 && World.currentSide == 0) {
                            this.setAnim(4);
                        }
                        else if (this.data[1] == 0 && World.currentSide == 1) {
                            this.setAnim(9);
                        }
                        else if (this.data[1] == 1 && World.secondSide == 0) {
                            this.setAnim(4);
                        }
                        else if (this.data[1] == 1 && World.secondSide == 1) {
                            this.setAnim(9);
                        }
                        else if (this.data[1] == 1 && World.secondSide == 0) {
                            this.setAnim(4);
                        }
                        this.flags &= ~0x800;
                        this.resetIfDone();
                    }
                    else {
                        if (this.data[1] == 0 && World.currentSide == 0) {
                            this.setAnim(14);
                        }
                        else if (this.data[1] == 0 && World.currentSide == 1) {
                            this.setAnim(18);
                        }
                        else if (this.data[1] == 1 && World.secondSide == 0) {
                            this.setAnim(14);
                        }
                        else if (this.data[1] == 1 && World.secondSide == 1) {
                            this.setAnim(18);
                        }
                        this.flags &= ~0x800;
                        this.resetIfDone();
                    }
                }
                // Clearing data[6] lets updateStructure start animation 0 once for kind 1 on its
                // next tick.
                this.data[6] = 0;
                break;
            }
        }
    }

    /**
     * configure calls this after placing the actor. Mode 13 settles its neutral animation before
     * World.incrementCount records its kind and owner.
     */
    public final void onStart() {
        switch (this.mode) {
            case 2:
            case 16: {
                return;
            }
            case 5: {
                ((Soldier)this).startTick();
                return;
            }
            case 6: {
                ((Unit)this).placeOnMap();
                return;
            }
            case 13: {
                this.resetIfDone();
                World.incrementCount(13, this.data[0], this.data[1]);
                break;
            }
        }
    }

    public final void update() {
        // Flag 0x8 freezes the actor: no movement, timers or animation this tick.
        if ((this.flags & 0x8) != 0x0) {
            return;
        }
        switch (this.mode) {
            case 2:
            case 16: {
                // Example: configure with delay 3 leaves ints[1] at 3. Ticks see 3, 2, 1 and 0,
                // and the fourth starts the animation with setAnim. From then on ints[1] is -1, so
                // later ticks animate and draw shows the effect.
                int delay;
                if ((delay = this.ints[1]) >= 0) {
                    if (delay == 0) {
                        this.setAnim(this.frame);
                    }
                    delay--;
                }
                else {
                    this.advanceFrame();
                    // Flag 0x200 (the 512 passed by spawnBurst and the explosion calls) removes
                    // the effect once its animation reports done.
                    if ((this.flags & 0x200) != 0x0 && this.isAnimDone()) {
                        World.remove(this);
                    }
                }
                this.ints[1] = delay;
                return;
            }
            case 5: {
                ((Soldier)this).updateSoldier();
                return;
            }
            case 6: {
                this.updateUnit();
                return;
            }
            case 7: {
                // Only a hit charge (negative subState) counts down. Counter 0 is the blast tick
                // and the next tick removes it.
                if (this.subState < 0) {
                    this.counter--;
                    if (this.counter == 0) {
                        final int centerX = this.posX;
                        final int centerY = this.posY;
                        // The blast hits every active slot but its own within Manhattan distance
                        // 75, for -subState * (100 - distance) damage: subState -2 at distance 25
                        // gives 150. Other mode-7 actors hit this way arm through receiveHit.
                        for (int i = 0; i < 243; i++) {
                            final Actor other;
                            final int distance;
                            if (World.slotActive[i] == 1 && i != this.spawnIndex
                                    && (distance = Math.abs((other = World.actors[i]).posX - centerX) + Math.abs(other.posY - centerY)) < 75) {
                                other.receiveHit(-this.subState * (100 - distance), 1, this.getKey());
                            }
                        }
                        return;
                    }
                    if (this.counter < 0) {
                        World.remove(this);
                    }
                }
                return;
            }
            case 13: {
                this.updateStructure();
                return;
            }
            case 103: {
                this.updateProjectile();
                return;
            }
            case 105: {
                // Tooltip layout: data[0] style, data[1] remaining life (32760 never counts down),
                // data[2] string id or -1 to use tooltip.text, data[3] alignment bits, data[4] key
                // of the followed soldier or -1.
                final Tooltip tooltip = (Tooltip)this;
                final short[] data = tooltip.data;
                int life;
                if ((life = data[1]) != 32760) {
                    life--;
                }
                final short style;
                // Style 1 follows the soldier whose tag is in data[4]. If that soldier is gone,
                // life drops to 0 and the tooltip is removed this tick.
                if ((style = data[0]) == 1 && data[4] != -1) {
                    final Soldier soldier;
                    if ((soldier = (Soldier)World.findActorOfKind(5, data[4])) != null) {
                        // The followed soldier's guardTarget is cleared on the tick the tooltip
                        // expires.
                        if (life <= 0) {
                            soldier.guardTarget = null;
                        }
                    }
                    else {
                        life = 0;
                    }
                }
                if (life <= 0) {
                    World.remove(tooltip);
                    return;
                }
                switch (style) {
                    case 0: {
                        // Style 0 drifts up one pixel per tick: counter is set back to 1 and
                        // reaches 0 again on the next tick.
                        tooltip.counter--;
                        if (tooltip.counter <= 0) {
                            tooltip.posY--;
                            tooltip.counter = 1;
                        }
                        break;
                    }
                    case 1: {
                        final Actor owner;
                        if ((owner = World.findActorOfKind(5, data[4])) != null) {
                            // Style 1 sits at the top edge of the soldier's current rectangle and
                            // moves with it.
                            tooltip.posY = owner.computeRect(false)[1];
                            tooltip.posX = owner.posX;
                        }
                        break;
                    }
                }
                data[1] = (short)life;
                return;
            }
            case 106: {
                switch (this.ints[0]) {
                    case 0: {
                        // Phase 0: ints[2] is the falling sprite's y and ints[3] its speed, which
                        // grows by 1 per tick up to 32. From placeAt (400 above, speed 4) it
                        // covers 4k + k(k-1)/2 pixels in k ticks, so it lands on tick 25 at
                        // exactly 400.
                        this.ints[2] += this.ints[3];
                        if (this.ints[2] >= this.posY) {
                            this.ints[0] = 1;
                            this.ints[2] = this.posY;
                            this.sprite = 17;
                            this.flags |= 0x800;
                            MathUtils.startFade(true, 4, false);
                            this.counter = 0;
                            return;
                        }
                        this.ints[3]++;
                        if (this.ints[3] > 32) {
                            this.ints[3] = 32;
                            return;
                        }
                        break;
                    }
                    case 1: {
                        // Phase 1 holds the landed sprite for 11 ticks, then damages the first 243
                        // slots with config group 10, hides the sprite and moves to phase 2.
                        this.counter++;
                        if (this.counter > 10) {
                            MathUtils.startFade(false, 5, false);
                            this.damageAround(10, 4, 5, 3, 243);
                            this.sprite = -1;
                            this.ints[0] = 2;
                            this.counter = 0;
                            this.ints[4] = -1;
                            return;
                        }
                        break;
                    }
                    case 2: {
                        // Phase 2 lingers until ints[1] passes configInt(10, 6), then removes the
                        // actor.
                        this.counter++;
                        this.ints[1]++;
                        if (this.ints[1] > World.configInt(10, 6)) {
                            World.remove(this);
                        }
                        break;
                    }
                }
                return;
            }
            case 107: {
                return;
            }
            case 109: {
                // Beam fields set by startEffectAt: data[6] is the delay before it appears,
                // data[5] is 1 when it has its own animation, and data[0] is its kind. Kinds 0 and
                // 5 last 7 ticks and kind 10 lasts 14. Any other kind is removed on its first
                // visible tick, because duration stays 0.
                if (this.data[6] > 0) {
                    this.data[6]--;
                    return;
                }
                final boolean animated = this.data[5] == 1;
                if (animated && !this.isAnimDone()) {
                    this.advanceFrame();
                }
                int duration = 0;
                switch (this.data[0]) {
                    case 0:
                    case 5: {
                        duration = 7;
                        break;
                    }
                    case 10: {
                        duration = 14;
                        break;
                    }
                }
                this.counter++;
                if (this.counter >= duration) {
                    World.remove(this);
                }
                return;
            }
            case 111: {
                this.advanceFrame();
                final int arrived;
                // While travelling (result 0) it keeps the flight animation for its facing and
                // feeds its trail at height data[12]. data[14] and data[15] are cleared on a
                // facing change and added to the trail point.
                if ((arrived = this.stepTowardTarget(this.data[8], false)) == 0) {
                    if (this.frame != 0 + this.facing) {
                        this.setAnim(0 + this.facing);
                        this.data[14] = 0;
                        this.data[15] = 0;
                    }
                    if (this.data[13] != -1) {
                        World.actorAt(this.data[13]).extendTrail(this.posX + this.data[14], this.posY + this.data[15], this.data[12]);
                    }
                }
                else if (arrived == 1) {
                    // Reaching the target waypoint, which is within twice the speed of the target,
                    // switches the waypoint to the far point in data[4..5]. Reaching any other
                    // point, such as that far point 1500 away, removes the actor.
                    if (Math.abs(this.data[2] - this.posX) + Math.abs(this.data[3] - this.posY) > this.data[8] << 1) {
                        World.remove(this);
                        return;
                    }
                    this.data[0] = this.data[4];
                    this.data[1] = this.data[5];
                }
                // subState 0 waits until it is within data[6] of the target. Steps 1 to data[11]
                // then drop one shell every data[10] ticks. With aimAt's values (100, 5, 3) that
                // is five kind-6 shells three ticks apart.
                if (this.subState == 0) {
                    if (Math.abs(this.data[2] - this.posX) + Math.abs(this.data[3] - this.posY) <= this.data[6]) {
                        this.subState = 1;
                        this.counter = 0;
                        return;
                    }
                }
                else if (this.subState >= 1 && this.subState < 1 + this.data[11]) {
                    this.counter++;
                    if (this.counter >= this.data[10]) {
                        this.subState++;
                        this.counter = 0;
                        final int damage = World.configValue(this.data[9], 0);
                        final Actor shell = World.spawn(103);
                        // Each shell starts data[12] above the actor with a random x offset of up
                        // to 10 and falls straight down to a y offset by a random amount in the
                        // same range.
                        final int startX = this.posX + MathUtils.nextRandomRange(-10, 10);
                        final int startY = this.posY - this.data[12];
                        final int targetX = startX;
                        final int targetY = this.posY + MathUtils.nextRandomRange(-10, 10);
                        if (shell != null) {
                            shell.launchProjectile(this.data[9], this.data[7], startX, startY, targetX, targetY, -1, damage, this.getKey());
                        }
                    }
                }
                return;
            }
            case 113: {
                // The bolt feeds its trail every tick, which for trail type 1 only ages the
                // segments. Both are removed once every segment has expired or the trail has none.
                final Actor trail;
                (trail = World.actorAt(this.data[5])).extendTrail(this.posX, this.posY, 0);
                this.counter++;
                if (!trail.isIdle() && trail.data[1] != 0) {
                    return;
                }
                World.remove(trail);
                World.remove(this);
                return;
            }
            case 117: {
                return;
            }
            case 118: {
                final short[] data = this.data;
                int life;
                // Same life counter and one-pixel-per-tick rise as tooltip style 0.
                if ((life = data[1]) != 32760) {
                    life--;
                }
                if (life <= 0) {
                    World.remove(this);
                    return;
                }
                this.counter--;
                if (this.counter <= 0) {
                    this.posY--;
                    this.counter = 1;
                }
                data[1] = (short)life;
                return;
            }
            case 119: {
                // Phase 0 starts animation 0 held on its last frame. Phase 1 waits for it to
                // finish, then plays animation 1.
                switch (this.ints[0]) {
                    case 0: {
                        this.sprite = 3;
                        this.setAnim(0);
                        this.flags |= 0x800;
                        this.ints[0] = 1;
                        return;
                    }
                    case 1: {
                        this.advanceFrame();
                        if (this.isAnimDone()) {
                            this.setAnim(1);
                            this.ints[0] = 2;
                            this.counter = 0;
                            return;
                        }
                        break;
                    }
                    case 2: {
                        // Phase 2 fades in over its first five ticks, then fades out and shakes
                        // the camera on tick 6. It moves on once animation 1 is done and at least
                        // six ticks have passed.
                        this.counter++;
                        if (this.counter < 6) {
                            MathUtils.startFade(true, 1, false);
                        }
                        if (this.counter == 6) {
                            MathUtils.startFade(false, 10, false);
                            Camera.shake(14);
                        }
                        this.advanceFrame();
                        if (this.isAnimDone() && this.counter >= 6) {
                            this.setAnim(12);
                            this.ints[0] = 3;
                            this.counter = 0;
                            this.flags &= ~0x800;
                            return;
                        }
                        break;
                    }
                    case 3: {
                        // Phase 3 applies both config-group-2 damage passes on its first tick
                        // only, and removes the actor after four ticks.
                        if (this.counter == 0) {
                            this.damageAround(2, 4, 5, 3, 243);
                            this.damageAround(2, 8, 9, 7, 243);
                        }
                        this.counter++;
                        this.advanceFrame();
                        if (this.counter == 4) {
                            World.remove(this);
                        }
                        break;
                    }
                }
                return;
            }
            case 120: {
                switch (this.ints[0]) {
                    case 0: {
                        this.sprite = 3;
                        this.setAnim(6);
                        this.flags |= 0x800;
                        this.ints[0] = 1;
                        return;
                    }
                    case 1: {
                        this.advanceFrame();
                        // Phase 1 drops 10 pixels per tick until it reaches ints[2];
                        // placeAboveFloor's 400-pixel drop takes 40 ticks.
                        if (this.posY < this.ints[2]) {
                            this.posY += 10;
                            return;
                        }
                        this.posY = this.ints[2];
                        this.setAnim(3);
                        this.ints[0] = 2;
                        return;
                    }
                    case 2: {
                        this.advanceFrame();
                        if (this.isAnimDone()) {
                            final int centerX = this.posX;
                            final int centerY = this.posY;
                            final int range = World.configInt(3, 4);
                            final int stunTime = World.configInt(3, 5);
                            for (int i = 0; i < 243; i++) {
                                // Targets are living soldiers not hidden by 0x10, not captured and
                                // not of kinds 11 to 14. Each within configInt(3, 4) gets
                                // stunTimer and a mode-121 marker that lives as long as the stun.
                                if (World.slotActive[i] == 1 && World.actors[i].mode == 5 && ((Soldier)World.actors[i]).hp > 0
                                        && (((Soldier)World.actors[i]).flags & 0x10) == 0 && !((Soldier)World.actors[i]).captured
                                        && ((Soldier)World.actors[i]).kind != 11 && ((Soldier)World.actors[i]).kind != 12
                                        && ((Soldier)World.actors[i]).kind != 13 && ((Soldier)World.actors[i]).kind != 14) {
                                    final int distance = Math.abs(World.actors[i].posX - centerX) + Math.abs(World.actors[i].posY - centerY);
                                    if (distance < range) {
                                        final Soldier soldier = (Soldier)World.actors[i];
                                        soldier.stunTimer = stunTime;
                                        final Actor marker = World.spawn(121);
                                        final int[] attachPoint = soldier.getAttachPoint(3, 0);
                                        if (marker != null) {
                                            marker.setDelay(stunTime, attachPoint[0], attachPoint[1]);
                                        }
                                    }
                                }
                            }
                            World.remove(this);
                        }
                        break;
                    }
                }
                return;
            }
            case 121: {
                // ints[1] counts down before the step switch. With setDelay(5) the values are 4 on
                // the setup tick, then 3, 2 and 1, and the marker is removed on the fifth tick
                // when it reaches 0.
                final int state = this.ints[0];
                if (this.ints[1] != -1) {
                    this.ints[1]--;
                }
                switch (state) {
                    case 0: {
                        this.sprite = 3;
                        this.setAnim(4);
                        this.ints[0] = 1;
                        return;
                    }
                    case 1: {
                        this.advanceFrame();
                        if (this.ints[1] == 0) {
                            World.remove(this);
                        }
                        break;
                    }
                }
                return;
            }
            case 122: {
                // data[1] is the placing side. Only slots 0..39, read as soldiers, are checked.
                // Once any other-side soldier is within configInt(5, 4), all of them in range are
                // hit in the same tick, a burst spawns and the actor is removed.
                switch (this.data[0]) {
                    case 0: {
                        this.counter = 0;
                        this.sprite = 3;
                        this.setAnim(7);
                        this.data[0] = 1;
                        return;
                    }
                    case 1: {
                        this.advanceFrame();
                        final int centerX = this.posX;
                        final int centerY = this.posY;
                        final int range = World.configInt(5, 4);
                        final int damage = World.configInt(5, 5);
                        final int damageType = World.configInt(5, 3);
                        boolean triggered = false;
                        for (int i = 0; i < 40; i++) {
                            if (World.slotActive[i] == 1 && ((Soldier)World.actors[i]).side != this.data[1]
                                    && Math.abs(World.actors[i].posX - centerX) + Math.abs(World.actors[i].posY - centerY) < range) {
                                triggered = true;
                                World.actors[i].receiveHit(damage, damageType, this.getKey());
                            }
                        }
                        if (triggered) {
                            this.spawnBurst(1, 0, 0, 0, 0);
                            World.remove(this);
                        }
                        break;
                    }
                }
                return;
            }
            case 123: {
                this.advanceFrame();
                return;
            }
            case 124: {
                switch (this.subState) {
                    case 0: {
                        this.setAnim(12);
                        this.subState = 1;
                        return;
                    }
                    case 1: {
                        this.advanceFrame();
                        break;
                    }
                }
                return;
            }
            case 125: {
                switch (this.subState) {
                    case 0: {
                        // data[0] holds the slash animation chosen by initSlash.
                        this.setAnim(this.data[0]);
                        this.subState = 1;
                        return;
                    }
                    case 1: {
                        this.advanceFrame();
                        if (this.isAnimDone()) {
                            World.remove(this);
                        }
                        break;
                    }
                }
                return;
            }
            case 126: {
                // ints[4] is the side to spare, set by placeStrike.
                switch (this.ints[0]) {
                    case 0: {
                        this.sprite = 3;
                        this.setAnim(2);
                        this.ints[0] = 1;
                        return;
                    }
                    case 1: {
                        this.advanceFrame();
                        // Waits ints[1] ticks (configInt(14, 6) from placeStrike) before the strike
                        // animation.
                        if (this.ints[1] > 0) {
                            this.ints[1]--;
                            return;
                        }
                        this.setAnim(3);
                        this.ints[0] = 2;
                        return;
                    }
                    case 2: {
                        this.advanceFrame();
                        if (this.isAnimDone()) {
                            final int centerX = this.posX;
                            final int centerY = this.posY;
                            final int range = World.configInt(14, 4);
                            final int damage = World.configInt(14, 5);
                            final int damageType = World.configInt(14, 3);
                            // Only other-side soldiers in slots 0..39 within configInt(14, 4) are
                            // hit, and each gets a mode-127 effect at its position.
                            for (int i = 0; i < 40; i++) {
                                if (World.slotActive[i] == 1 && World.actors[i].mode == 5 && ((Soldier)World.actors[i]).side != this.ints[4]) {
                                    final int distance = Math.abs(World.actors[i].posX - centerX) + Math.abs(World.actors[i].posY - centerY);
                                    if (distance < range) {
                                        final Actor victim;
                                        (victim = (Soldier)World.actors[i]).receiveHit(damage, damageType, this.getKey());
                                        final Actor hitEffect;
                                        if ((hitEffect = World.spawn(127)) != null) {
                                            hitEffect.phase = 5;
                                            hitEffect.posX = victim.posX;
                                            hitEffect.posY = victim.posY;
                                            hitEffect.sprite = 33;
                                            hitEffect.setAnim(3);
                                            hitEffect.flags |= 0x800;
                                        }
                                    }
                                }
                            }
                            World.remove(this);
                        }
                        break;
                    }
                }
                return;
            }
            case 127: {
                this.advanceFrame();
                if (this.isAnimDone()) {
                    World.remove(this);
                }
                return;
            }
            default: {
                // Modes without a case animate only when flag 0x80 is set and a sprite is
                // assigned.
                if ((this.flags & 0x80) != 0x0 && this.sprite >= 0) {
                    this.advanceFrame();
                }
                return;
            }
        }
    }

    // Damages every active actor among the first slotCount slots within the configured range.
    private void damageAround(final int configId, final int rangeKey, final int damageKey, final int typeKey, final int slotCount) {
        final int centerX = this.posX;
        final int centerY = this.posY;
        final int range = World.configInt(configId, rangeKey);
        final int damage = World.configInt(configId, damageKey);
        final int damageType = World.configInt(configId, typeKey);
        // Distance is Manhattan and must be strictly below range. There is no side test, so every
        // active actor in range is hit.
        for (int i = 0; i < slotCount; i++) {
            if (World.slotActive[i] == 1) {
                final int distance = Math.abs(World.actors[i].posX - centerX) + Math.abs(World.actors[i].posY - centerY);
                if (distance < range) {
                    World.actors[i].receiveHit(damage, damageType, this.getKey());
                }
            }
        }
    }

    /**
     * Per-tick unit logic in order: refund sequence, fog visibility, capture for type 7, marker
     * visibility, the shot timer, then idle, attack or move behaviour by subState.
     */
    private void updateUnit() {
        final Unit unit = (Unit)this;
        switch (this.subState) {
            case 20: {
                this.subState = 22;
                break;
            }
            // Refund is hp * stat 15 / (2 * maxHp). At 50 of 100 hp with stat 200 that gives 50,
            // shown in a "50$" popup and added to World.gold.
            case 22: {
                final int refund = unit.hp * World.getUnitStat(unit.type, 15) / (2 * unit.maxHp);
                final TextBuffer label;
                MathUtils.appendNumber(label = new TextBuffer(64, 1), refund, 0);
                label.append("$");
                World.spawnTextPopup(0, this.posX, this.posY, 60, label, -1);
                World.gold += refund;
                World.playerUnitCount--;
                World.remove(unit);
                break;
            }
        }
        // Side-0 units are always visible; others only while World.fogLevel over their footprint
        // is at least 40.
        if (unit.side == 0) {
            unit.revealed = true;
        }
        else if (World.fogLevel(unit.getFootprint()) >= 40) {
            unit.revealed = true;
        }
        else {
            unit.revealed = false;
        }
        if (unit.type == 7) {
            short owner = 2;
            short count = 0;
            // The capture radius is 160 for 140 frames after the unit was last hit, then 70.
            int captureRange = 70;
            if (GameScreen.frameCounter - unit.lastHitTime < 140L) {
                captureRange = 160;
            }
            // The first living soldier in range whose side is not 2 claims ownership. Any later
            // soldier of another side, side 2 included, makes it contested (owner 2) and stops the
            // scan. count includes every soldier seen, even the one that stopped it.
            for (int i = 0; i < 40; i++) {
                if (World.slotActive[i] != 1 || !this.isWithinRange(World.actors[i], captureRange) || ((Soldier)World.actors[i]).hp <= 0) {
                    continue;
                }
                final Soldier soldier;
                // Kind-7 soldiers in range whose attackTimer has reached 16 are switched to state
                // 11.
                if ((soldier = (Soldier)World.actors[i]).kind == 7 && soldier.attackTimer >= 16) {
                    soldier.setState(11);
                    soldier.attackTimer = 0;
                }
                count++;
                if (owner != soldier.side && owner == 2) {
                    owner = (short)soldier.side;
                    continue;
                }
                if (owner == soldier.side || owner == 2) {
                    continue;
                }
                owner = 2;
                break;
            }
            // Progress toward 200 grows by the soldier count each tick, and it restarts when the
            // claiming side changes: four soldiers take 50 ticks.
            if (owner != unit.side) {
                if (owner != 2) {
                    if (unit.captureSide != owner) {
                        unit.captureSide = owner;
                        this.progress = 0;
                    }
                    this.progress += count;
                    if (this.progress >= 200) {
                        unit.captureSide = 2;
                        this.progress = 0;
                        unit.side = (byte)owner;
                        // The new animation depends on the capturing side's palette group: 16 +
                        // facing for group 0, 40 + facing for group 1.
                        if (owner == 0 && World.currentSide == 0) {
                            unit.side = 0;
                            unit.group2 = 0;
                            this.setAnim(16 + this.facing);
                        }
                        else if (owner == 0 && World.currentSide == 1) {
                            unit.side = 0;
                            unit.group2 = 1;
                            this.setAnim(40 + this.facing);
                        }
                        else if (owner == 1 && World.secondSide == 0) {
                            unit.side = 1;
                            unit.group2 = 0;
                            this.setAnim(16 + this.facing);
                        }
                        else if (owner == 1 && World.secondSide == 1) {
                            unit.side = 1;
                            unit.group2 = 1;
                            this.setAnim(40 + this.facing);
                        }
                        this.flags &= ~0x800;
                        unit.targetKey = -1;
                        this.subState = 0;
                        // Soldiers of the new owner that target this slot, where the low 16 bits
                        // of targetKey equal spawnIndex, drop their target.
                        for (int i = 0; i < 40; i++) {
                            if (World.slotActive[i] == 1 && this.isWithinRange(World.actors[i], captureRange)
                                    && ((Soldier)World.actors[i]).hp > 0 && ((Soldier)World.actors[i]).side == unit.side) {
                                final int targetIndex = ((Soldier)World.actors[i]).targetKey & 0xffff;
                                if (this.spawnIndex == targetIndex) {
                                    ((Soldier)World.actors[i]).targetKey = -1;
                                }
                            }
                        }
                    }
                }
                else {
                    this.progress = 0;
                    unit.captureSide = 2;
                }
            }
            else {
                this.progress = 0;
            }
        }
        // A positive hitCount is the id of this unit's marker. The marker gets flag 0x10 while fog
        // hides the unit or the unit itself has 0x10.
        if (unit.hitCount > 0) {
            final Actor marker = World.actorById(unit.hitCount);
            if (GameScreen.fogOn) {
                if (unit.revealed) {
                    marker.flags &= ~0x10;
                }
                else {
                    marker.flags |= 0x10;
                }
            }
            if ((this.flags & 0x10) != 0) {
                marker.flags |= 0x10;
            }
        }
        if ((this.flags & 0x8) != 0) {
            return;
        }
        // unit.cooldown stops at fireRate + 1. A shot resets it to 0, so with fireRate 10 shots come
        // at most every 11 ticks.
        if (unit.cooldown <= unit.fireRate) {
            unit.cooldown++;
        }
        if (this.sprite >= 0) {
            this.advanceFrame();
        }
        switch (this.subState) {
            case 0: {
                // Only non-stationary units whose type is outside 0..7 play idle animations here,
                // waiting a random 14 to 140 ticks between them.
                if (unit.type != 0 && unit.type != 3 && unit.type != 6 && unit.type != 2 && unit.type != 1
                        && unit.type != 4 && unit.type != 5 && unit.type != 7 && !unit.stationary) {
                    unit.idleTimer--;
                    if (unit.idleTimer <= 0 && this.isAnimDone()) {
                        unit.idleTimer = (byte)MathUtils.nextRandomRange(14, 140);
                        if (unit.type == 6) {
                            this.setAnim(17);
                        }
                        else if (unit.type == 7 && unit.side != 2) {
                            if (unit.group2 == 0) {
                                this.setAnim(16);
                            }
                            else {
                                this.setAnim(40);
                            }
                        }
                        else {
                            this.setAnim(0);
                        }
                    }
                    else if (unit.idleTimer > 0 && this.isAnimDone()) {
                        unit.playIdle();
                    }
                }
                // While moving, scanning runs every fifth tick: counter goes from 4 down to -1 and
                // is then reset.
                if (unit.moving) {
                    this.counter--;
                    if (this.counter < 0) {
                        this.counter = 4;
                        final Actor found;
                        if ((this.flags & 0x4000) == 0
                                && (found = this.findTarget(unit.side, unit.range, unit.range, 16, false)) != null) {
                            if (found.mode == 6 && ((Unit)found).side == unit.side) {
                                unit.targetKey = -1;
                                return;
                            }
                            if (unit.hp > 0) {
                                unit.targetKey = found.getKey();
                                unit.setState(1);
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                final Actor target;
                boolean lostTarget;
                // The target is kept only while it is alive, is not a same-side unit, is within
                // range and lacks 0x8000, and while this unit lacks 0x4000. Otherwise the unit
                // drops to subState 0; when the target is gone, it first waits for the animation
                // to finish.
                if ((target = World.actorById(unit.targetKey)) != null && target.getHealth() > 0
                        && (target.mode != 6 || ((Unit)target).side != unit.side)) {
                    final int distance = Math.abs(target.posX - this.posX) + Math.abs(target.posY - this.posY);
                    if (distance <= unit.range && (target.flags & 0x8000) == 0 && (this.flags & 0x4000) == 0) {
                        lostTarget = false;
                    }
                    else {
                        this.counter = 0;
                        unit.targetKey = -1;
                        unit.setState(0);
                        lostTarget = true;
                    }
                }
                else {
                    this.counter = 0;
                    unit.targetKey = -1;
                    if (this.isAnimDone()) {
                        unit.setState(0);
                    }
                    lostTarget = true;
                }
                if (!lostTarget) {
                    Actor aimTarget = World.actorById(unit.targetKey);
                    // targetIndex, when set, overrides where the unit aims, but damage still goes to
                    // targetKey.
                    if (unit.targetIndex != -1) {
                        aimTarget = World.actorById(unit.targetIndex);
                    }
                    if (aimTarget != null) {
                        final byte direction = directionOf(aimTarget.posX - this.posX, aimTarget.posY - this.posY);
                        // With unit.attacking set, the unit turns one step about every third tick
                        // and does not fire until its facing matches. Without it, facing snaps to
                        // the aim direction.
                        if (unit.attacking && direction != this.facing) {
                            if (this.counter > 2) {
                                this.facing = turnTowards(direction, this.facing);
                                unit.playIdle();
                                this.counter = 0;
                            }
                        }
                        else {
                            this.facing = direction;
                        }
                        if (unit.attacking) {
                            this.counter++;
                            if (this.facing != direction) {
                                return;
                            }
                        }
                        // Types 4 and 6 wait until unit.cooldown reaches fireRate. Other types
                        // reach the attach-point effects on every tick that passes the facing
                        // check.
                        if ((unit.type == 6 || unit.type == 4) && unit.cooldown < unit.fireRate) {
                            return;
                        }
                        final int[] firstPoint;
                        // Attach points of kind 0 with index 0 and 1 are the firing origins. A
                        // third element of -1 means the frame has no such point, and nothing is
                        // fired from it.
                        if ((firstPoint = this.getAttachPoint(0, 0))[2] > 0) {
                            this.applyEffect(unit.side, unit.beamColor(), unit.weapon, unit.damage, unit.targetKey, firstPoint[0], firstPoint[1]);
                        }
                        final int[] secondPoint;
                        if ((secondPoint = this.getAttachPoint(0, 1))[2] > 0) {
                            this.applyEffect(unit.side, unit.beamColor(), unit.weapon, unit.damage, unit.targetKey, secondPoint[0], secondPoint[1]);
                        }
                        // The attack animation restarts only after cooldown passes fireRate, and
                        // cooldown then resets to 0.
                        if (unit.cooldown > unit.fireRate) {
                            int attackAnim = 17;
                            switch (unit.type) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5: {
                                    attackAnim = 8;
                                    break;
                                }
                                case 6: {
                                    attackAnim = 25;
                                    break;
                                }
                                case 7: {
                                    if (unit.group2 == 0) {
                                        attackAnim = 24;
                                        break;
                                    }
                                    attackAnim = 48;
                                    break;
                                }
                            }
                            if (this.frame != attackAnim + this.facing) {
                                this.setAnim(attackAnim + this.facing);
                            }
                            unit.cooldown = 0;
                            return;
                        }
                        if (this.isAnimDone()) {
                            unit.playIdle();
                        }
                    }
                }
                return;
            }
            case 2: {
                unit.moveStep(false);
                return;
            }
            case 4: {
                unit.moveStep(true);
                break;
            }
        }
    }

    /**
     * Per-tick structure logic: capture for kinds 0 and 3, then payouts or prisoner release, using
     * the owner read at the start of the tick.
     */
    private void updateStructure() {
        this.advanceFrame();
        final short owner = this.data[1];
        if (this.data[0] == 0 || this.data[0] == 3) {
            short newOwner = 2;
            short count = 0;
            // Owner resolution works as for unit capture but within 100. Hidden soldiers with
            // attackTimer of 16 or more and all side-3 soldiers are ignored, and kind-7 soldiers
            // in range have attackTimer cleared every tick.
            for (int i = 0; i < 40; i++) {
                if (World.slotActive[i] != 1 || !this.isWithinRange(World.actors[i], 100) || ((Soldier)World.actors[i]).hp <= 0) {
                    continue;
                }
                final Soldier soldier;
                if ((soldier = (Soldier)World.actors[i]).kind == 7 && soldier.attackTimer >= 15) {
                    soldier.setState(11);
                    soldier.attackTimer = 0;
                }
                if (soldier.kind == 7) {
                    soldier.attackTimer = 0;
                }
                if (soldier.hidden && soldier.attackTimer >= 16 || soldier.side == 3) {
                    continue;
                }
                count++;
                if (newOwner != soldier.side && newOwner == 2) {
                    newOwner = (short)soldier.side;
                    continue;
                }
                if (newOwner == soldier.side || newOwner == 2) {
                    continue;
                }
                newOwner = 2;
                break;
            }
            if (newOwner != owner) {
                if (newOwner != 2) {
                    if (this.data[5] != newOwner) {
                        this.data[5] = newOwner;
                        this.progress = 0;
                    }
                    this.progress += count;
                    // At 150 the structure flips, so three soldiers capture it in 50 ticks. Kind 0
                    // uses animation 4 or 9 and kind 3 uses 14 or 18, chosen by the new owner's
                    // palette group.
                    if (this.progress >= 150) {
                        if (this.data[0] == 0) {
                            this.progress = 0;
                            this.data[1] = newOwner;
                            if (newOwner == 0 && World.currentSide == 0) {
                                this.setAnim(4);
                            }
                            else if (newOwner == 0 && World.currentSide == 1) {
                                this.setAnim(9);
                            }
                            else if (newOwner == 1 && World.secondSide == 0) {
                                this.setAnim(4);
                            }
                            else if (newOwner == 1 && World.secondSide == 1) {
                                this.setAnim(9);
                            }
                            this.flags &= ~0x800;
                            this.resetIfDone();
                        }
                        else {
                            this.progress = 0;
                            this.data[1] = newOwner;
                            if (newOwner == 0 && World.currentSide == 0) {
                                this.setAnim(14);
                            }
                            else if (newOwner == 0 && World.currentSide == 1 || newOwner != 1 || World.secondSide != 0) {
                                this.setAnim(18);
                            }
                            else {
                                this.setAnim(14);
                            }
                            this.flags &= ~0x800;
                            this.resetIfDone();
                        }
                    }
                }
                else {
                    this.progress = 0;
                    this.data[5] = 2;
                    this.resetIfDone();
                }
            }
            else {
                this.progress = 0;
                this.data[5] = 2;
                this.resetIfDone();
            }
        }
        if (owner != 2) {
            switch (this.data[0]) {
                case 0: {
                    // Kind 0 pays 300 to its owner every 140 ticks, with popup 854 for side 0. A
                    // counter already at or below 0 pays at once.
                    this.counter--;
                    if (this.counter <= 0) {
                        this.counter = 140;
                        if (owner == 0) {
                            World.gold += 300;
                            World.spawnPopup(-1, this.posX, this.posY, 60, 854);
                            return;
                        }
                        if (owner == 1) {
                            World.enemyGold += 300;
                            return;
                        }
                    }
                    break;
                }
                case 1: {
                    // Kind 1 starts animation 0 once after think clears data[6]. When health
                    // data[3] reaches 0 it turns neutral and frees captured soldiers within 200,
                    // releasing their ids. If any were freed it also releases the ids kept in
                    // ints[0] and ints[1], then plays animation 1.
                    if (this.data[6] == 0) {
                        this.setAnim(0);
                        this.data[6] = 1;
                    }
                    if (this.data[1] != 2 && this.data[3] <= 0) {
                        this.data[1] = 2;
                        boolean released = false;
                        for (int i = 0; i < 40; i++) {
                            if (World.slotActive[i] == 1 && this.isWithinRange(World.actors[i], 200) && ((Soldier)World.actors[i]).captured) {
                                ((Soldier)World.actors[i]).setStance(0);
                                ((Soldier)World.actors[i]).captured = false;
                                World.releaseId(((Soldier)World.actors[i]).hitCount);
                                released = true;
                            }
                        }
                        if (released) {
                            World.releaseId(this.ints[0]);
                            World.releaseId(this.ints[1]);
                        }
                        this.setAnim(1);
                    }
                    break;
                }
                case 3: {
                    final Actor smoke;
                    // Kind 3 puffs smoke when cooldown passes 33 and every 200 ticks gives one
                    // energy to its owner, with popup 866 for side 0.
                    if (this.cooldown == 33 && (smoke = World.spawn(2)) != null) {
                        smoke.configure(this.posX + 5, this.posY - 20, 0, 21, 512, 4, 0);
                    }
                    this.cooldown--;
                    if (this.cooldown <= 0) {
                        this.cooldown = 200;
                        if (owner == 0) {
                            World.energy++;
                            World.spawnPopup(-1, this.posX, this.posY - 50, 30, 866);
                            return;
                        }
                        if (owner == 1) {
                            World.enemyEnergy++;
                            return;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Projectile fields: data[0..1] landing point, [2] kind, [3] side, [4] damage, [5] speed, [6]
     * value passed to addBeam, [7..8] target key, [9..10] owner key, [11] fall per tick, [12]
     * vertical speed, [13] height, [14] trail slot or -1, [15] hit flag.
     */
    private void updateProjectile() {
        final short kind = this.data[2];
        boolean hit = this.data[15] == 1;
        switch (kind) {
            case 1:
            case 6: {
                // Kinds 1 and 6 fly an arc: height data[13] grows by data[12], which shrinks by
                // data[11] each tick, so the height climbs and then falls. The trail is given the
                // current height.
                if (this.data[14] >= 0) {
                    World.actorAt(this.data[14]).extendTrail(this.posX, this.posY, this.data[13]);
                }
                if (!hit) {
                    this.advanceFrame();
                    this.data[13] += this.data[12];
                    this.data[12] -= this.data[11];
                }
                break;
            }
            case 3: {
                if (this.data[14] >= 0) {
                    World.actorAt(this.data[14]).extendTrail(this.posX, this.posY, 0);
                }
                break;
            }
            case 9: {
                if (this.data[14] >= 0) {
                    World.actorAt(this.data[14]).extendTrail(this.posX, this.posY, 0);
                }
                break;
            }
        }
        // stepTowardTarget returns 1 on arrival. data[15] stops the impact being applied again
        // while the projectile waits for its trail.
        if (this.stepTowardTarget(this.data[5], false) == 1 && !hit) {
            final int damageType = World.configValue(kind, 1);
            // Keys are rebuilt from two shorts, masking the low half so a negative short cannot
            // fill the high bits: data[9] = 5 and data[10] = 3 give 0x00030005.
            final int ownerKey = this.data[9] & 0xffff | this.data[10] << 16;
            final int targetKey = this.data[7] & 0xffff | this.data[8] << 16;
            final Actor target;
            if ((target = World.actorById(targetKey)) != null) {
                // Kind 4 deals half of data[4]; other kinds deal it in full.
                if (kind == 4) {
                    target.receiveHit(this.data[4] >> 1, damageType, ownerKey);
                }
                else {
                    final Actor impact;
                    if (kind == 9 && (impact = World.spawn(2)) != null) {
                        impact.configure(this.posX, this.posY, 33, 3, 512, 4, 0);
                    }
                    target.receiveHit(this.data[4], damageType, ownerKey);
                }
            }
            // A positive data[6], taken from configValue(kind, 3), is passed with the damage to
            // World.addBeam at the impact point.
            if (this.data[6] > 0) {
                World.addBeam(this.posX, this.posY, this.data[6], this.data[4], damageType, ownerKey);
            }
            final int explosionAnim;
            // A non-negative configValue(kind, 7) is an explosion animation, drawn with the sprite
            // from configValue(kind, 6).
            if ((explosionAnim = World.configValue(kind, 7)) >= 0) {
                final Actor explosion;
                if ((explosion = World.spawn(2)) != null) {
                    explosion.configure(this.posX, this.posY, World.configValue(kind, 6), explosionAnim, 512, 4, 0);
                }
                if (GameScreen.effectsOn && World.muted == 0 && kind == 6) {
                    GameScreen.soundManager.playTone(400);
                }
            }
            this.data[15] = 1;
            hit = true;
        }
        // Trail kinds stay until their trail is idle, so it finishes fading, and then both are
        // removed. Without a trail (data[14] -1), or for other kinds, the projectile goes at once.
        if (hit) {
            if (kind == 1 || kind == 6 || kind == 3 || kind == 9) {
                if (this.data[14] < 0) {
                    World.remove(this);
                    return;
                }
                final Actor trail;
                if (!(trail = World.actorAt(this.data[14])).isIdle()) {
                    return;
                }
                World.remove(trail);
            }
            World.remove(this);
        }
    }

    public final void draw(final Graphics canvas) {
        // Flag 0x10 hides the actor entirely.
        if ((this.flags & 0x10) != 0x0) {
            return;
        }
        switch (this.mode) {
            case 0: {
                this.drawStaticFrame();
                return;
            }
            case 1: {
                // Mode 1 draws with frameIndex as the palette, then restores palette 0, because
                // every actor using this sprite shares it.
                SpriteBank.sprites[this.sprite].setPalette(this.frameIndex);
                this.drawStaticFrame();
                SpriteBank.sprites[this.sprite].setPalette(0);
                return;
            }
            case 2:
            case 16: {
                if (this.ints[1] < 0) {
                    this.drawFrame();
                }
                return;
            }
            case 5: {
                // Under fog a soldier becomes revealed once it is on side 0 or the fog level over
                // its footprint reaches 40. draw only sets revealed and never clears it.
                if (GameScreen.fogOn) {
                    final Soldier soldier;
                    if (!(soldier = (Soldier)this).revealed && (soldier.side == 0 || World.fogLevel(this.getFootprint()) >= 40)) {
                        soldier.revealed = true;
                    }
                    if (soldier.revealed) {
                        soldier.drawSoldier(canvas);
                    }
                    return;
                }
                ((Soldier)this).drawSoldier(canvas);
                return;
            }
            case 6: {
                if (GameScreen.fogOn) {
                    final Unit unit;
                    if (!(unit = (Unit)this).revealed && (unit.side == 0 || World.fogLevel(this.getFootprint()) >= 40)) {
                        unit.revealed = true;
                    }
                    if (unit.revealed) {
                        unit.drawUnit(canvas);
                    }
                    return;
                }
                ((Unit)this).drawUnit(canvas);
                return;
            }
            case 7: {
                // A charge draws while subState is positive or while its fuse runs. When counter
                // is 0, draw spawns the burst instead.
                if (this.subState > 0) {
                    this.drawFrame();
                    return;
                }
                if (this.counter > 0) {
                    this.drawFrame();
                    return;
                }
                if (this.counter == 0) {
                    this.spawnBurst(1, 0, 0, 0, 0);
                }
                return;
            }
            case 13: {
                this.drawFrame();
                final Actor selected;
                // The selection highlight is dropped when the selected actor is gone or is not
                // this one.
                if (this.data[4] == 1 && ((selected = World.actorById(Cursor.selectedKey)) == null || selected.serial != this.serial)) {
                    this.data[4] = 0;
                }
                // The capture bar shows for kinds 0 and 3 while side 0 is capturing, or while side
                // 1 is capturing in a spot with fog level of at least 40.
                if ((this.data[0] == 0 || this.data[0] == 3)
                        && (this.data[5] == 0 || this.data[5] == 1 && World.fogLevel(this.getFootprint()) >= 40)) {
                    this.drawHealthBar(canvas, 150);
                }
                // Highlighted kind-1 and kind-2 structures with health left get a 72-pixel bar
                // above their rectangle; health 50 of 100 fills 36 pixels. Fill colour follows the
                // owner, and neutral ones get a different outline colour.
                if (this.data[0] != 0 && this.data[0] != 3 && this.data[4] != 0 && this.data[3] > 0) {
                    final int[] rect = this.computeRect(false);
                    final short owner = this.data[1];
                    final short maxHealth = this.data[2];
                    final short health = this.data[3];
                    final int barX = this.posX - 36 - Camera.x;
                    final int barY = rect[1] - 4 - 20 - Camera.y + GameScreen.topBarHeight;
                    int color = 16776960;
                    if (owner == 0) {
                        color = 65280;
                    }
                    else if (owner == 1) {
                        color = 16711680;
                    }
                    canvas.setColor(color);
                    if (maxHealth != 0) {
                        canvas.fillRect(barX, barY, health * 72 / maxHealth, 4);
                    }
                    if (owner == 2) {
                        color = 16566528;
                    }
                    canvas.setColor(color);
                    canvas.drawRect(barX, barY, 72, 4);
                }
                // Kinds 0 and 3 clear the highlight on every draw, so it shows only on frames
                // where something sets it again.
                if (this.data[0] == 0 || this.data[0] == 3) {
                    this.data[4] = 0;
                }
                return;
            }
            case 14: {
                return;
            }
            case 103: {
                final short kind = this.data[2];
                switch (kind) {
                    case 1:
                    case 6: {
                        // The ground frame 26 + direction is drawn first, then the trail, then the
                        // shell lifted by its height in drawFrame. Direction index 16 skips the
                        // ground frame.
                        final int dx = this.data[0] - this.posX;
                        final int dy = this.data[1] - this.posY;
                        final short height = this.data[13];
                        final int directionIndex = MathUtils.directionIndex(dx, dy, this.data[12]);
                        final Sprite shadow = SpriteBank.sprites[this.sprite];
                        if (directionIndex != 16) {
                            shadow.draw(directionIndex + 26, this.posX - Camera.x, this.posY + GameScreen.topBarHeight - Camera.y - height, 0);
                        }
                        if (this.data[14] >= 0) {
                            World.actorAt(this.data[14]).drawSegments(canvas);
                        }
                        this.drawFrame();
                        return;
                    }
                    case 2:
                    case 4: {
                        this.drawFrame();
                        return;
                    }
                    case 3: {
                        if (this.data[14] >= 0) {
                            World.actorAt(this.data[14]).drawSegments(canvas);
                        }
                        SpriteBank.sprites[this.sprite].draw(4 + this.facing, this.posX, this.posY, 0);
                        return;
                    }
                    case 9: {
                        if (this.data[14] >= 0) {
                            World.actorAt(this.data[14]).drawSegments(canvas);
                        }
                        break;
                    }
                }
                return;
            }
            case 105: {
                this.drawTooltip(canvas);
                return;
            }
            case 106: {
                // Only the falling phase draws here, at the drop height ints[2] rather than posY.
                switch (this.ints[0]) {
                    case 0: {
                        final int dropY = this.ints[2];
                        final int screenX = this.posX - Camera.x;
                        final int screenY = GameScreen.topBarHeight + dropY - Camera.y;
                        SpriteBank.sprites[17].draw(0, screenX, screenY, 0);
                        break;
                    }
                }
                return;
            }
            case 107: {
                return;
            }
            case 109: {
                // Nothing shows during the data[6] delay. On its last tick (counter = duration -
                // 1) the beam is one line in its colour. Before that a white line gets dot sprites
                // along it, and kind 10 adds dots 2 pixels to each side.
                if (this.data[6] <= 0) {
                    int x1 = this.data[1] - Camera.x;
                    int y1 = this.data[2] + GameScreen.topBarHeight - Camera.y;
                    int x2 = this.data[3] - Camera.x;
                    int y2 = this.data[4] + GameScreen.topBarHeight - Camera.y;
                    final boolean animated = this.data[5] == 1;
                    if (animated && !this.isAnimDone()) {
                        this.drawFrame();
                    }
                    final int color;
                    final int dotFrame;
                    if (this.data[7] == 0) {
                        color = 3407871;
                        dotFrame = 69;
                    }
                    else {
                        color = 16716544;
                        dotFrame = 70;
                    }
                    int duration = 0;
                    switch (this.data[0]) {
                        case 0:
                        case 5: {
                            duration = 7;
                            break;
                        }
                        case 10: {
                            duration = 14;
                            break;
                        }
                    }
                    if (this.counter == duration - 1) {
                        canvas.setColor(color);
                        canvas.drawLine(x1, y1, x2, y2);
                        return;
                    }
                    final Sprite dots = SpriteBank.sprites[3];
                    canvas.setColor(16777215);
                    canvas.drawLine(x1, y1, x2, y2);
                    // Bresenham walk along the beam
                    final boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
                    // Swapping axes for steep lines and ordering the ends left to right makes x
                    // the major axis; the swap is undone when each dot is drawn.
                    if (steep) {
                        final int swapA = x1;
                        x1 = y1;
                        y1 = swapA;
                        final int swapB = x2;
                        x2 = y2;
                        y2 = swapB;
                    }
                    if (x1 > x2) {
                        final int swapA = x1;
                        x1 = x2;
                        x2 = swapA;
                        final int swapB = y1;
                        y1 = y2;
                        y2 = swapB;
                    }
                    final int deltaX = x2 - x1;
                    final int deltaY = Math.abs(y2 - y1);
                    // Example (0,0) to (4,2): error starts at 2 and dots land at (0,0), (1,0),
                    // (2,1) and (3,1); the end point itself gets no dot.
                    int error = deltaX / 2;
                    final int stepY = y1 < y2 ? 1 : -1;
                    int y = y1;
                    for (int x = x1; x < x2; x++) {
                        if (steep) {
                            dots.draw(dotFrame, y, x, 0);
                        }
                        else {
                            dots.draw(dotFrame, x, y, 0);
                        }
                        if (this.data[0] == 10) {
                            if (steep) {
                                dots.draw(dotFrame, y, x + 2, 0);
                                dots.draw(dotFrame, y, x - 2, 0);
                            }
                            else {
                                dots.draw(dotFrame, x - 2, y, 0);
                                dots.draw(dotFrame, x + 2, y, 0);
                            }
                        }
                        if ((error -= deltaY) < 0) {
                            y += stepY;
                            error += deltaX;
                        }
                    }
                }
                return;
            }
            case 111: {
                final Sprite sprite = SpriteBank.sprites[6];
                // Frame 19 + facing of sprite 6 is drawn at ground level. posY is then raised by
                // data[12] only around drawFrame and restored, so update still works with the
                // ground position.
                sprite.draw(19 + this.facing, 0 + this.posX - Camera.x, GameScreen.topBarHeight + this.posY - Camera.y, 0);
                final int groundY = this.posY;
                this.posY -= this.data[12];
                this.drawFrame();
                this.posY = groundY;
                return;
            }
            case 113: {
                World.actorAt(this.data[5]).drawSegments(canvas);
                final Sprite sprite = SpriteBank.sprites[this.sprite];
                final short kind = this.data[0];
                // Kind-3 bolts show their sprite for the first three ticks. On tick 2 they also
                // show a spark frame chosen by the dominant axis and sign from origin to target.
                if (kind == 3) {
                    if (this.counter < 3) {
                        sprite.draw(4 + this.facing, this.posX, this.posY, 0);
                    }
                    if (this.counter > 1 && this.counter < 3) {
                        final Sprite sparks = SpriteBank.sprites[29];
                        final int fromX = this.data[1] - Camera.x;
                        final int fromY = this.data[2] + GameScreen.topBarHeight - Camera.y;
                        final int toX = this.data[3] - Camera.x;
                        final int toY = this.data[4] + GameScreen.topBarHeight - Camera.y;
                        final int dx = toX - fromX;
                        final int dy = toY - fromY;
                        final int sparkFrame;
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx > 0) {
                                sparkFrame = 24;
                            }
                            else {
                                sparkFrame = 26;
                            }
                        }
                        else if (dy > 0) {
                            sparkFrame = 25;
                        }
                        else {
                            sparkFrame = 23;
                        }
                        sparks.draw(sparkFrame, toX, toY, 0);
                    }
                }
                return;
            }
            case 117: {
                return;
            }
            case 118: {
                final short[] data = this.data;
                TextRenderer.setStyle(GameScreen.textStyles[1]);
                final int lineHeight = TextRenderer.lineHeight();
                // The width is the text's width plus 4 and is used only to clamp x; just the icon
                // data[0] is drawn, 10 pixels above a one-line box height.
                final int width = TextRenderer.stringWidth(GameScreen.textBuffer = StringTable.getText(data[2], GameScreen.textBuffer)) + 4;
                final int height = lineHeight + 2;
                int x = 0 + this.posX - Camera.x;
                final int y = GameScreen.topBarHeight + this.posY - Camera.y;
                // Clamping pulls a centred item back on screen when its anchor is on screen, and
                // moves it fully past the edge when the anchor is off screen.
                if (x - width / 2 < 0) {
                    if (x >= 0) {
                        x = width / 2;
                    }
                    else {
                        x = -width - 4;
                    }
                }
                else if (x + width / 2 > GameScreen.gameWidth) {
                    if (x <= GameScreen.gameWidth + width / 2) {
                        x = GameScreen.gameWidth - width / 2;
                    }
                    else {
                        x = GameScreen.gameWidth + width;
                    }
                }
                final Sprite icons;
                if (World.currentSide == 0) {
                    icons = SpriteBank.sprites[21];
                }
                else {
                    icons = SpriteBank.sprites[24];
                }
                icons.draw(data[0], x, y - height - 10, 32);
                return;
            }
            case 119: {
                switch (this.ints[0]) {
                    case 0: {
                        return;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        if (this.sprite >= 0) {
                            this.drawFrame();
                        }
                        break;
                    }
                }
                return;
            }
            case 120: {
                switch (this.ints[0]) {
                    case 0: {
                        return;
                    }
                    case 1:
                    case 2: {
                        if (this.sprite >= 0) {
                            this.drawFrame();
                        }
                        break;
                    }
                }
                return;
            }
            case 121: {
                switch (this.ints[0]) {
                    case 1: {
                        if (this.sprite >= 0) {
                            this.drawFrame();
                        }
                        break;
                    }
                }
                return;
            }
            case 122: {
                switch (this.data[0]) {
                    case 1: {
                        if (this.data[1] == 0 && this.sprite >= 0) {
                            this.drawFrame();
                            return;
                        }
                        break;
                    }
                    case 2: {
                        if (this.sprite >= 0) {
                            this.drawFrame();
                        }
                        break;
                    }
                }
                return;
            }
            case 123: {
                if (this.data[0] == 1) {
                    return;
                }
                this.drawFrame();
                return;
            }
            case 124: {
                switch (this.subState) {
                    case 0: {
                        return;
                    }
                    case 1: {
                        this.drawFrame();
                        break;
                    }
                }
                return;
            }
            case 125: {
                switch (this.subState) {
                    case 1: {
                        this.drawFrame();
                        break;
                    }
                }
                return;
            }
            case 126: {
                switch (this.ints[0]) {
                    case 0: {
                        return;
                    }
                    case 1:
                    case 2: {
                        if (this.sprite >= 0) {
                            this.drawFrame();
                        }
                        break;
                    }
                }
                return;
            }
            case 127: {
                switch (this.ints[0]) {
                    case 1: {
                        if (this.sprite >= 0) {
                            this.drawFrame();
                        }
                        break;
                    }
                }
                return;
            }
            default: {
                this.drawFrame();
                return;
            }
        }
    }

    /**
     * Builds the tooltip text, with suffix strings after 854 and 866, and clamps x by the
     * alignment bits. It then draws a plain box for style 0, or a tiled, framed panel of wrapped
     * lines for style 1.
     */
    private void drawTooltip(final Graphics canvas) {
        final Tooltip tooltip = (Tooltip)this;
        final short[] data = tooltip.data;
        final short style = data[0];
        final TextBuffer empty = new TextBuffer("");
        TextRenderer.setStyle(GameScreen.textStyles[1]);
        TextRenderer.setSpacing(-4);
        final int lineHeight = TextRenderer.lineHeight();
        TextBuffer text;
        if (data[2] == -1) {
            text = tooltip.text;
        }
        else {
            text = StringTable.getText(data[2], GameScreen.textBuffer);
        }
        if (data[2] == 854) {
            text = text.append(StringTable.getText(869, empty));
        }
        else if (data[2] == 866) {
            text = text.append(StringTable.getText(870, empty));
        }
        if (text != null) {
            final int width = TextRenderer.stringWidth(text) + 4;
            final int height = lineHeight + 2;
            int x = 0 + tooltip.posX - Camera.x;
            final int y = GameScreen.topBarHeight + tooltip.posY - Camera.y;
            // data[3] holds alignment bits, each with its own clamping: 0x4 and 0x8 for the two
            // edge anchors, 0x1 for centred. It is also passed to drawString.
            if ((data[3] & 0x4) != 0x0) {
                if (x <= 0) {
                    if (x + width / 2 >= 0) {
                        x = 1;
                    }
                    else {
                        x = -width - 4;
                    }
                }
                else if (x + width + 2 >= GameScreen.gameWidth) {
                    if (x + width / 2 + 2 <= GameScreen.gameWidth) {
                        x = GameScreen.gameWidth - width - 2;
                    }
                    else {
                        x = GameScreen.gameWidth;
                    }
                }
            }
            else if ((data[3] & 0x1) != 0x0) {
                if (x - width / 2 < 0) {
                    if (x >= 0) {
                        x = width / 2;
                    }
                    else {
                        x = -width - 4;
                    }
                }
                else if (x + width / 2 > GameScreen.gameWidth) {
                    if (x <= GameScreen.gameWidth + width / 2) {
                        x = GameScreen.gameWidth - width / 2;
                    }
                    else {
                        x = GameScreen.gameWidth + width;
                    }
                }
            }
            else if ((data[3] & 0x8) != 0x0) {
                if (x + width < 0) {
                    if (x + width + width / 2 > 0) {
                        x = -width;
                    }
                    else {
                        x = width * -2 - 4;
                    }
                }
                else if (x > GameScreen.gameWidth) {
                    if (x - width / 2 < GameScreen.gameWidth) {
                        x = GameScreen.gameWidth;
                    }
                    else {
                        x = GameScreen.gameWidth + width + 2;
                    }
                }
            }
            switch (style) {
                case 0: {
                    canvas.setColor(0);
                    // The style-0 box is centred on x and sits one line height above y, with the
                    // text 3 pixels above y.
                    canvas.fillRect(x - (width >> 1), y - (height - 1), width, height);
                    TextRenderer.drawString(text, x, y - 3, data[3]);
                    break;
                }
                case 1: {
                    final Sprite frameSprite = SpriteBank.sprites[13];
                    // Style 1 wraps to 70 pixels, and lines[0] is the line count. Three lines of
                    // height 10 make a 34-pixel box, filled with three rows of 17-pixel tiles.
                    TextLayout.lines = TextRenderer.wrapText(text, TextLayout.lines, 70, (short)124);
                    final int boxHeight = TextRenderer.lineHeight() * TextLayout.lines[0] + 4;
                    final int top = y - (boxHeight + 11);
                    // Each clip bounds one tiling pass: the fill to the 74-pixel body, the top and
                    // bottom edges 2 pixels beyond it, and the side edges 2 pixels left and right.
                    // The last clip restores the full screen before corners and text.
                    canvas.setClip(x, top, 74, boxHeight);
                    for (int column = 0; column < 5; column++) {
                        for (int row = 0; row < boxHeight / 17 + 1; row++) {
                            SpriteBank.sprites[13].draw(137, x + column * 17, top + row * 17, 0);
                        }
                    }
                    canvas.setClip(x, top - 2, 74, boxHeight + 4);
                    for (int column = -1; column < 14; column++) {
                        SpriteBank.sprites[13].draw(142, x + column * 6, top - 2, 0);
                        SpriteBank.sprites[13].draw(142, x + column * 6, top + boxHeight + 2, 2);
                    }
                    canvas.setClip(x - 2, top, 78, boxHeight);
                    for (int row = -1; row < boxHeight / 6 + 2; row++) {
                        SpriteBank.sprites[13].draw(142, x - 2, top + row * 6, 7);
                        SpriteBank.sprites[13].draw(142, x + 74 + 2, top + row * 6, 4);
                    }
                    canvas.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    frameSprite.draw(103, x, top + boxHeight + 2, 0);
                    SpriteBank.sprites[13].draw(143, x, top - 2, 1);
                    SpriteBank.sprites[13].draw(143, x - 2, top + boxHeight, 6);
                    SpriteBank.sprites[13].draw(143, x + 70 + 4, top - 2, 0);
                    SpriteBank.sprites[13].draw(143, x + 70 + 4, top + boxHeight + 2, 2);
                    TextRenderer.drawLines(text, TextLayout.lines, 1, TextLayout.lines[0], x + 35 + 2, top + 2, 1);
                    break;
                }
            }
            TextRenderer.setSpacing(0);
        }
    }

    public final void drawLabel() {
        switch (this.mode) {
            case 5: {
                final Soldier soldier;
                final int typeFlags = World.soldierStat((soldier = (Soldier)this).kind, 30);
                // Hint text 118 shows only with hints on, for a rank-0 side-0 soldier whose stat
                // 30 selects a bit set in hintMask: stat 3 tests bit 0x8.
                if (World.hintsEnabled && soldier.side == 0 && soldier.rank == 0 && typeFlags > 0 && (1 << typeFlags & World.hintMask) != 0x0) {
                    this.textId = 118;
                    Actor.labelText = StringTable.getText(this.textId, Actor.labelText);
                    final TextBuffer empty = new TextBuffer("");
                    Actor.labelText = Actor.labelText.append(empty);
                    break;
                }
                // Failing that, only side-1 soldiers at least 28 tall get a label, text 31 + kind.
                if (soldier.height < 28) {
                    return;
                }
                this.computeRect(false);
                if (soldier.side == 1) {
                    this.textId = 31 + soldier.kind;
                    Actor.labelText = StringTable.getText(this.textId, Actor.labelText);
                    break;
                }
                return;
            }
            case 13: {
                if (this.data[0] == 0) {
                    this.computeRect(false);
                    this.textId = 880;
                    Actor.labelText = StringTable.getText(this.textId, Actor.labelText);
                    break;
                }
                if (this.data[0] == 3) {
                    this.computeRect(false);
                    this.textId = 881;
                    Actor.labelText = StringTable.getText(this.textId, Actor.labelText);
                    break;
                }
                return;
            }
            default: {
                return;
            }
        }
        // The label sits 30 pixels above the cursor. Within 60 pixels of a screen edge its x is
        // pinned 62 pixels in from that edge.
        final int cursorX = 0 + Cursor.x - Camera.x;
        final int cursorY = GameScreen.topBarHeight + Cursor.y - Camera.y;
        final int labelX;
        if (cursorX < 60) {
            labelX = 62;
        }
        else if (cursorX > GameScreen.screenWidth - 60) {
            labelX = GameScreen.screenWidth - 60 - 2;
        }
        else {
            labelX = cursorX;
        }
        final int labelY = cursorY - 30;
        TextRenderer.setStyle(GameScreen.textStyles[1]);
        Actor.labelBuffer = TextRenderer.wrapText(Actor.labelText, Actor.labelBuffer, 120, (short)124);
        TextRenderer.drawLines(Actor.labelText, Actor.labelBuffer, 1, Actor.labelBuffer[0], labelX, labelY, 1);
    }

    /**
     * Restarts an animation from its first frame with that frame's duration and clears the done
     * bit 0x20; sprite must already be a valid index.
     */
    public final void setAnim(final int frame) {
        this.frame = frame;
        this.frameIndex = 0;
        this.frameTimer = SpriteBank.sprites[this.sprite].frameDuration(this.frame, this.frameIndex);
        this.flags &= 0xFFFFFFDF;
    }

    /**
     * Counts down the frame timer and steps frames. Past the last frame it sets 0x20 and either
     * stays on the last frame (0x800) or wraps to 0. Since 0x20 is cleared each counted tick, a
     * looping animation reports done only on the tick it wraps. Example, 3 frames of 2 ticks: done
     * on the sixth tick. Timer 0, or 0x800 with 0x20, freezes it.
     */
    public final void advanceFrame() {
        if (this.frameTimer == 0 || (this.flags & 0x820) == 0x820) {
            return;
        }
        this.flags &= 0xFFFFFFDF;
        --this.frameTimer;
        if (this.frameTimer <= 0) {
            final Sprite sprite = SpriteBank.sprites[this.sprite];
            ++this.frameIndex;
            if (this.frameIndex >= sprite.frameCount(this.frame)) {
                if ((this.flags & 0x800) != 0x0) {
                    --this.frameIndex;
                }
                else {
                    this.frameIndex = 0;
                }
                this.flags |= 0x20;
            }
            this.frameTimer = sprite.frameDuration(this.frame, this.frameIndex);
        }
    }

    /**
     * Untimed animations (timer 0) always count as done.
     */
    public final boolean isAnimDone() {
        return this.frameTimer == 0 || (this.flags & 0x20) != 0x0;
    }

    /**
     * Draws the current animation frame at its screen position. Flag 0x2000 skips the top-bar
     * offset, and projectiles of kinds 1, 6 and 9 are lifted by their height data[13].
     */
    public final void drawFrame() {
        if (this.sprite < 0) {
            return;
        }
        final int screenX = this.posX - Camera.x;
        int screenY = this.posY - Camera.y;
        if ((this.flags & 0x2000) == 0x0) {
            screenY += GameScreen.topBarHeight;
        }
        final Sprite sprite = SpriteBank.sprites[this.sprite];
        if (this.mode == 103) {
            if (this.data[2] != 1 && this.data[2] != 6 && this.data[2] != 9) {
                sprite.drawFrame(this.frame, this.frameIndex, screenX, screenY, this.flags & 0x7);
                return;
            }
            sprite.drawFrame(this.frame, this.frameIndex, screenX, screenY - this.data[13], this.flags & 0x7);
            return;
        }
        sprite.drawFrame(this.frame, this.frameIndex, screenX, screenY, this.flags & 0x7);
    }

    /**
     * Sets bit 0x400 and palette-count bits on the sprites this actor needs. For soldiers and
     * units, the sprite is unloaded first when the count of loaded palette bits differs from the
     * palettes needed and sprite flag 0x800 is set.
     */
    public final void markDrawn() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 13:
            case 16: {
                if (this.sprite >= 0) {
                    SpriteBank.sprites[this.sprite].flags |= 0x401;
                    return;
                }
                break;
            }
            case 5: {
                final int palettes = ((Soldier)this).paletteCount();
                switch (((Soldier)this).kind) {
                    case 8: {
                        SpriteBank.sprites[this.sprite].flags |= 0x403;
                        return;
                    }
                    default: {
                        if (this.sprite >= 0) {
                            int loaded = 0;
                            final byte slotCount = SpriteBank.imageCounts[this.sprite];
                            for (int i = 0; i < 3 && i < slotCount; i++) {
                                if ((SpriteBank.sprites[this.sprite].flags & 1 << i) != 0x0) {
                                    loaded++;
                                }
                            }
                            if (loaded != palettes && (SpriteBank.sprites[this.sprite].flags & 0x800) != 0x0) {
                                SpriteBank.sprites[this.sprite].unload();
                            }
                            SpriteBank.sprites[this.sprite].flags |= 0x400 | palettes;
                            return;
                        }
                        return;
                    }
                }
            }
            case 6: {
                final Unit unit = (Unit)this;
                // A unit needs two palettes when its group2 differs from the group of its side.
                // For side 1, when both sides share a group, the test is reversed.
                int palettes = 1;
                if (unit.side == 0) {
                    if (unit.group2 == World.currentSide) {
                        palettes = 1;
                    }
                    else {
                        palettes = 2;
                    }
                }
                else if (unit.side == 1) {
                    if (World.currentSide != World.secondSide) {
                        if (unit.group2 == World.secondSide) {
                            palettes = 1;
                        }
                        else {
                            palettes = 2;
                        }
                    }
                    else if (unit.group2 != World.secondSide) {
                        palettes = 1;
                    }
                    else {
                        palettes = 2;
                    }
                }
                if (this.sprite >= 0) {
                    int loaded = 0;
                    final byte slotCount = SpriteBank.imageCounts[this.sprite];
                    // Counts set palette bits 0..2, bounded by the sprite's image count.
                    for (int i = 0; i < 3 && i < slotCount; i++) {
                        if ((SpriteBank.sprites[this.sprite].flags & 1 << i) != 0x0) {
                            loaded++;
                        }
                    }
                    if (loaded != palettes && (SpriteBank.sprites[this.sprite].flags & 0x800) != 0x0) {
                        SpriteBank.sprites[this.sprite].unload();
                    }
                    SpriteBank.sprites[this.sprite].flags |= 0x400 | palettes;
                    return;
                }
                break;
            }
            case 7: {
                SpriteBank.sprites[7].flags |= 0x401;
                SpriteBank.sprites[15].flags |= 0x401;
                break;
            }
        }
    }

    /**
     * Returns the shared Sprite.box, which the next computeRect or getFootprint call overwrites,
     * so read it before calling again. With b set, a kind-0 structure's box[1] is moved down by
     * 55.
     */
    public final int[] computeRect(final boolean b) {
        final Sprite sprite = SpriteBank.sprites[this.sprite];
        sprite.computeBox(sprite.frameIndexOf(this.frame, this.frameIndex), this.posX, this.posY, 0);
        final int[] box = Sprite.box;
        if (this.mode == 13 && b && this.data[0] == 0) {
            box[1] += 55;
            return box;
        }
        return Sprite.box;
    }

    public final int[] getRect() {
        return this.computeRect(false);
    }

    /**
     * Uses the animation's first frame, so the footprint stays fixed while the animation plays; it
     * returns the same shared box.
     */
    public final int[] getFootprint() {
        final Sprite sprite = SpriteBank.sprites[this.sprite];
        sprite.computeBox(sprite.frameIndexOf(this.frame, 0), this.posX, this.posY, 0);
        return Sprite.box;
    }

    /**
     * Mode 7 always reports 1, so it passes the health test in unit attacks; unlisted modes report
     * 0.
     */
    public final int getHealth() {
        switch (this.mode) {
            case 5: {
                return ((Soldier)this).hp;
            }
            case 6: {
                return ((Unit)this).hp;
            }
            case 7: {
                return 1;
            }
            case 13: {
                return this.data[3];
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * High 16 bits are the serial, low 16 the spawn index. For example, serial 3, slot 5 gives
     * 0x00030005. Masking stops a negative short from filling the high half.
     */
    public final int getKey() {
        return (((this.serial & 0xFFFF) << 16) | (this.spawnIndex & 0xFFFF));
    }

    /**
     * Soldiers pass their previous position to SoldierGrid.updateGrid after the move.
     */
    public final void setPosition(final int posX, final int posY) {
        if (this.mode == 5) {
            final int oldX = this.posX;
            final int oldY = this.posY;
            this.posX = posX;
            this.posY = posY;
            SoldierGrid.updateGrid((Soldier)this, oldX, oldY);
            return;
        }
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Moves toward (data[0], data[1]) by speed along the major axis in 1/64-pixel fixed point, and
     * returns 1 once it snaps there. Within 4 it snaps without changing facing; within speed it
     * snaps after setting facing. Example dx 30, dy 10, speed 9: steps of 576/64 = 9 and 192/64 =
     * 3 pixels.
     */
    private int stepTowardTarget(final int speed, final boolean flag) {
        final short targetX = this.data[0];
        final short targetY = this.data[1];
        final int dx = targetX - this.posX;
        final int dy = targetY - this.posY;
        final int absX = Math.abs(dx);
        final int absY = Math.abs(dy);
        final int distance;
        if ((distance = absX + absY) <= 4) {
            this.posX = targetX;
            this.posY = targetY;
            return 1;
        }
        this.facing = directionOf(dx, dy);
        if (distance <= speed) {
            this.posX = targetX;
            this.posY = targetY;
            return 1;
        }
        final int major = absX > absY ? absX : absY;
        final int stepX = (dx * speed << 6) / major;
        final int stepY = (dy * speed << 6) / major;
        final int newX = (this.posX << 6) + stepX >> 6;
        final int newY = (this.posY << 6) + stepY >> 6;
        this.posX = newX;
        this.posY = newY;
        return 0;
    }

    /**
     * Moves the current direction b2 one step toward b around the 8-direction ring, wrapping 7 to
     * 0 and back. Example current 1, target 6: 5 is not below 2, so it steps down to 0, then 7,
     * then 6.
     */
    public static byte turnTowards(final byte b, final byte b2) {
        if (b2 == b) {
            return b2;
        }
        byte b3;
        if (b2 > b) {
            if (b2 - b >= 7 - b2 + b) {
                b3 = (byte)(b2 + 1);
            }
            else {
                b3 = (byte)(b2 - 1);
            }
        }
        else if (b - b2 < 7 - b + b2) {
            b3 = (byte)(b2 + 1);
        }
        else {
            b3 = (byte)(b2 - 1);
        }
        if (b3 > 7) {
            b3 = 0;
        }
        if (b3 < 0) {
            b3 = 7;
        }
        return b3;
    }

    /**
     * Maps a vector to 8 directions: 0 is negative y, 2 positive x, 4 positive y, 6 negative x,
     * and odd values are diagonals. An axis wins outright when its magnitude is at least twice the
     * other's: (10,4) gives 2, (10,6) gives 3, and (0,0) gives 2.
     */
    public static byte directionOf(final int n, final int n2) {
        if (Math.abs(n) >= Math.abs(n2)) {
            if (n >= 0) {
                if (Math.abs(n) >= Math.abs(n2 << 1)) {
                    return 2;
                }
                if (n2 >= 0) {
                    return 3;
                }
                return 1;
            }
            if (Math.abs(n) >= Math.abs(n2 << 1)) {
                return 6;
            }
            if (n2 >= 0) {
                return 5;
            }
            return 7;
        }
        if (n2 >= 0) {
            if (Math.abs(n2) >= Math.abs(n << 1)) {
                return 4;
            }
            if (n >= 0) {
                return 3;
            }
            return 5;
        }
        if (Math.abs(n2) >= Math.abs(n << 1)) {
            return 0;
        }
        if (n >= 0) {
            return 1;
        }
        return 7;
    }

    /**
     * Hits flagged 0x8000 and negative damage are ignored. Soldiers and units handle damage
     * themselves; other modes are handled below.
     */
    public void receiveHit(final int damage, final int damageType, final int attackerKey) {
        if ((this.flags & 0x8000) != 0x0) {
            return;
        }
        if (damage < 0) {
            return;
        }
        switch (this.mode) {
            case 5: {
                ((Soldier)this).takeHit(damage, damageType);
                return;
            }
            case 6: {
                ((Unit)this).receiveHit(damage, damageType, attackerKey);
                return;
            }
            case 7: {
                // The first hit arms a charge: subState flips negative and the fuse is 1 tick, or
                // 1 + distance * 4 / 75 when the hit comes from another mode-7 actor. A blast 30
                // away gives a 2-tick fuse, so nearby charges go off in a ripple.
                if (this.subState >= 0) {
                    final Actor attacker = World.actorById(attackerKey);
                    this.subState = -this.subState;
                    if (attacker.mode == 7) {
                        this.counter = 1 + (Math.abs(attacker.posX - this.posX) + Math.abs(attacker.posY - this.posY) << 2) / 75;
                    }
                    else {
                        this.counter = 1;
                    }
                    if (GameScreen.effectsOn && World.muted == 0) {
                        GameScreen.soundManager.playTone(300);
                    }
                }
                return;
            }
            case 13: {
                if (this.data[0] != 0 && this.data[0] != 3) {
                    // Damage is scaled by damageTypeTable[type][4] / 64, so 100 damage with factor
                    // 32 gives 50. Kinds 0 and 3 take no damage.
                    final int scaled = damage * Soldier.damageTypeTable[damageType][4] >> 6;
                    final short health = this.data[3];
                    int newHealth;
                    // Kind 2 switches to animation 1, 2, 3 or 4 with a burst when a hit passes
                    // strictly below 3/4, 1/2 or 1/4 of max, or below 1. Only the first match
                    // counts per hit, and health is not clamped. With max 200, 160 minus 20 passes
                    // 150 and plays animation 1.
                    if (this.data[0] == 2) {
                        if (health > this.data[2] * 3 / 4 && health - scaled < this.data[2] * 3 / 4) {
                            newHealth = health - scaled;
                            this.setAnim(1);
                            this.spawnBurst(5, 25, 0, 0, 0);
                        }
                        else if (health > (this.data[2] << 1) / 4 && health - scaled < (this.data[2] << 1) / 4) {
                            newHealth = health - scaled;
                            this.setAnim(2);
                            this.spawnBurst(5, 25, 0, 0, 0);
                        }
                        else if (health > this.data[2] / 4 && health - scaled < this.data[2] / 4) {
                            newHealth = health - scaled;
                            this.setAnim(3);
                            this.spawnBurst(5, 25, 0, 0, 0);
                        }
                        else if (health - scaled < 1) {
                            newHealth = health - scaled;
                            this.setAnim(4);
                            this.spawnBurst(5, 25, 0, 0, 0);
                        }
                        else {
                            newHealth = health - scaled;
                        }
                    }
                    else if ((newHealth = health - scaled) <= 0) {
                        newHealth = 0;
                        this.spawnBurst(1, 0, 0, 0, 0);
                    }
                    this.data[3] = (short)newHealth;
                    break;
                }
                return;
            }
        }
    }

    /**
     * Scans soldier slots 0..39, unit slots 40..69 and structure slots 70..234 for the lowest
     * scoreTarget among actors of targeted sides that are alive, lack 0x8000 and are nearer than
     * n2. Soldiers that have reached attackTimer 16 get null unless in state 9.
     */
    final Actor findTarget(final int n, final int n2, final int n3, final int n4, final boolean b) {
        if (this.mode == 5 && ((Soldier)this).attackTimer >= 16 && ((Soldier)this).stateCode != 9) {
            return null;
        }
        int bestScore = -1;
        int bestSlot = -1;
        final int sideMask;
        // Each set bit of sideMask is a side that may be targeted: 2 is side 1, 9 is sides 0 and
        // 3, and 13 adds side 2. Side 2 searches only when b is set.
        switch (n) {
            case 0: {
                sideMask = 2;
                break;
            }
            case 1: {
                sideMask = b ? 13 : 9;
                break;
            }
            case 2: {
                if (b) {
                    sideMask = 2;
                    break;
                }
                return null;
            }
            case 3: {
                sideMask = 2;
                break;
            }
            default: {
                return null;
            }
        }
        for (int i = 0; i < 40; ++i) {
            if (World.slotActive[i] == 1) {
                final Soldier soldier = (Soldier)World.actors[i];
                final int distance;
                if ((1 << soldier.side & sideMask) != 0x0 && soldier.hp > 0 && (soldier.flags & 0x8000) == 0x0
                        && (distance = Math.abs(soldier.posX - this.posX) + Math.abs(soldier.posY - this.posY)) < n2
                        && canTarget(soldier, this) && soldier.attackTimer < 16 && TileMap.canReach(this, soldier, n4)) {
                    final int score = this.scoreTarget(soldier, n3, distance, n4);
                    if (bestScore < 0 || score < bestScore) {
                        bestScore = score;
                        bestSlot = i;
                        // targetLocked is cleared on every soldier that becomes the best so far,
                        // even if a later candidate replaces it.
                        soldier.targetLocked = false;
                    }
                }
            }
        }
        for (int i = 40; i < 70; ++i) {
            if (World.slotActive[i] == 1) {
                final Unit unit = (Unit)World.actors[i];
                final int distance;
                if ((1 << unit.side & sideMask) != 0x0 && unit.hp > 0 && (unit.flags & 0x8000) == 0x0
                        && (distance = Math.abs(unit.posX - this.posX) + Math.abs(unit.posY - this.posY)) < n2
                        && TileMap.canReach(this, unit, n4)) {
                    final int score = this.scoreTarget(unit, n3, distance, n4);
                    if (bestScore < 0 || score < bestScore) {
                        bestScore = score;
                        bestSlot = i;
                    }
                }
            }
        }
        // Structures qualify when of kind 1 or 2 (kind 2 only with health not 0) and owned by a
        // targeted side. They get no reach test here, so the reach test in scoreTarget decides
        // their score.
        for (int i = 70; i < 235; ++i) {
            final Actor structure;
            final int distance;
            if (World.slotActive[i] == 1 && (structure = World.actors[i]).mode == 13 && structure.data[0] != 0 && structure.data[0] != 3
                    && (structure.data[0] != 2 || structure.data[3] != 0) && (1 << structure.data[1] & sideMask) != 0
                    && (distance = Math.abs(structure.posX - this.posX) + Math.abs(structure.posY - this.posY)) < n2) {
                final int score = this.scoreTarget(structure, n3, distance, n4);
                if (bestScore < 0 || score < bestScore) {
                    bestScore = score;
                    bestSlot = i;
                }
            }
        }
        if (bestSlot != -1) {
            return World.actors[bestSlot];
        }
        return null;
    }

    /**
     * actor is the candidate and actor2 the attacker. Units may attack soldiers and units.
     * Soldiers may attack soldiers, units when stat 26 has bit 0x2, mode-7 actors when it has
     * 0x10, and kind-1 or kind-2 structures not owned by side 0 that have health left.
     */
    public static boolean canTarget(final Actor actor, final Actor actor2) {
        if (actor2 != null && actor != null) {
            if (actor2.mode == 6) {
                if (actor.mode != 5 && actor.mode != 6) {
                    return false;
                }
                return true;
            }
            if (actor2.mode != 5) {
                return false;
            }
            final int typeFlags = World.soldierStat(((Soldier)actor2).kind, 26);
            switch (actor.mode) {
                case 5: {
                    return true;
                }
                case 6: {
                    return (typeFlags & 0x2) != 0x0;
                }
                case 7: {
                    return (typeFlags & 0x10) != 0x0;
                }
                case 13: {
                    if (actor.data[0] != 2 && actor.data[0] != 1 || actor.data[1] == 0 || actor.data[3] <= 0) {
                        break;
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Lower is better. The weight comes from World.targetWeights at a row picked by the attacker
     * (soldier kind * 25, unit 23 * (17 + type)) plus the target's kind or type, else 1. Reachable
     * targets score max(n, distance) * 64 / weight, others (n + distance) * 64 / weight. Example n
     * 50, distance 30, weight 2: 1600 reachable, 2560 not.
     */
    private int scoreTarget(final Actor actor, final int n, final int n2, final int n3) {
        int tableBase = 0;
        byte weight = 1;
        if (this.mode == 5) {
            tableBase = ((Soldier)this).kind * 25;
        }
        else if (this.mode == 6) {
            final Unit self = (Unit)this;
            switch (self.type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    tableBase = 23 * (17 + self.type);
                    break;
                }
            }
        }
        switch (actor.mode) {
            case 5: {
                weight = World.targetWeights[tableBase + ((Soldier)actor).kind];
                break;
            }
            case 6: {
                final Unit unit = (Unit)actor;
                switch (unit.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6: {
                        weight = World.targetWeights[tableBase + unit.type];
                        break;
                    }
                }
                break;
            }
        }
        if (TileMap.canReach(this, actor, n3)) {
            if (n2 < n) {
                return (n << 6) / weight;
            }
            return (n2 << 6) / weight;
        }
        return (n + n2 << 6) / weight;
    }

    /**
     * Replaces flags entirely. For modes 2 and 16 it restarts the delayed animation with n ticks
     * of delay. onStart runs last, with the new position already set.
     */
    public final void configure(final int posX, final int posY, final int sprite, final int frame, final int flags, final int phase, final int n) {
        this.posX = posX;
        this.posY = posY;
        this.sprite = sprite;
        this.frame = frame;
        this.flags = flags;
        this.phase = phase;
        if (this.mode == 2 || this.mode == 16) {
            this.frameIndex = 0;
            this.frameTimer = 0;
            this.ints[0] = -1;
            this.ints[1] = n;
        }
        this.onStart();
    }

    /**
     * Draws frame as a plain frame number, without animation timing.
     */
    private void drawStaticFrame() {
        final int screenX = this.posX - Camera.x;
        int screenY = this.posY - Camera.y;
        if ((this.flags & 0x2000) == 0) {
            screenY += GameScreen.topBarHeight;
        }
        SpriteBank.sprites[this.sprite].draw(this.frame, screenX, screenY, this.flags & 7);
    }

    private void launchProjectile(final int kind, final int side, final int posX, final int posY, final int targetX, final int targetY, final int targetKey, final int damage, final int ownerKey) {
        this.phase = 3;
        this.posX = posX;
        this.posY = posY;
        this.data[0] = (short)targetX;
        this.data[1] = (short)targetY;
        this.data[2] = (short)kind;
        this.data[3] = (short)side;
        this.data[4] = (short)damage;
        this.data[5] = (short)World.configValue(kind, 2);
        this.data[6] = (short)World.configValue(kind, 3);
        this.data[7] = (short)targetKey;
        this.data[8] = (short)(targetKey >> 16);
        this.data[9] = (short)ownerKey;
        this.data[10] = (short)(ownerKey >> 16);
        this.data[15] = 0;
        switch (kind) {
            case 1:
            case 6: {
                // Kinds 1 and 6 scatter the landing point by up to 14 each way. They start an arc
                // whose initial rise data[12] is MathUtils.halfProduct(major / speed, 1) and which
                // loses 1 per tick.
                this.data[0] = (short)(targetX + MathUtils.nextRandomRange(-14, 14));
                this.data[1] = (short)(targetY + MathUtils.nextRandomRange(-14, 14));
                this.data[13] = 0;
                this.data[11] = 1;
                final int absX = Math.abs(targetX - posX);
                final int absY = Math.abs(targetY - posY);
                final int major = absX > absY ? absX : absY;
                this.data[12] = (short)MathUtils.halfProduct(major / this.data[5], this.data[11]);
                final Actor trail;
                // A type-0 trail starts at the launch point; with no free slot data[14] is -1 and
                // the shell flies without one.
                if ((trail = World.spawn(107)) != null) {
                    trail.initTrail((short)0, posX, posY, 0);
                    this.data[14] = trail.spawnIndex;
                }
                else {
                    this.data[14] = -1;
                }
                this.sprite = 33;
                this.setAnim(20);
                this.flags &= ~0x800;
                return;
            }
            case 3: {
                final Actor trail;
                if ((trail = World.spawn(107)) != null) {
                    trail.initTrail((short)1, posX, posY, 0);
                    this.data[14] = trail.spawnIndex;
                }
                else {
                    this.data[14] = -1;
                }
                this.sprite = 16;
                this.facing = directionOf(targetX - posX, targetY - posY);
                return;
            }
            case 9: {
                final Actor trail;
                if ((trail = World.spawn(107)) != null) {
                    trail.initTrail((short)2, posX, posY, 0);
                    this.data[14] = trail.spawnIndex;
                }
                else {
                    this.data[14] = -1;
                }
                this.sprite = 38;
                this.setAnim(24);
                this.flags &= ~0x800;
                return;
            }
            default: {
                // Other kinds take sprite and animation from configValue(kind, 4) and
                // configValue(kind, 5).
                this.sprite = World.configValue(kind, 4);
                this.setAnim(World.configValue(kind, 5));
                return;
            }
        }
    }

    /**
     * Fires weapon n3 from (n6, n7) at the actor with key n5, for side n, with beam colour n2 and
     * damage n4; a negative damage takes configValue(n3, 0). It returns at once if the key no
     * longer resolves.
     */
    private void applyEffect(final int n, final int n2, int n3, int n4, final int n5, int n6, int n7) {
        Actor target;
        if ((target = World.actorById(n5)) == null) {
            return;
        }
        if (n4 < 0) {
            n4 = World.configValue(n3, 0);
        }
        if (this.mode == 5) {
            final Soldier soldier;
            // A soldier with status bit 1 but not bit 2 does not fire at soldiers. A charged
            // soldier swaps its damage for abilityValue(10, 5) once.
            if (((soldier = (Soldier)this).statusFlags & 1) != 0 && (soldier.statusFlags & 2) == 0 && target.mode == 5) {
                return;
            }
            if (soldier.charged) {
                n4 = World.abilityValue(10, 5);
                soldier.charged = false;
            }
            final Soldier shooter;
            // Kinds 11 and 13 rotate weapons per shot. Cycle 0 fires weapon 0 from attach point 0,
            // cycle 1 weapon 4 from a random one of two weapon-sprite points, and cycle 2 weapon 1
            // from point 5. Only side 0 goes past cycle 0, up to World.maxShotCycle, and holdCycle
            // freezes the rotation.
            if ((shooter = (Soldier)this).kind == 11 || shooter.kind == 13) {
                final int maxCycle = shooter.side == 0 ? World.maxShotCycle : 0;
                switch (shooter.shotCycle) {
                    case 0: {
                        shooter.weaponType = 0;
                        final int[] point = shooter.getAttachPoint(0, 0);
                        n6 = point[0];
                        n7 = point[1];
                        break;
                    }
                    case 1: {
                        shooter.weaponType = 4;
                        final int[] point = shooter.getAttachPoint(4, MathUtils.nextRandomBelow(2));
                        n6 = point[0];
                        n7 = point[1];
                        break;
                    }
                    case 2: {
                        shooter.weaponType = 1;
                        final int[] point = shooter.getAttachPoint(5, 0);
                        n6 = point[0];
                        n7 = point[1];
                        break;
                    }
                }
                n3 = shooter.weaponType;
                if (!shooter.holdCycle) {
                    shooter.shotCycle++;
                    if (shooter.shotCycle > maxCycle) {
                        shooter.shotCycle = 0;
                    }
                }
            }
        }
        // hitPoint is the target's attach point 3, or its position when the frame has none.
        int[] hitPoint = target.getAttachPoint(3, 0);
        int chainsLeft = 4;
        switch (n3) {
            case 0: {
                // An instant beam: damage of type 0 applies now and the beam is visual. Soldier
                // kinds 2 and 15 deal half. Kind 6 starts the beam at counter 3, so it shows for 4
                // of its 7 ticks.
                final Actor beam = World.spawn(109);
                if (this.mode == 5 && (((Soldier)this).kind == 2 || ((Soldier)this).kind == 15)) {
                    n4 >>= 1;
                }
                if (beam != null) {
                    beam.startEffect(0, n6, n7, hitPoint[0], hitPoint[1], false, n2);
                }
                if (this.mode == 5 && ((Soldier)this).kind == 6 && beam != null) {
                    beam.counter = 3;
                }
                target.receiveHit(n4, 0, this.getKey());
                return;
            }
            case 3: {
                // Damage applies first. A mode-113 bolt is then placed at the target, with a trail
                // laid from the target back to the origin in one segment per 4 pixels of Manhattan
                // distance.
                target.receiveHit(n4, World.configValue(n3, 1), this.getKey());
                final Actor bolt;
                if ((bolt = World.spawn(113)) != null) {
                    final int toX = hitPoint[0];
                    int toY = hitPoint[1];
                    if (n3 == 3) {
                        toY -= 14;
                    }
                    bolt.data[0] = (short)n3;
                    bolt.data[1] = (short)n6;
                    bolt.data[2] = (short)n7;
                    bolt.data[3] = (short)toX;
                    bolt.data[4] = (short)toY;
                    final Actor trail = World.spawn(107);
                    if (trail == null) {
                        // The bolt draws its trail, so without a slot for the trail it goes too.
                        World.remove(bolt);
                        return;
                    }
                    bolt.data[5] = trail.spawnIndex;
                    bolt.sprite = 16;
                    bolt.posX = toX;
                    bolt.posY = toY;
                    final int dx = toX - n6;
                    final int dy = toY - n7;
                    bolt.facing = directionOf(dx, dy);
                    final int segments = (Math.abs(dx) + Math.abs(dy)) / 4;
                    trail.data = new short[8 + segments * 7];
                    if (n3 == 3) {
                        trail.data[0] = 1;
                    }
                    trail.data[1] = (short)segments;
                    trail.data[2] = 0;
                    trail.data[3] = (short)toX;
                    trail.data[4] = (short)toY;
                    trail.data[5] = 0;
                    trail.data[7] = 0;
                    if (n3 == 3) {
                        trail.data[6] = 9;
                    }
                    trail.sprite = 16;
                    bolt.counter = 0;
                    // positions in 1/64 pixel units
                    int x = toX << 6;
                    int y = toY << 6;
                    final int endX = n6 << 6;
                    final int endY = n7 << 6;
                    // Segment life depends on how far from the target the segment lies, in ninths
                    // of the whole: 9 minus ninths, capped at 4. A 40-pixel horizontal bolt gives
                    // 10 segments with ninths 0,0,1,2,3,4,5,6,7,8. Their lives are
                    // 4,4,4,4,4,4,4,3,2,1 and frames 62 to 70, so the origin end fades first.
                    final int total = Math.abs(endX - x) + Math.abs(endY - y);
                    if (segments != 0) {
                        final int stepX = (endX - x) / segments;
                        final int stepY = (endY - y) / segments;
                        final int ninth = total / 9;
                        for (int i = 0; i < segments; i++) {
                            final int travelled = (total - (Math.abs(endX - x) + Math.abs(endY - y))) / ninth;
                            int life;
                            if ((life = 9 - travelled) > 4) {
                                life = 4;
                            }
                            trail.setSlot(i, 0, (short)life);
                            trail.setSlot(i, 1, (short)(x >> 6));
                            trail.setSlot(i, 2, (short)(y >> 6));
                            trail.setSlot(i, 3, (short)0);
                            trail.setSlot(i, 4, (short)0);
                            if (n3 == 3) {
                                trail.setSlot(i, 5, (short)(travelled + 62));
                            }
                            trail.setSlot(i, 6, (short)0);
                            x += stepX;
                            y += stepY;
                        }
                    }
                    return;
                }
                break;
            }
            // After the main beam and damage, if this soldier's last target differs, up to four
            // extra mode-109 links are drawn. They join the hit point to actors in slots 0..69
            // within configValue(5, 3) of the target; the links deal no damage.
            case 5: {
                final Actor beam;
                if ((beam = World.spawn(109)) != null) {
                    beam.startEffect(5, n6, n7, hitPoint[0], hitPoint[1], false, n2);
                }
                target.receiveHit(n4, 0, this.getKey());
                if (this.mode == 5 && ((Soldier)this).lastTargetKey != n5) {
                    for (int i = 0; i < 70; i++) {
                        if (World.slotActive[i] == 1) {
                            if (chainsLeft <= 0) {
                                return;
                            }
                            final Actor other;
                            final Soldier otherSoldier;
                            final Unit otherUnit;
                            if ((other = World.actorAt(i)).mode == 5 ? (otherSoldier = (Soldier)other).hp > 0 && otherSoldier.side != n && otherSoldier.side != 2
                                    : other.mode != 6 || (otherUnit = (Unit)other).hp > 0 && otherUnit.side != n && otherUnit.side != 2) {
                                final int distance = Math.abs(target.posX - other.posX) + Math.abs(target.posY - other.posY);
                                if (distance <= World.configValue(5, 3) && target.getKey() != other.getKey()) {
                                    final Actor chain;
                                    if ((chain = World.spawn(109)) != null) {
                                        final int[] otherPoint = other.getAttachPoint(3, 0);
                                        chain.startEffect(5, hitPoint[0], hitPoint[1], otherPoint[0], otherPoint[1], true, n2);
                                    }
                                    chainsLeft--;
                                }
                            }
                        }
                    }
                    return;
                }
                break;
            }
            // Chain jumps: each qualifying actor within configValue(5, 3) of the current target
            // takes full damage and becomes the next link's start. Links are delayed 7, 14, 21 and
            // 28 ticks, at most four. This case casts this to Soldier.
            case 7: {
                final Soldier soldier = (Soldier)this;
                final Actor beam;
                if ((beam = World.spawn(109)) != null) {
                    beam.startEffect(5, n6, n7, hitPoint[0], hitPoint[1], false, n2);
                }
                target.receiveHit(n4, 0, this.getKey());
                if (soldier.lastTargetKey != n5) {
                    int jumpsLeft = 4;
                    int delay = 0;
                    for (int i = 0; i < 70; i++) {
                        if (World.slotActive[i] == 1) {
                            if (jumpsLeft <= 0) {
                                break;
                            }
                            final Actor other;
                            final Soldier otherSoldier;
                            final Unit otherUnit;
                            if (((other = World.actorAt(i)).mode == 5 ? (otherSoldier = (Soldier)other).hp > 0 && otherSoldier.side != n && otherSoldier.side != 2
                                    : other.mode != 6 || (otherUnit = (Unit)other).hp > 0 && otherUnit.side != n && otherUnit.side != 2)
                                    && Math.abs(target.posX - other.posX) + Math.abs(target.posY - other.posY) <= World.configValue(5, 3)
                                    && target.getKey() != other.getKey()) {
                                final Actor chain = World.spawn(109);
                                delay += 7;
                                if (chain != null) {
                                    final int[] otherPoint = other.getAttachPoint(3, 0);
                                    chain.startEffectAt(5, hitPoint[0], hitPoint[1], otherPoint[0], otherPoint[1], true, delay, n2);
                                }
                                other.receiveHit(n4, 0, this.getKey());
                                target = other;
                                hitPoint = other.getAttachPoint(3, 0);
                                jumpsLeft--;
                            }
                        }
                    }
                    soldier.weaponType = 0;
                    return;
                }
                break;
            }
            // A sweep multiplies damage by abilityValue(9, 5) and hits every actor in slots 0..69
            // within meleeRange that is reachable at 10 (16 with longReach) and lies in the aimed
            // or facing direction. A plain strike hits only the target. The slash uses animation 8
            // + aimDir for a sweep, aimDir for soldiers and 16 + facing for units.
            case 8: {
                final Actor slash;
                if ((slash = World.spawn(125)) != null) {
                    final int damageType = World.configValue(8, 1);
                    if (this.mode == 5 && ((Soldier)this).sweepAttack) {
                        slash.initSlash(n6, n7, 8 + ((Soldier)this).aimDir);
                        final int key = this.getKey();
                        final Soldier soldier = (Soldier)this;
                        n4 *= World.abilityValue(9, 5);
                        for (int i = 0; i < 70; i++) {
                            if (World.slotActive[i] == 1) {
                                final Actor other;
                                final int dx = (other = World.actors[i]).posX - this.posX;
                                final int dy = other.posY - this.posY;
                                int reach = 10;
                                if (soldier.longReach) {
                                    reach = 16;
                                }
                                if (Math.abs(dx) + Math.abs(dy) <= soldier.meleeRange && TileMap.canReach(this, other, reach)) {
                                    final byte direction = directionOf(dx, dy);
                                    if (soldier.usesAimDir && soldier.aimDir == direction || soldier.facing == direction) {
                                        other.receiveHit(n4, damageType, key);
                                    }
                                }
                            }
                        }
                        soldier.sweepAttack = false;
                        return;
                    }
                    if (this.mode == 5) {
                        slash.initSlash(n6, n7, ((Soldier)this).aimDir);
                    }
                    else {
                        slash.initSlash(n6, n7, 16 + ((Unit)this).facing);
                    }
                    target.receiveHit(n4, damageType, this.getKey());
                    return;
                }
                break;
            }
            case 9: {
                // Kind 9, like unlisted kinds, launches a mode-103 projectile carrying the target
                // key, damage and this actor's key; damage lands on impact.
                final Actor shell;
                if ((shell = World.spawn(103)) != null) {
                    shell.launchProjectile(n3, n, n6, n7, hitPoint[0], hitPoint[1], n5, n4, this.getKey());
                    return;
                }
                break;
            }
            case 10: {
                final Actor beam;
                if ((beam = World.spawn(109)) != null) {
                    beam.startEffect(10, n6, n7, hitPoint[0], hitPoint[1], false, n2);
                }
                target.receiveHit(n4, 0, this.getKey());
                ((Soldier)this).weaponType = 0;
                return;
            }
            default: {
                final Actor shell;
                if ((shell = World.spawn(103)) != null) {
                    shell.launchProjectile(n3, n, n6, n7, hitPoint[0], hitPoint[1], n5, n4, this.getKey());
                }
                break;
            }
        }
    }

    /**
     * Same as applyEffect, with the origin taken from array[0] and array[1], such as a
     * getAttachPoint result.
     */
    final void fireAtPoint(final int n, final int n2, final int n3, final int n4, final int n5, final int[] array) {
        this.applyEffect(n, n2, n3, n4, n5, array[0], array[1]);
    }

    /**
     * Spawns one puff at the centre and then i - 1 delayed puffs, or nothing if the first spawn
     * fails. Each puff uses sprite 15 and flag 0x200, so it removes itself when done. For i = 5
     * the delays come from ranges [2,10], [2,8], [1,6], [1,4]. The x offset is up to n; the y
     * range is ±(n + offsetX), so n 25 with offsetX -20 allows ±5.
     */
    protected final void spawnBurst(int i, final int n, final int n2, final int n3, final int n4) {
        final Actor spawn = World.spawn(2);
        if (spawn != null) {
            spawn.configure(this.posX, this.posY, 15, 0, 512, 4, 0);
            for (; i > 1; i--) {
                final int delay = MathUtils.nextRandomRange(i >> 1, i << 1);
                final int offsetX = MathUtils.nextRandomRange(-n, n);
                final int offsetY;
                if (offsetX != n && offsetX != -n) {
                    offsetY = MathUtils.nextRandomRange(-n - offsetX, n + offsetX);
                }
                else {
                    offsetY = 0;
                }
                final Actor puff;
                if ((puff = World.spawn(2)) != null) {
                    puff.configure(this.posX + offsetX, this.posY + offsetY, 15, 0, 512, 4, delay);
                }
            }
        }
    }

    /**
     * Trail header: data[0] type, [1] segment count, [2] next write slot, [3..5] last head x, y
     * and height, [6] animation, [7] idle flag. Segments follow in 7-short records. Type 0 holds 7
     * segments (8 + 49 = 57 shorts) and type 2 holds 4 (8 + 28 = 36).
     */
    private void initTrail(final short n, final int posX, final int posY, final int n2) {
        switch (n) {
            case 0: {
                this.data = new short[57];
                this.data[0] = n;
                this.data[1] = 7;
                this.data[2] = 0;
                this.data[3] = (short)posX;
                this.data[4] = (short)posY;
                this.data[5] = (short)n2;
                this.data[7] = 0;
                this.data[6] = 0;
                this.sprite = 29;
                break;
            }
            case 2: {
                this.data = new short[36];
                this.data[0] = n;
                this.data[1] = 4;
                this.data[2] = 0;
                this.data[3] = (short)posX;
                this.data[4] = (short)posY;
                this.data[5] = (short)n2;
                this.data[7] = 0;
                this.data[6] = 24;
                this.sprite = 38;
                break;
            }
        }
        this.posX = posX;
        this.posY = posY;
        for (int i = 0; i < this.data[1]; ++i) {
            this.setSlot(i, 0, (short)0);
            this.setSlot(i, 1, (short)0);
            this.setSlot(i, 2, (short)0);
            this.setSlot(i, 3, (short)0);
            this.setSlot(i, 4, (short)0);
            this.setSlot(i, 5, (short)0);
            this.setSlot(i, 6, (short)0);
        }
    }

    /**
     * Types 0 and 2 age their segments, then push a new one at the head with jitter of 1 or 2
     * pixels. The trail also goes idle when the head did not move. Type 1 only counts segment
     * lives down and advances their frames.
     */
    private void extendTrail(final int n, final int n2, final int n3) {
        final Sprite sprite = SpriteBank.sprites[this.sprite];
        final short anim = this.data[6];
        switch (this.data[0]) {
            case 0: {
                this.ageSegments(sprite);
                final int jitterX = n + MathUtils.nextRandomRange(-1, 1);
                final int jitterY = n2 + MathUtils.nextRandomRange(-1, 1);
                final int jitterZ = n3 + MathUtils.nextRandomRange(-1, 1);
                this.pushFrame((short)sprite.frameCount(anim), (short)jitterX, (short)jitterY, (short)jitterZ, anim, true);
                this.data[3] = (short)n;
                this.data[4] = (short)n2;
                this.data[5] = (short)n3;
                if (this.posX == n && this.posY == n2) {
                    this.data[7] = 1;
                }
                this.posX = n;
                this.posY = n2;
                return;
            }
            case 1: {
                this.data[7] = 1;
                for (int i = 0; i < this.data[1]; ++i) {
                    if (this.getSlot(i, 0) > 0) {
                        this.setSlot(i, 0, (short)(this.getSlot(i, 0) - 1));
                        if (this.getSlot(i, 0) > 0) {
                            this.data[7] = 0;
                            this.setSlot(i, 5, (short)(this.getSlot(i, 5) + 1));
                        }
                    }
                }
                break;
            }
            case 2: {
                this.ageSegments(sprite);
                final int jitterX = n + MathUtils.nextRandomRange(-2, 2);
                final int jitterY = n2 + MathUtils.nextRandomRange(-2, 2);
                final int jitterZ = n3 + MathUtils.nextRandomRange(-1, 1);
                this.pushFrame((short)sprite.frameCount(anim), (short)jitterX, (short)jitterY, (short)jitterZ, anim, false);
                this.data[3] = (short)n;
                this.data[4] = (short)n2;
                this.data[5] = (short)n3;
                if (this.posX == n && this.posY == n2) {
                    this.data[7] = 1;
                }
                this.posX = n;
                this.posY = n2;
                return;
            }
        }
    }

    // Counts down every live segment and advances its animation; marks the trail idle once all are gone.
    private void ageSegments(final Sprite sprite) {
        this.data[7] = 1;
        for (int i = 0; i < this.data[1]; ++i) {
            if (this.getSlot(i, 0) > 0) {
                this.setSlot(i, 0, (short)(this.getSlot(i, 0) - 1));
                if (this.getSlot(i, 0) > 0) {
                    this.data[7] = 0;
                    this.frameTimer = this.getSlot(i, 6);
                    --this.frameTimer;
                    if (this.frameTimer <= 0) {
                        this.frameIndex = this.getSlot(i, 5) + 1;
                        this.setSlot(i, 5, (short)this.frameIndex);
                        this.frameTimer = sprite.frameDuration(this.data[6], this.frameIndex);
                    }
                    this.setSlot(i, 6, (short)this.frameTimer);
                }
            }
        }
    }

    /**
     * Type 1 draws each live segment's own frame. The first segment past frame 66 with a
     * predecessor adds a line from that predecessor to the trail start, and frames past 67 add
     * frame + 4. Other types draw animation data[6] at each segment's frame, raised by its height.
     */
    private void drawSegments(final Graphics canvas) {
        final int offsetX = 0 - Camera.x;
        final int offsetY = GameScreen.topBarHeight - Camera.y;
        boolean lineDrawn = false;
        final Sprite sprite = SpriteBank.sprites[this.sprite];
        if (this.data[0] == 1) {
            for (int i = 0; i < this.data[1]; ++i) {
                if (this.getSlot(i, 0) > 0) {
                    final short segmentFrame;
                    final int previous;
                    if ((segmentFrame = this.getSlot(i, 5)) > 66 && !lineDrawn && (previous = i - 1) >= 0) {
                        canvas.setColor(16777215);
                        final int lineX = this.getSlot(previous, 1) + offsetX;
                        final int lineY = this.getSlot(previous, 2) + offsetY;
                        canvas.drawLine(lineX, lineY, this.data[3] + offsetX, this.data[4] + offsetY);
                        lineDrawn = true;
                    }
                    if (segmentFrame > 67) {
                        sprite.draw(this.getSlot(i, 5) + 4, this.getSlot(i, 1) + offsetX, this.getSlot(i, 2) + offsetY, 0);
                    }
                    sprite.draw(this.getSlot(i, 5), this.getSlot(i, 1) + offsetX, this.getSlot(i, 2) + offsetY, 0);
                }
            }
            return;
        }
        for (int j = 0; j < this.data[1]; ++j) {
            if (this.getSlot(j, 0) > 0) {
                sprite.drawFrame(this.data[6], this.getSlot(j, 5), this.getSlot(j, 1) + offsetX, this.getSlot(j, 2) + offsetY - this.getSlot(j, 3), 0);
            }
        }
    }

    /**
     * Writes a segment at ring slot data[2] and advances it modulo the count: with 7 segments,
     * slot 6 is followed by 0. Life is set to frame count n minus the start frame, which is
     * randomised from 0..4 when b is set.
     */
    private void pushFrame(final short n, final short n2, final short n3, final short n4, final short n5, final boolean b) {
        final short slot = this.data[2];
        this.setSlot(slot, 1, n2);
        this.setSlot(slot, 2, n3);
        this.setSlot(slot, 3, n4);
        this.setSlot(slot, 4, (short)0);
        int startFrame = 0;
        if (b) {
            startFrame = 0 + MathUtils.nextRandomRange(0, 4);
        }
        this.setSlot(slot, 5, (short)startFrame);
        this.setSlot(slot, 0, (short)(n - startFrame));
        this.frameTimer = SpriteBank.sprites[this.sprite].frameDuration(n5, startFrame);
        this.setSlot(slot, 6, (short)this.frameTimer);
        this.data[2] = (short)((slot + 1) % this.data[1]);
    }

    /**
     * Segment n field n2 sits at 8 + n * 7 + n2: segment 2 field 5 is index 27.
     */
    private short getSlot(final int n, final int n2) {
        return this.data[8 + n * 7 + n2];
    }

    private void setSlot(final int n, final int n2, final short n3) {
        this.data[8 + n * 7 + n2] = n3;
    }

    /**
     * data[7] is 1 once ageing found no live segment, or once the head stopped moving.
     */
    private boolean isIdle() {
        return this.data[7] == 1;
    }

    /**
     * Starts a beam with no delay.
     */
    private void startEffect(final int kind, final int fromX, final int fromY, final int toX, final int toY, final boolean chainLink, final int color) {
        this.startEffectAt(kind, fromX, fromY, toX, toY, chainLink, 0, color);
    }

    /**
     * Beam fields: data[0] kind, [1..2] origin, [3..4] end, also the position, [5] own-animation
     * flag, set only for kind-5 chain links, [6] delay, [7] colour choice. flags are cleared, so
     * bits set before this call are lost.
     */
    private void startEffectAt(final int kind, final int fromX, final int fromY, final int toX, final int toY, final boolean chainLink, final int delay, final int color) {
        this.phase = 5;
        this.counter = 0;
        this.flags = 0;
        this.data[0] = (short)kind;
        this.data[1] = (short)fromX;
        this.data[2] = (short)fromY;
        this.data[6] = (short)delay;
        this.data[7] = (short)color;
        this.posX = this.data[3] = (short)toX;
        this.posY = this.data[4] = (short)toY;
        this.data[5] = (short)((chainLink && kind == 5) ? 1 : 0);
        if (chainLink && kind == 5) {
            this.sprite = World.configValue(5, 6);
            this.setAnim(World.configValue(5, 7));
        }
    }

    /**
     * data[0] is the animation update plays. Flag 0x800 holds the last frame, and the 0x20 done
     * bit then triggers removal.
     */
    private void initSlash(final int posX, final int posY, final int n) {
        this.posX = posX;
        this.posY = posY;
        this.data[0] = (short)n;
        this.subState = 0;
        this.sprite = 38;
        this.phase = 5;
        this.flags |= 0x800;
    }

    /**
     * Starts at x 0 or mapWidth: integer division picks 0 for a target x below mapWidth/2 and
     * mapWidth for one from there up to mapWidth; y works the same way. The far waypoint lies 1500
     * past the target along a Manhattan-scaled direction. Fixed values are speed 9, shell kind 6,
     * 3 ticks between shells, 5 shells, height 128, trigger distance 100.
     */
    public final void aimAt(final int n, final int n2, final int n3) {
        this.phase = 6;
        this.data[7] = (short)n;
        this.posX = n2 / (TileMap.mapWidth >> 1) * TileMap.mapWidth;
        this.posY = n3 / (TileMap.mapHeight >> 1) * TileMap.mapHeight;
        final int dx = n2 - this.posX;
        final int dy = n3 - this.posY;
        final int distance = Math.abs(dx) + Math.abs(dy);
        this.data[0] = (short)n2;
        this.data[1] = (short)n3;
        this.data[4] = (short)(this.posX + dx * 1500 / distance);
        this.data[5] = (short)(this.posY + dy * 1500 / distance);
        this.data[2] = (short)n2;
        this.data[3] = (short)n3;
        this.data[8] = 9;
        this.data[9] = 6;
        this.data[10] = 3;
        this.data[11] = 5;
        this.data[12] = 128;
        this.data[6] = 100;
        final Actor trail;
        if ((trail = World.spawn(107)) != null) {
            trail.initTrail((short)0, this.posX, this.posY, 128);
        }
        this.data[13] = trail != null ? trail.spawnIndex : -1;
        this.data[14] = 0;
        this.data[15] = 0;
        this.subState = 0;
    }

    /**
     * Sets phase 2 and the position, stores n in data[1] and clears data[0]; data must hold at
     * least two shorts.
     */
    public final void setPath(final int n, final int posX, final int posY) {
        this.phase = 2;
        this.posX = posX;
        this.posY = posY;
        this.data[1] = (short)n;
        this.data[0] = 0;
    }

    /**
     * Uses MathUtils.approxDistance rather than the Manhattan distance used elsewhere, and
     * includes the boundary.
     */
    private boolean isWithinRange(final Actor actor, final int n) {
        return n >= MathUtils.approxDistance(actor.posX - this.posX, actor.posY - this.posY);
    }

    /**
     * Fills progress * 72 / n of a 72 by 8 bar just above the rectangle top: progress 75 of 150
     * fills 36 pixels.
     */
    public final void drawHealthBar(final Graphics canvas, final int n) {
        final int[] rect = this.computeRect(false);
        final int barX = this.posX - 36 - Camera.x;
        final int barY = rect[1] - 4 - 1 - Camera.y + GameScreen.topBarHeight;
        final int frameColor = 65280;
        canvas.setColor(16777215);
        canvas.fillRect(barX, barY, this.progress * 72 / n, 8);
        canvas.setColor(frameColor);
        canvas.drawRect(barX, barY, 72, 8);
    }

    /**
     * Only neutral structures (owner 2) change animation here: 0, or 11 for kind 3, which replaces
     * the 0.
     */
    private void resetIfDone() {
        if (this.data[1] == 2) {
            this.setAnim(0);
            if (this.data[0] == 3) {
                this.setAnim(11);
            }
        }
    }

    /**
     * Drop setup for the falling phase: the actor stays at the target while ints[2] starts 400
     * above it with speed 4.
     */
    public final void placeAt(final int posX, final int posY) {
        this.phase = 5;
        this.posX = posX;
        this.posY = posY;
        this.counter = 0;
        this.ints[0] = 0;
        this.ints[1] = 0;
        this.ints[2] = this.posY - 400;
        this.ints[3] = 4;
        this.ints[4] = 4;
    }

    /**
     * The actor itself starts 400 above n and ints[2] keeps n as the floor to fall to.
     */
    public final void placeAboveFloor(final int posX, final int n) {
        this.phase = 5;
        this.posX = posX;
        this.posY = n - 400;
        this.ints[0] = 0;
        this.ints[1] = 0;
        this.ints[2] = n;
        this.ints[3] = 4;
        this.ints[4] = 4;
    }

    /**
     * ints[1] is the lifetime counted down by update; -1 never expires.
     */
    public final void setDelay(final int n, final int posX, final int posY) {
        this.phase = 5;
        this.posX = posX;
        this.posY = posY;
        this.ints[0] = 0;
        this.ints[1] = n;
    }

    /**
     * ints[1] is the wait before the strike animation, and ints[4] is the side the strike spares.
     */
    public final void placeStrike(final int n, final int posX, final int posY) {
        this.phase = 5;
        this.posX = posX;
        this.posY = posY;
        this.ints[0] = 0;
        this.ints[1] = World.configInt(14, 6);
        this.ints[2] = 0;
        this.ints[3] = 0;
        this.ints[4] = n;
    }

    /**
     * Clears flags and starts animation 9 of sprite 3 at the given position.
     */
    public final void resetToIdle(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
        this.sprite = 3;
        this.flags = 0;
        this.phase = 6;
        this.setAnim(9);
    }

    /**
     * Kind 4 reads the soldier's separate weapon sprite and position, so it needs a Soldier.
     * Returns {x, y, 1} for a found point, or the base position with -1.
     */
    public final int[] getAttachPoint(final int n, final int n2) {
        if (n != 4) {
            return findSpritePoint(n, this.sprite, this.frame, this.frameIndex, this.posX, this.posY, n2);
        }
        final Soldier soldier = (Soldier)this;
        return findSpritePoint(n, soldier.weaponSprite, soldier.weaponFrame, soldier.weaponFrameIndex, soldier.weaponX, soldier.weaponY, n2);
    }

    /**
     * Frame slot is indexTable[rowStart[anim] + frameIndex], and its points run from
     * frameStart[slot] to frameStart[slot + 1]. n7 selects among points of kind n from 0: with n7
     * = 1 the second match is returned. Each call allocates a new array.
     */
    private static int[] findSpritePoint(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final Sprite sprite;
        final int frameSlot = (sprite = SpriteBank.sprites[n2]).indexTable[sprite.rowStart[n3] + n4] & 0xFF;
        final int pointCount = sprite.frameStart[frameSlot + 1] - sprite.frameStart[frameSlot];
        int matches = 0;
        for (int i = 0; i < pointCount; ++i) {
            final int point = sprite.frameStart[frameSlot] + i;
            if (n == (sprite.pointKinds[point] & 0xFF) && n7 <= matches++) {
                return new int[] { n5 + sprite.pointX[point], n6 + sprite.pointY[point], 1 };
            }
        }
        return new int[] { n5, n6, -1 };
    }

    /**
     * Same drop setup as placeAt: the actor at the target and ints[2] 400 above it with speed 4.
     */
    public final void placeAtGround(final int posX, final int posY) {
        this.phase = 5;
        this.posX = posX;
        this.posY = posY;
        this.ints[0] = 0;
        this.ints[1] = 0;
        this.ints[2] = this.posY - 400;
        this.ints[3] = 4;
        this.ints[4] = 4;
    }
}
