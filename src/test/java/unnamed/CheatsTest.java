package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * With the suite's cheats on: INSTANT_LOOSE (3456) loses the level, once, and the lost
 * level's result leads to the main menu.
 */
public class CheatsTest {
   @Test
   public void instantLooseEndsTheLevelAsLost() throws Exception {
      Emu.start("Enable-Cheats: ON");
      Emu.startToMenus();
      Emu.loadLevel(1, 16);
      Emu.key(-5);
      Emu.waitFor("play", 10000, () -> GameScreen.gameState == 5 && Squad.state == 1);
      for(char digit : "3456".toCharArray()) {
         Emu.key(digit);
         Thread.sleep(200);
      }
      Emu.waitFor("level lost", 5000, () -> World.levelFinished);
      assertFalse(World.levelWon);
      assertFalse(GameScreen.isCheatActive(2));
      Emu.waitFor("exit offered", 10000, () -> World.finishDelay == 0 && MathUtils.popupTimer <= 0);
      Emu.key(-6);
      Emu.waitFor("result", 10000, () -> MenuScreen.state == 18 && !GameScreen.levelActive);
      Emu.key(-5);
      Emu.waitFor("main menu", 5000, () -> MenuScreen.state == 0);
   }
}
