/*
 * Builds the application's main screen: a form showing the name and version, with seven commands.
 * Each command is routed to the screen it opens. The form's title and text come from
 * PhonopediaMidlet's statics, so it must be constructed after startApp has loaded them, as
 * startApp does.
 */
package veldatix.info.phonopedia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class MainMenu extends Form implements CommandListener {

   /**
    * The numbers are priorities, which order the commands in the device menu. Exit and Help use
    * their own command types, so the device may place them apart from the ITEM commands.
    */
   private final Command exitCommand =   new Command("Exit", Command.EXIT, 1);
   private final Command phonesCommand =   new Command("Phones", Command.ITEM, 2);
   private final Command updateCommand =   new Command("Get Latest Data", Command.ITEM, 3);
   private final Command splashCommand =   new Command("Splash", Command.ITEM, 4);
   private final Command supportCommand =   new Command("Support", Command.ITEM, 5);
   private final Command helpCommand =   new Command("Help", Command.HELP, 6);
   private final Command aboutCommand =   new Command("About", Command.ITEM, 7);

   private MenuList phonesList;


   public MainMenu()
   {
      super(PhonopediaMidlet.midletName);

      // A failure while adding commands is only printed, leaving a form with whatever was added
      // before it.
      try{ initMenu(); }
      catch (Exception e) { e.printStackTrace(); }
   }

   private void initMenu() throws Exception
   {
      setCommandListener(this);
      addCommand(exitCommand);
      addCommand(phonesCommand);
      addCommand(updateCommand);
      addCommand(splashCommand);
      addCommand(supportCommand);
      addCommand(helpCommand);
      addCommand(aboutCommand);
      append (PhonopediaMidlet.midletName + "\nversion " + PhonopediaMidlet.midletVersion);
   }


   public void commandAction(Command c, Displayable s)
   {
      if (c == exitCommand)
         PhonopediaMidlet.shutdown();
      else if (c == phonesCommand)
      {
         // A new list is built on each selection, so it reflects the store as it is after any
         // update.
         phonesList = new MenuList();
         PhoneDatabase.getInstance().fillList(phonesList);
         Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(phonesList);
      }
      else if (c == updateCommand)
      {
         // Creating the progress screen starts the download at once; there is no separate start
         // step.
         ProgressScreen progress = new ProgressScreen(this);
         Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(progress);
      }
      else if (c == splashCommand)
      {
         // logo is null when the PNG could not be loaded at startup, so an alert is shown instead
         // of a blank canvas.
         if (SplashCanvas.logo != null)
            Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(PhonopediaMidlet.splashCanvas);
         else
            Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(new Alert("", "The splash image in .png format is not supported on this phone", null, null));
      }
      else if (c == supportCommand)
      {
         // The first use of DeviceInfo reads the splash canvas size, which is the screen size
         // shown here.
         InfoForm infoForm = new InfoForm("Support", "Firmware : " + DeviceInfo.platform + "\nDisplay : " + String.valueOf(DeviceInfo.screenWidth) + "x" + String.valueOf(DeviceInfo.screenHeight) + " pixels");
         Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(infoForm);
      }
      else if (c == aboutCommand)
      {
         InfoForm infoForm = new InfoForm("About", PhonopediaMidlet.midletName + "\n(c)2002 Example Labs\nAuthor : Alex Sample\nemail : alex@sample.example");
         Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(infoForm);
      }
      else if (c == helpCommand)
      {
         // Help shows the MIDlet-Description property, or its default from startApp.
         InfoForm infoForm = new InfoForm("Help", PhonopediaMidlet.midletDescription);
         Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(infoForm);
      }
   }

}
