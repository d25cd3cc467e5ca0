/*
 * Shows the progress of a data update and ends in a result alert or, on cancel, the main menu.
 * Construction starts a DataDownloader thread and a second thread running run. That thread polls
 * the downloader's public fields every 300 ms and mirrors them into a status line and a gauge. The
 * Cancel command only sets a flag; the poll loop reads it and passes it on to the downloader.
 */
package veldatix.info.phonopedia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

public class ProgressScreen extends Form implements CommandListener, Runnable {

   /**
    * Cleared when polling ends, so this screen holds no reference to a finished downloader.
    */
   private DataDownloader worker;

   private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

   private Gauge progressGauge;
   private String statusText;
   private final Displayable previous;
   private DetailForm unusedListener;
   private boolean cancelled = false;


   public ProgressScreen(Displayable previous)
   {
      super("Progress");
      this.previous = previous;

      this.setCommandListener(this);
      addCommand(cancelCommand);

      // The download starts as soon as the screen is built, even before it is shown.
      worker = new DataDownloader();
      worker.start();

      // Polling runs on its own thread so that it does not block the thread that called the
      // constructor.
      new Thread(this).start();
   }


   public void run()
   {
      int max = 0;
      int progress = 0;
      boolean gaugeShown = false;
      int statusItem;

      statusText = new String("Please Wait...");
      // append returns the item's index, which later set calls use to replace the status line in
      // place.
      statusItem = this.append(statusText);

      // A non-interactive gauge with a placeholder maximum; the loop sets the real maximum before
      // showing it.
      progressGauge = new Gauge("", false, 1, 0);

      // It also waits until this screen is shown, so that a quick failure's alert is not covered by
      // it.
      while ((worker.state != DataDownloader.STATE_DONE || !isShown()) && !cancelled)
      {
         // max and progress keep their last values between polls, so the gauge stays where it was
         // while state is idle or done.
         if (worker.state == DataDownloader.STATE_DOWNLOADING)
         {
            max = worker.totalBytes;
            progress = worker.bytesRead;
            set(statusItem, new StringItem("", worker.downloadingMessage));
         }
         else if (worker.state == DataDownloader.STATE_PARSING)
         {
            max = worker.parseTotal;
            progress = worker.parseOffset;
            set(statusItem, new StringItem("", worker.parsingMessage));
         }

         // A maximum of 0 means the size is unknown, as when the server sent no length, so the
         // gauge is not added.
         if (max > 0)
         {
            if (gaugeShown == false)
            {
               this.append(progressGauge);
               gaugeShown = true;
            }

            // The maximum is set before the value because a value above the old maximum would be
            // clamped.
            progressGauge.setMaxValue(max);
            progressGauge.setValue(progress);
         }

         try{ Thread.sleep(300); }    // don't hammer the CPU!
         catch (Exception e) {}
      }

      // Cancelling ends this polling loop and tells the worker not to rewrite the store. A parse
      // that has already begun still finishes.
      if (cancelled)
      {
         // The worker checks this flag only before parsing, so a running download still finishes
         // but then leaves the store alone.
         worker.cancelled = true;
         worker = null;
         Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(PhonopediaMidlet.mainMenu);
      }
      else
      {
         if (worker.failed == false)      // show info alert
         {
            // FOREVER keeps the alert up until the user dismisses it, then the main menu is shown.
            Alert alert = new Alert("Complete", "The database has been downloaded successfully.", null, AlertType.CONFIRMATION);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(alert, PhonopediaMidlet.mainMenu);
         }
         else     // show error alert
         {
            // errorMessage carries the HTTP response message or the exception text recorded by
            // fetchData.
            Alert alert = new Alert("Error", "There was a problem retrieving data.\n" + worker.errorMessage, null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(PhonopediaMidlet.midlet).setCurrent(alert, PhonopediaMidlet.mainMenu);
         }

         worker = null;
      }
   }


   public void commandAction(Command c,Displayable s)
   {
      // Only sets the flag; the poll loop notices it on its next pass, within about 300 ms.
      if (c == cancelCommand)
         cancelled = true;            
   }


}
