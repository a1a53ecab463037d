package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 0's script leads the player step by step, each step ending on the player's own
 * keys; then a follow task and a count task, which the script does not use, end on theirs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
   @BeforeClass
   public static void playLevelZero() throws Exception {
      Emu.startToMenus();
      // What MenuScreen does once level 0 and the commander with buildings are chosen.
      MenuScreen.attackCommander = false;
      Emu.loadLevel(0, 17);
      Emu.key(-5);
      Emu.waitFor("play", 10000, () -> GameScreen.gameState == 5);
   }

   private static void key(int keyCode) throws InterruptedException {
      Emu.key(keyCode);
      Thread.sleep(300);
   }

   private static void hold(int keyCode) throws InterruptedException {
      Emu.press(keyCode);
      Thread.sleep(250);
      Emu.release(keyCode);
      Thread.sleep(300);
   }

   /** Waits for the message box and closes it with the confirm key (the next step's may follow). */
   private static void dismiss() throws InterruptedException {
      Emu.waitFor("message", 10000, () -> World.messageOpen != 0);
      Thread.sleep(150);
      key(-5);
   }

   private static void step(int step) throws InterruptedException {
      Emu.waitFor("step " + step, 10000, () -> World.currentStep == step);
   }

   /** Points the view and the cursor at a map point. */
   private static void point(int x, int y) throws InterruptedException {
      Camera.setPosition(x - (GameScreen.gameWidth >> 1), y - (GameScreen.gameAreaHeight >> 1));
      Emu.waitFor("camera", 5000, () -> Camera.x == Camera.targetX && Camera.y == Camera.targetY);
      Cursor.x = x;
      Cursor.y = y;
      Thread.sleep(150);
   }

   /** Opens a list with its key and moves the selection to the entry at or after row first. */
   private static void choose(int keyCode, int tab, int entry, int first) throws InterruptedException {
      key(keyCode);
      Emu.waitFor("list", 5000, () -> Squad.state == 2 && Squad.activeTab == tab);
      for(int i = 0; i < 16 && (Squad.selectRow[tab] < first || Squad.listEntries[tab][Squad.selectRow[tab]] != entry); i++) {
         key(-2);
      }
      assertEquals(entry, Squad.listEntries[tab][Squad.selectRow[tab]]);
   }

   /** The slot of the active task of that type, or -1. */
   private static int slot(int type) {
      for(int i = 0; i < 8; i++) {
         if(TutorialTasks.tasks[i][0] == 1 && TutorialTasks.tasks[i][1] == type) {
            return i;
         }
      }
      return -1;
   }

   @Test
   public void a_levelZeroScriptAdvancesOnThePlayersActions() throws Exception {
      // 0: the arrows round the cursor go once a direction key has been held.
      Emu.waitFor("pointer", 5000, () -> slot(0) >= 0);
      Thread.sleep(500);
      assertEquals(0, World.currentStep);
      hold(-4);
      step(1);
      // 1: the selected group (1, selected at the start) walks to the marker.
      dismiss();
      point(240, 130);
      assertEquals(1, World.currentStep);
      key(-5);
      Emu.waitFor("step 2", 30000, () -> World.currentStep == 2);
      // 2: the left soft key switches to group 2, which selects its soldiers.
      dismiss();
      assertEquals(2, World.currentStep);
      hold(-6);
      step(3);
      assertEquals(2, World.selectedGroup);
      // 3: point at soldier 1 and select it, then hold 1 and choose group 2.
      dismiss();
      Soldier soldier = (Soldier)World.findActorOfKind(5, 1);
      Emu.waitFor("marker", 5000, () -> TutorialTasks.tasks[slot(13)][17] == 3);
      point(soldier.posX, soldier.posY);
      key(-5);
      dismiss();
      Emu.press(49);
      Emu.waitFor("group choice", 5000, () -> Squad.state == 3);
      Emu.release(49);
      key(-5);
      assertEquals(2, soldier.group);
      dismiss();
      step(4);
      // 4: train a soldier of kind 1 from the build list (after its three buildings).
      dismiss();
      choose(42, 0, 1, 3);
      key(-5);
      assertEquals(4, World.currentStep);
      key(-5);
      step(5);
      assertTrue(World.slotReady[0][1] != -1);
      // 5: power 3 once recharged (the test does not wait for it): its targeting ends the step.
      dismiss();
      Squad.cooldownTable[3] = 0;
      choose(35, 1, 3, 0);
      key(-5);
      dismiss();
      step(6);
      // 6: pause, read two messages, resume: the resume message ends it.
      key(48);
      assertTrue(World.paused);
      dismiss();
      dismiss();
      key(48);
      assertTrue(!World.paused && World.canSpawn);
      dismiss();
      step(7);
      // 7: open research, choose the base research and start it.
      dismiss();
      key(57);
      key(-5);
      assertEquals(7, World.currentStep);
      key(-5);
      step(8);
      assertTrue(Squad.techRows[0][0] > -2);
      // 8: the tutorial ends once the enemy has no soldier left.
      dismiss();
      for(int i = 0; i < 40; i++) {
         if(World.slotActive[i] == 1 && ((Soldier)World.actors[i]).side == 1) {
            World.remove(World.actors[i]);
         }
      }
      dismiss();
      Emu.waitFor("locked", 5000, () -> World.locked && World.currentStep == 8);
   }

   @Test
   public void b_followAndCountTasksEndOnTheirAction() throws Exception {
      // A follow task over an enemy building ends when the player attacks it with the cursor.
      Unit enemy = null;
      for(int i = 40; i < 70; i++) {
         if(World.slotActive[i] == 1 && ((Unit)World.actors[i]).side == 1) {
            enemy = (Unit)World.actors[i];
         }
      }
      World.revealArea(enemy.posX, enemy.posY, 60);
      TutorialTasks.addFollowTask(20, enemy.posX, enemy.posY, -1, 0);
      assertEquals(2, TutorialTasks.tasks[0][1]);
      point(enemy.posX, enemy.posY);
      Emu.waitFor("enemy under the cursor", 5000, () -> Cursor.getState() == 4);
      assertEquals(1, TutorialTasks.tasks[0][0]);
      key(-5);
      assertEquals(0, TutorialTasks.tasks[0][0]);
      // A count task for building type 2 ends once one is placed.
      World.gold = 5000;
      TutorialTasks.addCountTask(21, 2, -1, -1);
      assertEquals(3, TutorialTasks.tasks[0][1]);
      choose(42, 0, 2, 0);
      key(-5);
      Emu.waitFor("placement", 5000, () -> Squad.subState == 2);
      point(60, 150);
      assertEquals(1, TutorialTasks.tasks[0][0]);
      key(-5);
      assertEquals(0, TutorialTasks.tasks[0][0]);
   }

   /** The HUD, which the tutorial tasks' update comes before, still takes its keys. */
   private static void hudAnswers() throws InterruptedException {
      key(42);
      Emu.waitFor("build list", 5000, () -> Squad.state == 2);
      key(-6);
      Emu.waitFor("play", 5000, () -> Squad.state == 1);
   }

   @Test
   public void c_tasksGoOnWithoutTheirMarkerOrSoldier() throws Exception {
      key(-6);
      Emu.waitFor("play", 5000, () -> Squad.state == 1);
      // A follow task of a soldier (tag 98) whose marker found no free actor slot.
      Soldier followed = World.spawnSoldier(0, 0, 5, 60, 150);
      followed.tag = 98;
      List<Actor> fillers = Emu.fillActorSlots();
      TutorialTasks.addFollowTask(20, 0, 0, -1, 98);
      for(Actor actor : fillers) {
         World.remove(actor);
      }
      int follow = slot(2);
      assertEquals(-1, TutorialTasks.tasks[follow][7]);
      hudAnswers();
      assertEquals(1, TutorialTasks.tasks[follow][0]);
      // A squad task whose soldier (tag 99) is gone once the marker is over it waits for it.
      Soldier soldier = World.spawnSoldier(0, 0, 5, 80, 150);
      soldier.tag = 99;
      TutorialTasks.addSquadTutorialTask(1002, 1003, 1004, 99, 2);
      dismiss();
      int squad = slot(13);
      Emu.waitFor("marker", 5000, () -> TutorialTasks.tasks[squad][17] == 3);
      World.remove(soldier);
      hudAnswers();
      assertEquals(3, TutorialTasks.tasks[squad][17]);
   }
}
