package com.dp.cmcc;

import javax.microedition.lcdui.Display;

import unnamed.AppDescriptor;
import unnamed.Flags;

public class MIDlet extends AppDescriptor
{
   private boolean started = true;

   public void startApp()
   {
      if (started)
      {
         started = false;
         Flags gameCanvas = new Flags(this);
         Display.getDisplay(this).setCurrent(gameCanvas);
      }
      else
         super.startApp();
   }

   public final void callSuperStart()
   {
      super.startApp();
   }

}
