package unnamed;

/**
 * Loading step 11: builds the effect tables the game needs before the menus run, that is the
 * tutorial task table the hint option and the first level read.
 */
public final class Effects {
    static void init() {
        TutorialTasks.initTasks();
    }
}
