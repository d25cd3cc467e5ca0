/*
 * Static holder for the platform property and the screen size, read from the splash canvas.
 */
package veldatix.info.phonopedia;

public class DeviceInfo {

   private SplashCanvas canvas;

   final static String platform = System.getProperty("microedition.platform");
   /**
    * Read when DeviceInfo is first used, so splashCanvas must already exist.
    */
   static int screenWidth = PhonopediaMidlet.splashCanvas.getWidth();
   static int screenHeight = PhonopediaMidlet.splashCanvas.getHeight();

}
