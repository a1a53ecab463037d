package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The running MIDlet and its suite attributes (MIDlet-Version, Enable-Cheats).
 */
public class MidletAttributes {
   public static MIDlet midlet;

   /**
    * Returns the attribute from the JAD or manifest, or null when the suite does not set it.
    */
   public static String get(String key) {
      return midlet.getAppProperty(key);
   }
}
