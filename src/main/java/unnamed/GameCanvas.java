package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas, full screen. Its thread runs the engine about 14 times a second and repaints;
 * paint hands the Graphics to the engine. Key codes become the key bits kept by Input.
 */
public class GameCanvas extends Canvas implements Runnable {
   /** 14 ticks a second. */
   private static final int TICK_MILLIS = 71;
   private boolean pausePending;
   private boolean resumePending;
   private boolean paused;
   GameScreen engine;
   boolean running = true;

   GameCanvas() {
      setFullScreenMode(true);
   }

   public void run() {
      while(running) {
         long now = System.currentTimeMillis();
         try {
            tick(now);
         } catch (Throwable e) {
            e.printStackTrace();
            // An Error stops the game; after an Exception the player may go on.
            running = !(e instanceof Error);
            GameScreen.showErrorScreen(!running);
         }

         try {
            Thread.sleep(Math.max(1L, TICK_MILLIS - (System.currentTimeMillis() - now)));
         } catch (InterruptedException e) {
            ;
         }
      }
   }

   /**
    * One tick. The presses since the last tick reach the engine, then the pause and resume that
    * hideNotify and showNotify asked for, so that the engine only runs on this thread.
    */
   private void tick(long now) {
      int keys = Input.startTick(now);
      boolean pause;
      boolean resume;
      synchronized(this) {
         pause = pausePending;
         resume = resumePending;
         pausePending = false;
         resumePending = false;
      }

      for(int bit = 1; keys != 0; bit <<= 1) {
         if((keys & bit) != 0) {
            keys &= ~bit;
            GameScreen.onKeyPressed(bit);
         }
      }

      if(pause) {
         GameScreen.pauseGame();
      }

      if(resume) {
         GameScreen.restartSound();
      }

      engine.update(now);
      repaint();
      serviceRepaints();
   }

   protected void paint(Graphics g) {
      GameScreen.render(g);
   }

   private int keyBit(int keyCode) {
      if(keyCode >= 48 && keyCode <= 57) {
         return 128 << keyCode - 48;
      }

      switch(keyCode) {
      case 42:
         return 131072;
      case 35:
         return 262144;
      case -6:
         return 32;
      case -7:
         return 64;
      case -8:
         return 524288;
      default:
         break;
      }

      try {
         switch(getGameAction(keyCode)) {
         case UP:
            return 1;
         case DOWN:
            return 2;
         case LEFT:
            return 4;
         case RIGHT:
            return 8;
         case FIRE:
            return 16;
         default:
            break;
         }
      } catch (IllegalArgumentException e) {
         ;
      }

      return 0;
   }

   protected void keyPressed(int keyCode) {
      Input.press(keyBit(keyCode));
   }

   protected void keyReleased(int keyCode) {
      Input.release(keyBit(keyCode));
   }

   protected synchronized void hideNotify() {
      pausePending = true;
      paused = true;
   }

   protected synchronized void showNotify() {
      resumePending = paused;
      paused = false;
   }
}
