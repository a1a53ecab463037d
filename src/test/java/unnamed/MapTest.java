/*
 * Builds small maps straight into TileMap's static fields, then checks the cursor and camera under
 * held keys, Squad's private placement test and a turret's choice of target. Each test calls map()
 * first, since all of them share the same static map, actor and Squad state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** The map, the camera and the cursor. */
public class MapTest {
   /** A map of cols x rows cells, every one of the given type. */
   private static void map(int cols, int rows, int type) {
      TileMap.tileCols = cols;
      TileMap.tileRows = rows;
      // Cells are 6 pixels square, so a 100x60 map is 600x360 pixels: the cursor stops at 599,
      // 359.
      TileMap.mapWidth = cols * 6;
      TileMap.mapHeight = rows * 6;
      TileMap.tiles = new byte[cols * rows];
      Arrays.fill(TileMap.tiles, (byte)type);
   }

   private static void hold(int keys, int ticks) {
      Input.press(keys);
      for(int i = 0; i < ticks; i++) {
         // Each tick moves the cursor first, then lets the camera follow where it now is.
         Input.startTick(i);
         Cursor.updateMovement();
         Camera.update();
      }
      Input.release(keys);
   }

   @Test
   public void cameraFollowsTheCursorAndStopsAtTheMapEdges() {
      map(100, 60, 1);
      // 150 ticks is enough to reach the far corner, where the camera stops at the map size minus
      // the visible game area.
      hold(8 | 2, 150);
      assertEquals(599, Cursor.x);
      assertEquals(359, Cursor.y);
      assertEquals(600 - GameScreen.gameWidth, Camera.x);
      assertEquals(360 - GameScreen.gameAreaHeight, Camera.y);
      hold(4 | 1, 150);
      assertEquals(0, Cursor.x);
      assertEquals(0, Camera.x);
      assertEquals(0, Camera.y);
   }

   @Test
   public void footprintOnBlockedTilesIsRefused() throws Exception {
      map(20, 20, 1);
      // Cell 10,10 covers pixels 60-65, so a 2x2 footprint at 60,60 lands on the tile of type 12
      // and is refused.
      TileMap.setTile(10, 10, 12);
      set("footprintMask", new byte[] {12, 12, 12, 12});
      set("footprintWidth", 2);
      set("footprintHeight", 2);
      // canPlace is private, so it is reached by reflection.
      Method canPlace = Squad.class.getDeclaredMethod("canPlace", int.class, int.class);
      canPlace.setAccessible(true);
      assertTrue((Boolean)canPlace.invoke(null, 18, 18));
      assertFalse((Boolean)canPlace.invoke(null, 60, 60));
      assertFalse((Boolean)canPlace.invoke(null, 0, 60));
   }

   private static void set(String name, Object value) throws Exception {
      Field field = Squad.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, value);
   }

   @Test
   public void turretTargetsOnlyWhatItCanReach() {
      map(40, 20, 0);
      Unit turret = new Unit(40);
      turret.mode = 6;
      turret.posX = 12;
      turret.posY = 60;
      Soldier enemy = new Soldier(0);
      enemy.mode = 5;
      enemy.side = 1;
      enemy.hp = 10;
      enemy.posX = 120;
      enemy.posY = 60;
      World.actors[0] = enemy;
      World.actors[40] = turret;
      World.slotActive[0] = World.slotActive[40] = 1;
      World.targetWeights = new byte[1024];
      // With every weight at 1, only reach decides: the enemy 108 px away is inside the 200 range.
      Arrays.fill(World.targetWeights, (byte)1);
      assertSame(enemy, turret.findTarget(0, 200, 200, 16, false));
      for(int row = 0; row < 20; row++) {
         // Column 10, pixels 60-65, lies between the turret at x 12 and the enemy at x 120.
         TileMap.tiles[row * 40 + 10] = (byte)0x80;
      }
      assertNull(turret.findTarget(0, 200, 200, 16, false));
   }
}
