package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Soldiers on level 0 loaded through the engine's loading state (8). The level waits for its key,
 * so only the actors a test updates move; the tests use the open ground at x 30-90, y 190-320.
 */
public class SoldierTest {
   @BeforeClass
   public static void loadLevelZero() throws Exception {
      Emu.startToMenus();
      Emu.loadLevel(0, 16);
   }

   @Test
   public void soldierInRangeDamagesAnEnemyByTheTable() {
      // Kind 0 fires a beam (damage type 0) 30 px at a kind 2 enemy.
      Soldier shooter = World.spawnSoldier(0, 0, 5, 40, 200);
      Soldier enemy = World.spawnSoldier(2, 1, 0, 70, 200);
      int full = enemy.hp;
      shooter.update();
      shooter.update();
      assertEquals(full - (World.soldierStat(0, 6) * Soldier.damageTypeTable[0][World.soldierStat(2, 2)] >> 6), enemy.hp);
      World.remove(shooter);
      World.remove(enemy);
   }

   @Test
   public void boltWithNoSlotForItsTrailAndSweepingBlowStillHit() {
      // Kind 8 fires weapon 3, a bolt with a trail; only the bolt finds a free actor slot.
      Soldier shooter = World.spawnSoldier(8, 0, 5, 40, 280);
      Soldier enemy = World.spawnSoldier(2, 1, 0, 80, 280);
      List<Actor> fillers = Emu.fillActorSlots();
      World.remove(fillers.remove(fillers.size() - 1));
      int full = enemy.hp;
      shooter.update();
      shooter.update();
      assertTrue(enemy.hp < full);
      // The bolt has let its slot go again.
      fillers.add(World.spawn(2));
      assertTrue(fillers.get(fillers.size() - 1) != null);
      for(Actor actor : fillers) {
         World.remove(actor);
      }
      World.remove(shooter);
      World.remove(enemy);
      // Power 13 makes a blade soldier's (kind 7) next blow sweep: both foes in front take the same damage.
      Soldier blade = World.spawnSoldier(7, 0, 5, 40, 240);
      Soldier near = World.spawnSoldier(4, 1, 0, 50, 240);
      Soldier far = World.spawnSoldier(4, 1, 0, 54, 240);
      blade.activateSpecial();
      blade.update();
      blade.update();
      assertTrue(near.hp < near.maxHp);
      assertEquals(near.maxHp - near.hp, far.maxHp - far.hp);
      World.remove(blade);
      World.remove(near);
      World.remove(far);
   }

   @Test
   public void soldierSentOntoACapturePointTurnsItToItsSide() {
      Actor point = World.spawn(13);
      point.data[0] = 0;
      point.data[1] = 2;
      point.setPosition(60, 300);
      point.think();
      point.onStart();
      Soldier soldier = World.spawnSoldier(0, 0, 6, 60, 220);
      Soldier.orderGroup(0, 6, 60, 300, -1);
      for(int tick = 0; tick < 250 && point.data[1] == 2; tick++) {
         soldier.update();
         point.update();
      }
      assertEquals(0, point.data[1]);
      assertTrue(Math.abs(soldier.posY - 300) < 20);
      World.remove(soldier);
      World.remove(point);
   }

   @Test
   public void soldierSentAcrossAWallWalksRoundIt() {
      // Level 0 has a wall at x 228-251 below y 180; the way round is the gap at y 132-179.
      Soldier soldier = World.spawnSoldier(0, 0, 7, 200, 200);
      Soldier.orderGroup(0, 7, 280, 200, -1);
      for(int tick = 0; tick < 300 && soldier.stateCode == 1; tick++) {
         soldier.update();
      }
      assertEquals(280, soldier.posX);
      assertEquals(200, soldier.posY);
      World.remove(soldier);
   }
}
