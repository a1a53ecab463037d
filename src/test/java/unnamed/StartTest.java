package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
   /** The MIDlet, started as the emulator starts it, asks about sound; "yes" starts the engine. */
   @Test
   public void soundQuestionStartsTheEngine() throws Exception {
      Emu.start();
      Emu.waitFor("the sound question", 5000, () -> Emu.current() instanceof Flags);
      Emu.key(-6);
      Emu.waitFor("the game canvas", 5000, () -> Emu.current() instanceof GameCanvas);
      Emu.waitFor("the engine past state 0", 10000, () -> GameScreen.gameState > 0);
      assertTrue(SoundOption.enabled);
   }
}
