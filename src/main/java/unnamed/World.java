package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * The game world: the actor pool, the data tables, the level being played and the running scene.
 * Slots 0-39 hold soldiers, 40-69 units (buildings), 70-242 the other actors; a key is
 * serial << 16 | slot, so a key whose slot has been reused since no longer resolves.
 */
public class World {
    static Actor[] actors = new Actor[243];
    static byte[] slotActive = new byte[243];

    /** Level table (resource 364): levelFields values a level. */
    private static short[] levelTable;
    private static int levelFields;
    /** Soldier table: 34 values a kind. */
    static short[] soldierTable;
    /** Building table: 22 values a type. */
    static short[] unitStats;
    /** Weapon table: 8 values a weapon kind. */
    private static short[] weaponTable;
    /** Power table: 10 values a power. */
    private static short[] powerTable;
    /** Ability values: 6 a row. */
    private static short[] abilityTable;
    /** Target weights by attacker row and target kind (Actor.scoreTarget divides by them). */
    static byte[] targetWeights;

    static int worldSlot;
    static int currentSide;
    static int secondSide;
    static int primaryValue;
    static int secondaryValue;
    /** The abilities bought (menu state 24): bit k adds power k to every level's powers. */
    static int bonusMask;
    static int elapsedTicks;
    static boolean fullRedraw;
    static int gameState;
    static int[] battleStats = new int[8];
    static int[][] respawnTimers = new int[2][8];
    static int maxShotCycle;
    static int playerUnitCount;
    static int enemyUnitCount;

    // flags read by actors, the HUD and the tutorial
    static int muted;
    static boolean hintsEnabled;
    static int hintMask;
    static boolean paused;
    /** 1 while the message box shows a message, 0 once it is dismissed. */
    static int messageOpen;
    static boolean canSpawn;
    /** The enemy has no soldier left (updateScript). */
    static boolean ready;
    /** The script's closing step is over. */
    static boolean locked;
    /** Script steps finished. */
    static int currentStep;
    static boolean showPauseHint;
    static boolean buildHint;
    static boolean researchHint;
    static int alertTimer;
    static int blinkCounter;
    static int alertIcons;
    static int selectionMode;
    static Actor[] playerBases = new Actor[1];

    /** Live actors by [mode 5, 6, other][side][type]. */
    private static int[][][] counts = new int[3][4][32];
    /** Fog over 24-pixel cells: 0 unseen, 100 seen. */
    private static byte[] fog;
    private static int fogCols;
    private static int fogRows;
    private static ResourceStream levelStream;
    private static int[] drawKeys = new int[243];
    private static int[] drawSlots = new int[243];
    private static int[] point = new int[4];

    static {
        for (int i = 0; i < 243; i++) {
            actors[i] = i < 40 ? new Soldier(i) : i < 70 ? new Unit(i) : new Tooltip(i);
            actors[i].reset();
        }
    }

    /** A free slot of the mode's range (5 soldiers, 6 units, others), cleared and set to the mode; null when full. */
    static Actor spawn(int mode) {
        int first = 70;
        int end = 243;
        if (mode == 5) {
            first = 0;
            end = 40;
        } else if (mode == 6) {
            first = 40;
            end = 70;
        }
        for (int i = first; i < end; i++) {
            if (slotActive[i] != 1) {
                Actor actor = actors[i];
                actor.reset();
                actor.setMode(mode);
                actor.serial = Actor.allocateId();
                slotActive[i] = 1;
                return actor;
            }
        }
        return null;
    }

    /**
     * Frees the actor's slot, then runs its onExit. The fields are kept until the slot is spawned
     * again, since callers still read them (Unit.moveStep). Null and freed actors are ignored.
     */
    static void remove(Actor actor) {
        if (actor != null && slotActive[actor.spawnIndex] == 1) {
            slotActive[actor.spawnIndex] = 0;
            actor.onExit();
        }
    }

    static void releaseId(int key) {
        remove(actorById(key));
    }

    /** The active actor a key names, or null when the key is -1 or its slot has been freed or reused. */
    static Actor actorById(int key) {
        int slot = key & 0xffff;
        if (key < 0 || slot >= 243 || slotActive[slot] != 1 || (actors[slot].serial & 0xffff) != key >>> 16) {
            return null;
        }
        return actors[slot];
    }

    static Actor actorAt(int slot) {
        return actors[slot];
    }

    /** The first active actor of the mode (-1: any) whose level tag is tag. */
    static Actor findActorOfKind(int mode, int tag) {
        for (int i = 0; i < 243; i++) {
            if (slotActive[i] == 1 && (mode == -1 || actors[i].mode == mode) && actors[i].tag == tag) {
                return actors[i];
            }
        }
        return null;
    }

    /**
     * Reads the tables: the level table (id: levels, fields, then the rows), then, each as rows,
     * columns and the values, soldiers (id + 1), buildings (id + 2), weapons (id + 3), powers
     * (id + 4), target weights (id + 5), damage multipliers (id + 6) and abilities (id + 7).
     */
    static void loadWorld(int id) {
        try {
            ResourceStream stream = new ResourceStream(id);
            int rows = stream.read();
            levelFields = stream.read();
            levelTable = MathUtils.readShorts(stream, rows * levelFields, null, 0);
            stream.close();
            soldierTable = readTable(id + 1);
            unitStats = readTable(id + 2);
            weaponTable = readTable(id + 3);
            powerTable = readTable(id + 4);
            stream = new ResourceStream(id + 5);
            targetWeights = MathUtils.readBytes(stream, stream.read() * stream.read(), null);
            stream.close();
            stream = new ResourceStream(id + 6);
            int[][] multipliers = new int[stream.read()][stream.read()];
            for (int i = 0; i < multipliers.length; i++) {
                for (int j = 0; j < multipliers[i].length; j++) {
                    multipliers[i][j] = stream.read();
                }
            }
            stream.close();
            Soldier.damageTypeTable = multipliers;
            abilityTable = readTable(id + 7);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MenuSlot.loadSlots();
    }

    private static short[] readTable(int id) throws IOException {
        ResourceStream stream = new ResourceStream(id);
        short[] table = MathUtils.readShorts(stream, stream.read() * stream.read(), null, 0);
        stream.close();
        return table;
    }

    /**
     * Level table fields: 0 the player's faction, 1-10 money, energy and limits (loadStep),
     * 11 the level file, 12 the briefing script, 13 the enemy's faction, 14 the soldier types that
     * get hint labels, 15-17 the unit and power masks, 18 the level's text chunk, 19 the fixed
     * commander (-1 = the player's choice), 20 the music track.
     */
    static int getField(int level, int field) {
        return levelTable[level * levelFields + field];
    }

    static int soldierStat(int kind, int field) {
        return soldierTable[kind * 34 + field];
    }

    static int getUnitStat(int type, int field) {
        return unitStats[type * 22 + field];
    }

    static int configValue(int weapon, int field) {
        return weaponTable[weapon * 8 + field];
    }

    static int configInt(int power, int field) {
        return powerTable[power * 10 + field];
    }

    static int abilityValue(int ability, int field) {
        return abilityTable[ability * 6 + field];
    }

    /**
     * Loading step by step in engine state 8, one step an update: 0 the sides and the money, 1 the
     * map, 2 the actors, 3 the HUD, the tutorial and the script, 4 the view over group 1. Steps up
     * to 10 move the engine on; at 11 the level is loaded.
     */
    static void loadStep(int level, int step) throws IOException {
        switch (step) {
            case 0:
                currentSide = getField(level, 0);
                gold = getField(level, 1);
                energy = getField(level, 2);
                populationLimit = getField(level, 3);
                buildingLimit = getField(level, 4);
                enemyGold = getField(level, 5);
                enemyEnergy = getField(level, 6);
                techLevel = getField(level, 7);
                lockedBuildings = getField(level, 8);
                lockedPowers = getField(level, 9);
                secondSide = getField(level, 13);
                hintMask = getField(level, 14);
                hintsEnabled = hintMask != 0;
                lockedUnits = primaryValue;
                availablePowers = secondaryValue | bonusMask;
                break;
            case 1:
                levelStream = new ResourceStream(getField(level, 11));
                TileMap.load(levelStream);
                fogCols = (TileMap.mapWidth + 23) / 24;
                fogRows = (TileMap.mapHeight + 23) / 24;
                fog = new byte[fogCols * fogRows];
                fullRedraw = true;
                break;
            case 2:
                // Records: mode, then what Actor.load reads for it.
                for (int count = levelStream.read(); count > 0; count--) {
                    Actor actor = spawn(levelStream.read());
                    actor.load(levelStream);
                    actor.think();
                    actor.onStart();
                }
                levelStream.close();
                levelStream = null;
                break;
            case 3:
                Squad.reset();
                TutorialTasks.resetTasks();
                loadScript(getField(level, 12));
                break;
            case 4:
                // Group 1 is selected and the view opens over it.
                Cursor.clearSelection();
                Cursor.centerOnGroup();
                Camera.x = Camera.targetX;
                Camera.y = Camera.targetY;
                revealAround();
                break;
        }
        if (step < 11) {
            GameScreen.stepIndex++;
        }
    }

    /** Before a level loads: an empty pool and fresh counters and flags. */
    static void resetLevel() {
        reset();
        counts = new int[3][4][32];
        playerUnitCount = 0;
        enemyUnitCount = 0;
        maxShotCycle = 0;
        messageOpen = 0;
        canSpawn = true;
        ready = false;
        locked = false;
        currentStep = 0;
        showPauseHint = false;
        buildHint = false;
        researchHint = false;
        alertIcons = 0;
        alertTimer = 0;
        gameState = 0;
        fullRedraw = true;
        playerBases[0] = null;
        for (int i = 0; i < 8; i++) {
            battleStats[i] = 0;
        }
        for (int side = 0; side < 2; side++) {
            for (int kind = 0; kind < 17; kind++) {
                queueCounts[side][kind] = 0;
                slotReady[side][kind] = -1;
            }
            buildingsPlaced[side] = 0;
            specialBuildings[side] = null;
        }
        population = 0;
        queuedPopulation = 0;
        researchedMask = 0;
        selectedGroup = 1;
        pausedTime = 0;
        levelFinished = false;
        levelWon = false;
        finishDelay = 0;
        endPhase = 0;
    }

    /** Leaves the level: every slot is freed and the game runs again. */
    static void reset() {
        for (int i = 0; i < 243; i++) {
            slotActive[i] = 0;
        }
        levelStream = null;
        paused = false;
    }

    /** Back in play from the in-game menu with music on: the level's track again. */
    static void suspend() {
        GameScreen.soundManager.playSound(getField(worldSlot, 20));
    }

    /**
     * One tick of play: the actors and a flash (not while paused), the player's commands, the
     * script, the tutorial, the HUD and the camera.
     */
    static void update() {
        if (!paused) {
            elapsedTicks++;
            for (int i = 0; i < 243; i++) {
                if (slotActive[i] == 1) {
                    actors[i].update();
                }
            }
            if (elapsedTicks % 7 == 0) {
                revealAround();
            }
            MathUtils.stepFade();
        }
        updateCommands();
        // The INSTANT_LOOSE cheat ends the level as lost, once.
        if (GameScreen.isCheatActive(2)) {
            GameScreen.disableCheat(2);
            endLevel(1);
        }
        updateScript();
        TutorialTasks.updateTasks();
        Squad.update();
        Camera.update();
    }

    /** The map, the actors from top to bottom (text on top), the fog, the cursor, a flash, then the HUD. */
    static void render(Graphics canvas) {
        TileMap.draw(canvas);
        int count = 0;
        for (int i = 0; i < 243; i++) {
            if (slotActive[i] == 1) {
                Actor actor = actors[i];
                drawKeys[count] = actor.posY + (actor.mode == 105 || actor.mode == 118 ? 65536 : 0);
                drawSlots[count++] = i;
            }
        }
        MathUtils.sortByKey(drawKeys, drawSlots, count);
        canvas.setClip(0, GameScreen.topBarHeight, GameScreen.gameWidth, GameScreen.gameAreaHeight);
        for (int i = 0; i < count; i++) {
            Actor actor = actors[drawSlots[i]];
            actor.markDrawn();
            actor.draw(canvas);
        }
        if (GameScreen.fogOn && fog != null) {
            canvas.setColor(0);
            for (int row = Camera.y / 24; row < fogRows && row * 24 < Camera.y + GameScreen.gameAreaHeight; row++) {
                for (int col = Camera.x / 24; col < fogCols && col * 24 < Camera.x + GameScreen.gameWidth; col++) {
                    if (fog[row * fogCols + col] < 40) {
                        canvas.fillRect(col * 24 - Camera.x, row * 24 - Camera.y + GameScreen.topBarHeight, 24, 24);
                    }
                }
            }
        }
        Cursor.draw(canvas);
        canvas.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        MathUtils.drawFade(canvas);
        Squad.render(canvas);
        // The HUD leaves the tutorial overlay out in its state 2: it goes over the open list.
        if (Squad.state == 2) {
            TutorialTasks.draw(canvas);
        }
    }

    /** The most a rectangle {left, top, right, bottom} has been seen: 0 unseen, 100 seen. */
    static int fogLevel(int[] rect) {
        if (fog == null) {
            return 100;
        }
        int level = 0;
        int lastRow = Math.min(fogRows - 1, rect[3] / 24);
        int lastCol = Math.min(fogCols - 1, rect[2] / 24);
        for (int row = Math.max(0, rect[1] / 24); row <= lastRow; row++) {
            for (int col = Math.max(0, rect[0] / 24); col <= lastCol; col++) {
                level = Math.max(level, fog[row * fogCols + col]);
            }
        }
        return level;
    }

    static boolean isVisible(int x, int y) {
        point[0] = point[2] = x;
        point[1] = point[3] = y;
        return !GameScreen.fogOn || fogLevel(point) >= 40;
    }

    /** Marks the cells within the radius of (x, y) as seen. */
    static void revealArea(int x, int y, int radius) {
        if (fog == null) {
            return;
        }
        for (int row = Math.max(0, (y - radius) / 24); row < fogRows && row * 24 <= y + radius; row++) {
            for (int col = Math.max(0, (x - radius) / 24); col < fogCols && col * 24 <= x + radius; col++) {
                int dx = col * 24 + 12 - x;
                int dy = row * 24 + 12 - y;
                if (dx * dx + dy * dy <= (radius + 12) * (radius + 12)) {
                    fog[row * fogCols + col] = 100;
                }
            }
        }
    }

    /** The player's living soldiers see their range and 40 more; buildings 6 * column 8. */
    private static void revealAround() {
        for (int i = 0; i < 70; i++) {
            if (slotActive[i] == 1) {
                if (i < 40) {
                    Soldier soldier = (Soldier)actors[i];
                    if (soldier.side == 0 && soldier.hp > 0) {
                        revealArea(soldier.posX, soldier.posY, soldierStat(soldier.kind, 4) + 40);
                    }
                } else {
                    Unit unit = (Unit)actors[i];
                    if (unit.side == 0 && unit.hp > 0) {
                        revealArea(unit.posX, unit.posY, 6 * getUnitStat(unit.type, 8));
                    }
                }
            }
        }
    }

    /** Stamps a building's footprint (its cells of 12) on the map. */
    static void markSpawn(int x, int y, int type) {
        placeMarker(x, y, type, -1);
    }

    /** Writes value (-1: the footprint's own cell values) over a building's footprint. */
    static void placeMarker(int x, int y, int type, int value) {
        byte[] mask = getFootprintMask(type);
        int col = (x + getFootprint(type, 0)) / 6;
        int row = (y + getFootprint(type, 1)) / 6;
        int width = getFootprint(type, 2);
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] == 12) {
                TileMap.setTile(col + i % width, row + i / width, value < 0 ? mask[i] : value);
            }
        }
    }

    static void incrementCount(int mode, int type, int side) {
        counts[mode == 5 ? 0 : mode == 6 ? 1 : 2][side][type]++;
    }

    static void decrementCount(int mode, int type, int side) {
        counts[mode == 5 ? 0 : mode == 6 ? 1 : 2][side][type]--;
    }

    static int getCount(int mode, int type, int side) {
        return counts[mode == 5 ? 0 : mode == 6 ? 1 : 2][side][type];
    }

    /** Splash damage: every active actor closer than the radius (Manhattan) takes the hit. */
    static void addBeam(int x, int y, int radius, int damage, int damageType, int ownerKey) {
        for (int i = 0; i < 243; i++) {
            if (slotActive[i] == 1 && Math.abs(actors[i].posX - x) + Math.abs(actors[i].posY - y) < radius) {
                actors[i].receiveHit(damage, damageType, ownerKey);
            }
        }
    }

    /** count sparks of animation frame from sprite 8 around (x, y), starting delay + i * step ticks late. */
    static void addSparkBurst(int x, int y, int count, int frame, int delay, int step) {
        for (int i = 0; i < count; i++) {
            Actor spark = spawn(2);
            if (spark != null) {
                spark.configure(x + MathUtils.nextRandomRange(-24, 24), y + MathUtils.nextRandomRange(-24, 8), 8, frame, 512, 4, delay + i * step);
            }
        }
    }

    /** A rising text (no soldier to follow), or one that follows the soldier tagged followTag. */
    static void spawnPopup(int followTag, int x, int y, int life, int stringId) {
        showPopup(followTag == -1 ? 0 : 1, x, y, life, stringId, followTag);
    }

    static void spawnTextPopup(int style, int x, int y, int life, TextBuffer text, int followTag) {
        Tooltip popup = showPopup(style, x, y, life, -1, followTag);
        if (popup != null) {
            popup.text = text;
        }
    }

    /** A centred tooltip of the style (0 rising, 1 following), string stringId (-1: its own text). */
    private static Tooltip showPopup(int style, int x, int y, int life, int stringId, int followTag) {
        Tooltip popup = (Tooltip)spawn(105);
        if (popup != null) {
            popup.data[0] = (short)style;
            popup.data[1] = (short)life;
            popup.data[2] = (short)stringId;
            // Centred, bottom up: a style-0 text sits in its box.
            popup.data[3] = 33;
            popup.data[4] = (short)followTag;
            popup.counter = 1;
            popup.setPosition(x, y);
        }
        return popup;
    }

    /** The key of the group's first side-0 soldier that can lead it, or -1. */
    static int getGroupLeader(int group) {
        for (int i = 0; i < 40; i++) {
            if (slotActive[i] == 1) {
                Soldier soldier = (Soldier)actors[i];
                if (soldier.side == 0 && soldier.group == group && soldier.canSelect(true)) {
                    return soldier.getKey();
                }
            }
        }
        return -1;
    }

    /** A building's footprint is the square of side 2 * column 8 cells that Unit.clearTerrain uses, all solid (12). */
    static byte[] getFootprintMask(int type) {
        int size = getUnitStat(type, 8) << 1;
        byte[] mask = new byte[size * size];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = 12;
        }
        return mask;
    }

    /** 0 and 1: offset in pixels from the building's position; 2 and 3: width and height in cells. */
    static int getFootprint(int type, int index) {
        int half = getUnitStat(type, 8);
        return index < 2 ? -6 * half : half << 1;
    }

    // ---- player commands and end of level ----
    // Money and energy per side: gold and energy are the player's (side 0), enemyGold and
    // enemyEnergy the enemy's.
    static int gold;
    static int enemyGold;
    static int energy;
    static int enemyEnergy;
    static int population;
    static int queuedPopulation;
    static int populationLimit;
    static int buildingLimit;
    /** Unit availability compares soldier column 24 with it; the base research raises it by one. */
    static int techLevel;
    static int researchedMask;
    static int lockedUnits;
    static int lockedBuildings;
    static int availablePowers;
    static int lockedPowers;
    /** [side][kind]: units queued, and ticks until the first of them is out (-1 = none training). */
    static int[][] queueCounts = new int[2][17];
    static int[][] slotReady = new int[2][17];
    /** [side][kind][n]: the group each queued unit joins, oldest first. */
    private static byte[][][] queueGroups = new byte[2][17][12];
    static int[] buildingsPlaced = new int[2];
    static Unit[] specialBuildings = new Unit[2];
    static int selectedGroup;
    static long pauseStart;
    static long pausedTime;
    static boolean instantBuild;
    static boolean instantResearch;
    static boolean levelFinished;
    static boolean levelWon;
    static int finishDelay;
    static int endPhase;
    static boolean inputEnabled;
    /** Gold and energy a research row costs, by research id (1..10, the unit kind + 1). */
    private static short[] researchCosts = {0, 0, 400, 2, 500, 3, 600, 3, 700, 4, 800, 5,
            400, 2, 500, 3, 600, 3, 700, 4, 800, 5};

    /**
     * One tick of the player's commands (World.update calls it): blink phase, training,
     * population, and the end of the level. The clocks stop while paused.
     */
    static void updateCommands() {
        if (++blinkCounter >= 28) {
            blinkCounter = 0;
        }
        // The HUD shows its messages only while playerBases[0] is set: the player's first actor.
        for (int i = 0; i < 70 && playerBases[0] == null; i++) {
            if (slotActive[i] == 1 && (i < 40 ? ((Soldier) actors[i]).side : ((Unit) actors[i]).side) == 0) {
                playerBases[0] = actors[i];
            }
        }
        if (levelFinished) {
            if (finishDelay > 0 && --finishDelay == 0) {
                endPhase = 2;
            }
            return;
        }
        if (paused) {
            return;
        }
        int count = 0;
        for (int i = 0; i < 40; i++) {
            if (slotActive[i] == 1 && ((Soldier) actors[i]).side == 0 && ((Soldier) actors[i]).hp > 0) {
                count++;
            }
        }
        population = count;
        for (int side = 0; side < 2; side++) {
            for (int type = 0; type < 8; type++) {
                respawnTimers[side][type] = 0;
            }
            for (int kind = 0; kind < 17; kind++) {
                if (slotReady[side][kind] < 0) {
                    continue;
                }
                // A unit takes soldierStat(kind, 10) ticks: it comes out on the tick its count is 1.
                if (instantBuild || slotReady[side][kind] <= 1) {
                    slotReady[side][kind] = 0;
                    finishUnit(side, kind);
                } else {
                    slotReady[side][kind]--;
                }
                int building = soldierStat(kind, 25);
                if (slotReady[side][kind] > respawnTimers[side][building]) {
                    respawnTimers[side][building] = slotReady[side][kind];
                }
            }
        }
        // The level is won when the enemy's last building has fallen and lost when the player's
        // has (battleStats 4 and 5 count buildings destroyed); capture points (type 7) do not count.
        if (battleStats[4] > 0 && countBuildings(1) == 0) {
            endLevel(0);
        } else if (battleStats[5] > 0 && countBuildings(0) == 0) {
            endLevel(1);
        }
    }

    /** Puts the trained unit next to a building of the type that trains it, or any of the side's. */
    private static void finishUnit(int side, int kind) {
        Unit building = findBuilding(side, soldierStat(kind, 25));
        if (building == null) {
            building = findBuilding(side, -1);
        }
        if (building == null || spawnSoldier(kind, side, queueGroups[side][kind][0], building.posX + MathUtils.nextRandomRange(-12, 12),
                building.posY + 6 * getUnitStat(building.type, 8) + 8) == null) {
            return;
        }
        byte[] groups = queueGroups[side][kind];
        System.arraycopy(groups, 1, groups, 0, groups.length - 1);
        if (side == 0) {
            queuedPopulation--;
        }
        slotReady[side][kind] = --queueCounts[side][kind] > 0 ? soldierStat(kind, 10) : -1;
    }

    private static Unit findBuilding(int side, int type) {
        for (int i = 40; i < 70; i++) {
            Unit unit = (Unit) actors[i];
            if (slotActive[i] == 1 && unit.side == side && unit.hp > 0 && unit.type != 7 && (type < 0 || unit.type == type)) {
                return unit;
            }
        }
        return null;
    }

    private static int countBuildings(int side) {
        int count = 0;
        for (int i = 40; i < 70; i++) {
            Unit unit = (Unit) actors[i];
            if (slotActive[i] == 1 && unit.side == side && unit.hp > 0 && unit.type != 7 && unit.subState != 4) {
                count++;
            }
        }
        return count;
    }

    /** A soldier made as a level-file soldier is, without the record. */
    static Soldier spawnSoldier(int kind, int side, int group, int x, int y) {
        Soldier soldier = (Soldier) spawn(5);
        if (soldier != null) {
            soldier.kind = kind;
            soldier.side = side;
            soldier.group = group;
            soldier.captured = false;
            soldier.setPosition(x, y);
            soldier.think();
            soldier.onStart();
        }
        return soldier;
    }

    /** Charges the cost and queues one unit of the kind; it trains in soldierStat(kind, 10) ticks. */
    static void trainUnit(int type, int side, int cost, int group) {
        if (side == 0) {
            gold -= cost;
            queuedPopulation++;
        } else {
            enemyGold -= cost;
        }
        queueGroups[side][type][queueCounts[side][type]++] = (byte) group;
        if (slotReady[side][type] < 0) {
            slotReady[side][type] = soldierStat(type, 10);
        }
    }

    /**
     * Puts a building of the type at (x, y) for the side, or returns null when no building slot
     * is free or, unless free, the side cannot pay for it. The caller charges the cost.
     */
    static Unit placeBuilding(boolean free, int type, int x, int y, int side, int faction) {
        for (int i = 0; i < 2; i++) {
            Unit old = specialBuildings[i];
            if (old != null && (slotActive[old.spawnIndex] != 1 || old.type != 6 || old.hp <= 0)) {
                specialBuildings[i] = null;
            }
        }
        if (!free && getUnitStat(type, 15) > (side == 0 ? gold : enemyGold)) {
            return null;
        }
        Unit unit = (Unit) spawn(6);
        if (unit != null) {
            unit.type = (byte) type;
            unit.side = (byte) side;
            unit.group2 = (byte) faction;
            unit.setPosition(x, y);
            unit.think();
            unit.onStart();
        }
        return unit;
    }

    /** Takes a building off the map at once, without refund or battle statistics. */
    static void removeBuilding(Unit unit) {
        if (slotActive[unit.spawnIndex] == 1 && unit.subState != 2 && unit.subState != 4) {
            decrementCount(6, unit.type, unit.side);
            if (unit.side == 0) {
                playerUnitCount--;
            } else if (unit.side == 1) {
                enemyUnitCount--;
            }
        }
        remove(unit);
    }

    /** The side has used power id (13 and 15 are used by the HUD itself): its cooldown restarts. */
    static void startCooldown(int side, int id) {
        if (side == 0 && Squad.cooldownTable != null) {
            Squad.cooldownTable[id] = 14 * configInt(id, 0);
        }
    }

    static int getResearchCost(int researchId, int which) {
        return researchCosts[researchId * 2 + which];
    }

    static void completeBaseResearch() {
        techLevel++;
        Squad.rebuildLists();
    }

    /**
     * Leaves a finished level (HUD state 5, key 32). A won level opens the next one of its
     * campaign, or the other campaign once the level map holds no next level, and is saved.
     */
    static void exitLevel() {
        if (levelWon) {
            int next = worldSlot + 1;
            boolean onMap = false;
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    onMap |= GameConstants.slotMap[row][col] == next;
                }
            }
            if (worldSlot < 6 && (!onMap || next == 6)) {
                next = 6;
                onMap = true;
            }
            if (onMap && next < 6) {
                GameScreen.lastUnlockedA = Math.max(GameScreen.lastUnlockedA, next);
            } else if (onMap && next < 12) {
                GameScreen.lastUnlockedB = Math.max(GameScreen.lastUnlockedB, next);
            }
            if (onMap) {
                GameScreen.nextLevel = next;
            }
            GameScreen.continueLevel = -1;
            GameScreen.writeSaveBuffer();
        }
        endPhase = 0;
        GameScreen.setState(7);
    }

    /** A finished level goes on to the menu's result screen (state 18), a won one then to state 24. */
    static void prepareEndScreen() {
        GameScreen.showResult = levelFinished;
    }

    /** Ends the level: 0 won, otherwise lost (also the INSTANT_WIN and INSTANT_LOOSE cheats). */
    static void endLevel(int result) {
        if (levelFinished) {
            return;
        }
        levelFinished = true;
        levelWon = result == 0;
        finishDelay = 42;
        endPhase = 1;
        Squad.setState(5, true);
        Squad.queueMessage(levelWon ? 911 : 912, -1, 84, true);
    }

    /** Reveals the rectangle (the REVEAL_MAP cheat and power 8). */
    static void revealRect(int x, int y, int width, int height) {
        revealArea(x + (width >> 1), y + (height >> 1), width + height);
    }

    // Powers: each does its effect for the side and restarts its cooldown (startCooldown).

    /** Funds: the side gains the power's amount (field 5) in gold. */
    static void triggerPower1(int side) {
        if (side == 0) {
            gold += configInt(1, 5);
        } else {
            enemyGold += configInt(1, 5);
        }
        startCooldown(side, 1);
    }

    /** Energy: the side gains the power's amount (field 5) in energy; usable once. */
    static void triggerPower4(int side) {
        if (side == 0) {
            energy += configInt(4, 5);
        } else {
            enemyEnergy += configInt(4, 5);
        }
        startCooldown(side, 4);
    }

    /** Repair: every building of the side is back to full health. */
    static void triggerPower6(int side) {
        for (int i = 40; i < 70; i++) {
            Unit unit = (Unit) actors[i];
            if (slotActive[i] == 1 && unit.side == side && unit.hp > 0 && unit.type != 7) {
                unit.hp = unit.maxHp;
            }
        }
        startCooldown(side, 6);
    }

    /** Recon: the whole map is revealed. */
    static void triggerPower8() {
        revealRect(0, 0, TileMap.mapWidth, TileMap.mapHeight);
        startCooldown(0, 8);
    }

    /** Shock: every enemy soldier is stunned for field 6 ticks, marked like power 3's stun. */
    static void triggerPower12(int side) {
        for (int i = 0; i < 40; i++) {
            Soldier soldier = (Soldier) actors[i];
            if (slotActive[i] == 1 && soldier.side == 1 - side && soldier.hp > 0 && !soldier.captured) {
                soldier.stunTimer = configInt(12, 6);
                Actor marker = spawn(121);
                if (marker != null) {
                    int[] point = soldier.getAttachPoint(3, 0);
                    marker.setDelay(soldier.stunTimer, point[0], point[1]);
                }
            }
        }
        startCooldown(side, 12);
    }

    /** Strike: a mode-126 strike falls on every enemy soldier. */
    static void triggerPower14(int side) {
        for (int i = 0; i < 40; i++) {
            Soldier soldier = (Soldier) actors[i];
            Actor strike;
            if (slotActive[i] == 1 && soldier.side == 1 - side && soldier.hp > 0 && (strike = spawn(126)) != null) {
                strike.placeStrike(side, soldier.posX, soldier.posY);
            }
        }
        startCooldown(side, 14);
    }

    /** Scout: the circle of radius 60 the HUD draws is revealed. */
    static void targetPower0(int side, int x, int y) {
        revealArea(x, y, 60);
        startCooldown(side, 0);
    }

    /** Blast (mode 119). */
    static void targetPower2(int side, int x, int y) {
        Actor blast = spawn(119);
        if (blast != null) {
            blast.placeAtGround(x, y);
        }
        startCooldown(side, 2);
    }

    /** Stun drop (mode 120). */
    static void targetPower3(int side, int x, int y) {
        Actor drop = spawn(120);
        if (drop != null) {
            drop.placeAboveFloor(x, y);
        }
        startCooldown(side, 3);
    }

    /** Three mines (mode 122) at the three points the HUD marks. */
    static void targetPower5(int side, int x, int y) {
        for (int i = 0; i < 3; i++) {
            Actor mine = spawn(122);
            if (mine != null) {
                mine.setPosition(x + (i - 1) * 20, y + (i == 1 ? 0 : 20));
                mine.phase = 3;
                mine.data[1] = (short) side;
            }
        }
        startCooldown(side, 5);
    }

    /** Charge (mode 7): set off at once with strength field 5, blowing up after field 6 ticks. */
    static void targetPower7(int side, int x, int y) {
        Actor charge = spawn(7);
        if (charge != null) {
            charge.setPosition(x, y);
            charge.think();
            charge.subState = -configInt(7, 5);
            charge.counter = configInt(7, 6);
        }
        startCooldown(side, 7);
    }

    /** Bomber run (mode 111) over the point. */
    static void targetPower9(int side, int x, int y) {
        Actor bomber = spawn(111);
        if (bomber != null) {
            bomber.sprite = 6;
            bomber.aimAt(side, x, y);
        }
        startCooldown(side, 9);
    }

    /** Air drop (mode 106). */
    static void targetPower10(int side, int x, int y) {
        Actor drop = spawn(106);
        if (drop != null) {
            drop.placeAt(x, y);
        }
        startCooldown(side, 10);
    }

    /** Reinforcements: field 5 soldiers of kind field 7 land at the point and join the selected group. */
    static void targetPower11(int side, int x, int y) {
        for (int i = configInt(11, 5); i > 0; i--) {
            spawnSoldier(configInt(11, 7), side, selectedGroup, x + MathUtils.nextRandomRange(-16, 16), y + MathUtils.nextRandomRange(-16, 16));
        }
        startCooldown(side, 11);
    }

    // ---- level script ----
    /**
     * The tutorial steps of the level's script, one row a task in step order: step, task type, then
     * the values of TutorialTasks' add method for that type after its key.
     */
    private static int[][] script;
    private static int scriptPos;
    /** How many values each task type takes after its type (8 and 10 are no task). */
    private static final byte[] TASK_VALUES = {1, 3, 4, 3, 2, 4, 2, 4, 0, 5, 0, 11, 2, 5};

    /**
     * Reads the tutorial steps that follow the briefing's messages and objectives in script
     * resource id: their count, then a task each. A script without them gives no steps.
     */
    static void loadScript(int id) {
        script = null;
        scriptPos = 0;
        try {
            ResourceStream in = new ResourceStream(id);
            for (int n = in.read() * 2; n > 0; n--) {
                in.read();
            }
            for (int n = in.read() * 2; n > 0; n--) {
                in.read();
            }
            int[][] rows = new int[in.read()][];
            for (int i = 0; i < rows.length; i++) {
                int step = in.read();
                int type = in.read();
                rows[i] = new int[2 + TASK_VALUES[type]];
                rows[i][0] = step;
                rows[i][1] = type;
                for (int k = 2; k < rows[i].length; k++) {
                    rows[i][k] = in.read();
                }
            }
            in.close();
            script = rows;
        } catch (IOException e) {
        }
    }

    /**
     * Every tick: ready is raised once the enemy has no soldier left. While no message box is open
     * and the pause tutorial is not holding the HUD, a step whose tasks have all ended (highlight
     * tasks wait for the step count instead) raises currentStep, and the next step's tasks are
     * added with key step + 1. After the closing switch task (locked) nothing more is added.
     */
    static void updateScript() {
        if (script == null) {
            return;
        }
        boolean enemyLeft = false;
        for (int i = 0; i < 40; i++) {
            if (slotActive[i] == 1 && ((Soldier) actors[i]).side == 1) {
                enemyLeft = true;
            }
        }
        if (!enemyLeft) {
            ready = true;
        }
        if (locked || messageOpen != 0 || !canSpawn) {
            return;
        }
        for (int i = 0; i < 8; i++) {
            if (TutorialTasks.tasks[i][0] == 1 && TutorialTasks.tasks[i][1] != 4) {
                return;
            }
        }
        if (scriptPos > 0 && script[scriptPos - 1][0] == currentStep) {
            currentStep++;
        }
        while (scriptPos < script.length && script[scriptPos][0] == currentStep) {
            int[] v = script[scriptPos++];
            int key = v[0] + 1;
            switch (v[1]) {
                case 0:
                    TutorialTasks.addPointerTask(key, v[2]);
                    break;
                case 1:
                    TutorialTasks.addMoveTask(key, v[2], v[3], v[4]);
                    break;
                case 2:
                    TutorialTasks.addFollowTask(key, v[2], v[3], v[4], v[5]);
                    break;
                case 3:
                    TutorialTasks.addCountTask(key, v[2], v[3], v[4]);
                    break;
                case 4:
                    TutorialTasks.addHighlightTask(key, v[2], v[3]);
                    break;
                case 5:
                    TutorialTasks.addTargetTask(key, v[2], v[3], v[4], v[5]);
                    break;
                case 6:
                    TutorialTasks.addDelayTask(key, v[2], v[3]);
                    break;
                case 7:
                    TutorialTasks.addSelectTask(key, v[2], v[3], v[4], v[5]);
                    break;
                case 9:
                    TutorialTasks.addWaitTask(key, v[2], v[3], v[4], v[5], v[6]);
                    break;
                case 11:
                    TutorialTasks.addTutorialTask(v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12]);
                    break;
                case 12:
                    TutorialTasks.addSwitchTask(v[2], v[3]);
                    break;
                case 13:
                    TutorialTasks.addSquadTutorialTask(v[2], v[3], v[4], v[5], v[6]);
                    break;
            }
        }
    }
}
