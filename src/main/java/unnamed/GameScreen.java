/*
 * Runs the MIDlet's top-level loop. update and render switch on gameState: 0 initialises, 1 shows
 * the splash, 2 loads in steps, 3 takes the sound choice, 4 and 7 are menus with sprite caching, 5
 * is play, 6 the pause menu, 8 level loading, 10 language choice and 11 a resume prompt. setState
 * does the exit work for the old state, then the entry work for the new one. The layout is
 * recomputed when the canvas size changes. Settings persist through a 70-byte little-endian buffer
 * in store 1, and an optional cheat layer reads digit keys.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Built once with the canvas. Every other member is static and shared between update and render.
 */
public final class GameScreen implements GameConstants {
   static int screenWidth = 240;
   static int screenHeight = 320;
   static int topBarHeight = 25;
   static int gameWidth = screenWidth;
   static int gameAreaHeight = screenHeight - topBarHeight;
   static int mapViewWidth = gameWidth;
   static int mapViewHeight = gameAreaHeight;
   static int rightButtonX = screenWidth - 22;
   static int rightPanelX = screenWidth - 40;
   static int rightButtonEndX = rightButtonX + 1;
   static int rightEdgeX = screenWidth - 18;
   static int rightInsetX = screenWidth - 25;
   static int rowCount = (screenHeight - 75 - 20) / 32;
   private static int verticalLimit = 32 * rowCount;
   static int listBottom = 75 + verticalLimit - 32 + 14 + 3;
   private static int footerHeight = 35;
   /**
    * With a 320-pixel screen, footerTextY is 290 and progressBarY 285. recalcLayout updates both.
    */
   private static int footerTextY = screenHeight + 5 - footerHeight;
   private static int progressBarY = screenHeight - footerHeight;
   static int top = 64 - topBarHeight;
   static int tipIndex = 0;
   /**
    * Holds 25 entries. Levels 0 and 1 use entries 0 and 1; otherwise the index comes from
    * MathUtils.nextRandomRange(0, 20).
    */
   private static int[] tipPages = {1, 14, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 27};
   static short levelSelectY = (short)((screenHeight >> 1) - 30);
   static boolean levelActive = false;
   /**
    * Next SpriteBank entry for updateSprites to cache. States 4 and 7 draw the bar as spriteIndex
    * × screenWidth / 58 wide.
    */
   static short spriteIndex = 0;
   public static SoundPlayer soundManager;
   private static GameCanvas canvas;
   public static BitmapFont[] textStyles;
   public static TextBuffer textBuffer = new TextBuffer("");
   /**
    * Current top-level state. Change it only through setState so its entry and exit work runs.
    */
   public static int gameState;
   public static boolean showResult;
   private static int canvasWidth;
   private static int canvasHeight;
   /**
    * Line-break array reused by drawText and drawString; element 0 holds the line count.
    */
   private static short[] scratchBuffer = new short[128];
   /**
    * stepIndex is the next loading step, stepCount the number of steps (12), and stepTicks the
    * wait after the last step.
    */
   static int stepIndex;
   private static int stepCount;
   private static int stepTicks;
   static int frameCounter = 0;
   static int frameTicks = 0;
   private static long lastStepTime;
   /**
    * Persisted by writeSaveBuffer and restored by initGame in the same order.
    */
   static int lastUnlockedA = 0;
   static int lastUnlockedB = -1;
   static int nextLevel = 0;
   static int continueLevel = -1;
   static int saveSlot5 = 0;
   public static boolean musicOn = true;
   static boolean soundOn = false;
   static boolean soundSetting = false;
   static boolean effectsOn = false;
   static boolean hintsOn = true;
   static int language = -1;
   /**
    * Cycles 0..15 while the sound panel shows: text 15 is drawn for 13 of every 16 frames, so it
    * blinks.
    */
   private static int flashTimer = 0;
   private static boolean showingPanel = false;
   static boolean fogOn = true;
   private static int configStoreId = 1;
   public static int continueStoreId = 2;
   /**
    * writeSaveBuffer fills 29 of these 70 bytes: six 4-byte ints, three 1-byte bools and two
    * single bytes.
    */
   private static byte[] saveBuffer = new byte[70];
   private static int bufferPos = 0;
   public static byte bonusLow = 0;
   public static byte bonusHigh = 0;
   private static boolean levelLoaded = false;
   private static BitmapFont font = null;
   /**
    * Ten four-digit codes. Code i toggles bit i of cheatMask, and cheatNames[i] is its label.
    */
   private static TextBuffer[] cheatCodes = {new TextBuffer("1234"), new TextBuffer("2345"), new TextBuffer("3456"), new TextBuffer("1337"), new TextBuffer("4567"), new TextBuffer("4321"), new TextBuffer("8765"), new TextBuffer("7654"), new TextBuffer("6543"), new TextBuffer("5432")};
   private static TextBuffer[] cheatNames = {new TextBuffer("UNLOCK_ALL_LEVELS"), new TextBuffer("INSTANT_WIN"), new TextBuffer("INSTANT_LOOSE"), new TextBuffer("GOD_MODE"), new TextBuffer("REVEAL_MAP"), new TextBuffer("SHOW ALL ACHIVEMENTS"), new TextBuffer("GIVE MONEY"), new TextBuffer("INSTANT_BUILD"), new TextBuffer("INSTANT_RESEARCH"), new TextBuffer("ALL_ABILITIES")};
   private static boolean cheatsEnabled = false;
   /**
    * Ring of the last ten digits typed; cheatInputPos is the next slot to write.
    */
   private static char[] cheatInput = new char[10];
   private static int cheatInputPos;
   private static int cheatFlashTimer;
   private static int cheatMask;
   /**
    * Set to 3 when the resume prompt closes. In state 4 it counts down, and at 0 restarts sound 16
    * if the player is loaded and sound is on.
    */
   private static int pendingCountdown = -1;

   /**
    * The title screen is created but starts disabled.
    */
   public GameScreen(GameCanvas gameCanvas) {
      canvas = gameCanvas;
      MenuScreen.titleScreen = new TitleScreen();
      TitleScreen.enabled = false;
   }

   public static void startGame() {
      setState(0);
   }

   public static byte[] loadData(int id) {
      return ResourceLoader.loadBytes(id);
   }

   /**
    * On 240x320, rowCount is (320 - 75 - 20) / 32 = 7, verticalLimit 224, listBottom 75 + 224 -
    * 32 + 14 + 3 = 284, top 39 and levelSelectY 130. Here mapViewHeight takes the full screen
    * height.
    */
   private static void recalcLayout() {
      mapViewWidth = gameWidth;
      mapViewHeight = screenHeight;
      rightButtonX = screenWidth - 22;
      rightButtonEndX = rightButtonX + 1;
      rightEdgeX = screenWidth - 18;
      rightInsetX = screenWidth - 25;
      top = 64 - topBarHeight;
      rowCount = (screenHeight - 75 - 20) / 32;
      verticalLimit = 32 * rowCount;
      listBottom = 75 + verticalLimit - 32 + 14 + 3;
      levelSelectY = (short)((screenHeight >> 1) - 30);
      rightPanelX = screenWidth - 40;
      footerTextY = screenHeight + 5 - footerHeight;
      progressBarY = screenHeight - footerHeight;
   }

   /**
    * Per-tick entry point. An exception anywhere in a tick is caught and dropped, and frameCounter
    * is then not advanced for that tick.
    */
   public final void update(long now) {
      try {
         canvasWidth = canvas.getWidth();
         canvasHeight = canvas.getHeight();
         // The layout is rebuilt only when the canvas size changes. gameWidth and gameAreaHeight
         // are set first because recalcLayout reads gameWidth.
         if(screenWidth != canvasWidth || screenHeight != canvasHeight) {
            screenWidth = canvasWidth;
            screenHeight = canvasHeight;
            topBarHeight = 25;
            gameWidth = screenWidth;
            gameAreaHeight = screenHeight - topBarHeight;
            recalcLayout();
         }

         if(cheatsEnabled) {
            // Shows the cheat list for 20 ticks after each toggle.
            if(cheatFlashTimer > 0) {
               --cheatFlashTimer;
            }

            if(Input.keyPressed(130944)) {
               // digit keys feed a ring buffer of the last ten typed digits
               for(int digit = 0; digit < 10; ++digit) {
                  // Digit d sets key bit 128 << d, bits 7 to 16. The outer mask 130944 is exactly
                  // those ten bits.
                  if(Input.keyPressed(128 << digit)) {
                     cheatInput[cheatInputPos++] = (char)(48 + digit);
                     if(cheatInputPos >= 10) {
                        cheatInputPos = 0;
                     }
                  }
               }

               // a cheat toggles when the most recent digits spell its code
               for(int cheat = 0; cheat < 10; ++cheat) {
                  TextBuffer code;
                  int length = (code = cheatCodes[cheat]).length();

                  int pos;
                  // Compares the code from its last character backwards against the newest digits;
                  // the +10 keeps the index non-negative. With cheatInputPos 2 and a 4-digit code,
                  // the last character is read from slot 1 and the first from slot 8.
                  for(pos = length - 1; pos >= 0 && code.charAt(pos) == cheatInput[(cheatInputPos - (length - pos) + 10) % 10]; --pos) {
                     ;
                  }

                  // A match toggles its bit, and then the effects of every bit currently set are
                  // applied. While bit 6 stays set, each later match adds the 300000 gold again.
                  if(pos == -1) {
                     cheatFlashTimer = 20;
                     cheatMask ^= 1 << cheat;
                     if((cheatMask & 1 << 0) != 0) {
                        lastUnlockedA = 5;
                        lastUnlockedB = 11;
                     }

                     if((cheatMask & 1 << 1) != 0 && gameState == 5) {
                        Input.clearKey(2);
                        World.endLevel(0);
                     }

                     if((cheatMask & 1 << 6) != 0) {
                        World.gold += 300000;
                        World.enemyGold += 300000;
                     }

                     if((cheatMask & 1 << 4) != 0) {
                        fogOn = false;
                        // Setting the bit turns the fog off and reveals the whole world.
                        // Clearing it turns the fog on again.
                        World.revealRect(0, 0, TileMap.mapWidth, TileMap.mapHeight);
                     } else {
                        fogOn = true;
                     }

                     // Cheats 7 to 9 act on the toggle itself, chosen by index rather than by mask
                     // bit.
                     if(cheat == 7) {
                        World.instantBuild = !World.instantBuild;
                     }

                     if(cheat == 8) {
                        World.instantResearch = !World.instantResearch;
                     }

                     if(cheat == 9) {
                        bonusLow = -1;
                        bonusHigh = -1;
                        World.bonusMask = 65535;
                     }
                  }
               }
            }
         }

         switch(gameState) {
         case 0:
            initGame();
            break;
         case 1:
            // The splash holds for more than 3000 ms after initGame recorded lastStepTime, then
            // forces language 0 and frees the splash image once state 2 is entered.
            if(now - lastStepTime > 3000L) {
               StringTable.setLanguage(0);
               language = 0;
               setState(gameState + 1);
               lastStepTime = now;
            }

            if(gameState == 2) {
               SpriteBank.splashImage = null;
               System.gc();
            }
            break;
         case 2:
            loadNextStep();
            break;
         case 3:
            advanceState();
            break;
         // While levelActive, each tick caches one sprite instead of handling menu input.
         case 4:
            if(levelActive) {
               updateSprites();
            } else {
               MenuScreen.handleInput();
            }

            // The prefix decrement means the sound restarts exactly on the tick the count reaches
            // 0.
            if(pendingCountdown > 0 && --pendingCountdown == 0 && soundManager.isLoaded() && soundOn) {
               soundManager.stop();
               soundManager.playSound(16);
            }
            break;
         case 5:
            World.update();
            break;
         case 6:
            MenuScreen.handleInput();
            break;
         case 7:
            if(levelActive) {
               updateSprites();
            } else {
               MenuScreen.handleInput();
            }
            break;
         case 8:
            // Load errors are printed and swallowed so the loop keeps running.
            try {
               World.loadStep(World.worldSlot, stepIndex);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Step 11 marks the level loaded. Pressing key mask 4112 then switches to state 5.
            if(stepIndex == 11) {
               levelLoaded = true;
               if(Input.keyPressed(4112)) {
                  setState(5);
               }

               if(soundOn) {
                  soundManager.stop();
               }

               System.gc();
            }
            break;
         case 10:
            if(Input.keyPressed(4144)) {
               // The chosen index goes to StringTable.setLanguage and is kept in language.
               StringTable.setLanguage(MenuScreen.selectedIndex);
               language = MenuScreen.selectedIndex;
               setState(2);
            } else if(Input.keyPressed(513)) {
               // Selection wraps in both directions over languageCount entries.
               --MenuScreen.selectedIndex;
               if(MenuScreen.selectedIndex < 0) {
                  MenuScreen.selectedIndex = MenuScreen.languageCount - 1;
               }
            } else if(Input.keyPressed(32770)) {
               MenuScreen.selectedIndex = (MenuScreen.selectedIndex + 1) % MenuScreen.languageCount;
            }
            break;
         case 11:
            // Key mask 4112 leaves the prompt. setState(4) may restart the sound, and the
            // countdown starts it again three ticks later.
            if(Input.keyPressed(4112)) {
               pendingCountdown = 3;
               setState(4);
            }
            break;
         default:
            break;
         }

         // Counts only ticks that finished without an exception.
         ++frameCounter;
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Clears to black each frame, binds TextRenderer and Sprite to the context, draws the state's
    * screen, then the cheat overlay. Exceptions are swallowed.
    */
   public static void render(Graphics context) {
      try {
         context.setClip(0, 0, canvasWidth, canvasHeight);
         context.setColor(0);
         context.fillRect(0, 0, canvasWidth, canvasHeight);
         TextRenderer.begin(context);
         Sprite.prepare(context);
         switch(gameState) {
         case 1:
            ImageWrapper splash = SpriteBank.splashImage;
            // Anchor 3 centres the splash image both ways.
            context.drawImage(splash.image, screenWidth >> 1, screenHeight >> 1, 3);
            break;
         case 2:
            renderProgress(context);
            break;
         case 3:
            context.setColor(0);
            context.fillRect(0, 0, screenWidth, screenHeight);
            // With the panel up, the screen shows the background, the blinking prompt and the
            // fade.
            if(showingPanel) {
               renderOverlay(context);
               if(flashTimer < 13) {
                  ++flashTimer;
                  TextRenderer.setColor(16777215);
                  StringTable.getText(15, textBuffer);
                  MenuScreen.scratchWidths = TextRenderer.wrapText(textBuffer, MenuScreen.scratchWidths, screenWidth, (short)124);
                  if(MenuScreen.scratchWidths[0] > 1) {
                     TextRenderer.drawLines(textBuffer, MenuScreen.scratchWidths, 1, MenuScreen.scratchWidths[0], screenWidth >> 1, screenHeight - 30, 33);
                  } else {
                     TextRenderer.drawString(textBuffer, screenWidth >> 1, screenHeight - 30, 33);
                  }
               } else if(flashTimer < 15) {
                  ++flashTimer;
               } else {
                  flashTimer = 0;
               }

               MathUtils.drawFade(context);
               break;
            }

            // Without the panel, it shows text 19 at the centre and two corner labels.
            if(!showingPanel) {
               StringTable.getText(19, textBuffer);
               TextRenderer.drawString(textBuffer, screenWidth >> 1, screenHeight >> 1, 17);
               Squad.drawIcon(19, false, 1, false, 0);
               Squad.drawIcon(21, true, 1, false, 0);
            }
            break;
         case 4:
         case 7:
            if(levelActive) {
               // The bar grows with spriteIndex while sprites are cached, then the tip page and
               // text 18 are drawn beneath it.
               context.setClip(0, 0, spriteIndex * screenWidth / 58, screenHeight);
               context.setColor(1711328256);
               context.fillRect(0, progressBarY, screenWidth, 3);
               context.setClip(0, 0, screenWidth, screenHeight);
               MenuScreen.drawPage(context, tipPages[tipIndex], false);
               TextRenderer.drawString(StringTable.getText(18, null), screenWidth >> 1, footerTextY, 17);
            } else {
               MenuScreen.paint(context);
            }
            break;
         case 5:
            renderWorld(context);
            break;
         case 6:
            renderWorld(context);
            MenuScreen.paint(context);
            break;
         case 8:
            renderProgress(context);
            break;
         case 10:
            renderLanguageList(context);
            break;
         case 11:
            context.setColor(0);
            context.fillRect(0, 0, screenWidth, 100);
            TextRenderer.setColor(16777215);
            StringTable.getText(15, textBuffer);
            TextRenderer.drawString(textBuffer, screenWidth >> 1, footerTextY, 17);
            break;
         default:
            break;
         }

         renderCheats();
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Clears cursor drag and target state and stops sound with a 500 ms wait. It then turns the
    * menus (4) into the resume prompt (11) and play (5) into the pause menu (6).
    */
   public static void pauseGame() {
      Cursor.dragging = false;
      Cursor.targetId = -1;
      Cursor.targetX = -1;
      Cursor.targetY = -1;
      Squad.holdTicks = 0;

      try {
         if(soundManager != null) {
            soundManager.stop();
            Thread.sleep(500L);
         }
      } catch (Throwable e) {
         ;
      }

      if(gameState == 4) {
         setState(11);
      }

      // An end sequence in phase 1 or 2 jumps to phase 3 with a dialog shown and input disabled.
      if(World.endPhase > 0 && World.endPhase < 3) {
         MathUtils.dialogVisible = true;
         MathUtils.dialogAnswered = false;
         MathUtils.dialogTimer = 20;
         World.endPhase = 3;
         World.inputEnabled = false;
      }

      if(gameState == 5) {
         setState(6);
      }

   }

   /**
    * Waits 1.5 s, then reloads sound 16 at volume 60 if sound is on in the menus, in play or in
    * the pause menu.
    */
   public static void restartSound() {
      try {
         Thread.sleep(1500L);
      } catch (Throwable e) {
         ;
      }

      if(soundOn && gameState == 4) {
         soundManager.load();
         soundManager.setVolume(60);
         soundManager.playSound(16);
      }

      System.out.println("-----_soundEnable:" + soundOn);
      if(soundOn && (gameState == 5 || gameState == 6)) {
         soundManager.load();
         soundManager.setVolume(60);
         soundManager.playSound(16);
      }

   }

   public static void saveGame() {
      writeSaveBuffer();
   }

   /**
    * Copies SoundOption.enabled into soundOn and soundSetting, shows the panel with a 20-tick
    * fade, and moves to the next state.
    */
   private static void advanceState() {
      if(!SoundOption.enabled) {
         soundOn = false;
         soundSetting = false;
         showingPanel = true;
         MathUtils.startFade(false, 20, true);
         MathUtils.reset();
         MenuScreen.initRandom();
      } else {
         soundOn = true;
         soundSetting = true;
         showingPanel = true;
         MathUtils.startFade(false, 20, true);
         MathUtils.reset();
         MenuScreen.initRandom();
      }

      setState(gameState + 1);
   }

   /**
    * Loads the text styles, the language header, sprites and menu slots, restores saved settings,
    * reads the cheat flag and the bitmap font, then enters state 2 for staged loading.
    */
   private static void initGame() {
      SpriteBank.init();
      String version = "VERSION: " + MidletAttributes.get("MIDlet-Version");
      new TextBuffer(version);
      // Style 0 decodes with table 4; styles 1 to 3 share table 5.
      textStyles = new BitmapFont[4];
      byte[] firstTable = ResourceLoader.loadBytes(4);
      textStyles[0] = TextRenderer.decode(ResourceLoader.loadPacked(0), firstTable);
      byte[] sharedTable = ResourceLoader.loadBytes(5);
      textStyles[1] = TextRenderer.decode(ResourceLoader.loadPacked(1), sharedTable);
      textStyles[2] = TextRenderer.decode(ResourceLoader.loadRaw(2), sharedTable);
      textStyles[3] = TextRenderer.decode(ResourceLoader.loadRaw(3), sharedTable);
      soundManager = SoundPlayer.create();
      byte[] header = new byte[1024];

      try {
         InputStream in;
         (in = GameScreen.class.getResourceAsStream("/hdr")).read(header);
         in.close();
      } catch (IOException e) {
         ;
      }

      MenuScreen.languageCount = StringTable.loadLanguages(header);
      MenuScreen.initLabels();
      SpriteBank.prepareTables();
      SpriteBank.prepareImages();
      MenuScreen.initSlots();
      // -1 first, so setState(2) runs no exit work for an earlier state.
      gameState = -1;
      setState(2);
      stepIndex = 0;
      stepCount = 12;
      stepTicks = 0;
      lastUnlockedA = 0;
      lastUnlockedB = -1;
      nextLevel = 0;
      continueLevel = -1;
      // Settings are restored only when store 1 holds a record; otherwise the defaults just set
      // remain.
      if(!StringTable.isEmpty(configStoreId)) {
         // same field order as writeSaveBuffer
         saveBuffer = StringTable.load(configStoreId);
         bufferPos = 0;
         // Reads start at the record's first byte. A record too short for a field yields 0 or
         // false for it, so lastUnlockedB and continueLevel can come back as 0 rather than their -1
         // defaults.
         lastUnlockedA = readInt();
         lastUnlockedB = readInt();
         nextLevel = readInt();
         saveSlot5 = readInt();
         continueLevel = readInt();
         effectsOn = readBool();
         hintsOn = readBool();
         musicOn = readBool();
         language = readInt();
         bonusLow = readByte();
         bonusHigh = readByte();
         // The bytes are read unsigned: bonusLow 3 and bonusHigh 1 give 259.
         World.bonusMask = bonusLow & 0xff | (bonusHigh & 0xff) << 8;
      }

      loadCheatFlag();
      lastStepTime = System.currentTimeMillis();
      recalcLayout();
      // The bitmap font is loaded once per run; load errors are printed and the previous renderer
      // settings stay.
      if(font == null) {
         font = new BitmapFont();

         try {
            InputStream in = ".".getClass().getResourceAsStream("/font.dat");
            font.load(in);
            in.close();
            font.color = -16711936;
            font.separator = '|';
            BitmapFont loaded;
            if((loaded = font) instanceof BitmapFont) {
               TextRenderer.useBitmapFont = true;
               TextRenderer.bitmapFont = loaded;
            } else {
               TextRenderer.setStyle(loaded);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      MenuScreen.seedRandom();
   }

   /**
    * Runs one step per tick, freeing the loader cache and collecting garbage after each. After the
    * last step it waits 40 ticks; advanceState then moves to state 3 with its entry work, and
    * state 4 is set at once.
    */
   private static void loadNextStep() {
      if(stepIndex == stepCount) {
         ++stepTicks;
         if(stepTicks == 40) {
            advanceState();
            setState(4);
         }

      } else {
         // Garbage is collected before each step as well as after it, keeping peak memory low
         // between steps.
         System.gc();
         switch(stepIndex) {
         case 0:
            Squad.reset();
            Squad.clearLists();
            Squad.rebuildLists();
            // The map view image covers mapViewWidth by mapViewHeight, the full screen after
            // recalcLayout.
            MapView.image = StringTable.createImage(mapViewWidth, mapViewHeight);
            MapView.width = mapViewWidth;
            MapView.height = mapViewHeight;
            MapView.graphics = MapView.image.image.getGraphics();
            World.worldSlot = -1;
            break;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
            // Steps 1 to 9 each load a ninth of the sprites, keeping each update's work small.
            SpriteBank.loadNextSprite();
            break;
         // Clears the cursor selection and loads the score board.
         case 10:
            Cursor.selectedKey = -1;
            Cursor.hoverId = -1;
            ScoreBoard.init();
            ScoreBoard.reset();
            ScoreBoard.load();
            break;
         case 11:
            RenderTables.offsets = new int[64][4];
            RenderTables.sizes = new int[16];
            RenderTables.init();
            TutorialTasks.initTasks();
            MathUtils.setSeed(System.currentTimeMillis());
            StringTable.loadChunk(2);
            break;
         default:
            break;
         }

         ++stepIndex;
         ResourceLoader.freeCache();
         System.gc();
      }
   }

   /**
    * During play, key 64 or 524288 opens the pause menu; other keys and states are ignored here.
    */
   public static void onKeyPressed(int key) {
      switch(gameState) {
      case 5:
         if(key != 64 && key != 524288) {
            break;
         }

         setState(6);
         break;
      default:
         break;
      }
   }

   private static void renderWorld(Graphics context) {
      World.render(context);
      TextRenderer.setColor(16777215);
   }

   /**
    * Draws the loading bar and, until the last step, text 18, or text 15 once levelLoaded is set.
    * While loading a level it also shows a tip page.
    */
   private static void renderProgress(Graphics context) {
      renderOverlay(context);
      if(stepIndex != stepCount) {
         TextRenderer.setColor(16777215);
         if(levelLoaded) {
            StringTable.getText(15, textBuffer);
         } else {
            StringTable.getText(18, textBuffer);
         }

         TextRenderer.drawString(textBuffer, screenWidth >> 1, footerTextY, 17);
         if(gameState == 8) {
            MenuScreen.drawPage(context, tipPages[tipIndex], false);
         }
      }

      if(!levelLoaded) {
         renderOverlay(context);
      }

   }

   private static void renderOverlay(Graphics context) {
      if(gameState != 8 && showingPanel) {
         MenuScreen.drawBackground();
      }

      // The bar width is (screenWidth / stepCount + 1) × (stepIndex + 1). On a 240-pixel screen
      // with 12 steps, index 5 gives 21 × 6 = 126; the clip keeps it on screen.
      if(gameState == 2 || gameState == 8) {
         // progress bar grows with the loading step
         context.setClip(0, 0, (screenWidth / stepCount + 1) * (stepIndex + 1), screenHeight);
         context.setColor(1711328256);
         context.fillRect(0, progressBarY, screenWidth, 3);
         context.setClip(0, 0, screenWidth, screenHeight);
      }

   }

   /**
    * Exit work first: leaving the menus or the pause menu calls MenuScreen.leaveState. gameState
    * is assigned last, so entry code can still read the old state, as state 4 does to skip
    * restarting sound when coming from 3.
    */
   static void setState(int newState) {
      switch(gameState) {
      case 4:
         MenuScreen.leaveState();
         break;
      case 6:
         MenuScreen.leaveState();
         Input.clearKey(2);
         // Going from the pause menu to the menus starts sprite caching with a random tip page.
         if(newState == 4) {
            levelActive = true;
            spriteIndex = 0;
            tipIndex = MathUtils.nextRandomRange(0, 20);
         }
         break;
      default:
         break;
      }

      switch(newState) {
      case 2:
         StringTable.loadChunk(1);
         break;
      case 3:
         MathUtils.startFade(true, 1, true);
         MathUtils.reset();
         break;
      case 4:
         StringTable.loadChunk(16);
         // Sound restarts on entering the menus except straight after the sound choice.
         if(gameState != 3 && soundOn) {
            soundManager.stop();
            soundManager.load();
            soundManager.stop();
            soundManager.playSound(16);
         }

         SpriteBank.sprites[13].setPalette(0);
         MenuScreen.setState(0);
         break;
      case 5:
         World.fullRedraw = true;
         break;
      case 6:
         Cursor.dragging = false;
         Cursor.targetId = -1;
         Cursor.targetX = -1;
         Cursor.targetY = -1;
         Squad.holdTicks = 0;
         Input.clearKey(2);
         MenuScreen.setState(3);
         break;
      case 7:
         World.prepareEndScreen();
         if(showResult) {
            MenuScreen.setState(18);
         } else {
            MenuScreen.setState(0);
         }

         levelActive = true;
         spriteIndex = 0;
         tipIndex = MathUtils.nextRandomRange(0, 20);
         break;
      // Stops sound, picks tip 0 or 1 for world slots 0 and 1 or a random one, saves with
      // continueLevel set, and restarts the loading steps.
      case 8:
         soundManager.stop();
         levelLoaded = false;
         if(World.worldSlot == 0) {
            tipIndex = 0;
         } else if(World.worldSlot == 1) {
            tipIndex = 1;
         } else {
            tipIndex = MathUtils.nextRandomRange(0, 20);
         }

         Counters.count = 0;
         Counters.total = 0;
         // The level being loaded is the one the main menu's Continue entry offers.
         continueLevel = World.worldSlot;
         writeSaveBuffer();
         World.resetLevel();
         stepIndex = 0;
         World.elapsedTicks = 0;
         Input.clearKey(2);
         break;
      case 9:
         MenuScreen.setState(13);
         break;
      default:
         break;
      }

      gameState = newState;
   }

   /**
    * Writes only while more than four bytes remain; otherwise the value is skipped and the cursor
    * stays put. The last possible field therefore ends at byte 68.
    */
   private static void writeInt(int value) {
      if(bufferPos + 4 >= saveBuffer.length) {
         new StringBuffer().append("int BUFFER_SIZE too small!").append(bufferPos).toString();
      } else {
         // little-endian
         for(int i = 0; i < 4; ++i) {
            saveBuffer[bufferPos++] = (byte)value;
            value >>= 8;
         }

      }
   }

   private static void writeBool(boolean value) {
      if(bufferPos < saveBuffer.length) {
         saveBuffer[bufferPos++] = (byte)(value?1:0);
      }
   }

   private static void writeByte(byte value) {
      if(bufferPos < saveBuffer.length) {
         saveBuffer[bufferPos++] = value;
      }
   }

   /**
    * Mirrors writeInt with unsigned little-endian bytes: 01 01 00 00 reads as 257. It returns 0
    * without moving when four or fewer bytes remain.
    */
   private static int readInt() {
      if(bufferPos + 4 >= saveBuffer.length) {
         return 0;
      } else {
         int value = 0;

         for(int i = 0; i < 4; ++i) {
            value += (saveBuffer[bufferPos++] & 255) << (i << 3);
         }

         return value;
      }
   }

   /**
    * Only a byte of exactly 1 reads as true.
    */
   private static boolean readBool() {
      return bufferPos >= saveBuffer.length?false:saveBuffer[bufferPos++] == 1;
   }

   private static byte readByte() {
      return bufferPos >= saveBuffer.length?0:saveBuffer[bufferPos++];
   }

   /**
    * Rebuilds the whole record from current values into a fresh buffer before saving, so no stale
    * bytes carry over.
    */
   public static void writeSaveBuffer() {
      bufferPos = 0;
      saveBuffer = new byte[70];
      writeInt(lastUnlockedA);
      writeInt(lastUnlockedB);
      writeInt(nextLevel);
      // saveSlot5 is written before continueLevel, and initGame reads them in the same order.
      writeInt(saveSlot5);
      writeInt(continueLevel);
      writeBool(effectsOn);
      writeBool(hintsOn);
      writeBool(musicOn);
      writeInt(language);
      writeByte(bonusLow);
      writeByte(bonusHigh);
      StringTable.save(configStoreId, saveBuffer);
      // Store 2 holds a record only while a level can be continued; it shows the Continue entry.
      StringTable.save(continueStoreId, continueLevel >= 0 ? saveBuffer : new byte[0]);
   }

   /**
    * Lists languages centred vertically: y starts at half the screen minus half the list height.
    * The selected index is drawn with anchor 17, the others with anchor 1.
    */
   private static void renderLanguageList(Graphics context) {
      context.setColor(0);
      context.fillRect(0, 0, screenWidth, screenHeight);
      TextRenderer.setColor(16777215);
      int lineHeight = TextRenderer.lineHeight();
      // For example, 4 languages with a 16-pixel line on a 320 screen start at 160 - 32 = 128.
      int y = (screenHeight >> 1) - (lineHeight * MenuScreen.languageCount >> 1);

      for(int index = 0; index < MenuScreen.languageCount; ++index) {
         StringTable.getLanguageText(index, 0, textBuffer);
         if(index == MenuScreen.selectedIndex) {
            TextRenderer.drawString(textBuffer, screenWidth >> 1, y, 17);
            TextRenderer.setColor(16777215);
         } else {
            TextRenderer.drawString(textBuffer, screenWidth >> 1, y, 1);
         }

         y += lineHeight;
      }

      Squad.drawLabel(StringTable.getLanguageText(MenuScreen.selectedIndex, 1, textBuffer), true, 1, false, false, 0);
   }

   /**
    * Cheats turn on only when the Enable-Cheats attribute, trimmed, equals ON in any letter case.
    * The mask and the digit buffer are cleared either way.
    */
   private static void loadCheatFlag() {
      try {
         String value;
         if((value = MidletAttributes.get("Enable-Cheats")) != null) {
            cheatsEnabled = value.trim().toUpperCase().equals("ON");
         } else {
            cheatsEnabled = false;
         }
      } catch (Exception e) {
         cheatsEnabled = false;
      }

      cheatMask = 0;

      for(int i = 0; i < 10; ++i) {
         cheatInput[i] = '\0';
      }

      cheatInputPos = 0;
   }

   /**
    * Lists all ten cheat names 20 pixels apart, active ones in white and the rest in red, while
    * cheatFlashTimer runs.
    */
   private static void renderCheats() {
      if(cheatsEnabled) {
         if(cheatFlashTimer > 0) {
            int y = 5;

            for(int cheat = 0; cheat < 10; ++cheat) {
               if((cheatMask & 1 << cheat) != 0) {
                  TextRenderer.setColor(16777215);
                  TextRenderer.drawString(cheatNames[cheat], 3, y, 0);
               } else {
                  TextRenderer.setColor(16711680);
                  TextRenderer.drawString(cheatNames[cheat], 3, y, 0);
               }

               y += 20;
            }

         }
      }
   }

   /**
    * Always false while cheats are disabled, whatever cheatMask holds.
    */
   public static boolean isCheatActive(int cheat) {
      return !cheatsEnabled?false:(cheatMask & 1 << cheat) != 0;
   }

   /**
    * Has no effect while cheats are disabled.
    */
   public static void disableCheat(int cheat) {
      if(cheatsEnabled) {
         cheatMask &= ~(1 << cheat);
      }

   }

   /**
    * Wraps the text to 210 pixels and returns its drawn height, line count × line height.
    */
   public static int drawText(int textId, int x, int y, int anchor) {
      StringTable.getText(textId, textBuffer);
      TextRenderer.setColor(16777215);
      scratchBuffer = TextRenderer.wrapText(textBuffer, scratchBuffer, 210, (short)124);
      TextRenderer.drawLines(textBuffer, scratchBuffer, 1, scratchBuffer[0], x, y, anchor);
      return scratchBuffer[0] * TextRenderer.lineHeight();
   }

   /**
    * Draws a text centred on the screen in the given style, wrapped as the objectives page
    * measures it, and returns its height.
    */
   public static int drawString(int textId, int y, int anchor, BitmapFont style) {
      TextRenderer.setStyle(style);
      StringTable.getText(textId, textBuffer);
      scratchBuffer = TextRenderer.wrapText(textBuffer, scratchBuffer, 290, (short)124);
      TextRenderer.drawLines(textBuffer, scratchBuffer, 1, scratchBuffer[0], screenWidth >> 1, y, anchor);
      return scratchBuffer[0] * TextRenderer.lineHeight();
   }

   /**
    * Leaves the MIDlet: destroyApp saves and stops the loop, then the AMS is told.
    */
   static void exitGame(boolean unconditional) {
      ((GameMidlet) MidletAttributes.midlet).destroyApp(unconditional);
      MidletAttributes.midlet.notifyDestroyed();
   }

   /**
    * Caches one sprite per call when any of flags 8192, 16384, 128 or 256 is set. After the last
    * index it caches four fixed sprites, finishes caching and clears levelActive, which hands the
    * state back to menu input.
    */
   private static void updateSprites() {
      if(spriteIndex < SpriteBank.COUNT) {
         Sprite sprite = SpriteBank.sprites[spriteIndex];
         ++spriteIndex;
         if(sprite != null) {
            if((sprite.flags & 8192) != 0 || (sprite.flags & 16384) != 0 || (sprite.flags & 128) != 0 || (sprite.flags & 256) != 0) {
               sprite.cache();
            }
         }
      } else {
         SpriteBank.sprites[10].cache();
         SpriteBank.sprites[11].cache();
         SpriteBank.sprites[20].cache();
         SpriteBank.sprites[26].cache();
         SpriteBank.finishCaching();
         ++spriteIndex;
         levelActive = false;
      }
   }

   /**
    * Shows an error form over the canvas on the MIDlet's display; critical is passed through to
    * the form.
    */
   public static void showErrorScreen(boolean critical) {
      System.out.println("a = " + canvas);
      new ErrorForm(Display.getDisplay(MidletAttributes.midlet), canvas, critical);
   }
}
