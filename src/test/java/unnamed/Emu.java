package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: MicroEmulator 2.0.4 in this JVM, headless, on a 320x240 device with memory RMS.
 * boot() is enough for lcdui Image and Graphics; start() runs com.dp.cmcc.MIDlet the way the
 * emulator starts a suite. The MIDlet's classes are the test's own (system class loader), so tests
 * can read the game's static state. Surefire runs each test class in its own JVM.
 */
public final class Emu {
   private static boolean booted;
   private static boolean started;

   private Emu() {
   }

   /** Boots the emulator with no MIDlet, once. */
   public static synchronized void boot() {
      if(!booted) {
         System.setProperty("java.awt.headless", "true");
         Headless.main(new String[] {"--resizableDevice", "320", "240"});
         booted = true;
      }
   }

   /**
    * Starts com.dp.cmcc.MIDlet, once, as the emulator does: it calls startApp. The attributes are
    * the suite's descriptor (target/game.jad, or its source when Maven has not filtered it) and
    * any extra JAD lines such as "Enable-Cheats: ON".
    */
   public static synchronized void start(String... attributes) throws IOException {
      if(started) {
         return;
      }
      File suite = new File("target/game.jad");
      if(!suite.exists()) {
         suite = new File("src/main/jad/game.jad");
      }
      StringBuilder jad = new StringBuilder(new String(Files.readAllBytes(suite.toPath()), "UTF-8"));
      for(String line : attributes) {
         jad.append(line).append('\n');
      }
      File file = File.createTempFile("game", ".jad");
      file.deleteOnExit();
      try(FileOutputStream out = new FileOutputStream(file)) {
         out.write(jad.toString().getBytes("UTF-8"));
      }
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", file.getPath(),
            "--resizableDevice", "320", "240", "com.dp.cmcc.MIDlet"});
      booted = true;
      started = true;
   }

   private static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /** The Displayable on the emulator's screen, or null before the MIDlet shows one. */
   public static Displayable current() {
      return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
   }

   /** MicroEmulator key codes: soft keys -6 and -7, select -5, arrows -1 up .. -4 right, '0'..'9', '*', '#'. */
   public static void press(int keyCode) {
      display().keyPressed(keyCode);
   }

   public static void release(int keyCode) {
      display().keyReleased(keyCode);
   }

   /** Presses and releases the key. */
   public static void key(int keyCode) {
      press(keyCode);
      release(keyCode);
   }

   /** Starts the MIDlet, answers the sound question with no and waits for the menus. */
   public static void startToMenus() throws Exception {
      start();
      waitFor("sound question", 20000, () -> current() instanceof SoundQuestion);
      key(-7);
      waitFor("menus", 60000, () -> GameScreen.gameState == 4);
   }

   /**
    * What MenuScreen does once a level and its commander (level field 16 or 17) are chosen: the
    * engine's loading state (8), waited for until the loaded level waits for its key.
    */
   public static void loadLevel(int level, int commanderField) throws InterruptedException {
      World.worldSlot = level;
      World.primaryValue = World.getField(level, 15) & 0xffff;
      World.secondaryValue = World.getField(level, commanderField) & 0xffff;
      GameScreen.setState(8);
      waitFor("level loaded", 60000, () -> GameScreen.stepIndex == 11);
   }

   /** Takes every free actor slot that effects and markers use (mode 2 actors); the caller removes them. */
   public static List<Actor> fillActorSlots() {
      List<Actor> fillers = new ArrayList<>();
      for(Actor actor; (actor = World.spawn(2)) != null; ) {
         fillers.add(actor);
      }
      return fillers;
   }

   /** Waits up to millis for the condition; fails the test with the message if it stays false. */
   public static void waitFor(String message, long millis, BooleanSupplier condition) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while(!condition.getAsBoolean()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("timed out: " + message);
         }
         Thread.sleep(20);
      }
   }
}
