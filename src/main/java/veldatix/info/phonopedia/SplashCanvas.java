/*
 * Full-screen canvas that draws the bundled logo centred on white and returns to the main menu on
 * any command. The constructor loads the logo into the static logo field. PhonopediaMidlet and
 * MainMenu test that field to choose between this screen and an alert. A failed load also clears
 * PhonopediaMidlet.imagesSupported.
 */
package veldatix.info.phonopedia;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements CommandListener {

   public static Image logo;

   private final Command backCommand = new Command("Back", Command.BACK, 1);

   private static SplashCanvas instance;


   public SplashCanvas()
   {
      instance = this;

      // Loaded from the application's own resources, not over the network.
      logo = loadImage("/veldatix/info/phonopedia/Logo_MIDP1.0.png");

      this.setCommandListener(this);
      addCommand(backCommand);
   }


   public void paint(Graphics g)
   {
      int w = instance.getWidth();
      int h = instance.getHeight();
      int splashw = logo != null ? logo.getWidth() : 0;
      int splashh = logo != null ? logo.getHeight() : 0;
      // Centres the logo. Example: a 176-pixel-wide screen and a 100-pixel logo give x = 38.
      int x = (w - splashw) / 2;
      int y = (h - splashh) / 2;

      // The white fill covers the whole canvas, so nothing from a previous screen shows around the
      // logo.
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, w, h);
      if (logo != null)
         g.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);
   }


   public void commandAction(Command c, Displayable d)
   {
      // Back is the only command added, so any command returns to the main menu.
      Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(PhonopediaMidlet.mainMenu);
   }


   private Image loadImage(String filename)
   {
      Image result = null;

      try
      {
         result = Image.createImage(filename);
      }
      catch (IOException e) {}
      catch (Exception e) {}

      // Every failure, whether an IOException or any other exception, leaves result null and is
      // reported only through this flag.
      if (result == null)    // image not supported on this phone
         PhonopediaMidlet.imagesSupported = false;

      return result;
   }

}
