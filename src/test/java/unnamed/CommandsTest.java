package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player's commands through the HUD's own keys in level 1 (level 0 carries the tutorial): training, a refused
 * placement, and a won level unlocking the next one across a save and a reload; then the won
 * level's abilities screen, whose bought slot adds its power to a later level.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandsTest {
   @BeforeClass
   public static void playLevelOne() throws Exception {
      Emu.startToMenus();
      // What MenuScreen does once level 1 and its commander (the one with buildings) are chosen.
      MenuScreen.attackCommander = false;
      Emu.loadLevel(1, 17);
      Emu.key(-5);
      Emu.waitFor("play", 10000, () -> GameScreen.gameState == 5 && Squad.state == 1);
   }

   /** Presses and releases a key, then lets the game take it. */
   private static void key(int keyCode) throws InterruptedException {
      Emu.key(keyCode);
      Thread.sleep(300);
   }

   /** Opens the build list and moves its selection to the row. */
   private static void select(int row) throws InterruptedException {
      key(42);
      Emu.waitFor("build list", 5000, () -> Squad.state == 2 && Squad.activeTab == 0);
      for(int i = 0; i < 16 && Squad.selectRow[0] != row; i++) {
         key(-2);
      }
      assertEquals(row, Squad.selectRow[0]);
   }

   private static int soldiers(int kind, int group) {
      int count = 0;
      for(int i = 0; i < 40; i++) {
         Soldier soldier = (Soldier)World.actors[i];
         count += World.slotActive[i] == 1 && soldier.side == 0 && soldier.kind == kind && soldier.group == group ? 1 : 0;
      }
      return count;
   }

   @Test
   public void a_trainingChargesAndProducesAUnitAfterItsTime() throws Exception {
      // Buildings come first in the list; the first usable unit row after them.
      int row = 0;
      for(int slot = 0; slot < 3; slot++) {
         row += (Squad.unlockMask[0] & 1 << Squad.itemOrder[0][World.currentSide][slot] + 17) != 0 ? 1 : 0;
      }
      while(Squad.listEntries[0][row] >= 50) {
         row++;
      }
      int kind = Squad.listEntries[0][row];
      World.gold = 5000;
      int before = soldiers(kind, 1);
      select(row);
      key(-5);
      Emu.waitFor("group choice", 5000, () -> Squad.subState == 1);
      key(-5);
      int cost = World.soldierStat(kind, 10);
      assertEquals(5000 - cost, World.gold);
      assertEquals(1, World.queueCounts[0][kind]);
      assertEquals(before, soldiers(kind, 1));
      Emu.waitFor("trained unit", 60000, () -> soldiers(kind, 1) == before + 1);
      assertEquals(0, World.queueCounts[0][kind]);
      assertEquals(-1, World.slotReady[0][kind]);
      key(-6);
   }

   /** Lets the game run a few ticks. */
   private static void ticks() throws InterruptedException {
      int start = World.elapsedTicks;
      Emu.waitFor("ticks", 5000, () -> World.elapsedTicks > start + 5);
   }

   @Test
   public void b_hudPassesOverLockedPowersAndGroupZero() throws Exception {
      Emu.waitFor("play", 5000, () -> Squad.state == 1);
      // Below tech level 0 the powers are offered locked: the ready-power reminder, which comes
      // before the HUD reads its keys, passes them over.
      World.techLevel = -1;
      Squad.rebuildLists();
      assertTrue(Squad.listEntries[1][0] >= 50);
      key(42);
      Emu.waitFor("build list", 5000, () -> Squad.state == 2);
      key(-6);
      World.techLevel = 0;
      Squad.rebuildLists();
      // The left soft key cycles groups 1-6: with all the player's soldiers in group 0 it changes nothing.
      int[] groups = new int[40];
      for(int i = 0; i < 40; i++) {
         Soldier soldier = (Soldier)World.actors[i];
         groups[i] = soldier.group;
         if(soldier.side == 0) {
            soldier.group = 0;
         }
      }
      Emu.press(-6);
      Thread.sleep(250);
      Emu.release(-6);
      ticks();
      assertEquals(1, World.selectedGroup);
      for(int i = 0; i < 40; i++) {
         ((Soldier)World.actors[i]).group = groups[i];
      }
   }

   @Test
   public void b_refusedPlacementChargesNothing() throws Exception {
      Emu.waitFor("play", 5000, () -> Squad.state == 1);
      World.gold = 5000;
      int buildings = World.playerUnitCount;
      select(0);
      key(-5);
      Emu.waitFor("placement", 5000, () -> Squad.subState == 2);
      // The map's corner has no free ground around it.
      Cursor.x = 0;
      Cursor.y = 0;
      key(-5);
      assertEquals(2, Squad.subState);
      assertEquals(5000, World.gold);
      assertEquals(buildings, World.playerUnitCount);
      key(-6);
      key(-6);
   }

   /** Whether the level's power list offers the power. */
   private static boolean offered(int power) {
      for(int row = 0; row < Squad.rowCount[1]; row++) {
         if(Squad.listEntries[1][row] == power) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void c_wonLevelUnlocksTheNextAndBuysAPowerAcrossSaveAndLoad() throws Exception {
      // Mines (power 5), the top slot of the Defence commander's column, is not among level 1's own.
      assertFalse(offered(5));
      GameScreen.lastUnlockedB = -1;
      for(int i = 40; i < 70; i++) {
         Unit unit = (Unit)World.actors[i];
         if(World.slotActive[i] == 1 && unit.side == 1 && unit.type != 7) {
            unit.receiveHit(10000, 1, -1);
         }
      }
      Emu.waitFor("level won", 30000, () -> World.levelFinished && Squad.state == 5);
      assertTrue(World.levelWon);
      Emu.waitFor("exit offered", 10000, () -> World.finishDelay == 0 && MathUtils.popupTimer <= 0);
      key(-6);
      Emu.waitFor("end of level", 5000, () -> GameScreen.gameState == 7);
      // Level 1 is the last of campaign A on the level map, so campaign B's first level opens.
      assertEquals(6, GameScreen.lastUnlockedB);
      Emu.waitFor("result", 10000, () -> MenuScreen.state == 18 && !GameScreen.levelActive);
      key(-5);
      Emu.waitFor("abilities", 5000, () -> MenuScreen.state == 24);
      // The slot below Mines needs Mines first: it is refused.
      key(-4);
      key(-2);
      key(-5);
      key(-6);
      assertEquals(0, GameScreen.bonusLow);
      key(-7);
      key(-1);
      key(-5);
      key(-6);
      Emu.waitFor("level map", 5000, () -> MenuScreen.state == 6);
      assertEquals(1 << 5, GameScreen.bonusLow);
      // A restart reads the saved record again.
      GameScreen.lastUnlockedB = -1;
      World.bonusMask = 0;
      GameScreen.startGame();
      Emu.waitFor("save read", 30000, () -> GameScreen.lastUnlockedB == 6 && GameScreen.gameState == 4);
      Emu.loadLevel(1, 17);
      assertTrue(offered(5));
   }
}
