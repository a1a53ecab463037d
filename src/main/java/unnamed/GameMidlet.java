package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. The first startApp builds the game canvas, the engine and the loop thread;
 * later calls bring the game back after a pause.
 */
public class GameMidlet extends MIDlet {
   private static GameCanvas canvas;

   public GameMidlet() {
      MidletAttributes.midlet = this;
   }

   public void startApp() {
      if(canvas == null) {
         canvas = new GameCanvas();
         canvas.engine = new GameScreen(canvas);
         Display.getDisplay(this).setCurrent(canvas);
         new Thread(canvas).start();
      } else if(canvas.isShown()) {
         // Paused without the canvas being hidden, so no showNotify will follow.
         canvas.showNotify();
      } else {
         Display.getDisplay(this).setCurrent(canvas);
      }
   }

   public void pauseApp() {
      if(canvas != null) {
         canvas.hideNotify();
      }
   }

   public void destroyApp(boolean unconditional) {
      if(canvas != null) {
         canvas.running = false;
         GameScreen.saveGame();
      }
   }
}
