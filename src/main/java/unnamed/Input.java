package unnamed;

/**
 * The key state of the game canvas. Keys are bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left
 * soft key, 64 right soft key, 128 << d the digit d, 131072 '*', 262144 '#', 524288 clear. A press
 * or release shows as an edge for one tick, and a key counts as held while it is down.
 */
public class Input {
   private static int pressed;
   private static int released;
   private static int held;
   private static long time;
   /** Written by the key events and taken over by the game loop at the start of each tick. */
   private static int pendingPressed;
   private static int pendingReleased;
   private static int keysDown;

   static synchronized void press(int bit) {
      pendingPressed |= bit;
      keysDown |= bit;
   }

   static synchronized void release(int bit) {
      // A key whose hold was cleared gives no release edge.
      pendingReleased |= keysDown & bit;
      keysDown &= ~bit;
   }

   /**
    * Starts a tick: the edges become those of the key events since the last tick. Returns the keys
    * pressed since then.
    */
   static synchronized int startTick(long now) {
      time = now;
      pressed = pendingPressed;
      released = pendingReleased;
      held = keysDown;
      pendingPressed = 0;
      pendingReleased = 0;
      return pressed;
   }

   /** The pressed edge: true on the tick after one of the keys in mask went down. */
   static boolean keyPressed(int mask) {
      return (pressed & mask) != 0;
   }

   /** True while one of the keys in mask is down. */
   static boolean keyHeld(int mask) {
      return (held & mask) != 0;
   }

   /** The released edge: true on the tick after one of the keys in mask came up. */
   static boolean keyUp(int mask) {
      return (released & mask) != 0;
   }

   /**
    * Drops key state: 1 drops this tick's released edges; 2 drops this tick's pressed edges and the
    * held keys, whose release then gives no edge; 3 both.
    */
   static synchronized void clearKey(int mode) {
      if((mode & 1) != 0) {
         released = 0;
      }

      if((mode & 2) != 0) {
         pressed = 0;
         held = 0;
         keysDown = 0;
      }
   }

   /** The time of the current tick. */
   static long getTime() {
      return time;
   }

   /** Called whenever a unit loses hit points. The game gives no feedback for it. */
   static void notifyHit() {
   }
}
