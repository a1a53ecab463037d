package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextTest {
   /** Wraps at spaces to the width and at '|', and places text by MIDP anchors, centred ones included. */
   @Test
   public void wrapsAndAnchors() {
      Emu.boot();
      Image image = blank();
      TextRenderer.setStyle(TextRenderer.decode(new byte[] {-1, -1, -1}, new byte[] {0, 0, 8}));
      TextBuffer text = new TextBuffer("alpha beta gamma|delta");
      short[] lines = TextRenderer.wrapText(text, null, TextRenderer.stringWidth(new TextBuffer("alpha beta")), (short)'|');
      assertEquals(3, lines[0]);
      assertEquals(0, lines[1]);
      assertEquals(11, lines[2]);
      assertEquals(17, lines[3]);
      assertEquals(22, lines[4]);

      TextRenderer.drawString(new TextBuffer("Hi"), 60, 30, 3);
      int[] box = inkBox(image);
      assertTrue(Math.abs((box[0] + box[2]) / 2 - 60) <= 2);
      assertTrue(Math.abs((box[1] + box[3]) / 2 - 30) <= 4);
      image = blank();
      TextRenderer.drawString(new TextBuffer("Hi"), 60, 30, 40);
      box = inkBox(image);
      assertTrue(box[2] <= 60 && box[2] > 50 && box[3] <= 30 && box[3] > 20);
   }

   /** A black image that TextRenderer draws on. */
   private static Image blank() {
      Image image = Image.createImage(120, 60);
      image.getGraphics().fillRect(0, 0, 120, 60);
      TextRenderer.begin(image.getGraphics());
      return image;
   }

   /** Left, top, right, bottom of the pixels that are not black. */
   private static int[] inkBox(Image image) {
      int width = image.getWidth(), height = image.getHeight();
      int[] pixels = new int[width * height];
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      int[] box = {width, height, -1, -1};
      for(int i = 0; i < pixels.length; ++i) {
         if((pixels[i] & 0xFFFFFF) != 0) {
            box[0] = Math.min(box[0], i % width);
            box[1] = Math.min(box[1], i / width);
            box[2] = Math.max(box[2], i % width);
            box[3] = Math.max(box[3], i / width);
         }
      }
      return box;
   }

   /** A string is there once its chunk is loaded, and a later chunk adds to the earlier ones. */
   @Test
   public void loadsStringsByChunk() {
      StringTable.loadChunk(2);
      assertEquals("", StringTable.getText(646, null).toString());
      StringTable.loadChunk(16);
      TextBuffer text = new TextBuffer("old");
      assertEquals("New game", StringTable.getText(646, text).toString());
      assertEquals("Needs tech level 1", StringTable.getText(98, text).append(StringTable.getText(857, null)).append(1).toString());
   }
}
