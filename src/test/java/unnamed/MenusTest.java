package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus driven by keys from the emulator: options, the level map, the briefing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
   private static final int DOWN = -2;
   private static final int UP = -1;
   private static final int SELECT = -5;

   /** Presses the key and waits for what it should do. */
   private static void key(int code, String what, BooleanSupplier done) throws Exception {
      Emu.key(code);
      Emu.waitFor(what, 5000, done);
   }

   private static void toMainMenu() throws Exception {
      Emu.start();
      Emu.waitFor("the sound question", 10000, () -> Emu.current() instanceof SoundQuestion || Emu.current() instanceof GameCanvas);
      if(Emu.current() instanceof SoundQuestion) {
         Emu.key(-7);
      }
      Emu.waitFor("the main menu", 20000, () -> GameScreen.gameState == 4 && MenuScreen.state == 0 && !GameScreen.levelActive);
      // the menu slides in before it takes keys
      Thread.sleep(1500);
   }

   @Test
   public void a_optionsSurviveASaveAndANewStart() throws Exception {
      toMainMenu();
      while(MenuScreen.selectedIndex != 3) {
         int before = MenuScreen.selectedIndex;
         key(DOWN, "the next entry", () -> MenuScreen.selectedIndex != before);
      }
      key(SELECT, "the options", () -> MenuScreen.state == 7);
      key(DOWN, "the second option", () -> MenuScreen.selectedIndex == 1);
      key(SELECT, "the second option on", () -> GameScreen.effectsOn);
      key(DOWN, "the third option", () -> MenuScreen.selectedIndex == 2);
      key(SELECT, "the third option off", () -> !GameScreen.musicOn);
      // a new start: what a fresh start holds, then the engine starts over from state 0
      GameScreen.effectsOn = false;
      GameScreen.musicOn = true;
      World.worldSlot = 0;
      GameScreen.startGame();
      Emu.waitFor("the main menu again", 20000, () -> GameScreen.gameState == 4 && MenuScreen.state == 0);
      assertTrue(GameScreen.effectsOn);
      assertFalse(GameScreen.musicOn);
   }

   /** Presses the key and gives the loop a few ticks to take it. */
   private static void tap(int code) throws Exception {
      Emu.key(code);
      Thread.sleep(300);
   }

   /** The level map, its cursor on level 0 (the current level, row 1 column 1). */
   private static void toLevelMap() throws Exception {
      if(MenuScreen.state == 6) {
         key(-7, "the main menu", () -> MenuScreen.state == 0);
         Thread.sleep(1500);
      } else {
         toMainMenu();
      }
      key(SELECT, "the level map", () -> MenuScreen.state == 6);
   }

   @Test
   public void b_aLockedLevelIsRefused() throws Exception {
      toLevelMap();
      // level 1, two rows below level 0, stays locked while lastUnlockedA is 0
      tap(DOWN);
      tap(DOWN);
      tap(SELECT);
      assertEquals(GameConstants.slotMap[3][1], 1);
      assertEquals(6, MenuScreen.state);
   }

   @Test
   public void c_theBriefingEndsInLevelLoading() throws Exception {
      toLevelMap();
      key(SELECT, "the briefing", () -> MenuScreen.state == 8);
      for(int page = 0; page < 3; page++) {
         assertEquals(8, MenuScreen.state);
         tap(SELECT);
      }
      assertEquals(25, MenuScreen.state);
      key(SELECT, "the level loading", () -> GameScreen.gameState == 8);
   }
}
