package unnamed;

/**
 * The answer to the sound question that SoundQuestion asks before the game starts. The engine reads it
 * once, when loading ends, to set its music flags.
 */
public class SoundOption {
   static boolean enabled = false;
}
