/*
 * Form with a single Back command that, when triggered, shows the screen passed to the
 * constructor, which it keeps for that purpose.
 */
package veldatix.info.phonopedia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class BackForm extends Form implements CommandListener {

   private Displayable returnScreen;


   public BackForm(String title, Displayable returnScreen)
   {
      super(title);

      this.returnScreen = returnScreen;

      this.setCommandListener(this);
      addCommand(new Command("Back", Command.BACK, 1));
   }


   public void commandAction(Command c, Displayable d)
   {
      // Back is the only command this form adds, so the type check matters only for commands added
      // by a caller.
      if (c.getCommandType() == Command.BACK)
         Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(returnScreen);
   }


}
