package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The error screen the engine opens when the game loop fails. After a critical error its command
 * quits the game; otherwise it goes back to the game canvas.
 */
public class ErrorForm extends Form implements CommandListener {
   private Display display;
   private GameCanvas canvas;
   private boolean critical;

   public ErrorForm(Display display, GameCanvas canvas, boolean critical) {
      super("Error");
      this.display = display;
      this.canvas = canvas;
      this.critical = critical;
      append(critical ? "A serious error occurred. The game must close." : "An error occurred. The game will continue.");
      addCommand(new Command(critical ? "Exit" : "Continue", critical ? Command.EXIT : Command.OK, 1));
      setCommandListener(this);
      display.setCurrent(this);
   }

   public void commandAction(Command command, Displayable displayable) {
      if(critical) {
         MidletAttributes.midlet.notifyDestroyed();
      } else {
         display.setCurrent(canvas);
      }
   }
}
