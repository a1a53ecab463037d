package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world on level 0 loaded through the engine's loading state (8); the tests run while the
 * loaded level waits for its key, so no actor has moved.
 */
public class WorldTest {
   @BeforeClass
   public static void loadLevelZero() throws Exception {
      Emu.startToMenus();
      Emu.loadLevel(0, 16);
   }

   private static int active(int first, int end) {
      int count = 0;
      for(int i = first; i < end; i++) {
         count += World.slotActive[i];
      }
      return count;
   }

   @Test
   public void levelFileActorsAreInTheirSlots() {
      // /res/380.txt: 10 soldiers, 5 buildings, 2 capture points, in file order within each range.
      assertEquals(10, active(0, 40));
      assertEquals(5, active(40, 70));
      Soldier first = (Soldier)World.actors[0];
      assertEquals(100, first.posX);
      assertEquals(120, first.posY);
      assertEquals(0, first.side);
      assertEquals(1, first.tag);
      Soldier enemy = (Soldier)World.actors[6];
      assertEquals(1, enemy.side);
      assertEquals(5, enemy.kind);
      Unit headquarters = (Unit)World.actors[40];
      assertEquals(0, headquarters.type);
      assertEquals(60, headquarters.posX);
      assertEquals(World.getUnitStat(0, 9), headquarters.hp);
      assertEquals(2, active(70, 243));
      Actor energy = World.actors[71];
      assertEquals(13, energy.mode);
      assertEquals(3, energy.data[0]);
      assertEquals(2, energy.data[1]);
      assertEquals(300, energy.posY);
   }

   @Test
   public void staleKeyResolvesToNull() {
      Actor actor = World.spawn(2);
      int key = actor.getKey();
      assertSame(actor, World.actorById(key));
      World.remove(actor);
      assertNull(World.actorById(key));
      Actor again = World.spawn(2);
      assertSame(actor, again);
      assertNull(World.actorById(key));
      assertSame(again, World.actorById(again.getKey()));
      World.releaseId(key);
      assertEquals(1, World.slotActive[again.spawnIndex]);
      World.remove(again);
      assertNull(World.actorById(-1));
   }

   /** The actors are drawn from top to bottom: the sort takes the count of the keys it orders. */
   @Test
   public void sortOrdersTheWholeCount() {
      int[] keys = {30, 10, 20};
      int[] slots = {0, 1, 2};
      MathUtils.sortByKey(keys, slots, 3);
      assertArrayEquals(new int[] {10, 20, 30}, keys);
      assertArrayEquals(new int[] {1, 2, 0}, slots);
   }

   private static Actor post(int x, int y) {
      Actor post = World.spawn(13);
      post.data[0] = 2;
      post.data[1] = 1;
      post.data[2] = post.data[3] = 1000;
      post.posX = x;
      post.posY = y;
      return post;
   }

   @Test
   public void splashDamageHurtsOnlyWithinItsRadius() {
      // A corner of the map with nothing else near.
      Actor near = post(470, 20);
      Actor far = post(470, 60);
      World.addBeam(460, 20, 30, 100, 0, -1);
      // Damage type 0 against structures is 16/64 of 100.
      assertEquals(1000 - 100 * Soldier.damageTypeTable[0][4] / 64, near.data[3]);
      assertEquals(1000, far.data[3]);
      World.remove(near);
      World.remove(far);
   }
}
