package unnamed;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sprites loaded from their resources, animated and drawn. */
public class GfxTest {
   private static Image image;

   /** Loads the sprite bank as the engine's loading steps do. */
   @BeforeClass
   public static void load() {
      Emu.boot();
      SpriteBank.init();
      SpriteBank.prepareTables();
      SpriteBank.prepareImages();
      for(int step = 1; step <= 9; step++) {
         SpriteBank.loadNextSprite();
      }
   }

   /** A black 100x100 image that sprites draw on. */
   private static void blank() {
      image = Image.createImage(100, 100);
      image.getGraphics().fillRect(0, 0, 100, 100);
      Sprite.prepare(image.getGraphics());
   }

   /** The first and last drawn column of row y, or -1, -1. */
   private static int[] span(int y) {
      int[] row = new int[100];
      image.getRGB(row, 0, 100, 0, y, 100, 1);
      int first = -1;
      int last = -1;
      for(int x = 0; x < 100; x++) {
         if((row[x] & 0xFFFFFF) != 0) {
            last = x;
            first = first < 0 ? x : first;
         }
      }
      return new int[] {first, last};
   }

   /** A burst (sprite 15, 2 ticks a step: 8, 14, 20, then 12 pixels) as Actor.spawnBurst starts it. */
   @Test
   public void burstDrawsTheStepItsTicksReached() {
      Actor burst = new Actor(0);
      burst.setMode(2);
      burst.configure(50, 30, 15, 0, 512, 4, 0);
      Camera.x = 0;
      Camera.y = 0;
      int[][] spans = {{46, 53}, {46, 53}, {43, 56}, {43, 56}, {40, 59}, {40, 59}, {44, 55}};
      for(int tick = 0; tick < spans.length; tick++) {
         burst.update();
         blank();
         burst.draw(null);
         assertArrayEquals("after " + (tick + 1) + " updates", spans[tick], span(30 + GameScreen.topBarHeight));
      }
   }

   /** Transforms turn frames about their origin as the panel borders and mirrored ornaments need. */
   @Test
   public void transformsPlaceFramesBesideTheBox() {
      blank();
      // Actor.drawTooltip's borders: the left edge two pixels left of x, the right one just past the box.
      SpriteBank.sprites[13].draw(142, 10 - 2, 20, 7);
      SpriteBank.sprites[13].draw(142, 10 + 74 + 2, 20, 4);
      assertArrayEquals(new int[] {8, 9}, span(17));
      assertArrayEquals(new int[] {84, 85}, span(22));
      // MenuScreen's side ornament, mirrored at the right edge, stays inside the screen.
      blank();
      SpriteBank.sprites[42].draw(17, 100, 60, 1);
      assertArrayEquals(new int[] {88, 99}, span(70));
   }
}
