package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class GameEngine implements GameLoop {
   static int screenWidth = 240;
   static int screenHeight = 320;
   static int bottomBarHeight = 25;
   static int viewWidth = GameEngine.screenWidth;
   static int viewHeight = GameEngine.screenHeight - GameEngine.bottomBarHeight;
   static int mapViewWidth = GameEngine.viewWidth;
   static int mapViewHeight = GameEngine.viewHeight;
   static int rightColumnX = GameEngine.screenWidth - 22;
   static int rightPanelX = GameEngine.screenWidth - 40;
   static int horizontalLimit = GameEngine.rightColumnX + 1;
   static int rightIconX = GameEngine.screenWidth - 18;
   static int columnLimit = GameEngine.screenWidth - 25;
   static int columnWidth = (GameEngine.screenHeight - 75 - 20) / 32;
   private static int verticalLimit = 32 * GameEngine.columnWidth;
   static int listBottom = 75 + GameEngine.verticalLimit - 32 + 14 + 3;
   private static int footerHeight = 35;
   /**
    * With a 320-pixel screen, footerTextY is 290 and progressBarY 285. recalcLayout does not
    * update either.
    */
   private static int footerTextY = GameEngine.screenHeight + 5 - GameEngine.footerHeight;
   private static int progressBarY = GameEngine.screenHeight - GameEngine.footerHeight;
   static int top = 64 - GameEngine.bottomBarHeight;
   static int levelIndex = 0;
   /**
    * Holds 25 entries. Levels 0 and 1 use entries 0 and 1; otherwise the index comes from
    * MenuManager.nextInt(0, 20).
    */
   private static int[] levelIds = {1, 14, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 27};
   static short levelSelectY = (short)((GameEngine.screenHeight >> 1) - 30);
   static boolean levelActive = false;
   static short spriteIndex = 0;
   public static SoundPlayer soundManager;
   private static GameCanvas canvas;
   public static Object[] resourceCache;
   public static TextValue statusText = new TextValue("");
   public static int state;
   public static boolean useAltScreen;
   private static int canvasWidth;
   private static int canvasHeight;
   private static short[] scratchBuffer = new short[128];
   static int stepIndex;
   private static int stepCount;
   private static int stepTicks;
   static int frameCount = 0;
   static int frameTicks = 0;
   private static long lastStepTime;
   static int saveSlot1 = 0;
   static int saveSlot2 = -1;
   static int saveSlot3 = 0;
   static int saveSlot4 = -1;
   static int saveSlot5 = 0;
   public static boolean musicOn = true;
   static boolean soundEnabled = false;
   static boolean soundWasOn = false;
   static boolean tutorialDone = false;
   static boolean hintsOn = true;
   static int lastSavedLevel = -1;
   private static int flashTimer = 0;
   private static boolean showingPanel = false;
   static boolean hudVisible = true;
   private static int saveStoreId_Config = 1;
   public static int defaultStoreId = 2;
   private static byte[] saveBuffer = new byte[70];
   private static int bufferPos = 0;
   public static byte saveByteA = 0;
   public static byte saveByteB = 0;
   private static boolean levelLoaded = false;
   private static BitmapFont font = null;
   /**
    * Each code matches the cheatNames entry and the cheatMask bit with the same index.
    */
   private static TextValue[] cheatCodes = {new TextValue("1234"), new TextValue("2345"), new TextValue("3456"), new TextValue("1337"), new TextValue("4567"), new TextValue("4321"), new TextValue("8765"), new TextValue("7654"), new TextValue("6543"), new TextValue("5432")};
   private static TextValue[] cheatNames = {new TextValue("UNLOCK_ALL_LEVELS"), new TextValue("INSTANT_WIN"), new TextValue("INSTANT_LOOSE"), new TextValue("GOD_MODE"), new TextValue("REVEAL_MAP"), new TextValue("SHOW ALL ACHIVEMENTS"), new TextValue("GIVE MONEY"), new TextValue("INSTANT_BUILD"), new TextValue("INSTANT_RESEARCH"), new TextValue("ALL_ABILITIES")};
   private static boolean cheatsEnabled = false;
   private static char[] cheatInput = new char[10];
   private static int cheatInputPos;
   private static int cheatFlashTimer;
   private static int cheatMask;
   private static int pendingCountdown = -1;

   public GameEngine(GameCanvas gameCanvas) {
      canvas = gameCanvas;
      LevelManager.settings = new Settings();
      Settings.enabled = false;
   }

   public static void startGame() {
      setState(0);
   }

   public static byte[] loadData(int id) {
      return ResourceLoader.loadBytes(id);
   }

   /**
    * On 240x320, columnWidth is (320 - 75 - 20) / 32 = 7, verticalLimit 224, listBottom 75 + 224 -
    * 32 + 14 + 3 = 284, top 39 and levelSelectY 130. Here mapViewHeight takes the full screen
    * height.
    */
   private static void recalcLayout() {
      mapViewWidth = viewWidth;
      mapViewHeight = screenHeight;
      rightColumnX = screenWidth - 22;
      horizontalLimit = rightColumnX + 1;
      rightIconX = screenWidth - 18;
      columnLimit = screenWidth - 25;
      top = 64 - bottomBarHeight;
      columnWidth = (screenHeight - 75 - 20) / 32;
      verticalLimit = 32 * columnWidth;
      listBottom = 75 + verticalLimit - 32 + 14 + 3;
      levelSelectY = (short)((screenHeight >> 1) - 30);
   }

   public final void update(long now) {
      try {
         canvasWidth = ((Displayable) canvas).getWidth();
         canvasHeight = ((Displayable) canvas).getHeight();
         // The layout is rebuilt only when the canvas size changes. viewWidth and viewHeight are
         // set first because recalcLayout reads viewWidth.
         if(screenWidth != canvasWidth || screenHeight != canvasHeight) {
            screenWidth = canvasWidth;
            screenHeight = canvasHeight;
            bottomBarHeight = 25;
            viewWidth = screenWidth;
            viewHeight = screenHeight - bottomBarHeight;
            recalcLayout();
         }

         if(cheatsEnabled) {
            if(cheatFlashTimer > 0) {
               --cheatFlashTimer;
            }

            // 130944 is the sum of 128 << 0 through 128 << 9, so this asks whether any of the ten
            // digit keys tested below is held.
            if(GameCanvas.isKeyHeld(130944)) {
               // digit keys feed a ring buffer of the last ten typed digits
               for(int digit = 0; digit < 10; ++digit) {
                  if(GameCanvas.isKeyHeld(128 << digit)) {
                     cheatInput[cheatInputPos++] = (char)(48 + digit);
                     if(cheatInputPos >= 10) {
                        cheatInputPos = 0;
                     }
                  }
               }

               // a cheat toggles when the most recent digits spell its code
               for(int cheat = 0; cheat < 10; ++cheat) {
                  TextValue code;
                  int length = (code = cheatCodes[cheat]).length();

                  int pos;
                  // Compares the code backwards against the newest digits. Adding 10 keeps the
                  // index non-negative: with cheatInputPos 2 and a four-digit code, pos 3 reads
                  // slot 1 and pos 0 reads slot 8. No code can be longer than ten digits.
                  for(pos = length - 1; pos >= 0 && code.charAt(pos) == cheatInput[(cheatInputPos - (length - pos) + 10) % 10]; --pos) {
                     ;
                  }

                  if(pos == -1) {
                     // The cheat list overlay stays for 20 updates after a match.
                     cheatFlashTimer = 20;
                     // Each match flips one bit. The checks below read the whole mask, not only
                     // the code just typed, so while bit 6 stays set every later match adds
                     // another 300000. Codes 7 to 9 act only on the code just typed.
                     cheatMask ^= 1 << cheat;
                     if((cheatMask & 1 << 0) != 0) {
                        saveSlot1 = 5;
                        saveSlot2 = 11;
                     }

                     if((cheatMask & 1 << 1) != 0 && state == 5) {
                        GameCanvas.setInputMode(2);
                        GameWorld.setMode(0);
                     }

                     if((cheatMask & 1 << 6) != 0) {
                        GameWorld.money += 300000;
                        GameWorld.score += 300000;
                     }

                     if((cheatMask & 1 << 4) != 0) {
                        hudVisible = false;
                        // Setting the bit hides the HUD and widens the viewport to the whole
                        // world. Clearing it shows the HUD again.
                        GameWorld.setViewport(0, 0, MapView.worldWidth, MapView.worldHeight);
                     } else if((cheatMask & 1 << 4) == 0) {
                        hudVisible = true;
                     }

                     if(cheat == 7) {
                        GameWorld.instantBuild = !GameWorld.instantBuild;
                     }

                     if(cheat == 8) {
                        GameWorld.instantResearch = !GameWorld.instantResearch;
                     }

                     if(cheat == 9) {
                        saveByteA = -1;
                        saveByteB = -1;
                        GameWorld.abilities = 65535;
                     }
                  }
               }
            }
         }

         switch(state) {
         case 0:
            initGame();
            break;
         case 1:
            if(now - lastStepTime > 3000L) {
               Storage.setLanguage(0);
               lastSavedLevel = 0;
               setState(state + 1);
               lastStepTime = now;
            }

            if(state == 2) {
               SpriteTable.cachedImage = null;
               System.gc();
            }
            break;
         case 2:
            loadNextStep();
            break;
         case 3:
            advanceState();
            break;
         case 4:
            if(levelActive) {
               updateSprites();
            } else {
               LevelManager.update();
            }

            // Counts updates in state 4 after leaving state 11. The sound restarts on the third
            // one, and only if it is loaded and enabled.
            if(pendingCountdown > 0 && --pendingCountdown == 0 && soundManager.isLoaded() && soundEnabled) {
               soundManager.stop();
               soundManager.play(16);
            }
            break;
         case 5:
            GameWorld.update();
            break;
         case 6:
            LevelManager.update();
            break;
         case 7:
            if(levelActive) {
               updateSprites();
            } else {
               LevelManager.update();
            }
            break;
         case 8:
            try {
               // Failures are logged and swallowed so the loading screen keeps running. stepIndex
               // is not advanced here.
               GameWorld.loadStep(GameWorld.currentLevel, stepIndex);
            } catch (Exception e) {
               new StringBuffer().append("_loadingStatus : ").append(stepIndex).toString();
               e.printStackTrace();
            }

            // Step 11 marks the level loaded. Holding key mask 4112 then switches to state 5.
            if(stepIndex == 11) {
               levelLoaded = true;
               if(GameCanvas.isKeyHeld(4112)) {
                  setState(5);
               }

               if(soundEnabled) {
                  soundManager.stop();
               }

               System.gc();
            }

            if(stepIndex == 12) {
               ;
            }
            break;
         case 10:
            if(GameCanvas.isKeyHeld(4144)) {
               // The chosen index goes to Storage.setLanguage and is kept in lastSavedLevel.
               Storage.setLanguage(LevelManager.selectedIndex);
               lastSavedLevel = LevelManager.selectedIndex;
               setState(2);
            } else if(GameCanvas.isKeyHeld(513)) {
               // Selection wraps in both directions over levelCount entries.
               --LevelManager.selectedIndex;
               if(LevelManager.selectedIndex < 0) {
                  LevelManager.selectedIndex = LevelManager.levelCount - 1;
               }
            } else if(GameCanvas.isKeyHeld(32770)) {
               LevelManager.selectedIndex = (LevelManager.selectedIndex + 1) % LevelManager.levelCount;
            }
            break;
         case 11:
            if(GameCanvas.isKeyHeld(4112)) {
               pendingCountdown = 3;
               setState(4);
            }
            break;
         default:
            break;
         }

         ++frameCount;
      } catch (Exception e) {
         ;
      }
   }

   public static void render(GraphicsContext context) {
      try {
         // The whole canvas is cleared to black before any state draws.
         context.setClip(0, 0, canvasWidth, canvasHeight);
         context.setColor(0);
         context.fillRect(0, 0, canvasWidth, canvasHeight);
         GraphicsUtil.setGraphics(context);
         Sprite.setContext(context);
         switch(state) {
         case 1:
            ImageWrapper splash = SpriteTable.cachedImage;
            context.graphics.drawImage(splash.image, screenWidth >> 1, screenHeight >> 1, 3);
            break;
         case 2:
            renderProgress(context);
            break;
         case 3:
            context.setColor(0);
            context.fillRect(0, 0, screenWidth, screenHeight);
            if(showingPanel) {
               renderOverlay(context);
               // Blinks on a 16-frame cycle: drawn while flashTimer is 0 to 12, hidden from 13 to
               // 15. The timer advances per paint, not per update.
               if(flashTimer < 13) {
                  ++flashTimer;
                  GraphicsUtil.setColor(16777215);
                  Storage.getText(15, statusText);
                  LevelManager.lineBreaks = GraphicsUtil.wrapText(statusText, LevelManager.lineBreaks, screenWidth, (short)124);
                  if(LevelManager.lineBreaks[0] > 1) {
                     GraphicsUtil.drawLines(statusText, LevelManager.lineBreaks, 1, LevelManager.lineBreaks[0], screenWidth >> 1, screenHeight - 30, 33);
                  } else {
                     GraphicsUtil.drawString(statusText, screenWidth >> 1, screenHeight - 30, 33);
                  }
               } else if(flashTimer < 15) {
                  ++flashTimer;
               } else {
                  flashTimer = 0;
               }

               MenuManager.drawFade(context);
               break;
            }

            if(!showingPanel) {
               Storage.getText(19, statusText);
               GraphicsUtil.drawString(statusText, screenWidth >> 1, screenHeight >> 1, 17);
               SoftKeys.drawKey(19, false, 1, false, 0);
               SoftKeys.drawKey(21, true, 1, false, 0);
            }
            break;
         case 4:
         case 7:
            if(levelActive) {
               new StringBuffer().append("This is :").append(spriteIndex * screenWidth / 58).toString();
               // updateSprites takes spriteIndex from 0 to 57, so the bar reaches 57 * 240 / 58 =
               // 235 pixels on a 240-wide screen.
               context.setClip(0, 0, spriteIndex * screenWidth / 58, screenHeight);
               context.setColor(1711328256);
               context.fillRect(0, progressBarY, screenWidth, 3);
               context.setClip(0, 0, screenWidth, screenHeight);
               LevelManager.drawTip(context, levelIds[levelIndex], false);
               GraphicsUtil.drawString(Storage.getText(18, (TextValue) null), screenWidth >> 1, footerTextY, 17);
            } else {
               LevelManager.render(context);
            }
            break;
         case 5:
            renderMenu(context);
            break;
         case 6:
            renderMenu(context);
            LevelManager.render(context);
            break;
         case 8:
            renderProgress(context);
            break;
         case 10:
            renderLevelSelect(context);
            break;
         case 11:
            context.setColor(0);
            context.fillRect(0, 0, screenWidth, 100);
            GraphicsUtil.setColor(16777215);
            Storage.getText(15, statusText);
            GraphicsUtil.drawString(statusText, screenWidth >> 1, footerTextY, 17);
            break;
         default:
            break;
         }

         renderCheats();
      } catch (Exception e) {
         ;
      }
   }

   public static void pauseGame() {
      InputState.dragging = false;
      InputState.platformState = -1;
      InputState.cursorX1 = -1;
      InputState.cursorY1 = -1;
      SoftKeys.pressedKey = 0;

      try {
         if(soundManager != null) {
            soundManager.stop();
            // Waits 500 ms after stopping the sound.
            Thread.sleep(500L);
         }
      } catch (Throwable e) {
         ;
      }

      // State 4 becomes 11 before the state 5 check, so at most one of these transitions happens.
      if(state == 4) {
         setState(11);
      }

      // End phases 1 and 2 are forced to 3, with the dialog shown and input disabled.
      if(GameWorld.endPhase > 0 && GameWorld.endPhase < 3) {
         MenuManager.dialogVisible = true;
         MenuManager.dialogAnswered = false;
         MenuManager.dialogTimer = 20;
         GameWorld.endPhase = 3;
         GameWorld.inputEnabled = false;
      }

      if(state == 5) {
         setState(6);
      }

   }

   public static void restartSound() {
      try {
         // Waits 1.5 seconds before reloading. Only states 4, 5 and 6 restart the sound, at volume
         // 60.
         Thread.sleep(1500L);
      } catch (Throwable e) {
         ;
      }

      if(soundEnabled && state == 4) {
         soundManager.load();
         soundManager.setVolume(60);
         soundManager.play(16);
      }

      System.out.println("-----_soundEnable:" + soundEnabled);
      if(soundEnabled && (state == 5 || state == 6)) {
         soundManager.load();
         soundManager.setVolume(60);
         soundManager.play(16);
      }

   }

   public static void saveGame() {
      writeSaveBuffer();
   }

   private static void advanceState() {
      // The branches differ only in the sound flags. The panel and fade set-up is the same.
      if(!SoundOption.enabled) {
         soundEnabled = false;
         soundWasOn = false;
         showingPanel = true;
         MenuManager.startFade(false, 20, true);
         MenuManager.resetFade();
         LevelManager.prepare();
      } else if(SoundOption.enabled) {
         soundEnabled = true;
         soundWasOn = true;
         showingPanel = true;
         MenuManager.startFade(false, 20, true);
         MenuManager.resetFade();
         LevelManager.prepare();
      }

      setState(state + 1);
   }

   private static void initGame() {
      SpriteTable.init();
      String version = "VERSION: " + MidletAttributes.get("MIDlet-Version");
      new TextValue(version);
      resourceCache = new Object[4];
      byte[] firstTable = ResourceLoader.loadBytes(4);
      resourceCache[0] = GraphicsUtil.decode(ResourceLoader.loadPacked(0), firstTable);
      byte[] sharedTable = ResourceLoader.loadBytes(5);
      resourceCache[1] = GraphicsUtil.decode(ResourceLoader.loadPacked(1), sharedTable);
      resourceCache[2] = GraphicsUtil.decode(ResourceLoader.loadRaw(2), sharedTable);
      resourceCache[3] = GraphicsUtil.decode(ResourceLoader.loadRaw(3), sharedTable);
      // Slots 0 and 3 are dropped right after decoding, so only slots 1 and 2 stay referenced.
      resourceCache[0] = null;
      resourceCache[3] = null;
      soundManager = SoundPlayer.create();
      byte[] header = new byte[1024];

      try {
         InputStream in;
         (in = GameEngine.class.getResourceAsStream("/hdr")).read(header);
         in.close();
      } catch (IOException e) {
         ;
      }

      LevelManager.levelCount = Storage.countLevels(header);
      LevelManager.initLevels();
      SpriteTable.prepareTables();
      SpriteTable.prepareImages();
      LevelManager.init();
      // Setting -1 first makes the exit switch in setState do nothing for this transition.
      state = -1;
      setState(2);
      stepIndex = 0;
      stepCount = 12;
      stepTicks = 0;
      saveSlot1 = 0;
      saveSlot2 = -1;
      saveSlot3 = 0;
      saveSlot4 = -1;
      if(!Storage.isEmpty(saveStoreId_Config)) {
         // same field order as writeSaveBuffer
         saveBuffer = Storage.load(saveStoreId_Config);
         // Reads continue from the current bufferPos. A record too short for a field yields 0 or
         // false for it, so saveSlot2 and saveSlot4 can come back as 0 rather than their -1
         // defaults.
         saveSlot1 = readInt();
         saveSlot2 = readInt();
         saveSlot3 = readInt();
         saveSlot5 = readInt();
         saveSlot4 = readInt();
         tutorialDone = readBool();
         hintsOn = readBool();
         musicOn = readBool();
         lastSavedLevel = readInt();
         saveByteA = readByte();
         saveByteB = readByte();
         // Bytes are sign-extended before the OR. saveByteA 3 and saveByteB 1 give 259, but a
         // saveByteA of -1 makes the result -1 whatever saveByteB holds.
         GameWorld.saveFlags = saveByteA | saveByteB << 8;
      }

      loadCheatFlag();
      lastStepTime = System.currentTimeMillis();
      recalcLayout();
      // The font is built once. If loading fails, the object is kept and not loaded again.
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
               GraphicsUtil.useBitmapFont = true;
               GraphicsUtil.bitmapFont = loaded;
            } else {
               Storage.registerFont(loaded);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      LevelManager.start();
   }

   private static void loadNextStep() {
      // After all twelve steps the loading screen holds for 40 more updates before leaving state
      // 2.
      if(stepIndex == stepCount) {
         ++stepTicks;
         if(stepTicks == 40) {
            // advanceState moves 2 to 3, so setState(4) then leaves state 3 and skips the sound
            // restart in its entry action.
            advanceState();
            setState(4);
         }

      } else {
         System.gc();
         switch(stepIndex) {
         case 0:
            GameWorld.resetAll();
            GameWorld.resetInput();
            GameWorld.refreshInputFlags();
            MapView.image = Storage.createImage(mapViewWidth, mapViewHeight);
            MapView.width = mapViewWidth;
            MapView.height = mapViewHeight;
            GraphicsContext mapGraphics = new GraphicsContext();
            mapGraphics.bind(MapView.image.image.getGraphics());
            MapView.graphics = mapGraphics;
            GameWorld.currentLevel = -1;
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
            // Steps 1 to 9 each load one sprite, keeping each update's work small.
            SpriteTable.loadNextSprite();
            break;
         case 10:
            ToolPanel.select(-1);
            ToolPanel.hover(-1);
            ScoreBoard.init();
            ScoreBoard.reset();
            ScoreBoard.load();
            break;
         case 11:
            RenderTables.offsets = new int[64][4];
            RenderTables.sizes = new int[16];
            RenderTables.init();
            Effects.init();
            MenuManager.setSeed(System.currentTimeMillis());
            Storage.loadStrings(2);
            break;
         default:
            break;
         }

         // Cached resources are freed after every step, so each step starts with them released.
         ++stepIndex;
         ResourceLoader.freeCache();
         System.gc();
      }
   }

   public static void onKeyPressed(int key) {
      switch(state) {
      case 5:
         // In state 5 only keys 64 and 524288 switch to state 6.
         if(key != 64 && key != 524288) {
            break;
         }

         setState(6);
         break;
      default:
         break;
      }
   }

   private static void renderMenu(GraphicsContext context) {
      GameWorld.render(context);
      GraphicsUtil.setColor(16777215);
   }

   private static void renderProgress(GraphicsContext context) {
      renderOverlay(context);
      if(stepIndex != stepCount) {
         GraphicsUtil.setColor(16777215);
         if(levelLoaded) {
            Storage.getText(15, statusText);
         } else {
            Storage.getText(18, statusText);
         }

         GraphicsUtil.drawString(statusText, screenWidth >> 1, footerTextY, 17);
         if(state == 8) {
            LevelManager.drawTip(context, levelIds[levelIndex], false);
         }
      }

      if(!levelLoaded) {
         renderOverlay(context);
      }

   }

   private static void renderOverlay(GraphicsContext context) {
      if(state != 8 && showingPanel) {
         LevelManager.drawBackground();
      }

      if(state == 2 || state == 8) {
         // progress bar grows with the loading step
         context.setClip(0, 0, (screenWidth / stepCount + 1) * (stepIndex + 1), screenHeight);
         context.setColor(1711328256);
         context.fillRect(0, progressBarY, screenWidth, 3);
         context.setClip(0, 0, screenWidth, screenHeight);
      }

   }

   static void setState(int newState) {
      // Exit actions for the current state run before the entry actions for newState.
      switch(state) {
      case 4:
         LevelManager.close();
         break;
      case 6:
         LevelManager.close();
         GameCanvas.setInputMode(2);
         if(newState == 4) {
            levelActive = true;
            spriteIndex = 0;
            // Leaving state 6 for state 4 restarts the sprite caching pass with a new random tip.
            levelIndex = MenuManager.nextInt(0, 20);
         }
         break;
      default:
         break;
      }

      switch(newState) {
      case 2:
         Storage.loadStrings(1);
         break;
      case 3:
         MenuManager.startFade(true, 1, true);
         MenuManager.resetFade();
         break;
      case 4:
         Storage.loadStrings(16);
         if(state != 3 && soundEnabled) {
            soundManager.stop();
            soundManager.load();
            soundManager.stop();
            soundManager.play(16);
         }

         SpriteTable.sprites[13].setFrame(0);
         LevelManager.open(0);
         break;
      case 5:
         GameWorld.fullRedraw = true;
         break;
      case 6:
         InputState.dragging = false;
         InputState.platformState = -1;
         InputState.cursorX1 = -1;
         InputState.cursorY1 = -1;
         SoftKeys.pressedKey = 0;
         GameCanvas.setInputMode(2);
         LevelManager.open(3);
         break;
      case 7:
         GameWorld.prepareEndScreen();
         if(useAltScreen) {
            LevelManager.open(18);
         } else {
            LevelManager.open(0);
         }

         levelActive = true;
         spriteIndex = 0;
         levelIndex = MenuManager.nextInt(0, 20);
         break;
      case 8:
         soundManager.stop();
         levelLoaded = false;
         // Levels 0 and 1 get fixed tips, and other levels a random one.
         if(GameWorld.currentLevel == 0) {
            levelIndex = 0;
         } else if(GameWorld.currentLevel == 1) {
            levelIndex = 1;
         } else {
            levelIndex = MenuManager.nextInt(0, 20);
         }

         Counters.count = 0;
         Counters.total = 0;
         GameWorld.resetLevel();
         stepIndex = 0;
         GameWorld.elapsedTicks = 0;
         GameCanvas.setInputMode(2);
         break;
      case 9:
         LevelManager.open(13);
         break;
      default:
         break;
      }

      // Assigned last because the entry actions above still read the old state. For example, case
      // 4 skips restarting sound when coming from state 3.
      state = newState;
   }

   private static void writeInt(int value) {
      // Skips the whole int, without moving bufferPos, when fewer than five bytes remain. The
      // record below uses 29 of the 70 bytes: five ints, three booleans, one int and two bytes.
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

   private static int readInt() {
      // Returns 0 without advancing when fewer than five bytes remain.
      if(bufferPos + 4 >= saveBuffer.length) {
         return 0;
      } else {
         int value = 0;

         for(int i = 0; i < 4; ++i) {
            // Little-endian: bytes 44, 1, 0, 0 give 44 + 256 = 300.
            value += (saveBuffer[bufferPos++] & 255) << (i << 3);
         }

         return value;
      }
   }

   private static boolean readBool() {
      // Only a stored 1 reads as true. Past the end it returns false without advancing.
      return bufferPos >= saveBuffer.length?false:saveBuffer[bufferPos++] == 1;
   }

   private static byte readByte() {
      return bufferPos >= saveBuffer.length?0:saveBuffer[bufferPos++];
   }

   public static void writeSaveBuffer() {
      bufferPos = 0;
      saveBuffer = new byte[70];
      writeInt(saveSlot1);
      writeInt(saveSlot2);
      writeInt(saveSlot3);
      // saveSlot5 is written before saveSlot4, and initGame reads them in the same order.
      writeInt(saveSlot5);
      writeInt(saveSlot4);
      writeBool(tutorialDone);
      writeBool(hintsOn);
      writeBool(musicOn);
      writeInt(lastSavedLevel);
      writeByte(saveByteA);
      writeByte(saveByteB);
      Storage.save(saveStoreId_Config, saveBuffer);
   }

   private static void renderLevelSelect(GraphicsContext context) {
      context.setColor(0);
      context.fillRect(0, 0, screenWidth, screenHeight);
      GraphicsUtil.setColor(16777215);
      int lineHeight = GraphicsUtil.getLineHeight();
      // Centres the list vertically: on a 320-pixel screen, five 20-pixel lines start at 160 - 50
      // = 110.
      int y = (screenHeight >> 1) - (lineHeight * LevelManager.levelCount >> 1);

      for(int index = 0; index < LevelManager.levelCount; ++index) {
         Storage.getEntry(index, 0, statusText);
         if(index == LevelManager.selectedIndex) {
            GraphicsUtil.drawString(statusText, screenWidth >> 1, y, 17);
            GraphicsUtil.setColor(16777215);
         } else {
            GraphicsUtil.drawString(statusText, screenWidth >> 1, y, 1);
         }

         y += lineHeight;
      }

      SoftKeys.drawLabel(Storage.getEntry(LevelManager.selectedIndex, 1, statusText), true, false, false, 0);
   }

   private static void loadCheatFlag() {
      try {
         String value;
         if((value = MidletAttributes.get("Enable-Cheats")) != null) {
            // Cheats are on only when the attribute, trimmed and upper-cased, equals ON. A missing
            // attribute or any exception leaves them off.
            cheatsEnabled = value.trim().toUpperCase().equals("ON");
         } else {
            cheatsEnabled = false;
         }
      } catch (Exception e) {
         cheatsEnabled = false;
      }

      // Clears the mask and the digit ring so stale input matches no code.
      cheatMask = 0;

      for(int i = 0; i < 10; ++i) {
         cheatInput[i] = '\0';
      }

      cheatInputPos = 0;
   }

   private static void renderCheats() {
      if(cheatsEnabled) {
         if(cheatFlashTimer > 0) {
            int y = 5;

            for(int cheat = 0; cheat < 10; ++cheat) {
               if((cheatMask & 1 << cheat) != 0) {
                  // Active cheats are drawn in white and inactive ones in red, 20 pixels apart.
                  GraphicsUtil.setColor(16777215);
                  GraphicsUtil.drawString(cheatNames[cheat], 3, y, 0);
               } else {
                  GraphicsUtil.setColor(16711680);
                  GraphicsUtil.drawString(cheatNames[cheat], 3, y, 0);
               }

               y += 20;
            }

         }
      }
   }

   public static boolean isCheatActive(int cheat) {
      // False whenever cheats are disabled, whatever bits the mask holds.
      return !cheatsEnabled?false:(cheatMask & 1 << cheat) != 0;
   }

   public static void disableCheat(int cheat) {
      // No effect when cheats are disabled.
      if(cheatsEnabled) {
         cheatMask &= ~(1 << cheat);
      }

   }

   public static int drawText(int textId, int x, int y, int anchor) {
      Storage.getText(textId, statusText);
      GraphicsUtil.setColor(16777215);
      // Wraps to 210 pixels. Element 0 of the result holds the line count, so the return is lines
      // times line height, e.g. 3 lines of 16 pixels give 48.
      scratchBuffer = GraphicsUtil.wrapText(statusText, scratchBuffer, 210, (short)124);
      GraphicsUtil.drawLines(statusText, scratchBuffer, 1, scratchBuffer[0], x, y, anchor);
      return scratchBuffer[0] * GraphicsUtil.getLineHeight();
   }

   private static void updateSprites() {
      // One slot per call spreads caching over 57 updates: 56 slots, then one finishing call. Only
      // sprites with one of the four tested flag bits are cached here.
      if(spriteIndex < 56) {
         Sprite sprite = SpriteTable.sprites[spriteIndex];
         ++spriteIndex;
         if(sprite != null) {
            if((sprite.flags & 8192) != 0 || (sprite.flags & 16384) != 0 || (sprite.flags & 128) != 0 || (sprite.flags & 256) != 0) {
               sprite.cache();
            }
         }
      } else {
         // These four are cached on the finishing call whatever their flags.
         SpriteTable.sprites[10].cache();
         SpriteTable.sprites[11].cache();
         SpriteTable.sprites[20].cache();
         SpriteTable.sprites[26].cache();
         SpriteTable.finishCaching();
         ++spriteIndex;
         levelActive = false;
      }
   }

   public static void showErrorScreen(boolean critical) {
      System.out.println("a = " + canvas);
      new ErrorForm(Display.getDisplay(MidletAttributes.midlet), canvas, critical);
   }
}
