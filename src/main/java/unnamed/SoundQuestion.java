package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The screen shown before the game starts. It asks whether to play sound, keeps the answer in
 * SoundOption.enabled and then starts the game. It draws with the system font because the game's
 * own text is not loaded yet.
 */
public class SoundQuestion extends Canvas {
   private com.dp.cmcc.MIDlet midlet;

   public SoundQuestion(com.dp.cmcc.MIDlet midlet) {
      this.midlet = midlet;
      setFullScreenMode(true);
   }

   protected void paint(Graphics g) {
      int width = getWidth();
      int height = getHeight();
      Font font = Font.getDefaultFont();
      g.setFont(font);
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      g.setColor(16777215);
      g.drawString("Enable sound?", width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE);
      g.drawString("Yes", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString("No", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
   }

   /**
    * The left soft key answers yes and the right soft key no; other keys are ignored.
    */
   protected void keyPressed(int keyCode) {
      if(keyCode == -6 || keyCode == -7) {
         SoundOption.enabled = keyCode == -6;
         midlet.callSuperStart();
      }
   }
}
