package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
   /** The MIDlet, started as the emulator starts it, asks about sound; "yes" starts the engine. */
   @Test
   public void a_soundQuestionStartsTheEngine() throws Exception {
      Emu.start();
      Emu.waitFor("the sound question", 5000, () -> Emu.current() instanceof SoundQuestion);
      Emu.key(-6);
      Emu.waitFor("the game canvas", 5000, () -> Emu.current() instanceof GameCanvas);
      Emu.waitFor("the engine past state 0", 10000, () -> GameScreen.gameState > 0);
      assertTrue(SoundOption.enabled);
   }

   /** An interruption in the menus waits for "press 5" (state 11); after the resume 5 goes back. */
   @Test
   public void b_interruptionPausesUntilFiveIsPressed() throws Exception {
      Emu.waitFor("the menus", 20000, () -> GameScreen.gameState == 4);
      MIDletBridge.getMIDletAccess().pauseApp();
      Emu.waitFor("the paused state", 5000, () -> GameScreen.gameState == 11);
      MIDletBridge.getMIDletAccess().startApp();
      Thread.sleep(500);
      assertEquals(11, GameScreen.gameState);
      Emu.key('5');
      Emu.waitFor("the menus again", 5000, () -> GameScreen.gameState == 4);
   }
}
