/*
 * The MIDlet entry point. It keeps static references to itself and to the shared screens and
 * settings, which the other classes reach through this class. The constructor builds the splash
 * canvas first, which loads the logo and may clear imagesSupported. startApp then reads the
 * application properties, each with a built-in default, and creates the main menu. It shows the
 * splash, or an alert followed by the menu when no logo loaded.
 */
package veldatix.info.phonopedia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PhonopediaMidlet extends MIDlet {

   static PhonopediaMidlet midlet;
   static MainMenu mainMenu;
   static SplashCanvas splashCanvas;
   static String dataUrl;
   static String imagesDirectory;

   static String midletName;
   static String midletVersion;
   static String midletDescription;

   static final boolean unusedFlag = false;
   static final boolean disabledFlag = false;

   static boolean imagesSupported = true;    // set to false by SplashCanvas


   public PhonopediaMidlet() { 
      // Set before anything else because the splash canvas and all other screens reach Display
      // through this reference.
      midlet = this;
      splashCanvas = new SplashCanvas();
   }

   public void startApp() {
      // Each property is optional; a missing one falls back to the literal default below it.
      dataUrl = midlet.getAppProperty("Data-URL");
      if (dataUrl == null)
         dataUrl = "http://www.phonedata.example/phonopedia/phonopedia.txt";

      imagesDirectory = midlet.getAppProperty("Images-Directory");
      if (imagesDirectory == null)
         imagesDirectory = "http://www.phonedata.example/phonopedia/images/";

      midletName = midlet.getAppProperty("MIDlet-Name");
      if (midletName == null)
         midletName = "Phonopedia";

      midletVersion = midlet.getAppProperty("MIDlet-Version");
      if (midletVersion == null)
         midletVersion = "0.4";

      midletDescription = midlet.getAppProperty("MIDlet-Description");
      if (midletDescription == null)
         midletDescription = "Mobile Phone device specifications";

      // Built only after midletName and midletVersion are set, because its title and text use
      // them.
      mainMenu = new MainMenu();
      
      // The splash's Back command, or the end of the alert, then shows mainMenu.
      if (SplashCanvas.logo != null)
         Display.getDisplay(this).setCurrent(splashCanvas);
      else
         Display.getDisplay(this).setCurrent(new Alert("", "The splash image in .png format is not supported on this phone", null, null), mainMenu);
   }


   public void pauseApp() {}


   public void destroyApp(boolean unconditional) {
      mainMenu = null;
   }

   /**
    * destroyApp runs first, then notifyDestroyed, and midlet is cleared only after that call,
    * which needs it.
    */
   public static void shutdown() {
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
      midlet = null;
   }

}
