/*
 * Runs the in-game HUD as a state machine. update reads keys each tick and moves between hudState
 * values: 1 is the map view with the cursor, 2 the two-column build and spell list, 3 group
 * picking, 4 a message box, 5 mission end, and 7 and 8 a research list and its detail page. render
 * draws the matching screen from the same static fields. refreshInputFlags rebuilds the two item
 * lists from the inputBits masks, which init and reset derive from GameWorld's enabled and
 * disabled masks. Research progress in slotStates and spell recharge in cooldowns count down in
 * update only while the game is not paused. Short messages reach the tooltip through a two-entry
 * ring plus one priority slot.
 */
package unnamed;

/**
 * Every member is static, so there is a single HUD. init must run before update, render or
 * refreshInputFlags, because it allocates slotStates, itemList and cooldowns, which start out
 * null.
 */
public final class GameScreen implements GameConstants {
  /**
   * Read by both update and render. Change it through setHudState so the new mode's entry work
   * runs; that method returns at once when the value is unchanged.
   */
  public static int hudState = 0;
  public static int mapType;
  /**
   * Mode inside hudState 2: 0 browsing the list, 1 choosing the 1..3 value passed to trainUnit, 2
   * placing a building, 3 aiming a spell at the map, 5 picking a building under the cursor. Set it
   * through setSubState so the camera is restored on exit.
   */
  public static int subState;
  public static int frameCounter;
  /**
   * Selects which itemList column hudState 2 shows. Column 0 holds buildings (the first
   * freeItemCount entries) and then units; column 1 holds spells, whose readiness comes from
   * cooldowns.
   */
  public static int playerIndex = 0;
  /**
   * Counts draws while a spell recharges; every 25 draws the appended dots grow, and at 75 the
   * counter returns to 0.
   */
  private static short dotAnim = 0;
  public static boolean canAct = true;
  /**
   * Value from 1 to 3 chosen in subState 1. It is passed to trainUnit and framed in drawSpellRow;
   * a matching trigger entry can force it.
   */
  public static int returnMapType = 1;
  /**
   * Ticks that key 32 has been held; on release a positive count makes the map view cycle to the
   * next group.
   */
  static short scrollCounter;
  /**
   * Ticks since key 32 was last released, capped at 6. A new press while it is still below 6
   * counts as a double tap and centres the camera on the selected group.
   */
  private static short menuCooldown;
  private static boolean scrolling;
  /**
   * Set to 28 ticks when a list action is refused and decremented each tick. While it is positive,
   * drawSubState replaces the cost line with the refusal text.
   */
  private static int stepDelay = 0;
  /**
   * selectedGroup as it was on entering hudState 3; it is restored when the picker closes either
   * way.
   */
  private static int returnPlayer;
  public static boolean playerTurn;
  public static int lastItem;
  /**
   * Footprint cells of the building being placed, loaded by setSubState(2). isTileOpen reads them
   * row-major, regionW cells per row.
   */
  private static byte[] mapTiles = null;
  /**
   * originX and originY are pixel offsets added to the cursor before dividing by the 6-pixel tile;
   * regionW and regionH are the footprint size in tiles. All four come from getFootprintSize with
   * indices 0 to 3.
   */
  private static int originX;
  private static int originY;
  private static int regionW;
  private static int regionH;
  /**
   * Cycles 0..7 through advanceFrame. The minimap uses values below 4 for the bright half of a
   * blink, and its low bit to vary how fast the alert rings grow.
   */
  private static int animFrame;
  public static int redrawCount;
  public static int lastStatusKey = -1;
  /**
   * Three countdowns (2100, 4200 and 1680 ticks). When one reaches 0 and its condition holds,
   * update queues a message and restarts it. Player actions also restart them: starting research
   * resets the hint timer, casting resets the warning timer and training resets the bank timer.
   */
  private static short hintTimer;
  private static short warnTimer;
  private static short bankTimer;
  /**
   * Set to 42 when pausing on levels below 3 or on level 6, and to 0 on unpausing. drawHud shows
   * the button labels while it is positive.
   */
  public static short nextState;
  /**
   * One bit per inputMask button. A bit is set when that button is used during the first pause,
   * before pauseHintsSeen, so drawHud stops flashing that button.
   */
  public static short confirmedBits = 0;
  /**
   * Camera position saved on entering hudState 2. Leaving subState 1 moves the camera back here.
   */
  private static int savedX = 0;
  private static int savedY = 0;
  /**
   * Counts down from 14 after each change in subState 1. When it reaches exactly 0 the camera
   * centres on the chosen group's unit.
   */
  private static int repeatTimer = 0;
  /**
   * Counts down while not paused and outside hudState 4. drawStatusBar shows hintCooldown / 14
   * while it is positive, e.g. 140 shows 10.
   */
  public static int hintCooldown = 0;
  /**
   * While true, the map view neither opens group assignment nor resets scrollCounter on a long
   * hold.
   */
  public static boolean inputLocked;
  /**
   * Text currently in the top panel, shown while tooltipTimer is positive. drawTopPanel replaces
   * it with text 69 while paused.
   */
  private static GameText tooltip;
  private static int tooltipTimer;
  // two queued messages, three ints each: timer, text id, suffix text id
  private static int[] queuedMessages = new int[6];
  /**
   * Ring slot written last. Starting at -1 makes the first queueMessage write slot 0.
   */
  private static int queueHead;
  /**
   * Priority message: queuedX is the text id, queuedY the suffix id and queuedTimer the display
   * time. When queuedTimer is positive it is shown before anything in the ring.
   */
  private static int queuedX;
  private static int queuedTimer;
  private static int queuedY;
  /**
   * flashTimer runs 28 ticks after a group is selected or assigned. drawHud shows the name of
   * flashTarget at the bottom left for that long.
   */
  private static int flashTimer;
  private static int flashTarget;
  /**
   * slotMap value of the research row drawn at researchSub by drawItemList. State 8 and the detail
   * page derive their slot as 5 - lastResearch % 5 and their text ids as lastResearch % 5.
   */
  private static int lastResearch = 0;
  /**
   * researchCursor is the first slot the research list shows, researchSub the highlighted row on
   * screen (0..4), and researchIndex the slot index (0..5) under that highlight.
   */
  public static int researchCursor = 0;
  private static int researchSub = 0;
  public static int researchIndex = 0;
  /**
   * One progress value per research slot. -2 means not started, -3 blocked, -1 done, and 0 or more
   * is remaining work, reduced by 4 per tick. Only the second index 0 exists.
   */
  public static short[][] slotStates;
  /**
   * Per faction and slot, the bit that update sets in researchedMask when that slot completes.
   * Slot 0 holds -1 and calls completeBaseResearch instead.
   */
  public static byte[][][] slotKeys = {{{-1}, {5}, {4}, {3}, {2}, {1}}, {{-1}, {10}, {9}, {8}, {7}, {6}}};
  private static int animTick = 0;
  // entries of 50 and above mark items that are not yet available
  public static byte[][] itemList;
  /**
   * Number of valid leading entries in each itemList column. Entries past this count are stale.
   */
  private static byte[] itemCounts = new byte[2];
  /**
   * Enable mask per column. In column 0, unit entries sit on their slotMap bit and the first three
   * entries sit 17 bits higher; column 1 holds spell bits.
   */
  public static int[] inputBits = new int[2];
  /**
   * cursorPos is the selected index, or -1 for none. scrollPos is the first index in the visible
   * window of ScreenLayout.columnCount rows.
   */
  public static byte[] cursorPos = new byte[2];
  public static byte[] scrollPos = new byte[2];
  /**
   * Per column and faction, the order in which refreshInputFlags tests bits. The research screens
   * reuse column 0 entries 2..7 for slots 1..5.
   */
  public static byte[][][] slotMap = {{{2, 1, 0, 4, 3, 2, 1, 0}, {5, 4, 3, 9, 8, 7, 6, 5}},
                                             {{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12, 13, 14, 15}}};
  /**
   * How many leading column-0 entries are buildings. Code treats an index below it as a building
   * checked against buildingCap, and anything at or above it as a unit.
   */
  private static int freeItemCount = 0;
  /**
   * Entries scanned per list, indexed as (column << 1) + faction.
   */
  public static byte[] maxSlots = {8, 8, 8, 8};
  /**
   * Enables HUD buttons: 0x01 pause, 0x02 open the item list, 0x04 the spell column, 0x10
   * research, 0x20 group assignment. drawHud draws an icon for each set bit among the low six.
   */
  public static int inputMask;
  /**
   * Per spell: -1 unavailable or locked, a positive number of ticks left to recharge, or 0 ready.
   * Only a spell at exactly 0 can be cast from the list.
   */
  public static int[] cooldowns;
  public static int selectedSpell;
  /**
   * Height of the black bars from drawTransitionBars, moving between 0 and 30.
   */
  public static int panelHeight;
  public static boolean drawingPaused;
  private static int lastCoins = 0;
  /**
   * Reused text buffers for the list's description box. lastLabelKey remembers which text id
   * labelText holds, so a locked entry's name is loaded once rather than on every draw.
   */
  private static GameText labelText      = new GameText("");
  private static GameText valueText      = new GameText("");
  private static GameText costText   = new GameText("");
  static int  lastLabelKey        = -1;
  
  /**
   * Allocates the per-mission arrays, then recomputes inputBits from GameWorld's masks and narrows
   * them by level type before refreshInputFlags fills the lists. reset runs first to clear the
   * cursors, counters and message queues that init itself does not touch.
   */
  public static void init() {
    reset();
    hintTimer = 2100;
    warnTimer = 4200;
    bankTimer = 1680;
    nextState = 0;
    slotStates = new short[6][1];
    itemList = new byte[2][16];
    hudState = 0;
    scrollCounter = 0;
    menuCooldown = 6;
    scrolling = false;
    playerTurn = true;
    animFrame = 0;
    cooldowns = new int[16];
    for (int i = 0; i < 16; i++) {
      cooldowns[i] = -1;
    }
    hintCooldown = 0;
    // Building disables clear low bits. The unit disable mask is shifted up 17 bits, onto the
    // positions refreshInputFlags uses for column 0's first three entries.
    inputBits[0] = ~(GameWorld.disabledBuildings & 0xFFFFFF);
    inputBits[0] &= ~(GameWorld.disabledUnits << 17 & 0xFFFFFF);
    inputBits[1] = GameWorld.enabledSpells & 0xFFFFFF & ~(GameWorld.disabledSpells & 0xFFFFFF);
    // Level data field 0 and singleResourceMode pick one of four fixed masks. Each keeps part of
    // the spell column and clears chosen column-0 bits.
    if (GameWorld.getLevelData(GameWorld.level, 0) == 0) {
      if (!GameSettings.singleResourceMode) {
        inputBits[1] &= 0x7FFFFF8;
        inputBits[0] &= ~0x11;
      } else {
        inputBits[1] &= 0x1F;
        inputBits[0] &= ~0xE0000;
      }
    } else if (!GameSettings.singleResourceMode) {
      inputBits[1] &= 0xF800;
      inputBits[0] &= ~0x220;
    } else {
      inputBits[1] &= 0x1F00;
      inputBits[0] &= ~0x700000;
    }
    panelHeight = 0;
    drawingPaused = false;
    refreshInputFlags();
    // Every research slot starts at -2, which both research screens treat as startable once tech
    // level and resources allow it.
    for (int i = 0; i < 6; i++) {
      for (int i1 = 0; i1 < 1; i1++) {
        slotStates[i][i1] = -2;
      }
    }
    flashTimer = 0;
  }
  
  /**
   * Clears cursors, counts and both message queues and sets default masks. It leaves the arrays
   * that init allocates untouched and does not rebuild itemList.
   */
  public static void reset() {
    for (int i = 0; i < 2; i++) {
      inputBits[i] = 0;
      cursorPos[i] = 0;
      scrollPos[i] = 0;
      itemCounts[i] = 0;
    }
    tooltip = null;
    tooltipTimer = 0;
    // queueHead -1 makes the next ring write go to slot 0. queuedTimer -1 leaves the priority slot
    // empty, because update reads it only when it is positive.
    queueHead = -1;
    queuedX = 0;
    queuedTimer = -1;
    queuedY = -1;
    // Only each ring entry's timer is cleared, since a zero timer is what marks a slot empty.
    for (int i = 0; i < 2; i++) {
      queuedMessages[i * 3] = 0;
    }
    inputBits[0] = ~(GameWorld.disabledBuildings & 0xFFFF);
    inputBits[0] &= ~(GameWorld.disabledUnits << 17 & 0xFFFFFF);
    inputBits[1] = GameWorld.enabledSpells & 0xFFFFFF & ~(GameWorld.disabledSpells & 0xFFFFFF);
    panelHeight = 0;
    drawingPaused = false;
    redrawCount = 4;
    inputLocked = false;
    inputMask = 0xFF;
    inputMask = 0xF7;
  }
  
  /**
   * Called once per tick. It first runs the timers that apply in every mode (research, spell
   * cooldowns, message timers, the bar slide and the tooltip queue), then the key handling for the
   * current hudState. Research and cooldowns advance only while GameWorld.paused is false.
   */
  public static void update() {
    if (stepDelay > 0) {
      stepDelay--;
    }
    if (!GameWorld.paused) {
      // Each running slot loses 4 per tick and is floored at -1. A base slot set to 1003 reaches 3
      // after 250 ticks and -1 on the next. instantResearch jumps straight to -1.
      for (int i = 0; i < 6; i++) {
        for (int i1 = 0; i1 < 1; i1++) {
          if (slotStates[i][i1] > -1) {
            if (GameWorld.instantResearch) {
              slotStates[i][i1] = -1;
            } else {
              slotStates[i][i1] -= 4;
              if (slotStates[i][i1] < -1) {
                slotStates[i][i1] = -1;
              }
            }
            // Completion fires once, because at -1 the slot no longer passes the > -1 test. Other
            // slots queue text 865 with suffix 35 - slot + 1, or 40 - slot + 1 for faction 1; e.g.
            // slot 2 of faction 0 gives 34.
            if (slotStates[i][i1] == -1) {
              if (i == 0) {
                GameWorld.completeBaseResearch();
              } else {
                GameWorld.researchedMask |= 1 << slotKeys[GameWorld.faction][i][i1];
              }
              if (i != 0) {
                int i2 = 35;
                if (GameWorld.faction == 1) {
                  i2 = 40;
                }
                queueMessage(865, i2 - i + 1, 50, false);
              }
            }
          }
        }
      }
      // Cooldowns stop while hudState is 4 or higher. A cooldown that just reached 0 queues text
      // 863 with suffix spell + 53, only once, since 0 then fails the > 0 test.
      for (int i = 0; i < 16; i++) {
        if (cooldowns[i] > 0 && hudState < 4) {
          cooldowns[i]--;
          if (cooldowns[i] == 0) {
            queueMessage(863, i + 53, 50, false);
          }
        }
      }
      // hintCooldown pauses while a message box (hudState 4) is open.
      if (hintCooldown > 0 && hudState != 4) {
        hintCooldown--;
      }
    }
    if (lastCoins != GameWorld.gold) {
      lastCoins = GameWorld.gold;
    }
    if (hintTimer > 0) {
      hintTimer--;
    }
    if (warnTimer > 0) {
      warnTimer--;
    }
    if (bankTimer > 0) {
      bankTimer--;
    }
    if (GameWorld.alertTimer > 0) {
      GameWorld.alertTimer--;
    }
    // Each timer restarts only when its message fires, so after it expires the condition is
    // re-tested every tick until it holds. Here the hint needs energy above 3.
    if (hintTimer <= 0 && GameWorld.energy > 3) {
      queueMessage(904, -1, 50, false);
      hintTimer = 2100;
    }
    // i becomes 1 if any spell in column 1 has a cooldown of exactly 0, meaning it is ready but
    // unused.
    int i = 0;
    for (int i1 = 0; i1 < itemList[1].length; i1++) {
      byte b1 = itemList[1][i1];
      if (cooldowns[b1] == 0) {
        i = 1;
        break;
      }
    }
    if (warnTimer <= 0 && i != 0) {
      queueMessage(905, -1, 50, false);
      warnTimer = 4200;
    }
    // i1 is 1 when there is room to train a unit, or, outside singleResourceMode, room for another
    // building. Combined with gold above 1500, this fires message 906.
    int i1 = 0;
    if (GameWorld.unitCount + GameWorld.queuedUnits < GameWorld.unitCap) {
      i1 = 1;
    } else if (!GameSettings.singleResourceMode && GameWorld.buildingCount < GameWorld.buildingCap) {
      i1 = 1;
    }
    if (bankTimer <= 0 && i1 != 0 && GameWorld.gold > 1500) {
      queueMessage(906, -1, 50, false);
      bankTimer = 1680;
    }
    // panelHeight moves 5 per tick toward 30 while drawingPaused and toward 0 otherwise, so the
    // bars take six ticks to open or close.
    if (drawingPaused) {
      if (panelHeight < 30) {
        panelHeight += 5;
      }
      if (panelHeight > 30) {
        panelHeight = 30;
      }
    } else {
      if (panelHeight > 0) {
        panelHeight -= 5;
      }
      if (panelHeight < 0) {
        panelHeight = 0;
      }
    }
    // A new message is taken only once the current one's timer has run out. The priority slot
    // wins. Otherwise the ring is searched from the slot after queueHead, wrapping, and the first
    // entry with a positive timer is shown and then cleared. With queueHead 1 the search checks
    // slot 0 and then slot 1, so the older of two waiting messages comes first.
    if (tooltipTimer > 0) {
      tooltipTimer--;
    }
    if (tooltipTimer == 0) {
      if (queuedTimer <= 0) {
        int i2 = 0;
        int i3 = queueHead + 1;
        while (true) {
          if (i2 >= 2) {
            break;
          }
          if (i3 >= 2) {
            i3 = 0;
          }
          if (queuedMessages[i3 * 3] > 0) {
            tooltip = buildLabel(queuedMessages[i3 * 3 + 1], queuedMessages[i3 * 3 + 2]);
            tooltipTimer = queuedMessages[i3 * 3];
            queuedMessages[i3 * 3] = 0;
            break;
          }
          i2++;
          i3++;
        }
      } else {
        tooltip = buildLabel(queuedX, queuedY);
        tooltipTimer = queuedTimer;
        queuedTimer = 0;
      }
    }
    // canAct is a blink phase drawn from GameWorld.blinkTimer. Hint highlights draw only while it
    // is true, so they flash.
    if (GameWorld.blinkTimer < 14) {
      canAct = true;
    } else {
      canAct = false;
    }
    switch (hudState) {
      // State 0 is passed through: its first tick moves to the map view.
      case 0:
        advanceFrame();
        setHudState(1, true);
        return;
      case 1: {
        advanceFrame();
        int i2 = 393216;
        int i3 = 65536;
        if (flashTimer > 0) {
          flashTimer--;
        }
        // A press while menuCooldown is still below 6 (within about six ticks of the last release)
        // centres the camera on the selected group's unit and starts the name flash. Any other
        // press just restarts menuCooldown at 0.
        if (KeyInput.isPressed(32)) {
          scrollCounter = 0;
          if (menuCooldown < 6) {
            GameObject ao1;
            if (GameWorld.getGroupUnitId(GameWorld.selectedGroup) != -1) {
              if ((ao1 = (MobileUnit)GameWorld.getObject(GameWorld.getGroupUnitId(GameWorld.selectedGroup))) != null) {
                // The view's top-left corner is clamped into the map. If contentWidth were 240, a
                // unit at x 50 would give 50 - 120 = -70, clamped to 0.
                int i4 = ao1.posX - (ScreenLayout.contentWidth >> 1);
                int i5 = ao1.posY - (ScreenLayout.contentHeight >> 1);
                if (i4 < 0) {
                  i4 = 0;
                }
                if (i4 > GameMap.pixelWidth - ScreenLayout.contentWidth) {
                  i4 = GameMap.pixelWidth - ScreenLayout.contentWidth;
                }
                if (i5 < 0) {
                  i5 = 0;
                }
                if (i5 > GameMap.pixelHeight - ScreenLayout.contentHeight) {
                  i5 = GameMap.pixelHeight - ScreenLayout.contentHeight;
                }
                MapCamera.moveTo(i4, i5);
                flashTarget = GameWorld.selectedGroup;
                flashTimer = 28;
              }
            }
            // Marks this press as a double tap, so its release does not also cycle groups.
            scrolling = true;
            menuCooldown = 6;
          } else {
            menuCooldown = 0;
          }
        }
        // Group assignment (state 3) needs a map selection, no input lock, inputMask bit 0x20 and
        // selectedGroup at most 3. While key 256 is held, the other branches, including the
        // menuCooldown count, are skipped.
        if (KeyInput.isHeld(256)) {
          if (MapCursor.hasSelection && !inputLocked && (inputMask & 0x20) != 0 && GameWorld.selectedGroup <= 3) {
            if (!GameWorld.pauseHintsSeen && GameWorld.paused) {
              confirmedBits = (short)(confirmedBits | 0x20);
            }
            setHudState(3, true);
          }
        } else if (KeyInput.isHeld(32)) {
          // A hold of key 32 counts up scrollCounter. Once past 16, with a selection and no lock,
          // the count resets to 0.
          if (!scrolling && ++scrollCounter > 16 && (MapCursor.hasSelection && !inputLocked)) {
            scrollCounter = 0;
          }
        } else if (++menuCooldown > 6) {
          menuCooldown = 6;
        }
        // A release that was not a double tap cycles selectedGroup through 1..6, wrapping from 7
        // back to 1, until a group has a selectable unit. hasOtherPlayers first checks that some
        // group other than the selected one in 0..6 has a unit.
        if (KeyInput.isReleased(32)) {
          if (!scrolling && scrollCounter > 0 && hasOtherPlayers()) {
            GameObject ao1 = null;
            do {
              if (++GameWorld.selectedGroup >= 7) {
                GameWorld.selectedGroup = 1;
              }
            } while ((ao1 = GameWorld.getObject(GameWorld.getGroupUnitId(GameWorld.selectedGroup))) == null || (ao1 != null && !((MobileUnit)ao1).isSelectable(true)));
            flashTarget = GameWorld.selectedGroup;
            flashTimer = 28;
            MapCursor.selectGroup();
            MapCursor.focusGroup();
          }
          scrolling = false;
          scrollCounter = 0;
        }
        MapCursor.update();
        // The item list opens only when either column holds an entry above 0 within its count.
        // During the first pause, using the button alongside key 131072 marks bit 0x02 as
        // confirmed.
        if (KeyInput.isPressed(i2) && (inputMask & 0x02) != 0) {
          if (!GameWorld.pauseHintsSeen && GameWorld.paused) {
            if (KeyInput.isHeld(131072)) {
              confirmedBits = (short)(confirmedBits | 0x02);
            }
          }
          Building aa1 = null;
          int i4 = 0;
          byte[] bs = itemList[0];
          byte b1 = itemCounts[0];
          int i5 = 0;
          for (int i6 = 0; i6 < b1; i6++) {
            if (bs[i6] > 0) {
              i5 = 1;
              break;
            }
          }
          if (i5 == 0) {
            byte[] bs1 = itemList[1];
            byte b2 = itemCounts[1];
            for (int i6 = 0; i6 < b2; i6++) {
              if (bs1[i6] > 0) {
                i5 = 1;
                break;
              }
            }
          }
          if (i5 != 0) {
            setHudState(2, true);
          }
        }
        // Opens the research list. During the first pause this also marks bit 0x10 confirmed.
        if (KeyInput.isPressed(i3) && (inputMask & 0x10) != 0) {
          if (!GameWorld.pauseHintsSeen && GameWorld.paused) {
            confirmedBits = (short)(confirmedBits | 0x10);
          }
          setHudState(7, true);
        }
        // Toggles pause and tracks paused time: pausing stores pauseStartTime, and unpausing adds
        // the elapsed span to pausedTime. The first use during the initial pause sets
        // pauseHintsSeen, which ends the button hints. The pause tip box can appear only when
        // unpausing, and only once.
        if (KeyInput.isPressed(128) && (inputMask & 0x01) != 0) {
          if (!GameWorld.pauseHintsSeen && GameWorld.paused) {
            confirmedBits = (short)(confirmedBits | 0x01);
            GameWorld.pauseHintsSeen = true;
          }
          if (!GameWorld.paused) {
            GameWorld.pauseStartTime = KeyInput.currentTime();
          } else {
            GameWorld.pausedTime += KeyInput.currentTime() - GameWorld.pauseStartTime;
          }
          if (GameWorld.paused) {
            if (GameWorld.showPauseTip) {
              MessageBox.show(145, -1, -1, -1, -1, -1, -1, 6, 0x20, 8, 0, false);
            }
            GameWorld.showPauseTip = false;
          }
          // The assignment sits inside the test, so the new paused value picks the branch.
          if (GameWorld.paused = !GameWorld.paused) {
            if (GameWorld.level < 3 || GameWorld.level == 6) {
              nextState = 42;
              return;
            }
          } else {
            nextState = 0;
          }
        }
        return;
      }
      // In the item list, key 65536 opens research. Pressing the list key again together with a
      // column key switches to that column, or closes the list when that column is already
      // showing.
      case 2: {
        advanceFrame();
        int i2 = 393216;
        if (KeyInput.isPressed(65536) && (inputMask & 0x10) != 0) {
          setHudState(7, true);
        }
        if (KeyInput.isPressed(i2)) {
          if (KeyInput.isPressed(131072) && (inputMask & 0x02) != 0) {
            if (playerIndex != 0) {
              playerIndex = 0;
              setSubState(0);
              return;
            }
            MapCamera.setMode(0);
            setHudState(1, true);
            return;
          } else if (KeyInput.isPressed(262144) && (inputMask & 0x04) != 0) {
            if (playerIndex != 1) {
              playerIndex = 1;
              setSubState(0);
              return;
            }
            MapCamera.setMode(0);
            setHudState(1, true);
          }
          return;
        }
        // Switching or closing with these keys happens only in subStates 0 and 1. Placement,
        // aiming and picking use key 32 as a cancel back to subState 0 instead.
        if (subState != 5 && subState != 2 && subState != 3 && subState != 4) {
          if (KeyInput.isPressed(0x804)) {
            cyclePlayer(-1);
            setSubState(0);
          } else if (KeyInput.isPressed(0x2008)) {
            cyclePlayer(1);
            setSubState(0);
          }
          if (KeyInput.isReleased(32) || KeyInput.isPressed(i2)) {
            MapCamera.setMode(0);
            setHudState(1, true);
            if (GameWorld.paused) {
              GameWorld.highlightFirstBuilding = false;
            }
            return;
          }
        }
        byte[] bs = itemList[playerIndex];
        switch (subState) {
          // Browsing: keys 0x201 and 0x8002 move the cursor with wraparound. stepDelay is cleared
          // so refusal text from the previous entry disappears.
          case 0:
            if (KeyInput.isReleased(0x201)) {
              KeyInput.consume(1);
              moveCursor(playerIndex, -1);
              stepDelay = 0;
              return;
            } else if (KeyInput.isReleased(0x8002)) {
              KeyInput.consume(1);
              moveCursor(playerIndex, 1);
              stepDelay = 0;
              return;
            } else if (KeyInput.isReleased(0x1010)) {
              KeyInput.consume(1);
              if (cursorPos[playerIndex] != -1 && bs[cursorPos[playerIndex]] < 50) {
                if (playerIndex == 0) {
                  if (cursorPos[playerIndex] < freeItemCount && GameWorld.buildingCount >= GameWorld.buildingCap ||
                          cursorPos[playerIndex] >= freeItemCount && GameWorld.unitCount >= GameWorld.unitCap) {
                    stepDelay = 28;
                    return;
                  }
                  if (cursorPos[playerIndex] < freeItemCount && GameWorld.buildingCount < GameWorld.buildingCap) {
                    byte b1;
                    if (GameWorld.getBuildingStat(b1 = itemList[playerIndex][cursorPos[playerIndex]], 15) > GameWorld.gold) {
                      stepDelay = 28;
                      return;
                    }
                    if (GameWorld.highlightFirstBuilding && itemList[playerIndex][cursorPos[playerIndex]] == 0) {
                      GameWorld.highlightFirstBuilding = false;
                    }
                    // lastItem names the building that subState 2 will place; entering that
                    // subState loads its footprint.
                    lastItem = b1;
                    setSubState(2);
                    return;
                  } else {
                    // Past the queue limit, or with the cap reached, the confirm is ignored
                    // without setting stepDelay.
                    if (GameWorld.unitQueueCounts[0][itemList[playerIndex][cursorPos[playerIndex]]] <= 10 && GameWorld.unitCount < GameWorld.unitCap) {
                      if (GameWorld.getUnitStat(itemList[playerIndex][cursorPos[playerIndex]], 10) > GameWorld.gold ||
                              GameWorld.unitQueueCounts[0][itemList[playerIndex][cursorPos[playerIndex]]] >= 10) {
                        stepDelay = 28;
                        return;
                      }
                      setSubState(1);
                      return;
                    }
                    break;
                  }
                } else if (playerIndex == 1 && cooldowns[bs[cursorPos[playerIndex]]] == 0) {
                  if ((selectedSpell = itemList[playerIndex][cursorPos[playerIndex]]) == 6) {
                    GameWorld.castSpell6(0);
                    return;
                  } else if (selectedSpell == 8) {
                    GameWorld.castSpell8();
                    return;
                  } else if (selectedSpell == 4) {
                    GameWorld.castSpell4(0);
                    clearInputBit(playerIndex, 4);
                    return;
                  } else if (selectedSpell == 1) {
                    GameWorld.castSpell1(0);
                    setHudState(1, true);
                    return;
                  } else if (selectedSpell == 12) {
                    GameWorld.castSpell12(0);
                    return;
                  } else if (selectedSpell == 15) {
                    lastItem = 6;
                    setSubState(2);
                    return;
                  } else {
                    setSubState(3);
                    return;
                  }
                }
              }
            }
            break;
          // repeatTimer counts down from 14 after each change. On reaching 0 the camera centres on
          // the unit of the group now in returnMapType.
          case 1: {
            int unitId;
            if (--repeatTimer == 0 && (unitId = GameWorld.getGroupUnitId(returnMapType)) != -1) {
              MapCamera.centerOn(unitId);
            }
            // A trigger entry with fields 0 == 1 and 1 == 5, naming this unit type in field 6 with
            // a positive field 8, forces returnMapType to field 8. If several match, the last of
            // the 8 entries wins.
            int i3 = -1;
            for (int i4 = 0; i4 < 8; i4++) {
              if (TriggerTable.entries[i4][0] == 1 && TriggerTable.entries[i4][1] == 5) {
                int i5 = TriggerTable.entries[i4][8];
                if (TriggerTable.entries[i4][6] == itemList[playerIndex][cursorPos[playerIndex]] && i5 > 0) {
                  i3 = i5;
                }
              }
            }
            if (i3 >= 0) {
              returnMapType = i3;
            }
            // Steps stay within 1..3, but a forcing trigger overrides the step at once.
            if (KeyInput.isReleased(0x201)) {
              if (returnMapType > 1) {
                returnMapType--;
              }
              repeatTimer = 14;
              if (i3 >= 0) {
                returnMapType = i3;
                return;
              }
            } else if (KeyInput.isReleased(0x8002)) {
              if (returnMapType < 3) {
                returnMapType++;
              }
              if (i3 >= 0) {
                returnMapType = i3;
              }
              repeatTimer = 14;
              return;
            } else if (KeyInput.isReleased(0x1010)) {
              if (i3 >= 0) {
                returnMapType = i3;
              }
              byte b1 = cursorPos[playerIndex];
              int cost;
              if (playerIndex == 0 && (cost = GameWorld.getUnitStat(itemList[playerIndex][b1], 10)) <= GameWorld.gold &&
                      GameWorld.unitQueueCounts[0][itemList[playerIndex][b1]] < 10) {
                if (GameWorld.unitCount + GameWorld.queuedUnits >= GameWorld.unitCap) {
                  queueMessage(907, -1, 50, false);
                } else {
                  GameWorld.trainUnit(itemList[playerIndex][b1], 0, cost, returnMapType);
                  bankTimer = 1680;
                }
              }
              setSubState(0);
              KeyInput.consume(1);
            }
            return;
          }
          // Placement. With the building cap reached, confirm leaves placement open (i3 0), and so
          // does a blocked site after queuing message 140. Any open site ends placement. A
          // successful placeBuilding also charges the owning team building stat 15 and counts the
          // build.
          case 2:
            if (KeyInput.isReleased(32)) {
              setSubState(0);
              return;
            } else if (KeyInput.isReleased(0x1010)) {
              int i3;
              if (GameWorld.buildingCount >= GameWorld.buildingCap) {
                i3 = 0;
              } else {
                int targetX = MapCursor.x;
                int targetY = MapCursor.y;
                if (!isTileOpen(targetX, targetY)) {
                  queueMessage(140, -1, 50, false);
                  i3 = 0;
                } else {
                  Building aa1;
                  if ((aa1 = GameWorld.placeBuilding(false, lastItem, targetX, targetY, 0, GameWorld.faction)) != null) {
                    if (aa1.team == 0) {
                      GameWorld.gold -= GameWorld.getBuildingStat(lastItem, 15);
                      GameWorld.buildCounts[0]++;
                    } else if (aa1.team == 1) {
                      GameWorld.enemyGold -= GameWorld.getBuildingStat(lastItem, 15);
                      GameWorld.buildCounts[1]++;
                    }
                    // For building type 6, any existing specialBuildings[0] is removed before the
                    // new one is stored under its team, and event 15 is registered.
                    if (lastItem == 6) {
                      if (GameWorld.specialBuildings[0] != null) {
                        GameWorld.removeBuilding(GameWorld.specialBuildings[0]);
                      }
                      GameWorld.specialBuildings[aa1.team] = aa1;
                      GameWorld.registerEvent(aa1.team, 15);
                    }
                  }
                  i3 = 1;
                }
              }
              if (i3 != 0) {
                setSubState(0);
              }
              KeyInput.consume(1);
            }
            // The cursor moves on every tick in this mode, including the tick of a confirm.
            MapCursor.moveWithKeys();
            return;
          // While MapCursor reports target mode 2 a confirm does nothing, and the break also skips
          // cursor movement for that tick.
          case 3:
            if (KeyInput.isReleased(32)) {
              setSubState(0);
              return;
            } else if (KeyInput.isReleased(0x1010)) {
              if (MapCursor.getTargetMode() == 2) {
                break;
              }
              // Each targeted spell is cast at MapCursor's map position for team 0. Afterwards the
              // warning timer restarts and the HUD returns to the map view.
              int i3 = 0;
              switch (selectedSpell) {
                case 0:
                  GameWorld.castSpell0At(0, MapCursor.x, MapCursor.y);
                  break;
                case 2:
                  GameWorld.castSpell2At(0, MapCursor.x, MapCursor.y);
                  break;
                case 3:
                  GameWorld.castSpell3At(0, MapCursor.x, MapCursor.y);
                  break;
                case 4:
                  GameWorld.castSpell4(0);
                  break;
                case 5:
                  GameWorld.castSpell5At(0, MapCursor.x, MapCursor.y);
                  break;
                case 7:
                  GameWorld.castSpell7At(0, MapCursor.x, MapCursor.y);
                  break;
                case 9:
                  GameWorld.castSpell9At(0, MapCursor.x, MapCursor.y);
                  break;
                case 10:
                  GameWorld.castSpell10At(0, MapCursor.x, MapCursor.y);
                  break;
                case 11:
                  GameWorld.castSpell11At(0, MapCursor.x, MapCursor.y);
                  break;
                // Spell 13 applies the hovered unit's ability and registers event 13.
                case 13: {
                  GameObject ao1 = GameWorld.getObject(MapCursor.hoveredId);
                  MobileUnit t1 = null;
                  t1 = (MobileUnit)ao1;
                  t1.applyAbility();
                  GameWorld.registerEvent(0, 13);
                  break;
                }
                case 14:
                  GameWorld.castSpell14(0);
                  break;
                default:
                  break;
              }
              KeyInput.consume(2);
              warnTimer = 4200;
              setHudState(1, true);
            }
            MapCursor.moveWithKeys();
            MapCursor.updateTarget();
            return;
          // Confirm over an object of kind 6 sets that building to state 4. The mode stays open
          // until key 32 cancels it.
          case 5: {
            if (KeyInput.isReleased(32)) {
              setSubState(0);
              return;
            }
            GameObject ao1;
            if (KeyInput.isReleased(0x1010) && (ao1 = GameWorld.getObject(MapCursor.hoveredId)) != null && ao1.kind == 6) {
              Building aa1 = (Building)ao1;
              aa1.setState(4);
            }
            MapCursor.moveWithKeys();
            MapCursor.updateTarget();
          }
          default:
            break;
        }
        return;
      }
      // Group picker. Key 32 cancels and restores returnPlayer; keys 0x201 and 0x8002 step
      // selectedGroup within 1..3.
      case 3:
        advanceFrame();
        if (KeyInput.isPressed(32)) {
          GameWorld.selectedGroup = returnPlayer;
          setHudState(1, true);
          KeyInput.consume(1);
          return;
        } else if (KeyInput.isPressed(0x201)) {
          if (GameWorld.selectedGroup > 1) {
            GameWorld.selectedGroup--;
            return;
          }
        } else if (KeyInput.isPressed(0x8002)) {
          if (GameWorld.selectedGroup < 3) {
            GameWorld.selectedGroup++;
            return;
          }
        } else if (KeyInput.isReleased(0x1010)) {
          // Confirm is refused if any trigger entry with fields 0 == 1 and 1 == 13 names another
          // group in field 8. Otherwise assignGroup runs, selectedGroup is restored, and the
          // assigned group's name flashes for 28 ticks.
          for (int i2 = 0; i2 < 8; i2++) {
            if (TriggerTable.entries[i2][0] == 1 && TriggerTable.entries[i2][1] == 13) {
              int i3 = TriggerTable.entries[i2][8];
              int i4 = 0;
              if (i3 != GameWorld.selectedGroup) {
                return;
              }
            }
          }
          flashTarget = GameWorld.selectedGroup;
          MapCursor.assignGroup();
          GameWorld.selectedGroup = returnPlayer;
          setHudState(1, true);
          KeyInput.consume(1);
          flashTimer = 28;
        }
        return;
      // While a message box is open, only the box receives input.
      case 4:
        advanceFrame();
        MessageBox.update();
        return;
      // Key 32 ends the mission once it is over, no dialogs remain and any fade has finished.
      // render shows the prompt under the same test.
      case 5:
        if (KeyInput.isPressed(32) && GameWorld.missionOver && GameWorld.activeDialogs == 0 && DrawUtil.fadeTimer <= 0) {
          GameWorld.endMission();
          return;
        }
        break;
      // Research list. Opening the item list here uses the same non-empty test as the map view.
      case 7: {
        if (KeyInput.isPressed(393216) && (inputMask & 0x02) != 0) {
          byte[] bs = itemList[0];
          byte b1 = itemCounts[0];
          int i2 = 0;
          for (int i3 = 0; i3 < b1; i3++) {
            if (bs[i3] > 0) {
              i2 = 1;
              break;
            }
          }
          if (i2 == 0) {
            byte[] bs1 = itemList[1];
            byte b2 = itemCounts[1];
            for (int i3 = 0; i3 < b2; i3++) {
              if (bs1[i3] > 0) {
                i2 = 1;
                break;
              }
            }
          }
          if (i2 != 0) {
            setHudState(2, true);
          }
        }
        // animTick drives the horizontal scroll of long texts on both research screens, 3 pixels
        // per tick.
        animTick += 3;
        // Key 524320 or 65536 returns to the map; key 0x1010 opens the detail page for the
        // highlighted row.
        if (KeyInput.isPressed(524320) || KeyInput.isPressed(65536)) {
          setHudState(1, true);
          if (GameWorld.paused) {
            GameWorld.highlightResearch = false;
          }
          return;
        } else if (KeyInput.isPressed(0x1010)) {
          setHudState(8, true);
          return;
        } else if (KeyInput.isPressed(0x201)) {
          if (researchSub > 0) {
            byte b1 = 0;
            do {
              if (--researchIndex > 0) {
                b1 = slotMap[0][GameWorld.faction][3 + researchIndex - 1];
              }
            } while (researchIndex > 0 && (inputBits[0] & 1 << b1) == 0);
            researchSub--;
            return;
          } else if (researchCursor > 0) {
            if (researchCursor - 1 > 0) {
              for (int i2 = researchCursor - 1; i2 > 0; i2--) {
                byte b1 = slotMap[0][GameWorld.faction][i2 + 3 - 1];
                if ((inputBits[0] & 1 << b1) != 0) {
                  researchCursor = i2;
                  researchSub = 0;
                  researchIndex = i2;
                  return;
                }
                if (i2 == 1) {
                  researchCursor = 0;
                  researchSub = 0;
                  researchIndex = 0;
                }
              }
              return;
            }
            researchCursor = 0;
            researchSub = 0;
            researchIndex = 0;
            return;
          }
        } else if (KeyInput.isPressed(0x8002)) {
          if (researchSub < 4) {
            int i2 = 0;
            for (int i3 = researchIndex + 1; i3 < 6; i3++) {
              byte b1 = slotMap[0][GameWorld.faction][i3 + 3 - 1];
              if ((inputBits[0] & 1 << b1) != 0) {
                researchIndex = i3;
                researchSub++;
                return;
              }
            }
            return;
          }
          // On row 4, researchIndex advances to the next enabled slot and researchCursor scrolls
          // to the first enabled slot between the old cursor and that index.
          int i2 = 0;
          for (int i3 = researchIndex + 1; i3 < 6; i3++) {
            byte b1 = slotMap[0][GameWorld.faction][i3 + 3 - 1];
            if ((inputBits[0] & 1 << b1) != 0) {
              researchIndex = i3;
              for (int i4 = researchCursor + 1; i4 < i3; i4++) {
                byte b2 = slotMap[0][GameWorld.faction][i4 + 3 - 1];
                if ((inputBits[0] & 1 << b2) != 0) {
                  researchCursor = i4;
                  return;
                }
              }
              return;
            }
          }
        }
        return;
      }
      // Detail page. Opening the item list uses the same non-empty test as the map view.
      case 8:
        if (KeyInput.isPressed(393216) && (inputMask & 0x02) != 0) {
          byte[] bs = itemList[0];
          byte b1 = itemCounts[0];
          int i2 = 0;
          for (int i3 = 0; i3 < b1; i3++) {
            if (bs[i3] > 0) {
              i2 = 1;
              break;
            }
          }
          if (i2 == 0) {
            byte[] bs1 = itemList[1];
            byte b2 = itemCounts[1];
            for (int i3 = 0; i3 < b2; i3++) {
              if (bs1[i3] > 0) {
                i2 = 1;
                break;
              }
            }
          }
          if (i2 != 0) {
            setHudState(2, true);
          }
        }
        // Returning to the list keeps its position, because setHudState(7) skips the reset when
        // coming from 8.
        if (KeyInput.isPressed(524320)) {
          setHudState(7, true);
          return;
        } else if (KeyInput.isPressed(0x1010)) {
          if (researchCursor == 0 && researchSub == 0) {
            if (GameWorld.techLevel >= 0 && slotStates[researchCursor + researchSub][0] != -3 &&
                    slotStates[researchCursor + researchSub][0] < -1) {
              if (GameWorld.gold < 1000 || GameWorld.energy < 3) {
                return;
              }
              GameWorld.gold -= 1000;
              GameWorld.energy -= 3;
              slotStates[researchIndex][0] = 1003;
              hintTimer = 2100;
              setHudState(7, true);
              return;
            }
            return;
          } else {
            // The slot comes from what drawItemList last drew. For example lastResearch 7 gives 5
            // - 2 = 3, and every result lies between 1 and 5.
            int i2 = 5 - lastResearch % 5;
            if (GameWorld.techLevel > 0 && slotStates[i2][0] != -3 && slotStates[i2][0] < -1) {
              if (GameWorld.getResearchCost(slotKeys[GameWorld.faction][i2][0], 0) > GameWorld.gold ||
                      GameWorld.getResearchCost(slotKeys[GameWorld.faction][i2][0], 1) > GameWorld.energy) {
                return;
              }
              GameWorld.gold -= GameWorld.getResearchCost(slotKeys[GameWorld.faction][i2][0], 0);
              GameWorld.energy -= GameWorld.getResearchCost(slotKeys[GameWorld.faction][i2][0], 1);
              slotStates[i2][0] = (short)(GameWorld.getResearchCost(slotKeys[GameWorld.faction][i2][0], 0) + GameWorld.getResearchCost(slotKeys[GameWorld.faction][i2][0], 1));
              hintTimer = 2100;
              setHudState(7, true);
              return;
            }
          }
          break;
        }
      default:
        break;
    }
  }
  
  /**
   * Draws the screen for the current hudState. Every mode ends with text 7 in the bottom-right
   * box; the false first flag puts it on the right.
   */
  public static void render(Painter s1) {
    System.out.println("----------_hud_state:" + hudState);
    switch (hudState) {
      case 0: {
        TriggerTable.draw(s1);
        break;
      }
      case 1: {
        drawHud(s1, true);
        TriggerTable.draw(s1);
        drawTransitionBars(s1);
        break;
      }
      case 2: {
        drawSubState(s1);
        TriggerTable.draw(s1);
        break;
      }
      // The group picker follows the cursor's screen position, clamped to x 32..contentWidth - 96
      // and y 96..contentHeight - 90 so the box stays on screen.
      case 3: {
        drawHud(s1, false);
        Painter s2 = s1;
        int i = 0 + MapCursor.x - MapCamera.x;
        int i1 = ScreenLayout.rowHeight + MapCursor.y - MapCamera.y;
        if (i < 32) {
          i = 32;
        }
        if (i > ScreenLayout.contentWidth - 96) {
          i = ScreenLayout.contentWidth - 96;
        }
        if (i1 < 96) {
          i1 = 96;
        }
        if (i1 > ScreenLayout.contentHeight - 90) {
          i1 = ScreenLayout.contentHeight - 90;
        }
        drawSpellRow(i, i1, GameWorld.selectedGroup, s2, false);
        TriggerTable.draw(s1);
        GameText scratch = DrawUtil.scratchText;
        int i2 = 0;
        drawMessage(TextTable.load(4, scratch), true, true, true, 0);
        break;
      }
      case 4: {
        // While drawingPaused, the message box mode hides the top panels and shows only the bars
        // and the box.
        if (!drawingPaused) {
          drawTopPanel(s1);
          drawStatusBar();
          drawMinimap(s1);
          drawResourceBar();
        }
        TriggerTable.draw(s1);
        drawTransitionBars(s1);
        MessageBox.draw(s1);
        break;
      }
      // The end prompt uses the same three tests as update's state 5, so it shows exactly when key
      // 32 works.
      case 5: {
        TriggerTable.draw(s1);
        drawTransitionBars(s1);
        if (GameWorld.missionOver && GameWorld.activeDialogs == 0 && DrawUtil.fadeTimer <= 0) {
          GameText scratch = DrawUtil.scratchText;
          int i = 0;
          drawMessage(TextTable.load(12, scratch), true, true, true, 0);
        }
        break;
      }
      case 7: {
        drawItemList(s1);
        TriggerTable.draw(s1);
        break;
      }
      // i stays 1 only while nothing on the page is drawn in red, whether a lock text or an
      // unaffordable cost. It gates the flashing prompt at the bottom.
      case 8: {
        Painter s2 = s1;
        int i = 1;
        int i1 = -1;
        if (researchCursor != 0 || researchSub != 0) {
          i1 = lastResearch;
        }
        int i2 = 0;
        if (GameWorld.faction == 1) {
          i2 += 20;
        }
        GameText g1 = new GameText("");
        GameText g2 = null;
        TextRenderer.setColor(0xFFFFFF);
        // Text ids follow lastResearch % 5, plus 20 for faction 1. For example, lastResearch 7 on
        // faction 1 gives title 779 + 2 + 20 = 801 and description 789 + 2 + 20 = 811.
        int i3 = 779 + i1 % 5 + i2;
        if (researchCursor == 0 && researchSub == 0) {
          g2 = TextTable.load(740, g1);
        } else {
          g2 = TextTable.load(i3, g1);
        }
        drawTextBox(s2, g2);
        SpriteSheet ak1 = null;
        if (GameWorld.faction == 0) {
          ak1 = SpriteBank.sheets[21];
        } else {
          ak1 = SpriteBank.sheets[24];
        }
        ak1.setPalette(0);
        // The base slot shows icon 13 centred; other slots show the list icon (15 + n) and the
        // detail icon (41 + n), where n is lastResearch % 5.
        if (researchCursor == 0 && researchSub == 0) {
          ak1.draw(13, ScreenLayout.screenWidth >> 1, 57, 0);
        } else {
          ak1.draw(i1 % 5 + 15, 110, 57, 0);
          ak1.draw(i1 % 5 + 41, 155, 57, 0);
        }
        // i4 is the slot whose state is shown: researchIndex on the base row, otherwise the same 5
        // - lastResearch % 5 that state 8's confirm starts.
        int i4 = 5 - lastResearch % 5;
        int i5 = 0;
        int i6;
        if (researchCursor == 0 && researchSub == 0) {
          i6 = 0;
          i4 = researchIndex;
        } else {
          int i7 = 0;
          // For non-base slots, text 774 is drawn first, and i6 moves the description down by its
          // line count plus half a line.
          GameSettings.wrapLines = TextRenderer.wrap(g2 = TextTable.load(774, g2), GameSettings.wrapLines, 235, (short)124);
          TextRenderer.drawLines(g2, GameSettings.wrapLines, 1, GameSettings.wrapLines[0], 5, 70, 0);
          i6 = GameSettings.wrapLines[0] * TextRenderer.lineHeight() + (TextRenderer.lineHeight() >> 1);
        }
        int i7 = 0;
        GameText g3 = TextTable.load(778, g2);
        GameText g4;
        if (researchCursor == 0 && researchSub == 0) {
          g4 = g3.appendText(TextTable.load(855, (GameText)null));
        } else {
          g4 = g3.appendText(TextTable.load(789 + i1 % 5 + i2, (GameText)null));
        }
        GameSettings.wrapLines = TextRenderer.wrap(g4, GameSettings.wrapLines, 235, (short)124);
        TextRenderer.drawLines(g4, GameSettings.wrapLines, 1, GameSettings.wrapLines[0], 5, i6 + 70, 0);
        new StringBuffer().append("_researchRowIndex = ").append(researchIndex).toString();
        // Status strip at y 274. For -3 it shows text 861 in red. For -2 below the needed tech it
        // shows texts 98 and 857 with the level (1 for base, 2 otherwise) in red. For plain -2 it
        // shows the gold and energy costs, each red when unaffordable. A running slot shows text
        // 860 and a finished one text 859.
        if (researchCursor == 0 && researchSub == 0) {
          if (slotStates[i4][0] == -3) {
            System.out.println("-----------6");
            int i8 = 0;
            GameText g5 = TextTable.load(861, g4);
            drawSlotBar(s2, 1);
            TextRenderer.setColor(16711680);
            i = 0;
            s2.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
            // Text wider than 125 pixels scrolls: x is 178 - animTick mod (width + 125), so it
            // enters from the right and wraps once fully past the left. A 200-pixel text repeats
            // every 325 pixels of animTick.
            if (TextRenderer.width(g5) > 125) {
              TextRenderer.draw(g5, 178 - animTick % (TextRenderer.width(g5) + 125), 274, 0);
            } else {
              TextRenderer.draw(g5, 115, 274, 1);
            }
          } else if (slotStates[i4][0] == -2 && GameWorld.techLevel < 0) {
            System.out.println("-----------7");
            int i8 = 0;
            GameText g5 = TextTable.load(98, g4).appendText(TextTable.load(857, (GameText)null)).appendText(new GameText("").appendNumber(1));
            drawSlotBar(s2, 1);
            TextRenderer.setColor(16711680);
            i = 0;
            s2.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
            if (TextRenderer.width(g5) > 125) {
              TextRenderer.draw(g5, 178 - animTick % (TextRenderer.width(g5) + 125), 274, 0);
            } else {
              TextRenderer.draw(g5, 115, 274, 1);
            }
          } else if (slotStates[i4][0] == -2) {
            System.out.println("-----------8");
            drawSlotBar(s2, 1);
            if (1000 <= GameWorld.gold) {
              TextRenderer.setColor(16777215);
            } else {
              TextRenderer.setColor(16711680);
              i = 0;
            }
            SpriteBank.sheets[13].draw(96, 80, 277, 0);
            TextRenderer.draw(new GameText(new StringBuffer().append("").append(1000).toString()), 100, 274, 0);
            if (3 <= GameWorld.energy) {
              TextRenderer.setColor(16777215);
            } else {
              TextRenderer.setColor(16711680);
              i = 0;
            }
            SpriteBank.sheets[13].draw(104, 130, 277, 0);
            TextRenderer.draw(new GameText(new StringBuffer().append("").append(3).toString()), 150, 274, 0);
          } else if (slotStates[i4][0] > -1) {
            System.out.println("-----------9");
            int i8 = 0;
            GameText g5 = TextTable.load(860, g4);
            drawSlotBar(s2, 1);
            TextRenderer.setColor(0xFFFFFF);
            s2.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
            if (TextRenderer.width(g5) > 125) {
              TextRenderer.draw(g5, 178 - animTick % (TextRenderer.width(g5) + 125), 274, 0);
            } else {
              TextRenderer.draw(g5, 115, 274, 1);
            }
          } else {
            System.out.println("-----------10");
            GameText g5 = TextTable.load(859, g4);
            drawSlotBar(s2, 1);
            TextRenderer.setColor(0xFFFFFF);
            s2.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
            if (TextRenderer.width(g5) > 125) {
              TextRenderer.draw(g5, 178 - animTick % (TextRenderer.width(g5) + 125), 274, 0);
            } else {
              TextRenderer.draw(g5, 115, 276, 1);
            }
          }
        } else if (slotStates[i4][0] == -3) {
          System.out.println("-----------1");
          int i8 = 0;
          GameText g5 = TextTable.load(861, g4);
          drawSlotBar(s2, 1);
          TextRenderer.setColor(16711680);
          i = 0;
          s2.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
          if (TextRenderer.width(g5) > 125) {
            TextRenderer.draw(g5, 178 - animTick % (TextRenderer.width(g5) + 125), 274, 0);
          } else {
            TextRenderer.draw(g5, 115, 274, 1);
          }
        } else if (slotStates[i4][0] == -2 && GameWorld.techLevel < 1) {
          System.out.println("-----------2");
          int i8 = 0;
          GameText g5 = TextTable.load(98, g4).appendText(TextTable.load(857, (GameText)null)).appendText(new GameText("").appendNumber(2));
          drawSlotBar(s2, 1);
          TextRenderer.setColor(16711680);
          i = 0;
          s2.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
          if (TextRenderer.width(g5) > 125) {
            TextRenderer.draw(g5, 178 - animTick % (TextRenderer.width(g5) + 125), 274, 0);
          } else {
            TextRenderer.draw(g5, 115, 274, 1);
          }
        } else if (slotStates[i4][0] == -2) {
          System.out.println("-----------3");
          int goldCost = GameWorld.getResearchCost(slotKeys[GameWorld.faction][i4][0], 0);
          drawSlotBar(s2, 1);
          if (goldCost <= GameWorld.gold) {
            TextRenderer.setColor(0xFFFFFF);
          } else {
            TextRenderer.setColor(16711680);
            i = 0;
          }
          SpriteBank.sheets[13].draw(96, 80, 277, 0);
          TextRenderer.draw(new GameText(new StringBuffer().append("").append(goldCost).toString()), 100, 274, 0);
          int energyCost;
          if ((energyCost = GameWorld.getResearchCost(slotKeys[GameWorld.faction][i4][0], 1)) <= GameWorld.energy) {
            TextRenderer.setColor(0xFFFFFF);
          } else {
            TextRenderer.setColor(16711680);
            i = 0;
          }
          SpriteBank.sheets[13].draw(104, 130, 277, 0);
          TextRenderer.draw(new GameText(new StringBuffer().append("").append(energyCost).toString()), 150, 274, 0);
        } else if (slotStates[researchIndex][0] > -1) {
          System.out.println("-----------4");
          int i8 = 0;
          GameText g5 = TextTable.load(860, g4);
          drawSlotBar(s2, 1);
          TextRenderer.setColor(0xFFFFFF);
          s2.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
          if (TextRenderer.width(g5) > 125) {
            TextRenderer.draw(g5, 178 - animTick % (TextRenderer.width(g5) + 125), 274, 0);
          } else {
            TextRenderer.draw(g5, 115, 274, 1);
          }
        } else {
          System.out.println("-----------5");
          int i8 = 0;
          GameText g5 = TextTable.load(859, g4);
          drawSlotBar(s2, 1);
          TextRenderer.setColor(0xFFFFFF);
          s2.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
          if (TextRenderer.width(g5) > 125) {
            TextRenderer.draw(g5, 178 - animTick % (TextRenderer.width(g5) + 125), 274, 0);
          } else {
            TextRenderer.draw(g5, 115, 274, 1);
          }
        }
        s2.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        // The confirm prompt flashes red on every third frame only when the slot is startable now.
        // Text 819 or 820 is chosen by whether both costs are covered.
        if ((GameWorld.techLevel > 0 || GameWorld.techLevel == 0 && (researchCursor == 0 && researchSub == 0)) && slotStates[i4][0] == -2 && i == 1) {
          if (ScreenLayout.frameCount % 3 == 0) {
            TextRenderer.setColor(0xFF0000);
          } else {
            TextRenderer.setColor(0xFFFFFF);
          }
          if (researchCursor == 0 && researchSub == 0) {
            if (1000 <= GameWorld.gold && 3 <= GameWorld.energy) {
              TextRenderer.draw(TextTable.load(819, DrawUtil.scratchText), 115, 250, 1);
            } else {
              TextRenderer.draw(TextTable.load(820, DrawUtil.scratchText), 115, 250, 1);
            }
          } else if (GameWorld.getResearchCost(slotKeys[GameWorld.faction][i4][0], 0) <= GameWorld.gold && GameWorld.getResearchCost(slotKeys[GameWorld.faction][i4][0], 1) <= GameWorld.energy) {
            TextRenderer.draw(TextTable.load(819, DrawUtil.scratchText), 115, 250, 1);
          } else {
            TextRenderer.draw(TextTable.load(820, DrawUtil.scratchText), 115, 250, 1);
          }
        }
        TextRenderer.setStyle(0);
        drawMessage(TextTable.load(4, ScreenLayout.statusText), true, true, true, 0);
      }
      default:
        break;
    }
    drawMessage(TextTable.load(7, DrawUtil.scratchText), false, true, true, 0);
  }
  
  /**
   * Runs the entry work for the new mode, then stores it. A call for the current mode does
   * nothing, so entry work never repeats. z1 makes entering the item list reset both cursors.
   */
  public static void setHudState(int state, boolean z1) {
    if (hudState == state) {
      return;
    }
    switch (state) {
      case 1:
        drawingPaused = false;
        GameWorld.menuTimer = 0;
        break;
      case 2:
        // The camera position is saved so that leaving unit targeting can restore the view.
        savedX = MapCamera.x;
        savedY = MapCamera.y;
        if (KeyInput.isPressed(131072) && (inputMask & 0x02) != 0) {
          playerIndex = 0;
          setSubState(0);
        } else if (KeyInput.isPressed(262144)) {
          if ((inputMask & 0x04) != 0) {
            if (!GameWorld.pauseHintsSeen && GameWorld.paused) {
              confirmedBits = (short)(confirmedBits | 0x04);
            }
            playerIndex = 1;
            setSubState(0);
          } else {
            // Without inputMask bit 0x04 the spell key opens nothing and the HUD stays on the map
            // view.
            state = 1;
          }
        }
        refreshInputFlags();
        for (int i = 0; i < 2; i++) {
          if (z1) {
            resetCursor(i);
          }
        }
        // subState is assigned directly, so none of setSubState's exit steps run for whatever mode
        // was left over.
        subState = 0;
        drawingPaused = false;
        break;
      case 3:
        drawingPaused = false;
        // Group 0 becomes 1 because the picker offers only groups 1 to 3.
        returnPlayer = GameWorld.selectedGroup;
        if (GameWorld.selectedGroup == 0) {
          GameWorld.selectedGroup = 1;
        }
        break;
      // Clears any drag and selection anchor so the message box starts without a pending map
      // action.
      case 4:
        MapCursor.dragging = false;
        MapCursor.anchorX = -1;
        MapCursor.anchorY = -1;
        MapCursor.anchorId = -1;
        break;
      case 5:
        MapCursor.dragging = false;
        drawingPaused = true;
        break;
      // Coming back from the detail page (8) keeps the list position; arriving from anywhere else
      // starts at the top. animTick restarts scrolling texts at the right edge.
      case 7:
        if (hudState != 8) {
          MapCursor.dragging = false;
          MapCursor.anchorX = -1;
          MapCursor.anchorY = -1;
          MapCursor.anchorId = -1;
          researchCursor = 0;
          researchSub = 0;
          researchIndex = 0;
        }
        animTick = 0;
        break;
      default:
        break;
    }
    hudState = state;
  }
  
  /**
   * Enables one bit in column i and rebuilds the lists; the cursors stay where they were.
   */
  public static void setInputBit(int i, int i1) {
    int i2 = 0;
    inputBits[i] |= 1 << i1;
    refreshInputFlags();
  }
  
  /**
   * Disables one bit and rebuilds the lists, then resets both cursors to the first entry, since
   * indices may have shifted.
   */
  public static void clearInputBit(int i, int i1) {
    int i2 = 0;
    inputBits[i] &= ~(1 << i1);
    refreshInputFlags();
    for (int i3 = 0; i3 < 2; i3++) {
      resetCursor(i3);
    }
  }
  
  /**
   * Rebuilds itemList and itemCounts from inputBits. Each column walks slotMap in order up to
   * maxSlots and keeps entries whose bit is set. An entry is stored as its id, or as id + 50 when
   * techLevel is below its requirement, with unit stat 24 as the requirement for units.
   */
  public static void refreshInputFlags() {
    freeItemCount = 0;
    for (int i = 0; i < 2; i++) {
      byte[] bs = itemList[i];
      int i1 = inputBits[i];
      int i2 = 0;
      int i3 = 0;
      byte b1 = maxSlots[(i << 1) + GameWorld.faction];
      while (i3 < b1) {
        // Column 0's first three slots are looked up 17 bits higher, are free of requirements, and
        // are stored without the offset; each one kept raises freeItemCount.
        int i4 = slotMap[i][GameWorld.faction][i3];
        if (i == 0 && i3 < 3) {
          i4 += 17;
        }
        if ((i1 & 1 << i4) != 0) {
          int i5 = 0;
          switch (i) {
            case 0:
              if (i3 < 3) {
                i5 = 0;
                break;
              }
              i5 = GameWorld.getUnitStat(i4, 24);
              break;
            default:
              break;
          }
          // A requirement of 3 drops the entry entirely.
          if (i5 == 3) {
            i3++;
            continue;
          }
          int i6 = 1;
          if (GameWorld.techLevel < i5) {
            i6 = 0;
          }
          // For example, slot 0 of column 0 for faction 0 is 2: it is tested at bit 19 and stored
          // as 2. A unit with requirement 2 at techLevel 1 is stored as its id + 50.
          if (i6 != 0) {
            if (i == 0 && i4 >= 17) {
              bs[i2++] = (byte)(i4 - 17);
              freeItemCount++;
            } else {
              bs[i2++] = (byte)i4;
            }
          } else {
            bs[i2++] = (byte)(i4 + 50);
          }
        }
        i3++;
      }
      itemCounts[i] = (byte)i2;
      // Then each spell's cooldown is synced. Missing or locked spells get -1. A spell that just
      // became available starts at 14 × spell stat 0 ticks, so a stat of 30 gives 420. Spells
      // already counting keep their value.
      if (i == 1) {
        for (int i4 = 0; i4 < 16; i4++) {
          int i5 = -1;
          for (int i6 = 0; i6 < i2; i6++) {
            if (i4 == bs[i6] || i4 == bs[i6] + 50) {
              i5 = i6;
            }
          }
          if (i5 == -1) {
            cooldowns[i4] = -1;
          } else if (bs[i5] >= 50) {
            cooldowns[i4] = -1;
          } else if (cooldowns[i4] == -1) {
            cooldowns[i4] = 14 * GameWorld.getSpellStat(i4, 0);
          }
        }
      }
    }
  }
  
  /**
   * Starting at -1 and stepping +1 lands on entry 0 with scroll 0. An empty list leaves -1, which
   * the drawing code reads as no selection.
   */
  private static void resetCursor(int i) {
    cursorPos[i] = -1;
    scrollPos[i] = 0;
    moveCursor(i, 1);
  }
  
  /**
   * Moves with wraparound and keeps the cursor inside the visible window. With 5 entries and
   * columnCount 3, a step from 4 wraps to 0 and the scroll drops to 0, while a step from 2 to 3
   * sets the scroll to 3 - 3 + 1 = 1.
   */
  private static void moveCursor(int i, int i1) {
    byte b1 = cursorPos[i];
    int i2 = 0;
    int i3 = b1 + i1;
    if (itemCounts[i] == 0) {
      return;
    }
    if (i3 < 0) {
      i3 = itemCounts[i] - 1;
    } else if (i3 >= itemCounts[i]) {
      i3 = 0;
    }
    // The scroll changes only when the cursor leaves the window, and then only by the amount
    // needed.
    if (i3 < scrollPos[i]) {
      scrollPos[i] = (byte) i3;
    } else if (i3 >= scrollPos[i] + ScreenLayout.columnCount) {
      scrollPos[i] = (byte)(i3 - ScreenLayout.columnCount + 1);
    }
    cursorPos[i] = (byte) i3;
  }
  
  /**
   * Wraps playerIndex over the two columns for a step of plus or minus 1.
   */
  private static void cyclePlayer(int i) {
    int current = playerIndex;
    int i1 = 0;
    int i2;
    if ((i2 = current + i) < 0) {
      i2 = 1;
    }
    if (i2 >= 2) {
      i2 = 0;
    }
    playerIndex = i2;
  }
  
  /**
   * Draws a title box at the top whose width is the text's, held between 80 and 125 pixels. It
   * tiles the background in 17-pixel pieces, edges the box with 6-pixel strips and corners, fills
   * the body band from y 40 to 264 with the faction colour, and edges that band.
   * GameSettings.wrapLines is overwritten with the title's wrap.
   */
  private static void drawTextBox(Painter s1, GameText g1) {
    TextRenderer.setColor(0xFFFFFF);
    TextRenderer.setStyle(-4);
    SpriteBank.sheets[13].draw(138, 0, 4, 0);
    int i;
    // A 60-pixel text gives a box 80 wide; a 200-pixel text gives 125 and wraps.
    int i1 = i = TextRenderer.width(g1) > 125 ? 125 : TextRenderer.width(g1);
    if (i < 80) {
       i1 = 80;
    }
    GameSettings.wrapLines = TextRenderer.wrap(g1, GameSettings.wrapLines, i1, (short)124);
    s1.setClip(32, 9, i1 + 4, TextRenderer.lineHeight() * GameSettings.wrapLines[0] + 4);
    // Tiles are repeated until they cover the clipped area, and the clip trims the last one.
    for (int i2 = 0; i2 < (i1 + 4) / 17 + 1; i2++) {
      for (int i3 = 0; i3 < (TextRenderer.lineHeight() * GameSettings.wrapLines[0] + 4) / 17 + 1; i3++) {
        SpriteBank.sheets[13].draw(137, 32 + i2 * 17, 9 + i3 * 17, 0);
      }
    }
    // Each border is drawn under its own clip, so strips that start one tile early are cut to the
    // box edge.
    s1.setClip(32, 7, i1 + 4, TextRenderer.lineHeight() * GameSettings.wrapLines[0] + 4 + 4);
    for (int i2 = -1; i2 < (i1 + 4) / 6 + 2; i2++) {
      SpriteBank.sheets[13].draw(142, 32 + i2 * 6, 7, 0);
      SpriteBank.sheets[13].draw(142, 32 + i2 * 6, 9 + (TextRenderer.lineHeight() * GameSettings.wrapLines[0] + 4) + 2, 2);
    }
    s1.setClip(30, 9, i1 + 4 + 4, TextRenderer.lineHeight() * GameSettings.wrapLines[0] + 4);
    for (int i2 = -1; i2 < (TextRenderer.lineHeight() * GameSettings.wrapLines[0] + 4) / 6 + 2; i2++) {
      SpriteBank.sheets[13].draw(142, 30, 9 + i2 * 6, 7);
      SpriteBank.sheets[13].draw(142, 32 + (i1 + 4) + 2, 9 + i2 * 6, 4);
    }
    TextRenderer.drawLines(g1, GameSettings.wrapLines, 1, GameSettings.wrapLines[0], 32 + i1 / 2 + 2, 10, 1);
    s1.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    SpriteBank.sheets[13].draw(143, 32, 7, 1);
    SpriteBank.sheets[13].draw(143, 30, 9 + (TextRenderer.lineHeight() * GameSettings.wrapLines[0] + 4), 6);
    SpriteBank.sheets[13].draw(143, i1 + 32 + 4, 7, 0);
    SpriteBank.sheets[13].draw(143, i1 + 32 + 4, 9 + (TextRenderer.lineHeight() * GameSettings.wrapLines[0] + 4) + 2, 2);
    // The faction colour fills the body band under a matching clip, then the full-screen clip is
    // restored for the band's edges.
    s1.setClip(0, 40, ScreenLayout.screenWidth, 225);
    if (GameWorld.faction == 1) {
      s1.setColor(5047810);
    } else {
      s1.setColor(267849);
    }
    s1.fillRect(0, 40, ScreenLayout.screenWidth, 225);
    s1.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    for (int i2 = -1; i2 < (ScreenLayout.screenWidth + 4) / 6 + 2; i2++) {
      SpriteBank.sheets[13].draw(142, i2 * 6, 38, 0);
      SpriteBank.sheets[13].draw(142, i2 * 6, 267, 2);
    }
    TextRenderer.setStyle(0);
  }
  
  /**
   * Draws the framed strip from x 51 to 184 at y 273 that holds a status line. Callers clip their
   * text to 53, 275, 129 wide to stay inside it.
   */
  private static void drawSlotBar(Painter s1, int i) {
    TextRenderer.setColor(16777215);
    s1.setClip(53, 275, 129, TextRenderer.lineHeight() + 4 + 0 * TextRenderer.lineHeight());
    for (int i1 = 0; i1 < 8; i1++) {
      for (int i2 = 0; i2 < (TextRenderer.lineHeight() + 4 + 0 * TextRenderer.lineHeight()) / 17 + 1; i2++) {
        SpriteBank.sheets[13].draw(137, 53 + i1 * 17, 275 + i2 * 17, 0);
      }
    }
    s1.setClip(53, 273, 129, TextRenderer.lineHeight() + 4 + 4 + 0 * TextRenderer.lineHeight());
    for (int i1 = -1; i1 < 23; i1++) {
      SpriteBank.sheets[13].draw(142, 53 + i1 * 6, 273, 0);
      SpriteBank.sheets[13].draw(142, 53 + i1 * 6, 275 + (TextRenderer.lineHeight() + 4 + 0 * TextRenderer.lineHeight()) + 2, 2);
    }
    s1.setClip(51, 275, 133, TextRenderer.lineHeight() + 4 + 0 * TextRenderer.lineHeight());
    for (int i1 = -1; i1 < (TextRenderer.lineHeight() + 4 + 0 * TextRenderer.lineHeight()) / 6 + 2; i1++) {
      SpriteBank.sheets[13].draw(142, 51, 275 + i1 * 6, 7);
      SpriteBank.sheets[13].draw(142, 184, 275 + i1 * 6, 4);
    }
    s1.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    SpriteBank.sheets[13].draw(143, 53, 273, 1);
    SpriteBank.sheets[13].draw(143, 51, 275 + (TextRenderer.lineHeight() + 4 + 0 * TextRenderer.lineHeight()), 6);
    SpriteBank.sheets[13].draw(143, 182, 273, 0);
    SpriteBank.sheets[13].draw(143, 182, 275 + (TextRenderer.lineHeight() + 4 + 0 * TextRenderer.lineHeight()) + 2, 2);
    s1.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
  }
  
  /**
   * Draws the research list: the frame, up to five rows from researchCursor, the highlight, the
   * highlighted entry's scrolling title and the up and down arrows. It records lastResearch from
   * the highlighted row, so state 8 acts on whatever was last drawn there.
   */
  private static void drawItemList(Painter s1) {
    TextRenderer.setColor(16777215);
    GameText g1 = new GameText("");
    int i = 0;
    GameText g2 = TextTable.load(764, g1);
    drawTextBox(s1, g2);
    drawSlotBar(s1, 1);
    s1.setClip(0, 40, ScreenLayout.screenWidth, 225);
    for (int i1 = 0; i1 < 5; i1++) {
      SpriteBank.sheets[13].draw(144, 0, 40 + i1 * 48, 0);
      SpriteBank.sheets[13].draw(144, 178, 40 + (i1 + 1) * 48 - 1, 3);
    }
    // At the top of the list the rows start 35 pixels lower, to leave room for header texts 765
    // and 766.
    int i1 = -7;
    if (researchCursor == 0) {
      i1 += 35;
    }
    for (int i2 = 0; i2 < 2 && researchCursor == 0; i2++) {
      GameText g3 = g2;
      int i3 = 0;
      TextRenderer.draw((g2 = TextTable.load(i2 + 765, g3)), 86 + i2 * 126, i1 + 40 + 5, 1);
    }
    SpriteSheet ak1 = null;
    if (GameWorld.faction == 0) {
      ak1 = SpriteBank.sheets[21];
    } else {
      ak1 = SpriteBank.sheets[24];
    }
    int i2 = 0;
    int i3 = 0;
    // Slot k from 1 is drawn only when its slotMap bit is enabled, so i2 counts drawn rows rather
    // than slots.
    for (int k = researchCursor; k < 6; k++) {
      i3 = 0;
      ak1.setPalette(0);
      if (k - 1 >= 0) {
        i3 = slotMap[0][GameWorld.faction][k + 3 - 1];
      }
      // The base slot always occupies the first row at the top of the list. Blocked slots add lock
      // icon 8.
      if (researchCursor == 0 && k == 0) {
        if (slotStates[researchCursor][0] == -3) {
          ak1.setPalette(0);
          ak1.draw(13, 182, 59, 0);
        } else if (slotStates[researchCursor][0] == -2) {
          ak1.setPalette(0);
          ak1.draw(13, 182, 59, 0);
          DrawUtil.shade(s1, 169, 46, 27, 27);
        } else if (slotStates[researchCursor][0] == -1) {
          ak1.draw(13, 182, 59, 0);
        } else if (slotStates[researchCursor][0] > -1) {
          ak1.setPalette(0);
          ak1.draw(13, 182, 59, 0);
          int i4 = 0;
          // The shade shrinks as work completes: 22 - 22 × remaining / 1000. A fresh 1003 gives 0
          // and 500 gives 11.
          int i5 = 22 - 22 * slotStates[researchCursor][0] / 1000;
          s1.setClip(169, 49, i5 + 5 - 3, 27);
          DrawUtil.shade(s1, 169, 46, i5 + 5, 27);
          s1.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        }
        if (slotStates[researchCursor][0] == -3) {
          ak1.draw(8, 188, 52, 0);
        }
        i2++;
      } else if ((inputBits[0] & 1 << i3) != 0) {
        ak1.draw(i3 % 5 + 15, 87, 45 + i2 * 42 + 13 + 4, 0);
        GameText g3 = g2;
        int i4 = 0;
        TextRenderer.draw((g2 = TextTable.load(i3 + 31, g3)), 87, 45 + i2 * 42 + 27 + 4, 1);
        if (i2 == researchSub) {
          lastResearch = i3;
        }
        // A startable slot (-2) is fully shaded, and during the first pause its icon blinks when
        // highlightResearch is set. A finished slot is plain.
        if (GameWorld.techLevel >= 1 && slotStates[k][0] != -3 || slotStates[k][0] == -1) {
          if (slotStates[k][0] == -2) {
            ak1.setPalette(0);
            if (!GameWorld.pauseHintsSeen && GameWorld.paused) {
              if (!GameWorld.highlightResearch) {
                ak1.draw(i3 % 5 + 41, 181, 45 + i2 * 42 + 13 + 4, 0);
              } else if (canAct) {
                ak1.draw(i3 % 5 + 41, 181, 45 + i2 * 42 + 13 + 4, 0);
              }
            } else {
              ak1.draw(i3 % 5 + 41, 181, 45 + i2 * 42 + 13 + 4, 0);
            }
            DrawUtil.shade(s1, 169, 45 + i2 * 42 + 13 + 4 - 13, 27, 27);
          } else if (slotStates[k][0] == -1) {
            ak1.draw(i3 % 5 + 41, 181, 45 + i2 * 42 + 13 + 4, 0);
          } else if (slotStates[k][0] > -1) {
            ak1.setPalette(0);
            ak1.draw(i3 % 5 + 41, 181, 45 + i2 * 42 + 13 + 4, 0);
            int cost = GameWorld.getResearchCost(slotKeys[GameWorld.faction][k][0], 0);
            // Progress shade is 24 - 24 × remaining / cost, with cost being getResearchCost kind
            // 0. For example, 150 remaining of 300 gives 12.
            int i5 = 24 - 24 * slotStates[k][0] / cost;
            s1.setClip(168, 45 + i2 * 42 + 13 + 4 - 13, i5 + 5, 27);
            DrawUtil.shade(s1, 169, 45 + i2 * 42 + 13 + 4 - 13, i5 + 5, 27);
            s1.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
          }
        } else {
          ak1.setPalette(0);
          ak1.draw(i3 % 5 + 41, 181, 45 + i2 * 42 + 13 + 4, 0);
        }
        // Below tech level 1, or when blocked, any unfinished slot gets a full shade and lock icon
        // 8.
        if (GameWorld.techLevel < 1 || slotStates[k][0] == -3) {
          if (slotStates[k][0] != -1) {
            DrawUtil.shade(s1, 169, 45 + i2 * 42 + 13 + 4 - 13, 27, 27);
            ak1.draw(8, 188, 45 + i2 * 42 + 4 + 6, 0);
          }
        }
        i2++;
      }
      // At most five rows fit the frame.
      if (i2 == 5) {
        break;
      }
    }
    int i4 = 0;
    if (researchCursor == 0 && researchSub == 0) {
      i4 = -3;
    }
    if (researchCursor != 0 || researchSub != 0) {
      i3 = lastResearch;
    }
    // The highlight frame alternates every two frames and sits 3 pixels higher on the base row.
    SpriteBank.sheets[13].drawFrame(16, ScreenLayout.frameCount / 2 % 2, 168, 45 + researchSub * 42 + 4 - 1 + i4, 0);
    int i5 = 0;
    if (GameWorld.faction == 1) {
      i5 += 20;
    }
    GameText g3;
    // The strip shows text 740 for the base row, otherwise 779 + lastResearch % 5, plus 20 for
    // faction 1.
    if (researchCursor == 0 && researchSub == 0) {
      GameText g4 = g2;
      int i6 = 0;
      g3 = TextTable.load(740, g4);
    } else {
      int i6 = 779 + i3 % 5 + i5;
      GameText g4 = g2;
      int i7 = 0;
      g3 = TextTable.load(i6, g4);
    }
    s1.setClip(53, 275, 129, TextRenderer.lineHeight() + 4);
    if (TextRenderer.width(g3) > 125) {
      TextRenderer.draw(g3, 178 - animTick % (TextRenderer.width(g3) + 125), 277, 0);
    } else {
      TextRenderer.draw(g3, 115, 277, 1);
    }
    s1.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    if (researchCursor > 0) {
      SpriteBank.sheets[1].draw(1, 158, 50, 0);
    }
    // i6 starts at 1 and counts each enabled slot after researchCursor. More than five means rows
    // remain below, which shows the down arrow.
    int i6 = 1;
    for (int i7 = researchCursor + 1; i7 < 6; i7++) {
      byte b1 = slotMap[0][GameWorld.faction][i7 + 3 - 1];
      if ((inputBits[0] & 1 << b1) != 0) {
        i6++;
      }
    }
    if (i6 > 5) {
      SpriteBank.sheets[1].draw(0, 158, 255, 0);
    }
    drawMessage(TextTable.load(4, ScreenLayout.statusText), true, true, true, 0);
  }
  
  /**
   * animFrame cycles 0..7 and redrawCount is set to 1 on every HUD tick that calls it.
   */
  private static void advanceFrame() {
    animFrame = ++animFrame % 8;
    redrawCount = 1;
  }
  
  /**
   * Scales map pixels onto a 63 × 44 area at (2, 4): x = 2 + posX × 63 / pixelWidth. On a 960-wide
   * map, posX 480 lands at 33. Object slots 0..39 are read as units, 40..69 as buildings and
   * 70..242 as kind-13 markers. Objects with flag 0x10 are skipped, and so are unrevealed enemy
   * ones while hudVisible is set.
   */
  private static void drawMinimap(Painter s1) {
    SpriteSheet ak1 = SpriteBank.sheets[13];
    ak1.draw(0, 0, 0, 0);
    s1.setClip(2, 4, 63, 44);
    int i = 0;
    int i1 = 0;
    int i2 = 65280;
    int i3 = 16711680;
    int i4 = 0;
    int i5 = 0;
    for (int i6 = 0; i6 < 40; i6++) {
      MobileUnit t1;
      if (GameWorld.objectActive[i6] == 1 && (t1 = (MobileUnit) GameWorld.objects[i6]).health > 0 &&
              (((GameObject) t1).flags & 0x10) == 0 && (!ScreenLayout.hudVisible || t1.team == 0 || t1.revealed)) {
        // Each dot is 2 × 2 pixels, centred on the scaled point.
        int i7 = 2 + t1.posX * 63 / GameMap.pixelWidth;
        int i8 = 4 + t1.posY * 44 / GameMap.pixelHeight;
        if (t1.team == 0) {
          if (t1.selected) {
            s1.setColor(65280);
          } else {
            s1.setColor(i2);
          }
          // An alert on an own unit draws four nested squares around its dot. The radius grows by
          // 2 or 3 per draw, modulo 24, until the unit has been inside the camera view. The timer
          // is decremented as part of this drawing.
          if (t1.alertTimer >= 0) {
            t1.alertTimer--;
            t1.alertRadius += 2 + (animFrame & 1);
            t1.alertRadius %= 24;
            if (t1.posX > MapCamera.x && t1.posX < MapCamera.x + ScreenLayout.contentWidth && t1.posY > MapCamera.y && t1.posY < MapCamera.y + ScreenLayout.contentHeight) {
              t1.alertSeen = true;
            }
            if (!t1.alertSeen) {
              s1.setColor(i2);
              int i9 = 0;
              int i10 = 0;
              int radius = t1.alertRadius;
              int i11 = 2;
              while (i9 < 4) {
                int i12 = radius / 2;
                for (int i13 = 0; i13 < i11 * t1.alertRadius / 24; i13++) {
                  s1.drawLine(i7 - i12 / 2, i8 - i12 + i13, i7 + i12 / 2, i8 - i12 + i13);
                  s1.drawLine(i7 - i12 / 2, i8 + i12 + i13, i7 + i12 / 2, i8 + i12 + i13);
                  s1.drawLine(i7 - i12 + i13, i8 - i12 / 2, i7 - i12 + i13, i8 + i12 / 2);
                  s1.drawLine(i7 + i12 + i13, i8 - i12 / 2, i7 + i12 + i13, i8 + i12 / 2);
                }
                i9++;
                radius += t1.alertRadius;
                i11 += 2;
              }
            }
            if (animFrame < 4) {
              s1.setColor(65280);
            } else {
              s1.setColor(i2);
            }
          }
          // At -1 the alert state is cleared, ready for the next alert on that unit.
          if (t1.alertTimer == -1) {
            t1.alertRadius = 0;
            t1.alertSeen = false;
          }
        } else if (t1.team == 1) {
          s1.setColor(i3);
        } else {
          s1.setColor(10526880);
        }
        s1.fillRect(i7 - 1, i8 - 1, 2, 2);
      }
    }
    for (int i6 = 40; i6 < 70; i6++) {
      Building aa1;
      if (GameWorld.objectActive[i6] == 1 && (aa1 = (Building) GameWorld.objects[i6]).health > 0 &&
              (aa1.flags & 0x10) == 0 && (!ScreenLayout.hudVisible || aa1.team == 0 || aa1.revealed)) {
        int i7 = 2 + aa1.posX * 63 / GameMap.pixelWidth;
        int i8 = 4 + aa1.posY * 44 / GameMap.pixelHeight;
        if (aa1.team == 0) {
          s1.setColor(i2);
          if (aa1.alertTimer >= 0) {
            aa1.alertTimer--;
            aa1.alertRadius += animFrame % 2;
            aa1.alertRadius %= 24;
            if (aa1.posX > MapCamera.x && aa1.posX < MapCamera.x + ScreenLayout.contentWidth &&
                    aa1.posY > MapCamera.y && aa1.posY < MapCamera.y + ScreenLayout.contentHeight) {
              aa1.alertSeen = true;
            }
            if (!aa1.alertSeen) {
              int i9 = 0;
              int i10 = 0;
              int radius = aa1.alertRadius;
              while (i9 < 4) {
                int i11 = radius / 2;
                s1.drawLine(i7 - i11 / 2, i8 - i11, i7 + i11 / 2, i8 - i11);
                s1.drawLine(i7 - i11 / 2, i8 + i11, i7 + i11 / 2, i8 + i11);
                s1.drawLine(i7 - i11, i8 - i11 / 2, i7 - i11, i8 + i11 / 2);
                s1.drawLine(i7 + i11, i8 - i11 / 2, i7 + i11, i8 + i11 / 2);
                i9++;
                radius += aa1.alertRadius;
              }
            }
            if (animFrame < 4) {
              s1.setColor(65280);
            } else {
              s1.setColor(i2);
            }
          }
          if (aa1.alertTimer == -1) {
            aa1.alertRadius = 0;
            aa1.alertSeen = false;
          }
        } else if (aa1.team == 1) {
          s1.setColor(i3);
        } else {
          s1.setColor(10526880);
        }
        s1.fillRect(i7 - 1, i8 - 1, 2, 2);
      }
    }
    for (int i6 = 70; i6 < 243; i6++) {
      // Kind-13 markers show when params[0] is 0 or 3, or 2 with params[3] positive. They are
      // drawn 4 × 4, dim where unrevealed and otherwise coloured by params[1] being 0 or 1.
      if (GameWorld.objectActive[i6] == 1 && ((GameObject)GameWorld.objects[i6]).kind == 13 &&
              (GameWorld.objects[i6].params[0] == 0 || GameWorld.objects[i6].params[0] == 3 || GameWorld.objects[i6].params[0] == 2) &&
              (GameWorld.objects[i6].params[0] != 2 || GameWorld.objects[i6].params[3] > 0)) {
        GameObject ao1 = GameWorld.objects[i6];
        int i7 = 2 + ao1.posX * 63 / GameMap.pixelWidth;
        int i8 = 4 + ao1.posY * 44 / GameMap.pixelHeight;
        s1.setColor(10526880);
        if (!GameWorld.isRevealed(GameWorld.objects[i6].posX, GameWorld.objects[i6].posY)) {
          s1.setColor(8947848);
        } else if (GameWorld.objects[i6].params[1] == 0) {
          s1.setColor(65280);
        } else if (GameWorld.objects[i6].params[1] == 1) {
          s1.setColor(16711680);
        }
        s1.fillRect(i7 - 2, i8 - 2, 4, 4);
      }
    }
    s1.setColor(65280);
    // The outline is the camera view scaled the same way, so it shows what part of the map is on
    // screen.
    s1.drawRect(2 + MapCamera.x * 63 / GameMap.pixelWidth, 4 + MapCamera.y * 44 / GameMap.pixelHeight, ScreenLayout.contentWidth * 63 / GameMap.pixelWidth - 1, ScreenLayout.contentHeight * 44 / GameMap.pixelHeight);
    s1.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
  }
  
  /**
   * Tiles the top bar leftward from the right edge in 44-pixel steps. It draws gold and energy
   * beside their icons at the centre and, while it runs, hintCooldown / 14.
   */
  private static void drawStatusBar() {
    SpriteSheet ak1 = SpriteBank.sheets[13];
    // Tile count is (screenWidth - 63) / 44, e.g. 4 on a 240-pixel screen, plus one fixed tile at
    // x 93.
    int i = (ScreenLayout.screenWidth - 63) / 44;
    int i1 = ScreenLayout.screenWidth + 22;
    for (int i2 = 1; i2 <= i; i2++) {
      ak1.draw(1, i1 - i2 * 44, -3, 0);
    }
    ak1.draw(1, 93, -3, 0);
    ak1.draw(96, (ScreenLayout.screenWidth >> 1) - 12, 2, 0);
    TextRenderer.setColor(16777215);
    TextRenderer.draw(new GameText(new StringBuffer().append("").append(GameWorld.gold).toString()), (ScreenLayout.screenWidth >> 1) + 10, 0, 0);
    ak1.draw(104, (ScreenLayout.screenWidth >> 1) - 12, 12, 0);
    TextRenderer.setColor(16777215);
    TextRenderer.draw(new GameText(new StringBuffer().append("").append(GameWorld.energy).toString()), (ScreenLayout.screenWidth >> 1) + 10, 10, 0);
    if (hintCooldown > 0) {
      DrawUtil.drawNumber(hintCooldown / 14, (ScreenLayout.screenWidth >> 1) - 28, 28, 0);
    }
  }
  
  /**
   * Draws units against their cap at the top right and, outside singleResourceMode, buildings
   * against theirs below it. A full cap flashes by swapping the two palettes on every third frame.
   */
  private static void drawResourceBar() {
    SpriteSheet ak1 = SpriteBank.sheets[13];
    GameText g1;
    (g1 = new GameText(64, 1)).set("/");
    ak1.draw(2, ScreenLayout.screenWidth - 1, 3, 0);
    // Queued units count toward the full test, though the number shown is unitCount alone.
    if (GameWorld.unitCount + GameWorld.queuedUnits >= GameWorld.unitCap && ScreenLayout.frameCount % 3 == 0) {
      TextTable.selectPalette(ScreenLayout.resourceCache[2]);
    } else {
      TextTable.selectPalette(ScreenLayout.resourceCache[1]);
    }
    DrawUtil.drawRatio(GameWorld.unitCount, GameWorld.unitCap, g1, ScreenLayout.screenWidth - 3, 2, 8);
    if (GameWorld.unitCount + GameWorld.queuedUnits >= GameWorld.unitCap && ScreenLayout.frameCount % 3 == 0) {
      TextTable.selectPalette(ScreenLayout.resourceCache[1]);
    } else {
      TextTable.selectPalette(ScreenLayout.resourceCache[2]);
    }
    if (!GameSettings.singleResourceMode) {
      if (GameWorld.buildingCount >= GameWorld.buildingCap && ScreenLayout.frameCount % 3 == 0) {
        TextTable.selectPalette(ScreenLayout.resourceCache[2]);
      } else {
        TextTable.selectPalette(ScreenLayout.resourceCache[1]);
      }
      DrawUtil.drawRatio(GameWorld.buildingCount, GameWorld.buildingCap, g1, ScreenLayout.screenWidth - 3, 11, 8);
      if (GameWorld.buildingCount >= GameWorld.buildingCap && ScreenLayout.frameCount % 3 == 0) {
        TextRenderer.setColor(16777215);
      }
    }
    int i = 0;
    // With a hero, the portrait frame is chosen from whether the hero is respawning, its j_5 flag
    // and the resource mode. The respawn time is printed beside it, and bonus timer 0 adds an
    // icon.
    if (GameWorld.heroes[0] == null) {
      return;
    }
    int i1;
    if (GameWorld.heroRespawnTime > 0) {
      if (GameWorld.heroes[0].j_5) {
        i1 = 81;
      } else if (GameSettings.singleResourceMode) {
        i1 = 80;
      } else {
        i1 = 87;
      }
    } else if (GameWorld.heroes[0].j_5) {
      i1 = 79;
    } else if (GameSettings.singleResourceMode) {
      i1 = 78;
    } else {
      i1 = 86;
    }
    if (GameWorld.faction == 0) {
      SpriteBank.sheets[21].draw(i1, 0, 55, 0);
    } else {
      SpriteBank.sheets[24].draw(i1, 0, 55, 0);
    }
    if (GameWorld.heroRespawnTime > 0) {
      TextRenderer.draw(new GameText("").appendNumber(GameWorld.heroRespawnTime), 30, 59, 0);
    }
    if (GameWorld.bonusTimers[0] > 0) {
      SpriteBank.sheets[24].draw(82, 0, 85, 0);
    }
  }
  
  /**
   * With z1 the message replaces the single priority slot. Otherwise it overwrites the next ring
   * slot, so at most two messages wait there. i is the text id, i1 a suffix id (-1 for none) and
   * i2 the display time in ticks.
   */
  public static void queueMessage(int i, int i1, int i2, boolean z1) {
    if (z1) {
      queuedX = i;
      queuedY = i1;
      queuedTimer = i2;
      return;
    }
    if (++queueHead >= 2) {
      queueHead = 0;
    }
    queuedMessages[queueHead * 3] = i2;
    queuedMessages[queueHead * 3 + 2] = i1;
    queuedMessages[queueHead * 3 + 1] = i;
  }
  
  /**
   * Loads text i and appends text i1 when i1 is 0 or more.
   */
  private static GameText buildLabel(int i, int i1) {
    GameText g1 = null;
    g1 = TextTable.load(i, (GameText)null);
    if (i1 >= 0) {
      GameText g2 = null;
      int i2 = 0;
      g1 = g1.concat(TextTable.load(i1, (GameText)null));
    }
    return g1;
  }
  
  /**
   * Shows the tooltip while its timer runs and a hero exists, or text 69 whenever paused outside
   * plain list browsing. One line gets its width plus 6; wrapped text stretches the panel to the
   * screen width. It starts 14 pixels further right while the hero respawns.
   */
  private static void drawTopPanel(Painter s1) {
    if (GameWorld.heroes[0] != null && tooltip != null && tooltipTimer > 0 ||
            GameWorld.paused && (hudState != 2 || subState != 0)) {
      if (GameWorld.paused && (hudState != 2 || subState != 0)) {
        tooltip = TextTable.load(69, tooltip);
      }
      int i = 30;
      int i1 = TextRenderer.width(tooltip) + 6;
      int i2 = 0;
      GameText g1 = null;
      short[] ss;
      // The wrap width leaves the panel's left offset plus 28 pixels free, and the panel height is
      // the line count times the line height.
      int i3 = (ss = TextRenderer.wrap(tooltip, (short[])null, ScreenLayout.screenWidth - i - 28, (short)124))[0] * TextRenderer.lineHeight();
      if (GameWorld.heroRespawnTime > 0) {
        i += 14;
      }
      SpriteBank.sheets[13].draw(103, i, 59, 4);
      if (ss[0] > 1) {
        i1 = ScreenLayout.screenWidth - 30 + 2;
      }
      s1.setColor(267849);
      s1.fillRect(i - 6, 59, i1, i3);
      TextRenderer.drawLines(tooltip, ss, 1, ss[0], i, 59, 20);
      return;
    }
  }
  
  /**
   * Leaving placement restores camera mode 0, and leaving unit targeting moves the camera back to
   * savedX and savedY. Entering 1 is refused when the unit costs more than current gold; the exit
   * step has already run by then and subState stays as it was. Entering 2 centres the cursor and
   * loads the footprint of lastItem.
   */
  public static void setSubState(int newSubState) {
    if (GameScreen.subState == newSubState) {
      return;
    }
    if (GameScreen.subState == 2) {
      MapCamera.setMode(0);
    } else if (GameScreen.subState == 1) {
      MapCamera.moveTo(savedX, savedY);
    }
    switch (newSubState) {
      case 0:
        refreshInputFlags();
        break;
      case 1:
        // Gold is checked again here because the same test in update runs before setSubState.
        if (GameWorld.getUnitStat(itemList[playerIndex][cursorPos[playerIndex]], 10) > GameWorld.gold) {
          return;
        }
        repeatTimer = 14;
        break;
      case 2:
        // Placement starts at the centre of the view, and the camera switches to mode 2.
        MapCursor.x = MapCamera.x + (ScreenLayout.contentWidth >> 1);
        MapCursor.y = MapCamera.y + (ScreenLayout.contentHeight >> 1);
        MapCamera.setMode(2);
        mapTiles = GameWorld.getFootprint(0 + lastItem);
        originX = GameWorld.getFootprintSize(0 + lastItem, 0);
        originY = GameWorld.getFootprintSize(0 + lastItem, 1);
        regionW = GameWorld.getFootprintSize(0 + lastItem, 2);
        regionH = GameWorld.getFootprintSize(0 + lastItem, 3);
        break;
      default:
        break;
    }
    subState = newSubState;
  }
  
  /**
   * Draws the item list screen for the current subState, then the shared top bar, minimap,
   * resource bar, top panel and the bottom-left label from text 4.
   */
  private static void drawSubState(Painter s1) {
    SpriteSheet ak1 = SpriteBank.sheets[13];
    switch (subState) {
      case 0: {
        ak1.draw(3, ScreenLayout.screenWidth, 25, 0);
        for (int i = 0; i < ScreenLayout.columnCount; i++) {
          ak1.draw(165, ScreenLayout.screenWidth, 58 + (i << 5), 0);
        }
        drawIconRow(playerIndex);
        drawSpellRowsBox(s1, playerIndex, true);
        int list = playerIndex;
        Painter s2 = s1;
        SpriteSheet ak2 = SpriteBank.sheets[13];
        byte b1 = cursorPos[list];
        byte b2 = scrollPos[list];
        byte[] bs = itemList[list];
        int i = 0;
        GameText g1 = null;
        // Without a selection (-1) no description box is drawn.
        if (b1 != -1) {
          TextRenderer.setStyle(-4);
          int i1 = 75 + (b1 - b2 << 5);
          int i2 = 0;
          int i3 = 0;
          int i4;
          // Locked entries carry +50; i4 and i5 recover the plain id.
          int i5 = i4 = bs[b1] < 50 ? (int)bs[b1] : bs[b1] - 50;
          if (list == 0) {
            // i is the requirement text id: 31 + building data field 20 (stride 22) or unit data
            // field 32 (stride 34). A unit field value of 20 uses 106 or 103 by faction instead.
            if (b1 < freeItemCount) {
              i = 31 + GameWorld.buildingData[i5 * 22 + 20];
            } else if (GameWorld.unitData[i5 * 34 + 32] == 20) {
              if (GameWorld.faction == 0) {
                i = 106;
              } else {
                i = 103;
              }
            } else {
              i = 31 + GameWorld.unitData[i5 * 34 + 32];
            }
          }
          // Locked entries show their name from 33 + id (column 0) or 53 + id (column 1) in red.
          // Column 0 adds text 847 with the requirement line.
          if (bs[b1] >= 50) {
            switch (list) {
              case 0:
                i2 = 33;
                break;
              case 1:
                i2 = 53;
                break;
              default:
                break;
            }
            if (lastLabelKey != i2 + i5) {
              GameText label = labelText;
              int i6 = 0;
              TextTable.load(i2 + i5, label);
              lastLabelKey = i2 + i5;
            }
            TextRenderer.setColor(16711680);
            valueText = valueText.appendText(ScreenLayout.statusText);
            if (list == 0) {
              GameText costLabel = costText;
              int i6 = 0;
              TextTable.load(847, costLabel);
              GameText g2 = TextTable.load(i, (GameText)null);
              costText = costText.appendText(g2);
            } else {
              GameText costLabel = costText;
              int i6 = 0;
              TextTable.load(i, costLabel);
            }
          } else {
            // Spells show name 53 + id. While cooldown / 14 is not 0, a separator and text 17 with
            // one to three growing dots are appended, and the box is widened to fit the three-dot
            // form.
            if (list == 1) {
              int i6 = ScreenLayout.panelRightX - 20 - 9;
              int i7 = 0;
              GameText label = labelText;
              int i8 = 0;
              TextTable.load(i4 + 53, label);
              lastLabelKey = i4 + 53;
              int i9 = TextRenderer.width(labelText) + 16;
              // The spell is drawn red while recharging and white when ready, and its label wraps
              // only when it does not fit.
              if (cooldowns[i4] / 14 != 0) {
                dotAnim++;
                labelText = labelText.append("|");
                GameText g2 = TextTable.load(17, (GameText)null);
                if (dotAnim < 25) {
                  g2 = g2.append(".");
                } else if (dotAnim >= 25 && dotAnim < 50) {
                  g2 = g2.append("..");
                } else if (dotAnim >= 50 && dotAnim < 75) {
                  g2 = g2.append("...");
                } else {
                  dotAnim = 0;
                }
                labelText = labelText.appendText(g2);
                int i10;
                if ((i10 = TextRenderer.width(TextTable.load(17, g2).append("...")) + 16) > i9) {
                  i9 = i10;
                }
              }
              TextRenderer.setStyle(-4);
              if (cooldowns[i4] / 14 != 0) {
                TextRenderer.setColor(16711680);
              } else {
                TextRenderer.setColor(16777215);
              }
              int i10;
              if ((i10 = i9 - 10 - 18) < 0) {
                i10 = 0;
              }
              // The box is a left cap, i11 middle tiles of 8 pixels and a right cap, giving width
              // 28 + 8 × i11 with i11 = (label + 16 - 28) / 8 + 1. A 60-pixel label gives 48 / 8 +
              // 1 = 7 tiles and width 84.
              int i11 = i10 / 8 + 1;
              int i12 = 28 + (i11 << 3);
              int i13 = ScreenLayout.panelRightX - 20 - i12;
              int i14 = i1 - TextRenderer.lineHeight() / 2;
              int i15 = i13 + 10;
              ak2.draw(57, i15, i1, 0);
              i15 += 4;
              for (int i16 = 0; i16 < i11; i16++) {
                ak2.draw(58, i15, i1, 0);
                i15 += 8;
              }
              i15 -= 4;
              ak2.draw(59, i15, i1, 0);
              TextRenderer.setStyle(-4);
              if (cooldowns[i4] / 14 == 0 && TextRenderer.width(labelText) < i6) {
                TextRenderer.draw(labelText, i13 + i12 / 2, i14, 1);
              } else {
                TextRenderer.wrap(labelText, GameSettings.wrapLinesAlt, i6, (short)124);
                TextRenderer.drawLines(labelText, GameSettings.wrapLinesAlt, 1, GameSettings.wrapLinesAlt[0], i13 + i12 / 2, i14 - TextRenderer.lineHeight() / 2, 1);
              }
              TextRenderer.setColor(16777215);
              break;
            }
            // Available column-0 entries show the name, $ plus building stat 15 or unit stat 10,
            // and text 847 with the requirement line.
            if (list == 0) {
              if (b1 < freeItemCount) {
                i2 = 103;
                i3 = GameWorld.getBuildingStat(i4, 15);
              } else {
                i2 = 31;
                i3 = GameWorld.getUnitStat(i4, 10);
              }
            }
            GameText label = labelText;
            int i6 = 0;
            TextTable.load(i2 + i5, label);
            TextTable.load(99, valueText);
            valueText = valueText.append("$");
            valueText = DrawUtil.appendNumber(valueText, i3, 0);
            lastLabelKey = i2 + i5;
            if (list == 0) {
              TextTable.load(847, costText);
              GameText g4 = TextTable.load(i, (GameText)null);
              costText = costText.appendText(g4);
            }
            // During a recent refusal (stepDelay) the cost line becomes text 913 when gold is
            // short or text 907 when the cap is full.
            if (i3 > GameWorld.gold && stepDelay > 0) {
              valueText = TextTable.load(913, valueText);
            }
            if (GameWorld.unitCount + GameWorld.queuedUnits >= GameWorld.unitCap && stepDelay > 0) {
              valueText = TextTable.load(907, valueText);
            }
            TextRenderer.setColor(16777215);
            TextRenderer.setStyle(-4);
          }
          int labelWidth = TextRenderer.width(labelText);
          int valueWidth = TextRenderer.width(valueText);
          int costWidth = TextRenderer.width(costText);
          int i6 = labelWidth > valueWidth ? labelWidth : valueWidth;
          if (list == 0) {
            i6 = i6 > costWidth ? i6 : costWidth;
          }
          // The widest line sets the box width, capped at buttonY - 31.
          if (i6 > ScreenLayout.buttonY - 3 - 10 - 18) {
            i6 = ScreenLayout.buttonY - 3 - 10 - 18;
          }
          int i7 = i6;
          if (i6 < 0) {
            i7 = 0;
          }
          // Same tile formula as the spell box but without the +1, so the right edge is fixed at
          // buttonY.
          int i8 = i7 / 8;
          int i9 = 28 + (i8 << 3);
          int i10 = ScreenLayout.buttonY - i9;
          int i11;
          if (i3 < 0) {
            i11 = i1 - TextRenderer.lineHeight() / 2;
          } else {
            i11 = i1 - TextRenderer.lineHeight();
          }
          int i12 = ScreenLayout.panelRightX - 20 - 9;
          int i13 = i10 + 10;
          ak2.draw(97, i13, i1, 0);
          i13 += 4;
          for (int i14 = 0; i14 < i8; i14++) {
            ak2.draw(98, i13, i1, 0);
            i13 += 8;
          }
          i13 -= 4;
          ak2.draw(99, i13, i1, 0);
          int i14 = 1;
          int lineHeight = TextRenderer.lineHeight();
          // Units have a third line (requirement), so the block starts half a line higher.
          if (list == 0 && b1 >= freeItemCount) {
            i11 -= lineHeight >> 1;
            i14 = 2;
          }
          // When any two of the three lines need wrapping, the block starts a further line higher.
          if (labelWidth > i12 && valueWidth > i12 || labelWidth > i12 && costWidth > i12 || valueWidth > i12 && costWidth > i12) {
            i11 -= lineHeight;
          }
          TextRenderer.setStyle(-4);
          if (labelWidth > i12) {
            TextRenderer.wrap(labelText, GameSettings.wrapLinesAlt, i12, (short)124);
            if (list != 0) {
              i11 -= lineHeight >> 1;
            }
            TextRenderer.drawLines(labelText, GameSettings.wrapLinesAlt, 1, GameSettings.wrapLinesAlt[0], i10 + i9 / 2, i11 + 3, 1);
            i11 += lineHeight;
          } else {
            TextRenderer.draw(labelText, i10 + i9 / 2, i11 + 3, 1);
          }
          s2.setColor(3562435);
          s2.fillRect(i10 + i9 / 2 - labelWidth / 2 - 5, i11 + lineHeight + 2, labelWidth + 10, 2);
          // The cost line turns red when gold is short or the relevant cap is full.
          if (i3 > GameWorld.gold || b1 >= freeItemCount && GameWorld.unitCount + GameWorld.queuedUnits >= GameWorld.unitCap ||
                  b1 < freeItemCount && GameWorld.buildingCount >= GameWorld.buildingCap) {
            TextRenderer.setColor(16711680);
          }
          if (i3 >= 0) {
            if (valueWidth > i12) {
              TextRenderer.wrap(valueText, GameSettings.wrapLinesAlt, i12, (short)124);
              if (costWidth > i12) {
                i11 += lineHeight;
              }
              TextRenderer.drawLines(valueText, GameSettings.wrapLinesAlt, 1, GameSettings.wrapLinesAlt[0], i10 + i9 / 2, i11 + 5 + i14 * lineHeight, 1);
              if (costWidth > i12) {
                i11 -= lineHeight;
              }
            } else {
              if (costWidth > i12) {
                i11 += lineHeight;
              }
              TextRenderer.draw(valueText, i10 + i9 / 2, i11 + 5 + i14 * lineHeight, 1);
              if (costWidth > i12) {
                i11 -= lineHeight;
              }
            }
            TextRenderer.setColor(16777215);
            if (list == 0 && b1 >= freeItemCount) {
              if (costWidth > i12) {
                TextRenderer.wrap(costText, GameSettings.wrapLinesAlt, i12, (short)124);
                TextRenderer.drawLines(costText, GameSettings.wrapLinesAlt, 1, GameSettings.wrapLinesAlt[0], i10 + i9 / 2, i11 + 5 + lineHeight, 1);
              } else {
                TextRenderer.draw(costText, i10 + i9 / 2, i11 + 5 + lineHeight, 1);
              }
            }
            TextRenderer.setColor(16777215);
          }
        }
        TextRenderer.setStyle(0);
        break;
      }
      // Target-group choice: the list is drawn without its side buttons, and drawSpellRow shows
      // options 1..3 beside the cursor row. For cursor index 0 and 1 it sits 36 pixels above the
      // row, for later indices 76.
      case 1: {
        ak1.draw(3, ScreenLayout.screenWidth, 25, 0);
        for (int i = 0; i < ScreenLayout.columnCount; i++) {
          ak1.draw(165, ScreenLayout.screenWidth, 58 + (i << 5), 0);
        }
        drawIconRow(playerIndex);
        drawSpellRowsBox(s1, playerIndex, false);
        Painter s2 = s1;
        byte b1 = cursorPos[playerIndex];
        byte b2 = scrollPos[playerIndex];
        int i = 0;
        int i1;
        // The offset tests the absolute cursor index, not its row in the window.
        if (b1 < 2) {
          i1 = 75 + (b1 - b2 << 5) - 15 - 5 - 16;
        } else {
          i1 = 75 + (b1 - b2 << 5) - 15 - 5 - 40 - 16;
        }
        drawSpellRow(ScreenLayout.contentWidth - 97, i1, returnMapType, s2, true);
        break;
      }
      // Placement view. Buildable ground is outlined, the footprint is filled green or red
      // according to isTileOpen, and drawTargetMark adds the range ring.
      case 2: {
        Painter s2 = s1;
        s1.setColor(65280);
        for (int i = 1; i < GameMap.rows - 1; i++) {
          for (int i1 = 1; i1 < GameMap.cols - 1; i1++) {
            // Regions are 4 × 4 tiles with two flag bytes each, and the second byte is read. Tiles
            // of type 1 in regions with flag 0x08 get a line on each side whose neighbour is
            // neither 1 nor 12, plus one darker 6-pixel box.
            byte b1 = GameMap.regionFlags[(i / 4 * GameMap.regionCols + i1 / 4 << 1) + 1];
            if ((GameMap.tiles[i * GameMap.cols + i1] & 0x7F) == 1 && (b1 & 0x08) != 0) {
              int i2 = 1;
              int i3 = 0;
              int i4 = 0;
              int i5 = 0;
              int i6;
              if ((i6 = GameMap.tiles[i * GameMap.cols + (i1 - 1)] & 0x7F) != 1 && i6 != 12) {
                s2.drawLine(i1 * 6 - MapCamera.x, i * 6 - MapCamera.y + ScreenLayout.rowHeight, i1 * 6 - MapCamera.x, (i + 1) * 6 - MapCamera.y + ScreenLayout.rowHeight);
                s2.setColor(52224);
                s2.drawRect(i1 * 6 - MapCamera.x, i * 6 - MapCamera.y + ScreenLayout.rowHeight, 6, 6);
                i2 = 0;
              }
              int i7;
              if ((i7 = GameMap.tiles[i * GameMap.cols + (i1 + 1)] & 0x7F) != 1 && i7 != 12) {
                s2.drawLine((i1 + 1) * 6 - MapCamera.x, i * 6 - MapCamera.y + ScreenLayout.rowHeight, (i1 + 1) * 6 - MapCamera.x, (i + 1) * 6 - MapCamera.y + ScreenLayout.rowHeight);
                if (i2 != 0) {
                  s2.setColor(52224);
                  s2.drawRect(i1 * 6 - MapCamera.x, i * 6 - MapCamera.y + ScreenLayout.rowHeight, 6, 6);
                  i2 = 0;
                }
              }
              int i8;
              if ((i8 = GameMap.tiles[(i - 1) * GameMap.cols + i1] & 0x7F) != 1 && i8 != 12) {
                s2.drawLine(i1 * 6 - MapCamera.x, i * 6 - MapCamera.y + ScreenLayout.rowHeight, (i1 + 1) * 6 - MapCamera.x, i * 6 - MapCamera.y + ScreenLayout.rowHeight);
                if (i2 != 0) {
                  s2.setColor(52224);
                  s2.drawRect(i1 * 6 - MapCamera.x, i * 6 - MapCamera.y + ScreenLayout.rowHeight, 6, 6);
                  i2 = 0;
                }
              }
              int i9;
              if ((i9 = GameMap.tiles[(i + 1) * GameMap.cols + i1] & 0x7F) != 1 && i9 != 12) {
                s2.drawLine(i1 * 6 - MapCamera.x, (i + 1) * 6 - MapCamera.y + ScreenLayout.rowHeight, (i1 + 1) * 6 - MapCamera.x, (i + 1) * 6 - MapCamera.y + ScreenLayout.rowHeight);
                if (i2 != 0) {
                  s2.setColor(52224);
                  s2.drawRect(i1 * 6 - MapCamera.x, i * 6 - MapCamera.y + ScreenLayout.rowHeight, 6, 6);
                }
              }
            }
          }
        }
        // The footprint snaps to the 6-pixel tile grid in the same way isTileOpen does.
        Painter s3 = s1;
        int targetX = MapCursor.x;
        int targetY = MapCursor.y;
        int i = (targetX + originX) / 6;
        int i1 = (targetY + originY) / 6;
        int i2 = i * 6;
        int i3 = i1 * 6;
        int i4 = 65280;
        if (!isTileOpen(targetX, targetY)) {
          i4 = 16711680;
        }
        s3.setColor(i4);
        int i5 = 0;
        while (i5 < regionH) {
          int i6 = i2;
          int i7 = 0;
          while (i7 < regionW) {
            // Each footprint tile fills its 3 × 3 neighbourhood, matching the cells isTileOpen
            // tests, so the filled area is one tile wider on each side.
            for (int i8 = i6 - 6; i8 <= i6 + 6; i8 += 6) {
              for (int i9 = i3 - 6; i9 <= i3 + 6; i9 += 6) {
                s3.fillRect(i8 - MapCamera.x, i9 - MapCamera.y + ScreenLayout.rowHeight, 6, 6);
              }
            }
            i7++;
            i6 += 6;
          }
          i5++;
          i3 += 6;
        }
        // The ring is centred on the unsnapped cursor, converted to screen space below the top
        // row.
        drawTargetMark(s1, lastItem, MapCursor.x - MapCamera.x, MapCursor.y - MapCamera.y + ScreenLayout.rowHeight);
        break;
      }
      case 3: {
        drawTargetBox(s1, 3);
        break;
      }
      case 4: {
        drawTargetBox(s1, 4);
        break;
      }
      case 5: {
        drawTargetBox(s1, 5);
        break;
      }
      default:
        break;
    }
    // Shared panels are drawn after the subState content, so they cover anything beneath them.
    drawStatusBar();
    drawMinimap(s1);
    drawResourceBar();
    drawTopPanel(s1);
    drawMessage(TextTable.load(4, DrawUtil.scratchText), true, true, playerTurn, 0);
  }
  
  /**
   * For building types 0..7, draws a circle centred on (i1, i2) whose radius is five quarters of
   * r, where r is three quarters of building stat 10. A stat of 40 gives r 30 and a 75-pixel
   * circle.
   */
  public static void drawTargetMark(Painter s1, int i, int i1, int i2) {
    int i3 = 0;
    if (i == 0 || i == 3 || i == 6 || i == 2 || i == 1 || i == 4 || i == 5 || i == 7) {
      int i4 = GameWorld.getBuildingStat(i, 10) * 3 >> 2;
      s1.setColor(65280);
      s1.drawEllipse(i1 - (i4 + (i4 >> 2)), i2 - (i4 + (i4 >> 2)), (i4 >> 1) + (i4 << 1), (i4 >> 1) + (i4 << 1));
    }
  }
  
  /**
   * Draws the column tab, frame 8 with frame 9 + column on top.
   */
  private static void drawIconRow(int i) {
    SpriteSheet ak1 = null;
    (ak1 = SpriteBank.sheets[13]).draw(8, ScreenLayout.panelRightX, 40, 0);
    ak1.draw(i + 9, ScreenLayout.panelRightX, 40, 0);
  }
  
  /**
   * Draws the visible window of columnCount rows from scrollPos, 32 pixels apart from y 75, at
   * okButtonX. The selected row is drawn again afterwards at cancelButtonX so it stands out.
   * Locked entries are shaded. Units in production and recharging spells get a partial shade, and
   * units show their queue count.
   */
  private static void drawSpellRowsBox(Painter s1, int i, boolean z1) {
    SpriteSheet ak1 = SpriteBank.sheets[13];
    SpriteSheet ak2 = null;
    if (GameWorld.faction == 0) {
      ak2 = SpriteBank.sheets[21];
      ak2.setPalette(0);
    } else {
      ak2 = SpriteBank.sheets[24];
    }
    int i1 = 0;
    byte b1 = cursorPos[i];
    byte b2 = scrollPos[i];
    byte[] bs = itemList[i];
    byte b3 = itemCounts[i];
    // Sprite bases differ by faction: 15 or 10 for units and spells, 83 or 80 for buildings.
    int i2 = GameWorld.faction == 0 ? 15 : 10;
    int i3 = GameWorld.faction == 0 ? 83 : 80;
    int i4 = 75;
    int i5 = 0;
    GameText g1 = null;
    for (int i6 = b2; i6 < b2 + ScreenLayout.columnCount; i6++) {
      if (i6 < b3) {
        int i7 = bs[i6] < 50 ? (int)bs[i6] : bs[i6] - 50;
        if (i == 0) {
          if (i6 < freeItemCount) {
            i5 = 16;
          } else {
            i5 = 1;
          }
          if (GameWorld.faction == 0) {
            ak2 = SpriteBank.sheets[21];
          } else {
            ak2 = SpriteBank.sheets[24];
          }
        } else if (i == 1) {
          i5 = 0;
          if (GameWorld.faction == 0) {
            ak2 = SpriteBank.sheets[21];
          } else {
            ak2 = SpriteBank.sheets[24];
            // For faction 1, spell ids are drawn 8 frames lower in sheet 24.
            i7 -= 8;
          }
        }
        // The selected row is skipped here and drawn after the loop.
        if (i6 != b1) {
          if (bs[i6] >= 50) {
            s1.setClip(ScreenLayout.okButtonX - 14, i4 - 19, 28, 38);
            ak2.draw(i2 + i5 + i7 - 1, ScreenLayout.okButtonX, i4, 0);
            if (GameWorld.unitQueueCounts[0][i7] > 0) {
              GameText g2 = new GameText("");
              TextRenderer.draw(g2.appendNumber(GameWorld.unitQueueCounts[0][i7]), ScreenLayout.okButtonX - 14 - 3, i4, 8);
            }
            DrawUtil.shade(s1, ScreenLayout.okButtonX - 14, i4 - 19, 28, 38);
          } else {
            byte b4 = 0;
            int i8 = -1;
            int i9 = 0;
            int i10 = 0;
            if (i == 0 && i7 < 17 && i6 >= freeItemCount) {
              b4 = itemList[playerIndex][i6];
              i8 = GameWorld.productionTimers[0][b4];
            }
            if (i8 != -1 && i == 0 && i6 >= freeItemCount) {
              int cost;
              // Production shade is (cost - timer) × 28 / cost. Cost 100 with 25 left gives 21
              // pixels.
              i10 = ((cost = GameWorld.getUnitStat(b4, 10)) - GameWorld.productionTimers[0][b4]) * 28 / cost;
            }
            if (i == 1) {
              int i11;
              // Spell shade is (full - remaining) × 28 / full, with full = 14 × spell stat 0. At
              // cooldown 0 it is 28, covering the icon width.
              int i12 = ((i11 = GameWorld.getSpellStat(itemList[playerIndex][i6], 0) * 14) - cooldowns[itemList[playerIndex][i6]]) * 28 / i11;
              ak2.draw(i5 + i7, ScreenLayout.okButtonX, i4, 0);
              if (i12 > 0) {
                DrawUtil.shade(s1, 8 + ScreenLayout.cancelButtonX - 14, i4 - 19, i12, 38);
              }
            } else if (i == 0) {
              if (i6 < freeItemCount) {
                if (!GameWorld.pauseHintsSeen && GameWorld.paused) {
                  if (GameWorld.highlightFirstBuilding && i7 == 0) {
                    if (canAct) {
                      ak2.draw(i3 + i7, ScreenLayout.okButtonX, i4, 0);
                    }
                  } else {
                    ak2.draw(i3 + i7, ScreenLayout.okButtonX, i4, 0);
                  }
                } else {
                  ak2.draw(i3 + i7, ScreenLayout.okButtonX, i4, 0);
                }
              } else {
                ak2.draw(i2 + i5 + i7 - 1, ScreenLayout.okButtonX, i4, 0);
                if (i10 > 0) {
                  DrawUtil.shade(s1, 8 + ScreenLayout.cancelButtonX - 14, i4 - 19, i10, 38);
                }
                if (GameWorld.unitQueueCounts[0][i7] > 0) {
                  GameText g2 = new GameText("");
                  TextRenderer.draw(g2.appendNumber(GameWorld.unitQueueCounts[0][i7]), ScreenLayout.okButtonX - 14 - 3, i4, 8);
                }
              }
            }
          }
        }
      }
      i4 += 32;
    }
    // The selected entry repeats the same per-kind drawing at cancelButtonX.
    if (b1 != -1) {
      int i6 = bs[b1] < 50 ? (int)bs[b1] : bs[b1] - 50;
      if (i == 0) {
        if (b1 < freeItemCount) {
          i5 = 16;
        } else {
          i5 = 1;
        }
        if (GameWorld.faction == 0) {
          ak2 = SpriteBank.sheets[21];
        } else {
          ak2 = SpriteBank.sheets[24];
        }
      } else if (i == 1) {
        i5 = 0;
        if (GameWorld.faction == 0) {
          ak2 = SpriteBank.sheets[21];
        } else {
          ak2 = SpriteBank.sheets[24];
          i6 -= 8;
        }
      }
      int i7 = 75 + (b1 - b2 << 5);
      if (bs[b1] >= 50) {
        s1.setClip(ScreenLayout.cancelButtonX - 14, i7 - 19, 28, 38);
        ak2.draw(i2 + i5 + i6 - 1, ScreenLayout.cancelButtonX, i7, 0);
        if (GameWorld.unitQueueCounts[0][i6] > 0) {
          GameText g2 = new GameText("");
          TextRenderer.draw(g2.appendNumber(GameWorld.unitQueueCounts[0][i6]), ScreenLayout.okButtonX - 14 - 3, i7, 8);
        }
        DrawUtil.shade(s1, ScreenLayout.cancelButtonX - 14, i7 - 19, 28, 38);
      } else {
        byte b4 = 0;
        int i8 = -1;
        int i9 = 0;
        int i10 = 0;
        if (i == 0 && b1 >= freeItemCount) {
          b4 = itemList[playerIndex][b1];
          i8 = GameWorld.productionTimers[0][b4];
        }
        if (i8 != -1 && i == 0 && b1 >= freeItemCount) {
          int cost;
          i10 = ((cost = GameWorld.getUnitStat(b4, 10)) - GameWorld.productionTimers[0][b4]) * 28 / cost;
        }
        if (i == 1) {
          int i11;
          int i12 = ((i11 = GameWorld.getSpellStat(itemList[playerIndex][b1], 0) * 14) - cooldowns[itemList[playerIndex][b1]]) * 28 / i11;
          ak2.draw(i5 + i6, ScreenLayout.cancelButtonX, i7, 0);
          if (i12 > 0) {
            DrawUtil.shade(s1, ScreenLayout.cancelButtonX - 14, i7 - 19, i12, 38);
          }
        } else if (i == 0) {
          if (b1 < freeItemCount) {
            if (!GameWorld.pauseHintsSeen && GameWorld.paused) {
              if (GameWorld.highlightFirstBuilding && i6 == 0) {
                if (canAct) {
                  ak2.draw(i3 + i6, ScreenLayout.cancelButtonX, i7, 0);
                }
              } else {
                ak2.draw(i3 + i6, ScreenLayout.cancelButtonX, i7, 0);
              }
            } else {
              ak2.draw(i3 + i6, ScreenLayout.cancelButtonX, i7, 0);
            }
          } else {
            ak2.draw(i2 + i5 + i6 - 1, ScreenLayout.cancelButtonX, i7, 0);
            if (i10 > 0) {
              DrawUtil.shade(s1, ScreenLayout.cancelButtonX - 14, i7 - 19, i10, 38);
            }
            if (GameWorld.unitQueueCounts[0][i6] > 0) {
              TextRenderer.draw(new GameText("").appendNumber(GameWorld.unitQueueCounts[0][i6]), ScreenLayout.okButtonX - 14 - 3, i7, 8);
            }
          }
        }
      }
    }
    // z1 adds the two side buttons.
    if (z1) {
      ak1.draw(13, ScreenLayout.buttonRight, 59, 0);
      ak1.draw(14, ScreenLayout.buttonRight, ScreenLayout.panelX, 0);
    }
  }
  
  /**
   * Draws a box titled with text 910, or text 9 plus an arrow when z1. It holds three options from
   * texts 871..873, 15 pixels apart. The option equal to i2 is framed and drawn red.
   */
  private static void drawSpellRow(int i, int i1, int i2, Painter s1, boolean z1) {
    SpriteSheet ak1 = SpriteBank.sheets[13];
    int i3 = 910;
    if (z1) {
      int i4;
      if (cursorPos[playerIndex] < 2) {
        i4 = i1 + 15 + 3;
      } else {
        i4 = i1 + 15 + 40 + 10 - 9;
      }
      ak1.draw(160, i + 53, i4, 0);
      i3 = 9;
    }
    ak1.draw(156, i, i1, 0);
    TextRenderer.setColor(16777215);
    GameText scratch = DrawUtil.scratchText;
    GameText g1 = null;
    TextRenderer.draw(TextTable.load(i3, scratch), i + 26, i1 + 2, 1);
    i1 += 15;
    ak1.draw(158, i, i1, 0);
    ak1.draw(157, i, i1 + 50 - 4, 0);
    // The frame is sized to text 871 plus half a line.
    int i4 = TextRenderer.width(TextTable.load(871, DrawUtil.scratchText)) + (TextRenderer.lineHeight() >> 1);
    int i5 = i1;
    for (int i6 = 1; i6 < 5; i6++) {
      ak1.draw(159, i, i5 + 10 + 5, 0);
      i5 += 10;
    }
    // Options are numbered 1..3, matching the range returnMapType and selectedGroup take.
    for (int i6 = 1; i6 < 4; i6++) {
      if (i6 == i2) {
        TextRenderer.setColor(16777215);
        TextRenderer.setStyle(0);
        s1.setColor(16777215);
        s1.drawRect(i + 26 - (i4 >> 1) - 1 + 1, i1 + (TextRenderer.lineHeight() >> 1) + 1 + 3, i4, TextRenderer.lineHeight() - 3 + 5);
        TextRenderer.setColor(16711680);
      } else {
        TextRenderer.setColor(16777215);
      }
      TextRenderer.draw(TextTable.load(i6 + 871 - 1, DrawUtil.scratchText), i + 26, i1 + 6 + 5, 1);
      i1 += 10;
      i1 += 5;
    }
  }
  
  /**
   * Marks a targeted spell's area around the cursor: a 120-pixel circle for spell 0, a radius of
   * three quarters of spell stat 4 for 2, stat 4 for 3 and 7, and three dots for 5. In target mode
   * 2 nothing is drawn, and only i == 3 draws anything.
   */
  private static void drawTargetBox(Painter s1, int i) {
    MapCursor.refresh();
    if (MapCursor.getTargetMode() == 2) {
      return;
    }
    int i1 = 0;
    if (i == 3) {
      switch (selectedSpell) {
        case 0:
          s1.setColor(16711680);
          s1.drawEllipse(0 + MapCursor.x - MapCamera.x - 60, ScreenLayout.rowHeight + MapCursor.y - MapCamera.y - 60, 120, 120);
          return;
        case 2: {
          s1.setColor(16711680);
          int i2 = GameWorld.getSpellStat(2, 4) * 3 >> 2;
          s1.drawEllipse(0 + MapCursor.x - MapCamera.x - i2, ScreenLayout.rowHeight + MapCursor.y - MapCamera.y - i2, i2 << 1, i2 << 1);
          return;
        }
        case 3:
        case 7: {
          s1.setColor(16711680);
          int radius;
          if (selectedSpell == 3) {
            radius = GameWorld.getSpellStat(3, 4);
          } else {
            radius = GameWorld.getSpellStat(7, 4);
          }
          s1.drawEllipse(0 + MapCursor.x - MapCamera.x - radius, ScreenLayout.rowHeight + MapCursor.y - MapCamera.y - radius, radius << 1, radius << 1);
          return;
        }
        case 5:
          s1.setColor(16711680);
          s1.fillRect(0 + MapCursor.x - MapCamera.x, ScreenLayout.rowHeight + MapCursor.y - MapCamera.y, 3, 3);
          s1.fillRect(0 + MapCursor.x - MapCamera.x - 20, ScreenLayout.rowHeight + MapCursor.y - MapCamera.y + 20, 3, 3);
          s1.fillRect(0 + MapCursor.x - MapCamera.x + 20, ScreenLayout.rowHeight + MapCursor.y - MapCamera.y + 20, 3, 3);
          break;
        default:
          break;
      }
    }
  }
  
  // every blocking footprint cell needs open ground (tile 1) in its 3x3 neighbourhood
  private static boolean isTileOpen(int i, int i1) {
    // Cursor pixel plus footprint origin, divided by the 6-pixel tile. Cursor x 100 with originX
    // -10 gives tile 15. Footprint cells are read row-major and only those holding 12 are tested.
    int i2 = (i + originX) / 6;
    int i3 = (i1 + originY) / 6;
    int i4 = 0;
    for (int i5 = 0; i5 < regionH; i5++) {
      int i6 = 0;
      while (i6 < regionW) {
        if (mapTiles[i4] == 12) {
          for (int i7 = -1; i7 <= 1; i7++) {
            for (int i8 = -1; i8 <= 1; i8++) {
              if (GameMap.tileAt(i2 + i6 + i7, i3 + i5 + i8) != 1) {
                return false;
              }
            }
          }
        }
        i6++;
        i4++;
      }
    }
    return true;
  }
  
  /**
   * Draws the map-view overlay: the hover highlight, the shared panels and, while flashTimer runs,
   * a framed group name at the bottom left. With z1, one icon per enabled low inputMask bit is
   * stacked up the right edge. During the first pause, unconfirmed ones flash with their labels.
   */
  private static void drawHud(Painter s1, boolean z1) {
    GameText g1 = null;
    MapCursor.refresh();
    GameObject ao1;
    if ((ao1 = GameWorld.getObject(MapCursor.hoveredId)) != null) {
      ao1.highlight();
    }
    drawTopPanel(s1);
    drawStatusBar();
    drawMinimap(s1);
    drawResourceBar();
    // Names come from texts 72..74 for groups 1..3 and 768, 37 and 730 for groups 4..6.
    if (flashTimer > 0) {
      Painter s2 = s1;
      TextRenderer.setColor(16777215);
      GameText g2 = null;
      switch (flashTarget) {
        case 1:
        case 2:
        case 3: {
          int i = 72 + flashTarget - 1;
          GameText scratch = DrawUtil.scratchText;
          int i1 = 0;
          g2 = TextTable.load(i, scratch);
          break;
        }
        case 4: {
          GameText scratch = DrawUtil.scratchText;
          int i = 0;
          g2 = TextTable.load(768, scratch);
          break;
        }
        case 5: {
          GameText scratch = DrawUtil.scratchText;
          int i = 0;
          g2 = TextTable.load(37, scratch);
          break;
        }
        case 6: {
          GameText scratch = DrawUtil.scratchText;
          int i = 0;
          g2 = TextTable.load(730, scratch);
          break;
        }
        default:
          break;
      }
      int i;
      int textWidth = TextRenderer.width(g2);
      // The box is the text width plus 4 and 14 high, built from 17-pixel tiles and 6-pixel edge
      // strips like drawTextBox.
      s2.setClip(2, 288, i = textWidth + 4, 14);
      for (int i1 = 0; i1 < i / 17 + 1; i1++) {
        for (int i2 = 0; i2 < 1; i2++) {
          SpriteBank.sheets[13].draw(137, 2 + i1 * 17, 288 + i2 * 17, 0);
        }
      }
      s2.setClip(2, 286, i, 18);
      for (int i1 = -1; i1 < i / 6 + 2; i1++) {
        SpriteBank.sheets[13].draw(142, 2 + i1 * 6, 286, 0);
        SpriteBank.sheets[13].draw(142, 2 + i1 * 6, 304, 2);
      }
      s2.setClip(0, 288, i + 4, 14);
      for (int i1 = -1; i1 < 4; i1++) {
        SpriteBank.sheets[13].draw(142, 0, 288 + i1 * 6, 7);
        SpriteBank.sheets[13].draw(142, 2 + i + 2, 288 + i1 * 6, 4);
      }
      TextRenderer.draw(g2, 3, 289, 0);
      s2.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
      SpriteBank.sheets[13].draw(143, 2, 286, 1);
      SpriteBank.sheets[13].draw(143, 0, 302, 6);
      SpriteBank.sheets[13].draw(143, textWidth + 2 + 4, 286, 0);
      SpriteBank.sheets[13].draw(143, textWidth + 2 + 4, 304, 2);
    }
    TextRenderer.setColor(0xFFFFFF);
    if (hasOtherPlayers() && hudState != 3) {
      drawMessage(TextTable.load(9, ScreenLayout.statusText), true, true, playerTurn, 0);
    }
    int i = 0;
    int i1 = ScreenLayout.rowHeight + ScreenLayout.contentHeight - 20 - 1;
    int i2 = 0;
    SpriteSheet ak1 = null;
    if (GameWorld.faction == 1) {
      ak1 = SpriteBank.sheets[52];
    } else {
      ak1 = SpriteBank.sheets[2];
    }
    // Icons stack 17 pixels apart upward from 21 pixels above the bottom of the content area.
    if (z1) {
      for (int i3 = 0; i3 < 6; i3++) {
        if ((inputMask & 1 << i3) != 0) {
          if (!GameWorld.pauseHintsSeen && GameWorld.paused && (confirmedBits & 1 << i3) == 0) {
            if (canAct) {
              s1.setColor(16777215);
            } else {
              s1.setColor(16711680);
            }
            s1.fillRect(ScreenLayout.contentWidth - 16 - 1, i1 - 23, 24, 24);
          }
          // i2 advances by 2 for every bit, including disabled ones, so each button keeps its own
          // sprite frame.
          ak1.drawAnchored(i2, ScreenLayout.contentWidth - 16, i1, 0, 32);
          i1 -= 17;
          if (!GameWorld.pauseHintsSeen && GameWorld.paused && (confirmedBits & 1 << i3) == 0) {
            if (!GameWorld.pauseHintsSeen) {
              g1 = TextTable.load(151 - i3, g1);
            } else {
              g1 = TextTable.load(GameConstants.buttonHintKeys[i3], g1);
            }
            TextRenderer.draw(g1, ScreenLayout.contentWidth - 16 - 4, i1 + 6, 10);
          } else if (nextState > 0) {
            TextRenderer.draw((g1 = TextTable.load(GameConstants.buttonHintKeys[i3], g1)), ScreenLayout.contentWidth - 16 - 4, i1 + 6, 10);
          }
        }
        i2 += 2;
      }
    }
  }
  
  /**
   * True when any group 0..6 other than the selected one has a unit id.
   */
  private static boolean hasOtherPlayers() {
    for (int i = 0; i < 7; i++) {
      if (i != GameWorld.selectedGroup && GameWorld.getGroupUnitId(i) != -1) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Sets drawingPaused. update then slides the black bars in, and the message-box mode hides its
   * top panels.
   */
  static void enableDrawing() {
    drawingPaused = true;
  }
  
  /**
   * Clears drawingPaused, so the bars slide back out.
   */
  static void disableDrawing() {
    drawingPaused = false;
  }
  
  /**
   * Draws the two black bars, panelHeight tall, at the top and bottom of the screen.
   */
  private static void drawTransitionBars(Painter s1) {
    if (panelHeight > 0) {
      s1.setColor(0);
      s1.fillRect(0, 0, ScreenLayout.contentWidth, panelHeight);
      s1.fillRect(0, ScreenLayout.screenHeight - panelHeight, ScreenLayout.contentWidth, panelHeight);
    }
  }
  
  /**
   * Draws a label in a box at the bottom-left (z1) or bottom-right corner, with z3 choosing
   * between two frame sets. Without z2 only the text is drawn. Nothing is drawn while
   * ScreenLayout.state is 6.
   */
  static void drawMessage(GameText g1, boolean z1, boolean z2, boolean z3, int i) {
    if (ScreenLayout.state == 6) {
      return;
    }
    TextRenderer.setColor(16777215);
    boolean z4 = z1;
    if (z2) {
      TextRenderer.setStyle(0);
      int textWidth = TextRenderer.width(g1);
      int i1 = 1;
      int i2 = 33;
      // The box grows in 7-pixel pieces from 33 until it covers the text width plus 1. A 45-pixel
      // text needs 33 → 40 → 47, so three middle pieces.
      while (textWidth + 1 > i2) {
        i2 += 7;
        i1++;
      }
      SpriteSheet ak1 = SpriteBank.sheets[13];
      // Left boxes grow rightward from x 0 and right boxes leftward from 18 pixels inside the
      // edge. Both sit on the screen bottom.
      if (z4) {
        int i3 = 45;
        int i4 = 47;
        int i5 = 46;
        if (!z3) {
          i3 = 48;
          i4 = 50;
          i5 = 49;
        }
        int i6 = 0;
        int bottom = ScreenLayout.screenHeight;
        ak1.drawAnchored(i3, 0, bottom, 0, 32);
        i6 += 18;
        for (int i7 = 0; i7 < i1; i7++) {
          ak1.drawAnchored(i5, i6, bottom, 0, 32);
          i6 += 7;
        }
        ak1.drawAnchored(i4, i6, bottom, 0, 32);
        TextRenderer.draw(g1, 1, ScreenLayout.screenHeight, 36);
        return;
      }
      int i3 = 53;
      int i4 = 51;
      int i5 = 52;
      if (!z3) {
        i3 = 56;
        i4 = 54;
        i5 = 55;
      }
      int i6 = ScreenLayout.screenWidth - 18;
      int bottom = ScreenLayout.screenHeight;
      ak1.drawAnchored(i3, i6, bottom, 0, 32);
      i6 -= 5;
      for (int i7 = 0; i7 < i1; i7++) {
        ak1.drawAnchored(i5, i6, bottom, 0, 32);
        i6 -= 7;
      }
      i6 -= 3;
      ak1.drawAnchored(i4, i6, bottom, 0, 32);
      TextRenderer.draw(g1, ScreenLayout.screenWidth - 1, ScreenLayout.screenHeight, 40);
      return;
    }
    if (z4) {
      TextRenderer.draw(g1, 1, ScreenLayout.screenHeight - 1, 36);
    } else {
      TextRenderer.draw(g1, ScreenLayout.screenWidth - 1, ScreenLayout.screenHeight, 40);
    }
  }
  
  /**
   * Draws frame i + 1 of sheet 42 at a bottom corner with frame 0 above it, using palette i2. z1
   * picks the left corner.
   */
  static void drawOverlay(int i, boolean z1, int i1, boolean z2, int i2) {
    SpriteSheet ak1;
    (ak1 = SpriteBank.sheets[42]).setPalette(i2);
    TextRenderer.setColor(16777215);
    if (z1) {
      i++;
      int bottom = ScreenLayout.screenHeight;
      ak1.drawAnchored(0, 0, ScreenLayout.screenHeight - 20, 0, 0);
      ak1.drawAnchored(i, 0, bottom, 0, 32);
      return;
    }
    i++;
    int i3 = ScreenLayout.screenWidth - 18;
    int bottom = ScreenLayout.screenHeight;
    ak1.drawAnchored(0, ScreenLayout.screenWidth - 28, ScreenLayout.screenHeight - 20, 1, 0);
    ak1.drawAnchored(i, i3, bottom, 0, 32);
  }
}
