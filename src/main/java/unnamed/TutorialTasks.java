/*
 * Runs the tutorial's hint tasks from one table: the type code in [1] of each eight-row slot picks
 * both what updateTasks checks and what draw overlays, so a row is both the task's state and its
 * drawing input. Add methods fill a row and arm it. updateTasks sends one-shot message ids through
 * MessageBox.show, watches World, Squad, Cursor and Camera for that type's end condition, then
 * clears [0] and [2]. Data flows both ways: update's [5] counter sets draw's blink phase, and draw
 * writes [7] for type 0 and [8] for type 7 back into the row. initTasks must run first, since
 * every method indexes tasks directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Eight fixed task slots drive the tutorial prompts. updateTasks advances every active slot once
 * per call and draw draws them; the add methods claim the first free slot and do nothing when
 * all eight are taken.
 */
public final class TutorialTasks implements GameConstants {

    // One row per task slot: [0] active flag, [1] task type, [2] key, the rest depends on the type.
    static int[][] tasks;
    /**
     * Shared buffer that StringTable.getText fills just before each TextRenderer.drawString call; its contents
     * last only until the next load.
     */
    private static TextBuffer text = new TextBuffer("");

    /**
     * Allocates the eight rows with 25 ints each, enough for index 22, the highest field any add
     * method writes. Java zero-fills new arrays, so every slot starts inactive with key 0 and
     * findFreeSlot sees all eight as free.
     */
    static void initTasks() {
        tasks = new int[8][];
        for (int i2 = 0; i2 < 8; i2++) {
            tasks[i2] = new int[25];
            tasks[i2][0] = 0;
            tasks[i2][2] = 0;
        }

    }

    /**
     * Clears only the active flag and the key. Every other field keeps the last task's value, so a
     * later add method that does not write a field leaves that old value in place. For example,
     * addHighlightTask never resets [5], so the type 4 flicker carries on from the earlier task's
     * phase.
     */
    static void resetTasks() {
        for (int i2 = 0; i2 < 8; i2++) {
            tasks[i2][0] = 0;
            tasks[i2][2] = 0;
        }

    }

    /**
     * Dispatches each active slot on its type in [1]. A type with no case here, such as 8 or 10,
     * leaves the slot unchanged for good. Messages go out only when World.messageOpen is 0, but
     * most cases consume the id either way, so a message that arrives while another is open is
     * dropped, not queued.
     */
    static void updateTasks() {
        for (int i2 = 0; i2 < 8; i2++) {
            if (tasks[i2][0] == 1) {
                int j2 = tasks[i2][1];
                boolean flag = false;
                switch (j2) {
                    case 0: // '\0'
                        int i = i2;
                        // Type 0 counts only once draw has cleared [7]. The task ends when
                        // [5] exceeds [6]: with [6] = 3 it ends on the fourth update after [7] is
                        // cleared.
                        if (tasks[i][7] == 0) {
                            tasks[i][5]++;
                        }
                        if (tasks[i][5] > tasks[i][6]) {
                            tasks[i][0] = 0;
                            tasks[i][2] = 0;
                            // Pairs with addPointerTask, which sets Cursor.arrowsShown when the task is
                            // created.
                            Cursor.arrowsShown = false;
                        }
                        break;

                    // Type 1 comes from addMoveTask. It waits for any player-side soldier to step
                    // near the target ([3], [4]) and then removes the marker actor whose key is in
                    // [7].
                    case 1: // '\001'
                        int k1 = i2;
                        // [5] steps 1, 2, 3, 0 and repeats. Draw picks the alternate prompt frame
                        // only when it is 3, so the prompt changes frame one update in four.
                        tasks[k1][5]++;
                        if (tasks[k1][5] >= 4) {
                            tasks[k1][5] = 0;
                        }
                        // A message id in [9] is sent at most once. It is set to -1 after the
                        // first pass even when messageOpen is not 0 and nothing was sent, so it is
                        // never retried.
                        if (tasks[k1][9] >= 0) {
                            if (World.messageOpen == 0) {
                                MessageBox.show(
                                        tasks[k1][9],
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        6, 32, 8,
                                        0,
                                        false);

                            }
                            tasks[k1][9] = -1;
                        }
                        // Slots 0 to 39 of World.actors are read as Soldier throughout this class,
                        // and slots 40 to 69 as Unit (see type 3).
                        for (int j = 0; j < 40; j++) {
                            if (World.slotActive[j] != 1) {
                                continue;
                            }
                            Soldier character = (Soldier) World.actors[j];
                            Actor actor = character;
                            if (character.side != 0) {
                                continue;
                            }
                            int i1 = tasks[k1][3] - actor.posX;
                            int l = tasks[k1][4] - actor.posY;
                            // Manhattan distance to the target. A soldier 20 pixels across and 11
                            // down gives 31 and ends the task; at 20 and 12 the sum is 32 and the
                            // task goes on.
                            int k2 = Math.abs(i1) + Math.abs(l);
                            if (k2 < 32) {
                                tasks[k1][0] = 0;
                                tasks[k1][2] = 0;
                                // [7] is -1 when World.spawn returned null in addMoveTask, so
                                // there is no marker to remove.
                                if (tasks[k1][7] != -1) {
                                    Actor actor2 = World.actorById(tasks[k1][7]);
                                    World.remove(actor2);
                                }
                                // This break leaves only the soldier scan; the case's own break
                                // follows it.
                                break;
                            }
                        }

                        break;

                    // Type 2 comes from addFollowTask. It ends on a confirm press over the target
                    // (key mask 4112 newly pressed while Cursor.getState() is 4 and Cursor.pressed
                    // is false) or, when an actor is followed, when that actor disappears or dies.
                    case 2: // '\002'
                        int l1 = i2;
                        if (tasks[l1][9] >= 0) {
                            if (World.messageOpen == 0) {
                                MessageBox.show(
                                        tasks[l1][9],
                                        28,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        6, 32, 8,
                                        0,
                                        false);
                            }
                            tasks[l1][9] = -1;
                        }
                        tasks[l1][5]++;
                        if (tasks[l1][5] >= 4) {
                            tasks[l1][5] = 0;
                        }
                        boolean flag1 = false;
                        if (Cursor.getState() == 4 && Input.keyPressed(4112) && !Cursor.pressed) {
                            flag1 = true;
                        }
                        // [18] is positive only when addFollowTask was given a target, and it then
                        // holds that actor's key, not the number passed in.
                        if (tasks[l1][18] > 0) {
                            Actor actor1;
                            if ((actor1 = World.actorById(tasks[l1][18])) == null) {
                                flag1 = true;
                            } else {
                                Actor actor3 = World.actorById(tasks[l1][7]);
                                // The marker, if one could be spawned, is moved every update to
                                // stay 16 pixels above the followed actor, the same offset it was
                                // spawned at.
                                if (actor3 != null) {
                                    actor3.posX = actor1.posX;
                                    actor3.posY = actor1.posY - 16;
                                }
                                // Death is tested by the actor's mode. Mode 5 is read as a Soldier
                                // and ends at hp 0 or below. Mode 6 is read as a Unit and ends
                                // only below 0, so a Unit at exactly 0 hp keeps the task alive.
                                // Other modes can end the task only by the confirm press or by
                                // vanishing.
                                switch (actor1.mode) {
                                    default:
                                        break;
                                    case 5: // '\005'
                                        Soldier soldier = (Soldier) actor1;
                                        if (soldier.hp <= 0) {
                                            flag1 = true;
                                        }
                                        break;
                                    case 6: // '\006'
                                        Unit unit = (Unit) actor1;
                                        if (unit.hp < 0) {
                                            flag1 = true;
                                        }
                                        break;
                                }
                            }
                        }
                        if (flag1) {
                            tasks[l1][0] = 0;
                            tasks[l1][2] = 0;
                            // Same cleanup as type 1: the marker is removed only if one was
                            // spawned.
                            if (tasks[l1][7] != -1) {
                                Actor actor4 = World.actorById(tasks[l1][7]);
                                World.remove(actor4);
                            }
                        }
                        break;

                    // Type 3 comes from addCountTask. It ends when the number of player-side Units
                    // of type [6] in slots 40 to 69 rises above the baseline in [7], which
                    // addCountTask counted at creation.
                    case 3: // '\003'
                        int i5 = i2;
                        tasks[i5][5]++;
                        if (tasks[i5][5] >= 4) {
                            tasks[i5][5] = 0;
                        }
                        if (tasks[i5][9] >= 0) {
                            if (World.messageOpen == 0) {
                                MessageBox.show(
                                        tasks[i5][9],
                                        28,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        6, 32, 8,
                                        0,
                                        false);
                            }
                            tasks[i5][9] = -1;
                        }
                        if (tasks[i5][10] >= 0) {
                            // [10] waits for state 2, phase 2 with type [6] as
                            // Squad.placeType, and is then sent once.
                            if (Squad.state == 2 && Squad.subState == 2 && Squad.placeType == tasks[i5][6]) {
                                if (World.messageOpen == 0) {
                                    MessageBox.show(
                                            tasks[i5][10],
                                            28,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            6, 32, 8,
                                            0,
                                            false);
                                }
                                tasks[i5][10] = -1;
                            }
                        }
                        // Recounts from zero on every update with the same filter addCountTask
                        // used. With a baseline of 2, the task ends on the update that first
                        // counts 3. A unit lost meanwhile means one more must appear.
                        int l2 = 0;
                        for (int j1 = 40; j1 < 70; j1++) {
                            if (World.slotActive[j1] != 1) {
                                continue;
                            }
                            Unit citizen = (Unit) World.actors[j1];
                            if (citizen.type != tasks[i5][6]) {
                                continue;
                            }
                            if (citizen.side == 0) {
                                l2++;
                            }
                        }

                        if (l2 > tasks[i5][7]) {
                            tasks[i5][0] = 0;
                            tasks[i5][2] = 0;
                        }
                        break;

                    // Type 4 comes from addHighlightTask. It waits until World.currentStep reaches
                    // [8], blinking Squad.bannerLight while it waits.
                    case 4: // '\004'
                        int j5 = i2;
                        tasks[j5][5]++;
                        // Here [5] wraps at 2, so Squad.bannerLight flips every second update while
                        // the task runs.
                        if (tasks[j5][5] >= 2) {
                            tasks[j5][5] = 0;
                            Squad.bannerLight = !Squad.bannerLight;
                        }
                        if (tasks[j5][9] >= 0) {
                            if (World.messageOpen == 0) {
                                MessageBox.show(
                                        tasks[j5][9],
                                        28,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        6, 32, 8,
                                        0,
                                        false);
                            }
                            tasks[j5][9] = -1;
                        }
                        // Finishing restores Squad.bannerLight to true, so the flicker never leaves it
                        // hidden.
                        if (World.currentStep == tasks[j5][8]) {
                            tasks[j5][0] = 0;
                            tasks[j5][2] = 0;
                            Squad.bannerLight = true;
                        }
                        break;

                    // Type 5 comes from addTargetTask. [9] is sent at once; [10] is sent when the
                    // list's selected entry in tab 0 equals [6] while Squad is in state 2, phase
                    // 1.
                    case 5: // '\005'
                        int k2 = i2;
                        tasks[k2][5]++;
                        if (tasks[k2][5] >= 4) {
                            tasks[k2][5] = 0;
                        }
                        if (tasks[k2][9] >= 0) {
                            if (World.messageOpen == 0) {
                                MessageBox.show(
                                        tasks[k2][9],
                                        28,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        6, 32, 8,
                                        0,
                                        false);
                            }
                            tasks[k2][9] = -1;
                        }
                        if (tasks[k2][10] >= 0) {
                            if (Squad.state == 2 && Squad.subState == 1 && Squad.listEntries[0][Squad.selectRow[0]] == tasks[k2][6]) {
                                if (World.messageOpen == 0) {
                                    MessageBox.show(
                                            tasks[k2][10],
                                            28,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            6, 32, 8,
                                            0,
                                            false);
                                }
                                tasks[k2][10] = -1;
                            }
                        }
                        // The task ends once World.slotReady[0] holds anything but -1 at index
                        // [6]. This is checked on every update, including the first, so it can end
                        // before [10] is ever sent.
                        if (World.slotReady[0][tasks[k2][6]] != -1) {
                            tasks[k2][0] = 0;
                            tasks[k2][2] = 0;
                        }
                        break;

                    // Type 6 comes from addDelayTask. It ends on the first update where at least
                    // one player-side soldier of kind [6] is selected. Because the count only
                    // needs to be above 0, selecting several at once ends it just the same.
                    case 6: // '\006'
                        int l4 = i2;
                        if (tasks[l4][9] >= 0) {
                            if (World.messageOpen == 0) {
                                MessageBox.show(
                                        tasks[l4][9],
                                        28,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        6, 32, 8,
                                        0,
                                        false);
                            }
                            tasks[l4][9] = -1;
                        }
                        tasks[l4][5]++;
                        if (tasks[l4][5] >= 4) {
                            tasks[l4][5] = 0;
                        }
                        // The count tests selection, side and kind together. A selected soldier of
                        // another kind, or an unselected one of the right kind, adds nothing.
                        int i3 = 0;
                        for (int k5 = 0; k5 < 40; k5++) {
                            if (World.slotActive[k5] != 1) {
                                continue;
                            }
                            Soldier character1 = (Soldier) World.actors[k5];
                            if (character1.kind != tasks[l4][6]) {
                                continue;
                            }
                            if (character1.side != 0) {
                                continue;
                            }
                            if (character1.selected) {
                                i3++;
                            }
                        }

                        if (i3 > 0) {
                            tasks[l4][0] = 0;
                            tasks[l4][2] = 0;
                        }
                        break;

                    // Type 7 comes from addSelectTask. Phase 3 and phase 4 both finish the task,
                    // and whichever comes first wins. Because each branch also sets its own id to
                    // -1, the other branch's message is never sent once the slot is freed.
                    case 7: // '\007'
                        int i6 = i2;
                        tasks[i6][5]++;
                        if (tasks[i6][5] >= 4) {
                            tasks[i6][5] = 0;
                        }
                        if (tasks[i6][9] >= 0) {
                            if (World.messageOpen == 0) {
                                MessageBox.show(
                                        tasks[i6][9],
                                        28,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        6, 32, 8,
                                        0,
                                        false);
                            }
                            tasks[i6][9] = -1;
                        }
                        // Type 7 ends through either branch while Squad.selectedPower equals [6]: [10] is
                        // sent on reaching phase 3, [11] on reaching phase 4.
                        if (tasks[i6][10] >= 0) {
                            if (Squad.state == 2 && Squad.subState == 3 && Squad.selectedPower == tasks[i6][6]) {
                                if (World.messageOpen == 0) {
                                    MessageBox.show(
                                            tasks[i6][10],
                                            28,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            6, 32, 8,
                                            0,
                                            false);
                                }
                                tasks[i6][10] = -1;
                                tasks[i6][0] = 0;
                                tasks[i6][2] = 0;
                            }
                        }
                        // Runs in the same update as the phase 3 check. It can still fire after
                        // that branch freed the slot if phase 4 is already current, but both
                        // phases cannot hold at the same time, so at most one of the two fires.
                        if (tasks[i6][11] >= 0) {
                            if (Squad.state == 2 && Squad.subState == 4 && Squad.selectedPower == tasks[i6][6]) {
                                if (World.messageOpen == 0) {
                                    MessageBox.show(
                                            tasks[i6][11],
                                            28,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            6, 32, 8,
                                            0,
                                            false);
                                }
                                tasks[i6][11] = -1;
                                tasks[i6][0] = 0;
                                tasks[i6][2] = 0;
                            }
                        }
                        break;

                    // Type 9 comes from addWaitTask. [8] is shown on the first update with no
                    // other condition; then [9] and [10] wait for Squad states 7 and 8 with the
                    // grid on the target row.
                    case 9: // '\t'
                        int j3 = i2;
                        tasks[j3][5]++;
                        if (tasks[j3][5] >= 4) {
                            tasks[j3][5] = 0;
                        }
                        // Unlike most types, the opening message of type 9 is in [8], not [9].
                        if (tasks[j3][8] >= 0) {
                            if (World.messageOpen == 0) {
                                MessageBox.show(
                                        tasks[j3][8],
                                        28,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        -1,
                                        6, 32, 8,
                                        0,
                                        false);
                            }
                            tasks[j3][8] = -1;
                        }
                        if (tasks[j3][9] >= 0) {
                            // [9] and [10] fire only when the grid's absolute row subCursor + subRow
                            // equals [4] and [3] is 0. With any other [3], neither is ever sent.
                            if (Squad.state == 7 && Squad.subCursor + Squad.subRow == tasks[j3][4] && 0 == tasks[j3][3]) {
                                if (World.messageOpen == 0) {
                                    MessageBox.show(
                                            tasks[j3][9],
                                            28,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            6, 32, 8,
                                            0,
                                            false);
                                }
                                tasks[j3][9] = -1;
                            }
                        }
                        if (tasks[j3][10] >= 0) {
                            // [10] is shown with -1 as the second MessageBox.show argument, where
                            // the other calls in this case pass 28.
                            if (Squad.state == 8 && Squad.subCursor + Squad.subRow == tasks[j3][4] && 0 == tasks[j3][3]) {
                                if (World.messageOpen == 0) {
                                    MessageBox.show(
                                            tasks[j3][10],
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            6, 32, 8,
                                            0,
                                            false);
                                }
                                tasks[j3][10] = -1;
                            }
                        }
                        // Squad.techRows is indexed [row][column] with [4] and [3]. Any value above -2
                        // there ends the task.
                        if (Squad.techRows[tasks[j3][4]][tasks[j3][3]] > -2) {
                            tasks[j3][0] = 0;
                            tasks[j3][2] = 0;
                        }
                        break;

                    // Type 11 comes from addTutorialTask. Each update it first calls update() on
                    // the actor whose key is in [7], if that actor exists, then steps the state in
                    // [17].
                    case 11: // '\013'
                        int k3 = i2;
                        // Type 11 is a state machine in [17] that runs 0, 1, 2, 12. In state 12
                        // the slot is freed once MessageBox.acked is set.
                        int j4 = tasks[k3][17];
                        Actor actor5;
                        if ((actor5 = World.actorById(tasks[k3][7])) != null) {
                            actor5.update();
                        }
                        switch (j4) {
                            default:
                                break;

                            // State 12 frees the slot but leaves [2]; addTutorialTask already
                            // stored key 0 there.
                            case 12: // '\f'
                                if (MessageBox.acked) {
                                    tasks[k3][0] = 0;
                                }
                                break;

                            case 0: // '\0'
                                // State 0 consumes [9] without sending it. It only waits for
                                // World.paused to be false before moving on.
                                if (!World.paused && tasks[k3][9] >= 0) {
                                    tasks[k3][9] = -1;
                                    tasks[k3][17] = 1;
                                }
                                break;

                            // States 1 and 2 each need World.paused true when they run. State 0
                            // needed it false, so the player has to unpause and pause again
                            // between the steps.
                            case 1: // '\001'
                                // Both the send and the state change sit inside the no-open-message check,
                                // so with messageOpen not 0 the task stays in this state.
                                if (World.paused) {
                                    if (World.messageOpen == 0) {
                                        MessageBox.show(143, 28, -1, -1, -1, -1, -1, 6, 32, 8, 0, false);
                                        tasks[k3][5] = 0;
                                        tasks[k3][17] = 2;
                                    }
                                }
                                break;

                            case 2: // '\002'
                                if (World.paused) {
                                    if (World.messageOpen == 0) {
                                        MessageBox.show(144, 28, -1, -1, -1, -1, -1, 6, 32, 8, 0, false);
                                        tasks[k3][5] = 0;
                                        tasks[k3][17] = 12;
                                    }
                                }
                                break;
                        }
                        break;

                    // Type 12 comes from addSwitchTask. It shows [9], waits for World.ready, shows
                    // [10], then frees the slot and sets World.locked.
                    case 12: // '\f'
                        int l3 = i2;
                        switch (tasks[l3][17]) {
                            default:
                                break;

                            case 0: // '\0'
                                // There is no >= 0 check here: [9] and [10] are sent whenever
                                // their state is reached, so callers pass real message ids. The
                                // state only advances while no message is open.
                                if (World.messageOpen == 0) {
                                    MessageBox.show(
                                            tasks[l3][9],
                                            28,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            6, 32, 8,
                                            0,
                                            false);
                                    tasks[l3][17] = 1;
                                }
                                break;

                            // addSwitchTask cleared World.ready, so this waits for something else
                            // in World to set it again after the task starts.
                            case 1: // '\001'
                                if (World.ready) {
                                    tasks[l3][17] = 2;
                                }
                                break;

                            case 2: // '\002'
                                if (World.messageOpen == 0) {
                                    MessageBox.show(
                                            tasks[l3][10],
                                            28,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            -1,
                                            6, 32, 8,
                                            0,
                                            false);
                                    // [17] goes back to 1 here, but the slot is freed on the same
                                    // line, so the value only matters if the row is reused without
                                    // resetting [17]. The add methods for types 11, 12 and 13 each
                                    // write [17] = 0.
                                    tasks[l3][17] = 1;
                                    tasks[l3][0] = 0;
                                    World.locked = true;
                                }
                                break;
                        }
                        break;

                    // Type 13 comes from addSquadTutorialTask. States in [17] are: 0 shows [9]; 1
                    // centres the camera on the soldier tagged [14]; 2 spawns a marker there; 3
                    // waits for selection; 4 waits for Squad state 3; 5 waits for the group to
                    // reach [8].
                    case 13: // '\r'
                        int i4 = i2;
                        // Type 13 runs states 0 to 5 in [17] and then frees the slot. [14]
                        // identifies the tracked soldier by its tag.
                        int k4 = tasks[i4][17];
                        System.out.println(" UpdateSquadChangeTutorial " + k4);
                        switch (k4) {
                            default:
                                break;

                            case 0: // '\0'
                                // State 0 advances only when [9] is 0 or more. With a negative
                                // [9], the task never leaves state 0.
                                if (tasks[i4][9] >= 0) {
                                    if (World.messageOpen == 0) {
                                        MessageBox.show(
                                                tasks[i4][9],
                                                28,
                                                -1,
                                                -1,
                                                -1,
                                                -1,
                                                -1,
                                                6, 32, 8,
                                                0,
                                                false);
                                    }
                                    tasks[i4][9] = -1;
                                    tasks[i4][17] = 1;
                                }
                                break;

                            case 1: // '\001'
                                int j6 = -1;
                                int l5 = -1;
                                // Takes the first active soldier in slots 0..39 whose tag equals
                                // [14]. If none is found, this state is retried on the next
                                // update.
                                for (int i8 = 0; i8 < 40; i8++) {
                                    if (World.slotActive[i8] != 1) {
                                        continue;
                                    }
                                    Soldier character2 = (Soldier) World.actors[i8];
                                    Actor actor6 = character2;
                                    if (character2.tag != tasks[i4][14]) {
                                        continue;
                                    }
                                    j6 = actor6.posX;
                                    l5 = actor6.posY;
                                    break;
                                }

                                if (j6 != -1 && l5 != -1) {
                                    // Centres the view on the soldier, then clamps it to the map.
                                    // A soldier at x 500 on a 240-wide game area gives 380. If
                                    // that is past mapWidth - gameWidth, the right edge value is
                                    // used instead.
                                    int k8 = j6 - (GameScreen.gameWidth >> 1);
                                    int j8 = l5 - (GameScreen.gameAreaHeight >> 1);
                                    if (k8 < 0) {
                                        k8 = 0;
                                    }
                                    if (k8 > TileMap.mapWidth - GameScreen.gameWidth) {
                                        k8 = TileMap.mapWidth - GameScreen.gameWidth;
                                    }
                                    if (j8 < 0) {
                                        j8 = 0;
                                    }
                                    if (j8 > TileMap.mapHeight - GameScreen.gameAreaHeight) {
                                        j8 = TileMap.mapHeight - GameScreen.gameAreaHeight;
                                    }
                                    // Camera.setPosition sets a target that the camera then
                                    // approaches. State 2 waits until Camera.x and Camera.y equal
                                    // targetX and targetY before spawning.
                                    Camera.setPosition(k8, j8);
                                    tasks[i4][17] = 2;
                                }
                                break;

                            case 5: // '\005'
                                // The actor from findActorOfKind(5, [14]) is read as a Soldier.
                                // The task ends when its group reaches [8], sending [11] once; if
                                // [11] is below 0, or the soldier is gone, the task stays in state 5.
                                Soldier character4;
                                if ((character4 = (Soldier) World.findActorOfKind(5, tasks[i4][14])) != null && character4.group == tasks[i4][8] && tasks[i4][11] >= 0) {
                                    if (World.messageOpen == 0) {
                                        MessageBox.show(
                                                tasks[i4][11],
                                                28,
                                                -1,
                                                -1,
                                                -1,
                                                -1,
                                                -1,
                                                6, 32, 8,
                                                0,
                                                false);
                                    }
                                    tasks[i4][11] = -1;
                                    tasks[i4][0] = 0;
                                }
                                break;

                            case 2: // '\002'
                                Actor actor7;
                                // World.spawn is tried only after the camera arrives. If it
                                // returns null, the state stays at 2 and spawning is retried on
                                // the next update.
                                if (Camera.x == Camera.targetX && Camera.y == Camera.targetY && (actor7 = World.spawn(2)) != null) {
                                    int j7 = -1;
                                    int l7 = -1;
                                    // Looks the soldier up again because it may have moved while
                                    // the camera travelled. If no tagged soldier is found, the
                                    // marker is configured at -1, -1.
                                    for (int i9 = 0; i9 < 40; i9++) {
                                        if (World.slotActive[i9] != 1) {
                                            continue;
                                        }
                                        Soldier character3 = (Soldier) World.actors[i9];
                                        Actor actor8 = character3;
                                        if (character3.tag != tasks[i4][14]) {
                                            continue;
                                        }
                                        j7 = actor8.posX;
                                        l7 = actor8.posY;
                                        break;
                                    }
                                    actor7.configure(
                                            j7,
                                            l7,
                                            1,
                                            6,
                                            0,
                                            2,
                                            0);

                                    // Keeps the marker key so that state 3 can hand it to
                                    // World.releaseId once the soldier is selected.
                                    tasks[i4][7] = actor7.getKey();
                                    tasks[i4][5] = 0;
                                    tasks[i4][17] = 3;
                                }
                                break;

                            case 3: // '\003'
                                // Once the tracked soldier is selected, the marker is removed.
                                // The state advances only when [10] is 0 or more; otherwise, or
                                // while the soldier is gone, this check repeats every update.
                                Soldier character5;
                                if ((character5 = (Soldier) World.findActorOfKind(5, tasks[i4][14])) != null && character5.selected) {
                                    World.releaseId(tasks[i4][7]);
                                    if (tasks[i4][10] >= 0) {
                                        if (World.messageOpen == 0) {
                                            MessageBox.show(
                                                    tasks[i4][10],
                                                    28,
                                                    -1,
                                                    -1,
                                                    -1,
                                                    -1,
                                                    -1,
                                                    6, 32, 8,
                                                    0,
                                                    false);
                                        }
                                        tasks[i4][10] = -1;
                                        tasks[i4][5] = 0;
                                        tasks[i4][17] = 4;
                                    }
                                }
                                break;

                            case 4: // '\004'
                                // Waits for Squad.state 3 before state 5 starts watching the
                                // soldier's group.
                                if (Squad.state == 3) {
                                    tasks[i4][5] = 0;
                                    tasks[i4][17] = 5;
                                }
                                break;
                        }
                        break;
                }
            }
        }

    }

    /**
     * Draws an overlay for each active slot, again chosen by [1]. Types 4 and 12 have no case and
     * draw nothing; their effect is only the messages and Squad.bannerLight. draw also prints each
     * active type to standard output on every frame.
     */
    static void draw(Graphics canvas) {
        for (int i2 = 0; i2 < 8; i2++) {
            if (tasks[i2][0] == 1) {
                byte byte0 = 0;
                int j2 = tasks[i2][1];
                System.out.println("---type:" + j2);
                switch (j2) {
                    // Type 0 draws four direction hints 32 pixels from the cursor: up, left, right
                    // and down. While the matching key mask is held, the pressed frame is drawn
                    // and [7] is cleared, which lets updateTasks start its countdown.
                    case 0: // '\0'
                        int l1 = i2;
                        // World to screen: subtract the camera position and shift down by the top
                        // bar. byte0 is a zero horizontal offset.
                        int j3 = byte0 + Cursor.x - Camera.x;
                        int k3 = GameScreen.topBarHeight + Cursor.y - Camera.y;
                        Sprite character2 = SpriteBank.sprites[13];
                        if (Input.keyHeld(513)) {
                            tasks[l1][7] = 0;
                            character2.draw(32, j3, k3 - 32, 0);
                        } else {
                            character2.draw(31, j3, k3 - 32, 0);
                        }
                        if (Input.keyHeld(2052)) {
                            tasks[l1][7] = 0;
                            character2.draw(38, j3 - 32, k3, 0);
                        } else {
                            character2.draw(37, j3 - 32, k3, 0);
                        }
                        if (Input.keyHeld(8200)) {
                            tasks[l1][7] = 0;
                            character2.draw(34, j3 + 32, k3, 0);
                        } else {
                            character2.draw(33, j3 + 32, k3, 0);
                        }
                        if (Input.keyHeld(32770)) {
                            tasks[l1][7] = 0;
                            character2.draw(36, j3, k3 + 32, 0);
                        } else {
                            character2.draw(35, j3, k3 + 32, 0);
                        }
                        break;

                    // Type 1 shows the prompt below the cursor only when the cursor is within
                    // Manhattan distance 16 of the target and Squad is in state 1.
                    case 1: // '\001'
                        int n1 = i2;
                        int l3 = 0;
                        int i4 = 0;
                        int i1 = tasks[n1][3] - Cursor.x;
                        int j1 = tasks[n1][4] - Cursor.y;
                        int k1 = Math.abs(i1) + Math.abs(j1);
                        if (k1 < 16) {
                            Sprite character3 = SpriteBank.sprites[13];
                            int j4 = byte0 + Cursor.x - Camera.x;
                            int k4 = GameScreen.topBarHeight + Cursor.y - Camera.y;
                            if (Squad.state == 1) {
                                if (tasks[n1][5] > 2) {
                                    character3.draw(40, j4, k4 + 24, 0);
                                } else {
                                    character3.draw(39, j4, k4 + 24, 0);
                                }
                            }
                        }
                        break;

                    // Same prompt as type 1, but the cursor must also be in state 4, the same
                    // state that the type 2 completion press requires.
                    case 2: // '\002'
                        int k2 = i2;
                        int l4 = tasks[k2][3] - Cursor.x;
                        int i5 = tasks[k2][4] - Cursor.y;
                        int j5 = Math.abs(l4) + Math.abs(i5);
                        if (Cursor.getState() == 4) {
                            if (j5 < 16) {
                                Sprite character4 = SpriteBank.sprites[13];
                                int k5 = byte0 + Cursor.x - Camera.x;
                                int l5 = GameScreen.topBarHeight + Cursor.y - Camera.y;
                                if (Squad.state == 1) {
                                    if (tasks[k2][5] > 2) {
                                        character4.draw(40, k5, l5 + 24, 0);
                                    } else {
                                        character4.draw(39, k5, l5 + 24, 0);
                                    }
                                }
                            }
                        }

                        break;

                    case 3: // '\003'
                        drawTargetMarker(i2, canvas);
                        break;

                    case 5: // '\005'
                        drawTargetPointer(i2, canvas);
                        break;

                    case 6: // '\006'
                        drawNearbyUnits(i2);
                        break;

                    default:
                        break;

                    case 7: // '\007'
                        drawSelectTutorial(i2, canvas);
                        break;

                    case 9: // '\t'
                        drawHintTask(i2, canvas);
                        break;

                    // Type 11 blinks on frame pairs: frameCounter 0 and 1 draw text 142 and sprite
                    // frame 0, 2 and 3 draw frame 1 alone. [17] < 7 holds for states 0 to 2 but
                    // not for 12, so in state 12 only frame 1 is ever drawn.
                    case 11: // '\013'
                        int i7 = i2;
                        if (!World.paused && Squad.state == 1) {
                            Sprite sprite1 = SpriteBank.sprites[2];
                            if (GameScreen.frameCounter / 2 % 2 == 0 && tasks[i7][17] < 7) {
                                TextRenderer.setStyle(GameScreen.textStyles[1]);
                                StringTable.getText(142, TutorialTasks.text);
                                TextRenderer.drawString(TutorialTasks.text, GameScreen.screenWidth >> 1, GameScreen.screenHeight - 35, Graphics.HCENTER | Graphics.BOTTOM);
                                sprite1.draw(0, (GameScreen.screenWidth >> 1) - 8, GameScreen.screenHeight - 16, 0);
                            } else {
                                sprite1.draw(1, (GameScreen.screenWidth >> 1) - 8, GameScreen.screenHeight - 16, 0);
                            }
                        }
                        break;

                    // Type 13 draws only in states 4 and 5.
                    case 13: // '\r'
                        Graphics canvas2 = canvas;
                        int j7 = i2;
                        int k7 = tasks[j7][17];
                        int l7 = 0;
                        switch (k7) {
                            default:
                                break;

                            case 4: // '\004'
                                Sprite sprite2 = SpriteBank.sprites[2];
                                if (GameScreen.frameCounter / 2 % 2 == 0) {
                                    sprite2.draw(10, (GameScreen.screenWidth >> 1) - 8, GameScreen.screenHeight - 16, 0);
                                } else {
                                    sprite2.draw(11, (GameScreen.screenWidth >> 1) - 8, GameScreen.screenHeight - 16, 0);
                                }
                                break;

                            // State 5 clamps the cursor's screen position to at least 32 and at
                            // most gameWidth - 96 across, and to at least 96 and at most
                            // gameAreaHeight - 90 down, so the highlight stays inside the menu
                            // area near the cursor.
                            case 5: // '\005'
                                int i6 = byte0 + Cursor.x - Camera.x;
                                int j6 = GameScreen.topBarHeight + Cursor.y - Camera.y;
                                if (i6 < 32) {
                                    i6 = 32;
                                }
                                if (i6 > GameScreen.gameWidth - 96) {
                                    i6 = GameScreen.gameWidth - 96;
                                }
                                if (j6 < 96) {
                                    j6 = 96;
                                }
                                if (j6 > GameScreen.gameAreaHeight - 90) {
                                    j6 = GameScreen.gameAreaHeight - 90;
                                }
                                int k6 = 0;
                                // The bar is as wide as text 72 plus half a line. getText fills
                                // MathUtils.emptyText here and not the shared text buffer.
                                k6 = TextRenderer.stringWidth(StringTable.getText(72, MathUtils.emptyText)) + (TextRenderer.lineHeight() >> 1);
                                canvas2.setColor(0xcc00);
                                if (GameScreen.frameCounter / 2 % 2 == 0) {
                                    // Rows are 10 pixels apart and [8] counts from 1: with [8] = 1
                                    // the bar sits at y + 15 plus half a line, and with [8] = 3 it
                                    // sits 20 pixels lower. It is drawn only on even frame pairs,
                                    // so it blinks.
                                    canvas2.fillRect((i6 + 26) - (k6 >> 1), (j6 + (TextRenderer.lineHeight() >> 1)) + 15 + 10 * (tasks[j7][8] - 1), k6, TextRenderer.lineHeight() - 3);
                                }
                                break;
                        }
                        break;
                }
            }
        }

    }

    /**
     * Frees every slot whose [2] equals k2, active or not. Key 0 also matches the slots made by
     * addSwitchTask, addTutorialTask and addSquadTutorialTask, which all store 0. Only types 1 and
     * 2 have their marker actor removed here; a type 13 marker is left in the world.
     */
    static void cancelTasksByKey(int k2) {
        for (int i2 = 0; i2 < 8; i2++) {
            if (tasks[i2][2] != k2) {
                continue;
            }
            tasks[i2][0] = 0;
            tasks[i2][2] = 0;
            switch (tasks[i2][1]) {
                default:
                    break;

                case 1: // '\001'
                case 2: // '\002'
                    if (tasks[i2][7] != -1) {
                        World.remove(World.actorById(tasks[i2][7]));
                    }
                    break;
            }
        }

    }

    /**
     * Returns the lowest inactive index, or -1 when all eight are active. Each add method tests
     * for a result of 0 or more before writing.
     */
    private static int findFreeSlot() {
        for (int i2 = 0; i2 < 8; i2++) {
            if (tasks[i2][0] == 0) {
                return i2;
            }
        }

        return -1;
    }

    /**
     * Creates a type 0 task: arrow hints around the cursor. After the player first presses a
     * direction, it ends once [5] exceeds i3 updates.
     */
    static void addPointerTask(int k2, int i3) {
        // Returns without creating anything when GameScreen.hintsOn is false. The same
        // gate guards every add method except addSwitchTask, addTutorialTask and
        // addSquadTutorialTask.
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][1] = 0;
            tasks[i2][5] = 0;
            tasks[i2][6] = i3;
            // [7] = 1 means no direction key has been pressed yet. draw clears it, which
            // starts the countdown of [6] updates.
            tasks[i2][7] = 1;
            Cursor.arrowsShown = true;
        }
    }

    /**
     * Creates a type 1 task: reach world point (i3, j3), showing message k3 once. A marker actor
     * is spawned at the target. Its key goes in [7], or -1 when World.spawn returns null, and both
     * updateTasks and cancelTasksByKey test for that -1.
     */
    static void addMoveTask(int k2, int i3, int j3, int k3) {
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][1] = 1;
            tasks[i2][5] = 0;
            tasks[i2][3] = i3;
            tasks[i2][4] = j3;
            tasks[i2][9] = k3;
            Actor actor;
            if ((actor = World.spawn(2)) != null) {
                actor.configure(
                        i3,
                        j3,
                        1,
                        6,
                        0,
                        2,
                        0);
                tasks[i2][7] = actor.getKey();

            } else {
                tasks[i2][7] = -1;
            }
        }
    }

    /**
     * Creates a type 2 task: point at (i3, j3) or at the actor found by l3, showing message k3
     * once. The marker is spawned 16 pixels above the target.
     */
    static void addFollowTask(int k2, int i3, int j3, int k3, int l3) {
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][1] = 2;
            tasks[i2][18] = l3;
            tasks[i2][3] = i3;
            tasks[i2][4] = j3;
            // With l3 above 0, the task follows a live actor. If findActorOfKind finds none, the
            // slot is released and the method returns with nothing spawned and no message queued.
            // Otherwise [3] and [4] start at that actor's position and [18] gets the actor's own
            // key.
            if (l3 > 0) {
                Actor actor;
                if ((actor = World.findActorOfKind(-1, l3)) == null) {
                    tasks[i2][0] = 0;
                    tasks[i2][2] = 0;
                    return;
                }
                tasks[i2][3] = actor.posX;
                tasks[i2][4] = actor.posY;
                tasks[i2][18] = actor.getKey();
            }
            tasks[i2][9] = k3;
            tasks[i2][5] = 0;
            Actor actor1;
            if ((actor1 = World.spawn(2)) != null) {
                actor1.configure(
                        tasks[i2][3],
                        tasks[i2][4] - 16,
                        7,
                        6,
                        0,
                        4,
                        0);
                tasks[i2][7] = actor1.getKey();
            } else {
                tasks[i2][7] = -1;
            }
        }
    }

    /**
     * Creates a type 4 task that waits for World.currentStep to equal i3 and shows message j3
     * once.
     */
    static void addHighlightTask(int k2, int i3, int j3) {
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][1] = 4;
            tasks[i2][8] = i3;
            tasks[i2][9] = j3;
        }
    }

    /**
     * Creates a type 9 task for the grid screen in Squad states 7 and 8. It ends once
     * Squad.techRows holds a value above -2 at the target cell.
     */
    static void addWaitTask(int k2, int i3, int j3, int k3, int l3, int i4) {
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][1] = 9;
            tasks[i2][5] = 0;
            // [3] is the grid column and [4] the absolute row checked against Squad.techRows.
            // [8], [9] and [10] are message ids sent at successive points.
            tasks[i2][3] = i3;
            tasks[i2][4] = j3;
            tasks[i2][8] = k3;
            tasks[i2][9] = l3;
            tasks[i2][10] = i4;
        }
    }

    /**
     * Creates a type 3 task for building one more player-side Unit of type i3. j3 is shown at
     * once, and k3 is shown when the build phase for that type is open.
     */
    static void addCountTask(int k2, int i3, int j3, int k3) {
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][1] = 3;
            tasks[i2][5] = 0;
            tasks[i2][6] = i3;
            tasks[i2][9] = j3;
            tasks[i2][10] = k3;
            // The baseline uses the same filter as the type 3 update, so the task cannot end at
            // once from units that already exist.
            int l2 = 0;
            for (int i3i = 40; i3i < 70; i3i++) {
                if (World.slotActive[i3i] != 1) {
                    continue;
                }
                Unit citizen = (Unit) World.actors[i3i];
                if (citizen.type != i3) {
                    continue;
                }
                if (citizen.side == 0) {
                    l2++;
                }
            }

            tasks[i2][7] = l2;
            // Switches the Squad menu to tab 0 and, in state 2, drops any open phase back to 0 so
            // the player starts from the list.
            Squad.activeTab = 0;
            if (Squad.state == 2 && Squad.subState != 0) {
                Squad.setSubState(0);
            }
        }
    }

    /**
     * Creates a type 5 task for the tab 0 list entry i3. k3 is shown at once, and l3 when that
     * entry is selected in phase 1.
     */
    static void addTargetTask(int k2, int i3, int j3, int k3, int l3) {
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][1] = 5;
            tasks[i2][5] = 0;
            tasks[i2][6] = i3;
            tasks[i2][8] = j3;
            tasks[i2][9] = k3;
            tasks[i2][10] = l3;
            int i4 = 0;
            for (int k4 = 0; k4 < 40; k4++) {
                if (World.slotActive[k4] != 1) {
                    continue;
                }
                Soldier character = (Soldier) World.actors[k4];
                if (character.kind != i3) {
                    continue;
                }
                if (character.side == 0) {
                    i4++;
                }
            }

            tasks[i2][7] = i4;
            Squad.activeTab = 0;
            // A positive j3 also becomes Squad.trainGroup, and it is the 1-based sub-row that
            // drawTargetPointer highlights in phase 1.
            if (tasks[i2][8] > 0) {
                Squad.trainGroup = tasks[i2][8];
            }
            // Only phases 1 and 5 are reset here; Squad in state 2 at another phase keeps it.
            if (Squad.state == 2 && Squad.subState == 1) {
                Squad.setSubState(0);
            }
            if (Squad.state == 2 && Squad.subState == 5) {
                Squad.setSubState(0);
            }
        }
    }

    /**
     * Creates a type 7 task for the tab 1 entry i3. [8] starts at 0, and drawSelectTutorial sets
     * it to 1 once the entry has been framed, which hides the state 1 prompt.
     */
    static void addSelectTask(int k2, int i3, int j3, int k3, int l3) {
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][1] = 7;
            tasks[i2][5] = 0;
            tasks[i2][6] = i3;
            tasks[i2][9] = j3;
            tasks[i2][10] = k3;
            tasks[i2][11] = l3;
            tasks[i2][8] = 0;
            Squad.activeTab = 1;
            // Phases 3 and 4 are the two the task waits for, so they are reset to 0 here to make
            // the player reach them again.
            if (Squad.state == 2) {
                if (Squad.subState == 3 || Squad.subState == 4) {
                    Squad.setSubState(0);
                }
            }
        }
    }

    /**
     * Creates a type 12 task with no hints gate and key 0. World.locked and World.ready are
     * cleared here, so the task's state 1 waits for a fresh ready signal.
     */
    static void addSwitchTask(int k2, int i3) {
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = 0;
            tasks[i2][1] = 12;
            tasks[i2][5] = 0;
            tasks[i2][6] = 0;
            tasks[i2][9] = k2;
            tasks[i2][10] = i3;
            tasks[i2][17] = 0;
            World.locked = false;
            World.ready = false;
        }
    }

    /**
     * Creates a type 6 task that ends once a player-side soldier of kind i3 is selected, showing
     * message j3 once.
     */
    static void addDelayTask(int k2, int i3, int j3) {
        if (!GameScreen.hintsOn) {
            return;
        }
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = k2;
            tasks[i2][5] = 0;
            tasks[i2][1] = 6;
            tasks[i2][6] = i3;
            tasks[i2][9] = j3;
        }
    }

    /**
     * Creates a type 11 task with no hints gate and key 0. It stores its eleven arguments in [9]
     * to [12], [14] to [16] and [19] to [22]. It also clears World.canSpawn, which this class
     * never sets back.
     */
    static void addTutorialTask(
            int k2,
            int i3,
            int j3,
            int k3,
            int l3,
            int i4,
            int j4,
            int k4,
            int l4,
            int i5,
            int j5) {
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = 0;
            tasks[i2][1] = 11;
            tasks[i2][5] = 0;
            tasks[i2][6] = 0;
            // This class never clears these flags; the task itself finishes on
            // MessageBox.acked.
            World.showPauseHint = true;
            World.buildHint = true;
            World.researchHint = true;
            tasks[i2][9] = k2;
            tasks[i2][10] = i3;
            tasks[i2][11] = j3;
            tasks[i2][12] = k3;
            tasks[i2][19] = l3;
            tasks[i2][20] = i4;
            tasks[i2][21] = j4;
            tasks[i2][22] = k4;
            tasks[i2][14] = l4;
            tasks[i2][15] = i5;
            tasks[i2][16] = j5;
            tasks[i2][17] = 0;
            World.canSpawn = false;
        }
    }

    /**
     * Draws the type 3 guide. In Squad state 2 it frames the tab 0 row holding entry [6], or draws
     * an up or down bar when that row is off screen. In state 1 it shows a prompt with texts 102
     * and 121.
     */
    private static void drawTargetMarker(int i2, Graphics g) {
        if (Squad.state == 2) {
            if (Squad.subState == 2 || Squad.activeTab != 0 || Squad.subState == 5) {
                return;
            }
            // Rows are 32 pixels apart from y 75. Since subtraction binds tighter than a shift,
            // (l1 - k2) << 5 is used: with selectRow 5 and drawRow 3 the frame centres on y 139.
            int j1 = 75;
            int k1 = Squad.rowCount[0];
            int l1 = Squad.selectRow[0];
            int k2 = Squad.drawRow[0];
            byte abyte0[] = Squad.listEntries[0];
            boolean flag = false;
            // An entry matches if it equals [6] or equals [6] + 50, so both forms of the same item
            // are found.
            if (l1 != -1 && (abyte0[l1] == tasks[i2][6] || (abyte0[l1] - 50) == tasks[i2][6])) {
                int i3 = 75 + (l1 - k2 << 5);
                flag = true;
                if (tasks[i2][5] > 0) {
                    if (Squad.subState == 2 || Squad.subState == 5) {
                        return;
                    } else {

                        drawSelectFrame(i2, i3, g);
                    }
                }
            } else {
                // Scans only the rowCount visible rows from drawRow and frames the first match; j1
                // keeps pace at 32 pixels per row.
                for (int l2 = k2; l2 < k2 + GameScreen.rowCount; l2++) {
                    if (abyte0[l2] == tasks[i2][6] || (abyte0[l2] - 50) == tasks[i2][6]) {
                        if (!flag) {
                            flag = true;
                            if (tasks[i2][5] > 0) {
                                if (Squad.subState == 2 || Squad.subState == 5) {
                                    return;
                                } else {
                                    drawSelectFrameOffset(i2, j1, g);
                                }
                            }
                        }
                    }
                    j1 += 32;
                }

            }
            // With no visible match, the entries are compared with [6]. The up bar shows when [6]
            // is below the first visible entry, and the down bar when more rows exist and [6] is
            // at least the entry just past the window.
            if (!flag && tasks[i2][6] < abyte0[k2]) {
                if (tasks[i2][5] > 0) {
                    drawLeftArrow(i2, g);
                }
            }
            if (!flag && k2 + GameScreen.rowCount < k1 && tasks[i2][6] >= abyte0[k2 + GameScreen.rowCount]) {
                if (tasks[i2][5] > 0) {
                    drawRightArrow(i2, g);
                }
            }
            return;
        }
        if (Squad.state == 1) {
            Sprite character = SpriteBank.sprites[13];
            int j2 = 0;
            // The arrow frame is 41 on one update in four ([5] is 3) and 42 otherwise.
            if (tasks[i2][5] > 2) {
                j2 = 41;
            } else {
                j2 = 42;
            }
            TextRenderer.setStyle(GameScreen.textStyles[1]);
            character.draw(j2, GameScreen.screenWidth >> 1, GameScreen.screenHeight - TextRenderer.lineHeight(), 0);
            StringTable.getText(102, text);
            TextRenderer.drawString(text, GameScreen.screenWidth >> 1, GameScreen.screenHeight - 35, Graphics.HCENTER | Graphics.BOTTOM);
            StringTable.getText(121, text);
            TextRenderer.drawString(text, GameScreen.screenWidth >> 1, GameScreen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Type 6 overlay: markers over each player-side soldier of kind [6] that is not yet selected,
     * plus a cursor prompt when the cursor hovers one of them. Drawn only in Squad state 1.
     */
    private static void drawNearbyUnits(int i2) {
        int j2 = Cursor.hoverId & 0xffff;
        Sprite character = SpriteBank.sprites[1];
        for (int k2 = 0; k2 < 40; k2++) {
            if (World.slotActive[k2] != 1) {
                continue;
            }
            Soldier character1 = (Soldier) World.actors[k2];
            if (character1.kind != tasks[i2][6]) {
                continue;
            }
            if (character1.side != 0) {
                continue;
            }
            if (character1.selected) {
                continue;
            }
            // Markers sit 24 pixels above each player-side soldier of type [6] that has not
            // been selected; selected ones lose their marker.
            int l2 = 0 + character1.posX - Camera.x;
            int i3 = GameScreen.topBarHeight + character1.posY - Camera.y;
            if (Squad.state == 1) {
                if (tasks[i2][5] > 2) {
                    character.draw(18, l2, i3 - 24, 0);
                } else {
                    character.draw(19, l2, i3 - 24, 0);
                }
            }
        }

        Soldier character1;
        // The low 16 bits of Cursor.hoverId must fall in 0 to 39, the soldier slot range, before
        // the full id is looked up and read as a Soldier. The hovered soldier's kind must equal
        // [6], but its side and selection are not checked.
        if (j2 >= 0 && j2 < 40 && (character1 = (Soldier) World.actorById(Cursor.hoverId)) != null && character1.kind == tasks[i2][6]) {
            Sprite character2 = SpriteBank.sprites[13];
            int j3 = 0 + Cursor.x - Camera.x;
            int k3 = GameScreen.topBarHeight + Cursor.y - Camera.y;
            if (Squad.state == 1) {
                if (tasks[i2][5] > 2) {
                    character2.draw(40, j3, k3 + 24, 0);
                } else {
                    character2.draw(39, j3, k3 + 24, 0);
                }
            }
        }
    }

    /**
     * Type 9 overlay. Outside Squad states 7 and 8 it shows text 849 in state 1, changing style
     * one update in four. In state 7 it points at or highlights the target cell. State 8 draws
     * nothing here.
     */
    private static void drawHintTask(int i2, Graphics g) {
        if (Squad.state != 7 && Squad.state != 8) {
            if (Squad.state == 1) {
                if (tasks[i2][5] > 2) {
                    TextRenderer.setStyle(GameScreen.textStyles[1]);
                } else {
                    TextRenderer.setStyle(GameScreen.textStyles[2]);
                }
                StringTable.getText(849, text);
                TextRenderer.drawString(text, GameScreen.screenWidth >> 1, GameScreen.screenHeight - 35, Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else if (Squad.state == 7) {
            // j2 starts at 1 and counts the rows from Squad.subRow + 1 to [4] whose kind bit is set in
            // Squad.unlockMask[0]. A count above 2 draws the pointer at (300, 170) instead of the
            // highlight.
            int j2 = 1;
            if (tasks[i2][4] > Squad.subRow) {
                // The item kind for row k2 is read from itemOrder[0][World.currentSide] at index
                // k2 + 2, so row 1 maps to index 3.
                for (int k2 = Squad.subRow + 1; k2 < tasks[i2][4] + 1; k2++) {
                    byte kind = Squad.itemOrder[0][World.currentSide][k2 + 3 - 1];
                    // The test is unlockMask[0] & (1 << kind), because shift binds tighter than &.
                    // Java uses only the low 5 bits of an int shift distance, so kind 32 tests the
                    // same bit as kind 0.
                    if ((Squad.unlockMask[0] & 1 << kind) != 0) {
                        j2++;
                    }
                }
            }
            // A target row above subRow shows only the pointer at (300, 50).
            if (tasks[i2][4] < Squad.subRow) {
                SpriteBank.sprites[1].draw(3, 300, 50, 0);
                return;
            }
            if (j2 > 2) {
                SpriteBank.sprites[1].draw(2, 300, 170, 0);
                return;
            }
            if (tasks[i2][5] > 2) {
                // l2 is the on-screen row of the target. With subRow = 2 and [4] = 3, and the
                // kinds at index 1 and 2 both in the mask, l2 = -1 + 2 = 1. With subRow 0,
                // counting starts at 0 from row 1.
                int l2 = -1;
                int i3;
                if (Squad.subRow == 0) {
                    l2 = 0;
                    i3 = 1;
                } else {
                    i3 = Squad.subRow;
                }
                for (; i3 < tasks[i2][4] + 1; i3++) {
                    byte kind = Squad.itemOrder[0][World.currentSide][i3 + 3 - 1];
                    if ((Squad.unlockMask[0] & 1 << kind) != 0) {
                        l2++;
                    }
                }
                g.setColor(0xffff00);
                // With column [3] = 0 and l2 = 1, the 37-pixel square starts at x 171, y 126.
                // Columns are 90 pixels apart and rows 62.
                g.fillRect(100 + (tasks[i2][3] + 1) * 90 - 19, 65 + l2 * 62 - 1, 37, 37);
            }
        }
    }

    /**
     * Type 5 overlay. In Squad state 2 it frames the tab 0 row for [6], and in phase 1 it
     * highlights sub-row [8] of the selected entry. In state 1 it shows a prompt with texts 102
     * and 120.
     */
    private static void drawTargetPointer(int i2, Graphics g) {
        if (Squad.state == 2) {
            if (Squad.subState != 1 && Squad.subState != 2 && Squad.activeTab == 0) {
                int l1 = Squad.selectRow[0];
                int k2 = Squad.drawRow[0];
                byte abyte0[] = Squad.listEntries[0];
                int j1 = 75;
                boolean flag = false;
                // Unlike drawTargetMarker, these frames are drawn on every phase except 1 and 2,
                // including phase 5, and the arrow tests compare [6] with the row indices drawRow
                // and drawRow + rowCount instead of with list entries.
                if (l1 != -1 && (abyte0[l1] == tasks[i2][6] || (abyte0[l1] - 50) == tasks[i2][6])) {
                    flag = true;
                    drawSelectFrame(i2, 75 + (l1 - k2 << 5), g);
                } else {
                    for (int l2 = k2; l2 < k2 + GameScreen.rowCount; l2++) {
                        if ((abyte0[l2] == tasks[i2][6] || (abyte0[l2] - 50) == tasks[i2][6]) && !flag) {
                            flag = true;
                            drawSelectFrameOffset(i2, j1, g);
                        }
                        j1 += 32;
                    }
                }
                if (!flag && tasks[i2][6] < k2 && tasks[i2][5] > 0) {
                    drawLeftArrow(i2, g);
                }
                if (!flag && tasks[i2][6] >= k2 + GameScreen.rowCount && tasks[i2][5] > 0) {
                    drawRightArrow(i2, g);
                }
            }
            if (Squad.subState == 1) {
                int i3 = tasks[i2][8];
                int j3 = tasks[i2][6];
                // The selected entry of the active tab must be [6], and [8] must be 1 to 6. The
                // loop only finds i4 equal to [8], so a larger [8] draws nothing.
                if (i3 > 0 && j3 == Squad.listEntries[Squad.activeTab][Squad.selectRow[Squad.activeTab]]) {
                    int k3 = Squad.selectRow[Squad.activeTab];
                    int l3 = Squad.drawRow[Squad.activeTab];
                    for (int i4 = 1; i4 < 7; i4++) {
                        if (i4 == i3) {
                            if (tasks[i2][5] > 0) {
                                int j4;
                                // The two base heights give these traces. Selected row 1 with
                                // drawRow 0: 75 + 32 - 21 = 86, minus 8 gives 78, and [8] = 2 puts
                                // the bar at 78 + 20 + 8 = 106. Selected row 3 with drawRow 1: 75
                                // + 64 - 51 = 88, plus 20 gives 108, and [8] = 1 puts it at 126.
                                if (k3 < 2) {
                                    j4 = 75 + (k3 - l3 << 5) - 5 - 16;
                                } else {
                                    j4 = 75 + (k3 - l3 << 5) - 5 - 30 - 16;
                                }
                                int k4 = GameScreen.gameWidth - 97 + 4;
                                if (Squad.selectRow[Squad.activeTab] < 2) {
                                    j4 -= 8;
                                } else {
                                    j4 += 20;
                                }
                                int l4 = j4 + i4 * 10;
                                g.setColor(0xffff00);
                                g.fillRect(k4, l4 + 8, 44, 10);
                            }
                            return;
                        }
                    }
                }
            }
        } else if (Squad.state == 1) {
            Sprite character = SpriteBank.sprites[13];
            int j2;
            if (tasks[i2][5] > 2) {
                j2 = 43;
            } else {
                j2 = 44;
            }
            TextRenderer.setStyle(GameScreen.textStyles[1]);
            character.draw(j2, GameScreen.screenWidth >> 1, GameScreen.screenHeight - TextRenderer.lineHeight(), 0);
            StringTable.getText(102, text);
            TextRenderer.drawString(text, GameScreen.screenWidth >> 1, GameScreen.screenHeight - 35, Graphics.HCENTER | Graphics.BOTTOM);
            StringTable.getText(120, text);
            TextRenderer.drawString(text, GameScreen.screenWidth >> 1, GameScreen.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Type 7 overlay, for tab 1 in Squad state 2. It uses the same matching and framing as
     * drawTargetMarker, but the arrow tests compare [6] with row indices. Once the entry has been
     * framed in state 2, [8] stays 1, and the state 1 prompt is no longer drawn.
     */
    private static void drawSelectTutorial(int i2, Graphics g) {
        if (Squad.state == 2) {
            if (Squad.subState == 3 || Squad.subState == 4 || Squad.activeTab != 1) {
                return;
            }
            int byte0 = 75;
            int j3 = GameScreen.rowCount;
            int k3 = Squad.selectRow[1];
            int l3 = Squad.drawRow[1];
            byte abyte0[] = Squad.listEntries[1];
            boolean flag = false;
            int l1 = tasks[i2][6];
            if (k3 != -1 && (abyte0[k3] == tasks[i2][6] || (abyte0[k3] - 50) == tasks[i2][6])) {
                System.out.println("here in the DrawSWTutoria44444444444444444");
                int j1 = 75 + (k3 - l3 << 5);
                flag = true;
                drawSelectFrame(i2, j1, g);
                // [8] is set even on the one update in four when drawSelectFrame skips drawing
                // because [5] is 0.
                tasks[i2][8] = 1;
            } else {
                for (int k2 = l3; k2 < l3 + j3; k2++) {
                    if (abyte0[k2] == l1 || (abyte0[k2] - 50) == l1) {
                        if (!flag) {
                            flag = true;
                            drawSelectFrameOffset(i2, byte0, g);
                            tasks[i2][8] = 1;
                        }
                    }
                    byte0 += 32;
                }

            }
            if (!flag && l1 < l3) {
                if (tasks[i2][5] > 0) {
                    drawLeftArrow(i2, g);
                }
            }
            if (!flag && l1 >= l3 + j3) {
                if (tasks[i2][5] > 0) {
                    drawRightArrow(i2, g);
                }
            }
            return;
        }
        if (Squad.state == 1) {
            if (tasks[i2][8] == 1) {
                return;
            }
            Sprite character = SpriteBank.sprites[13];
            if (tasks[i2][5] > 2) {
                character.draw(41, GameScreen.screenWidth >> 1, GameScreen.screenHeight, 0);
            } else {
                character.draw(42, GameScreen.screenWidth >> 1, GameScreen.screenHeight, 0);
            }
        }
    }

    /**
     * Fills a 29-pixel yellow square centred near rightButtonX - 3 and row centre j2. It is
     * skipped when [5] is 0, so a framed row blinks off one update in four.
     */
    private static void drawSelectFrame(int i2, int j2, Graphics g) {
        if (tasks[i2][5] > 0) {
            g.setColor(0xffff00);
            g.fillRect(GameScreen.rightButtonX - 17, j2 - 15, 29, 29);
        }
    }

    /**
     * Same square shifted 8 pixels right. It is used when the match is found by scanning the
     * visible rows, not from the selected row.
     */
    private static void drawSelectFrameOffset(int i2, int j2, Graphics g) {
        if (tasks[i2][5] > 0) {
            g.setColor(0xffff00);
            g.fillRect((GameScreen.rightButtonX - 17) + 8, j2 - 15, 29, 29);
        }
    }

    private static void drawLeftArrow(int i2, Graphics g) {
        if (tasks[i2][5] > 0) {
            g.setColor(0xffff00);
            // The left arrow bar sits at y 51; the right arrow sits at GameScreen.listBottom.
            g.fillRect(GameScreen.rightButtonX - 11, 51, 28, 8);
        }
    }

    private static void drawRightArrow(int i2, Graphics g) {
        if (tasks[i2][5] > 0) {
            g.setColor(0xffff00);
            g.fillRect(GameScreen.rightButtonX - 11, GameScreen.listBottom, 28, 8);
        }
    }

    /**
     * Creates a type 13 task with no hints gate and key 0. k3 is the tag for World.findActorOfKind
     * and for the soldier scans in states 1 and 2.
     */
    static void addSquadTutorialTask(
            int k2,
            int i3,
            int j3,
            int k3,
            int l3) {
        int i2;
        if ((i2 = findFreeSlot()) >= 0) {
            tasks[i2][0] = 1;
            tasks[i2][2] = 0;
            tasks[i2][1] = 13;
            tasks[i2][5] = 0;
            tasks[i2][6] = 0;
            // [9], [10] and [11] are the messages for states 0, 3 and 5. [8] is both the group
            // that ends the task and the 1-based row highlighted in state 5.
            tasks[i2][9] = k2;
            tasks[i2][10] = i3;
            tasks[i2][11] = j3;
            tasks[i2][14] = k3;
            tasks[i2][8] = l3;
            tasks[i2][17] = 0;
        }
    }

}
