/*
 * Shows a SoundQuestion screen on the first startApp instead of starting the game; later startApp
 * calls and callSuperStart run GameMidlet's own startApp.
 */
package com.dp.cmcc;

import javax.microedition.lcdui.Display;

import unnamed.GameMidlet;
import unnamed.SoundQuestion;

public class MIDlet extends GameMidlet
{
   private boolean firstStart = true;

   public void startApp()
   {
      if (firstStart)
      {
         firstStart = false;
         SoundQuestion question = new SoundQuestion(this);
         Display.getDisplay(this).setCurrent(question);
      }
      else
         super.startApp();
   }

   public final void callSuperStart()
   {
      super.startApp();
   }

}
