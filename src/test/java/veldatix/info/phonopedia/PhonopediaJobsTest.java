/*
 * Drives one PhonopediaMidlet session from start to exit. start() launches a loopback HTTP server,
 * writes a temporary JAD that points Data-URL and Images-Directory at it, and boots the MIDlet
 * headless in this process. Each job then reaches the screen it needs through helpers that poll
 * the current Displayable (waitFor) and fire its commands (press, select), and leaves the app on a
 * screen the next job starts from. The static data and held fields are shared with the server
 * thread, so a job can choose the body served or stall a path.
 */
package veldatix.info.phonopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs PhonopediaMidlet once in MicroEmulator (headless, in-process) against a loopback server that
 * serves stubs/phonopedia, and presses the commands of the current screen as a user does. Exit ends
 * the MIDlet, so the jobs run in their numbered order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhonopediaJobsTest
{
   /**
    * Read once when the class loads; passing it to download puts the stub data back after a job
    * has served other bytes.
    */
   static final byte[] STUB_DATA = read("stubs/phonopedia/phonopedia.txt");
   /**
    * Names of the stub data file as phones() returns them, sorted.
    */
   static final String STUB_PHONES = "[Nova100, Orbit9, Pico3, Zeta7]";

   /**
    * Volatile because the server thread reads it while the test thread sets it.
    */
   static volatile byte[] data = STUB_DATA;     // served as /phonopedia.txt; null answers 404
   /**
    * Vector is synchronized, so the test thread can add and remove paths while the handler polls
    * contains.
    */
   static final Vector held = new Vector();     // requests for these paths wait (5 s at most)


   @BeforeClass
   public static void start() throws Exception
   {
      // Port 0 lets the system pick a free port, which is read back below to build the base URL.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", new HttpHandler()
      {
         public void handle(HttpExchange exchange) throws IOException
         {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            // Polls every 50 ms for at most 100 rounds, so a held path is answered once it leaves
            // held or after about 5 s, whichever comes first.
            for (int i = 0; held.contains(path) && i < 100; i++)
               pause(50);
            // The data file comes from the field rather than the disk, so a job can swap its
            // content; other paths are looked up under stubs/phonopedia, e.g. /images/Nova100.png.
            if (path.equals("/phonopedia.txt"))
               body = data;
            else if (new File("stubs/phonopedia" + path).isFile())
               body = read("stubs/phonopedia" + path);

            // Length -1 sends the 404 with no body; a 200 declares the exact length before
            // writing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            if (body != null)
               out.write(body);
            // Closing the body stream ends the exchange, the empty 404 included.
            out.close();
         }
      });
      server.start();

      String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      File jad = File.createTempFile("phonopedia", ".jad");
      jad.deleteOnExit();
      FileWriter writer = new FileWriter(jad);
      // job01 expects version 0.4 in the main menu text and job08 expects this description as the
      // Help text.
      writer.write("MIDlet-Name: Phonopedia\nMIDlet-Version: 0.4\nMIDlet-Description: Mobile Phone device specifications\n"
            + "Data-URL: " + base + "phonopedia.txt\nImages-Directory: " + base + "images\n");
      writer.close();

      // The record store lives in memory, so each run starts with nothing stored; the system class
      // loader lets the tests cast to the MIDlet's own classes, such as DetailForm.
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
            PhonopediaMidlet.class.getName(), "--propertiesjad", jad.getPath() });
   }


   @Test
   public void job01StartShowsSplashThenMainMenu()
   {
      // The splash is the first screen; its Back command leads to the main menu.
      waitFor(SplashCanvas.class, null);
      press("Back");
      Form menu = (Form) waitFor(MainMenu.class, "Phonopedia");
      assertEquals("Phonopedia\nversion 0.4", text(menu));
      assertEquals("[Exit, Phones, Get Latest Data, Splash, Support, Help, About]", labels(menu));
   }


   @Test
   public void job02GetLatestDataEndsInCompleteAlert()
   {
      Alert alert = download(STUB_DATA);
      assertEquals("Complete", alert.getTitle());
      assertEquals("The database has been downloaded successfully.", alert.getString());
      press("OK");
      waitFor(MainMenu.class, "Phonopedia");
   }


   @Test
   public void job02MissingDataFileEndsInErrorAlertAndKeepsStore()
   {
      // Stores the stub data first, so the failed download can be shown to leave the stored phones
      // untouched.
      download(STUB_DATA);
      press("OK");
      Alert alert = download(null);
      assertEquals("Error", alert.getTitle());
      // The second line is the status message of the 404.
      assertEquals("There was a problem retrieving data.\nNot Found", alert.getString());
      press("OK");
      assertEquals(STUB_PHONES, phones());
      press("Back");
   }


   @Test
   public void job02CancelReturnsToMainMenuAtOnce()
   {
      waitFor(MainMenu.class, "Phonopedia");
      // Holding the path keeps the progress screen up long enough to press Cancel; with data null,
      // the stalled request ends in a 404 rather than new data.
      held.addElement("/phonopedia.txt");
      data = null;
      press("Get Latest Data");
      waitFor(ProgressScreen.class, "Progress");
      press("Cancel");
      waitFor(MainMenu.class, "Phonopedia");
      // Releases the stalled request, which then gets its 404.
      held.removeAllElements();
   }


   @Test
   public void job03PhonesListsEveryPhoneOnceAndNoHeader()
   {
      download(STUB_DATA);
      press("OK");
      // A second download of the same file must not list any phone twice.
      download(STUB_DATA);
      press("OK");
      assertEquals(STUB_PHONES, phones());
      press("Back");
      waitFor(MainMenu.class, "Phonopedia");
   }


   @Test
   public void job03LfOnlyLinesAreStoredButNotTheUnendedLastLine()
   {
      // A header line and three rows; C3 has no closing newline, so only A1 and B2 are expected.
      download("Model\tWeight\nA1\t90 g\nB2\t80 g\nC3\t70 g".getBytes());
      press("OK");
      assertEquals("[A1, B2]", phones());
      press("Back");
   }


   @Test
   public void job04DetailsShowNonEmptyFieldsAndBackReturnsToList()
   {
      download(STUB_DATA);
      press("OK");
      phones();
      Form details = select("Zeta7");
      // Each field is written as label, value and a blank line.
      assertEquals("Model: Zeta7\n\nMaker: Sample Telecom\n\nWeight: 110 g\n\nBattery: 1100 mAh\n\n", text(details));
      press("Back");
      waitFor(MenuList.class, "");
      press("Back");
   }


   @Test
   public void job05PictureShowsAndAPhoneWithoutOneGetsNone()
   {
      download(STUB_DATA);
      press("OK");
      phones();
      held.addElement("/images/Nova100.png");     // the details screen shows before the picture
      select("Nova100");
      // Released once the details screen is up, so the picture screen comes after it.
      held.removeAllElements();
      Form picture = (Form) waitFor(BackForm.class, "Nova100");
      // 48 is the width of the stub Nova100.png.
      assertEquals(48, ((ImageItem) picture.get(0)).getImage().getWidth());
      press("Back");
      Form details = (Form) waitFor(DetailForm.class, "Nova100");
      // Once a picture has loaded, the Image command reopens it.
      assertEquals("[Back, Image]", labels(details));
      press("Image");
      waitFor(BackForm.class, "Nova100");
      press("Back");
      waitFor(DetailForm.class, "Nova100");
      press("Back");
      waitFor(MenuList.class, "");

      details = select("Pico3");
      // The Pico3 picture gets a 404, so after 1.5 s the details are still current, have no Image
      // command and the loader is marked failed.
      pause(1500);
      assertTrue(current() == details);
      assertEquals("[Back]", labels(details));
      assertTrue(((DetailForm) details).loader.failed);
      press("Back");
      waitFor(MenuList.class, "");

      // A picture that arrives after Back is not shown for the next phone.
      held.addElement("/images/Orbit9.png");
      // Pico3 is held too, so its own 404 cannot settle the screen before the late Orbit9 picture
      // arrives.
      held.addElement("/images/Pico3.png");
      ImageLoader late = ((DetailForm) select("Orbit9")).loader;
      press("Back");
      waitFor(MenuList.class, "");
      details = select("Pico3");
      // Lets Orbit9's picture through only while Pico3's details are current, and waits until that
      // loader has finished.
      held.removeElement("/images/Orbit9.png");
      while (!late.finished)
         pause(50);
      held.removeAllElements();
      // Then Pico3 is released; after the wait the details must still be current, so neither
      // picture replaced them.
      pause(1500);
      assertTrue(current() == details);
      press("Back");
      waitFor(MenuList.class, "");
      press("Back");
   }


   @Test
   public void job06SplashShowsLogoCanvas()
   {
      waitFor(MainMenu.class, "Phonopedia");
      press("Splash");
      waitFor(SplashCanvas.class, null);
      press("Back");
      waitFor(MainMenu.class, "Phonopedia");
   }


   @Test
   public void job07SupportShowsFirmwareAndDisplaySize()
   {
      String text = info("Support");
      // The display size must be two positive integers, like 176x220.
      assertTrue(text, text.matches("Firmware : MicroEmulator.*\nDisplay : [1-9][0-9]*x[1-9][0-9]* pixels"));
   }


   @Test
   public void job08HelpShowsDescription()
   {
      assertEquals("Mobile Phone device specifications", info("Help"));
   }


   @Test
   public void job09AboutShowsNameAndAuthor()
   {
      assertEquals("Phonopedia\n(c)2002 Example Labs\nAuthor : Alex Sample\nemail : alex@sample.example", info("About"));
   }


   @Test
   public void job10ExitEndsTheMidlet()
   {
      waitFor(MainMenu.class, "Phonopedia");
      press("Exit");
      // Gives the emulator up to 10 s to drop the MIDlet.
      for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof PhonopediaMidlet; i++)
         pause(100);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof PhonopediaMidlet);
   }


   /** Presses Get Latest Data on the main menu with data served, and returns the alert that ends it. */
   static Alert download(byte[] served)
   {
      waitFor(MainMenu.class, "Phonopedia");
      data = served;
      press("Get Latest Data");
      // Success and failure both end in an Alert, which the caller inspects and dismisses with OK.
      return (Alert) waitFor(Alert.class, null);
   }


   /** Presses Phones on the main menu and returns the listed names, sorted. */
   static String phones()
   {
      waitFor(MainMenu.class, "Phonopedia");
      press("Phones");
      List list = (List) waitFor(MenuList.class, "");
      Vector names = new Vector();
      for (int i = 0; i < list.size(); i++)
         names.addElement(list.getString(i));
      // Sorted, so the result does not depend on the list's order.
      Collections.sort(names);
      return names.toString();
   }


   /** Selects a phone on the current list as the list's select key does. */
   static Form select(String name)
   {
      // If no entry matches, the selection is left as it was and waitFor fails on the title.
      List list = (List) current();
      for (int i = 0; i < list.size(); i++)
         if (list.getString(i).equals(name))
            list.setSelectedIndex(i, true);
      // SELECT_COMMAND is fired through the display access because it is not among the commands
      // that press reads.
      MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
      return (Form) waitFor(DetailForm.class, name);
   }


   /** Presses a main menu command that opens an InfoForm, returns its text and goes Back. */
   static String info(String command)
   {
      waitFor(MainMenu.class, "Phonopedia");
      press(command);
      // The InfoForm's title equals the command label that opened it.
      String text = text((Form) waitFor(InfoForm.class, command));
      press("Back");
      waitFor(MainMenu.class, "Phonopedia");
      return text;
   }


   static Displayable current()
   {
      return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
   }


   /** Waits until the current screen is of the given class and, unless null, title. */
   static Displayable waitFor(Class type, String title)
   {
      // 100 polls of 100 ms give about 10 s before failing with what is shown instead.
      for (int i = 0; i < 100; i++)
      {
         Displayable d = current();
         if (type.isInstance(d) && (title == null || title.equals(d.getTitle())))
            return d;
         pause(100);
      }
      fail("not shown: " + type.getName() + " " + title + "; current: " + current());
      return null;
   }


   /** Presses the command with the given label that the current screen holds. */
   static void press(String label)
   {
      Displayable d = current();
      Vector commands = commands(d);
      for (int i = 0; i < commands.size(); i++)
      {
         Command c = (Command) commands.elementAt(i);
         // The first command with a matching label wins.
         if (c.getLabel().equals(label))
         {
            // Dispatched through the display access as a softkey press would be, so the MIDlet's
            // command listener runs.
            MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
            return;
         }
      }
      fail("no command " + label + " on " + d);
   }


   /** MicroEmulator keeps Displayable.getCommands package-private. */
   static Vector commands(Displayable d)
   {
      try
      {
         // Reflection reaches the method; any failure is rethrown unchecked so the job fails at
         // once.
         Method method = Displayable.class.getDeclaredMethod("getCommands");
         method.setAccessible(true);
         return (Vector) method.invoke(d);
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
   }


   static String labels(Displayable d)
   {
      Vector labels = new Vector();
      Vector commands = commands(d);
      for (int i = 0; i < commands.size(); i++)
         labels.addElement(((Command) commands.elementAt(i)).getLabel());
      // Vector.toString gives the [a, b] form the jobs compare against.
      return labels.toString();
   }


   static String text(Form form)
   {
      String text = "";
      for (int i = 0; i < form.size(); i++)
         text += ((StringItem) form.get(i)).getText();
      return text;
   }


   static byte[] read(String path)
   {
      try
      {
         // Paths are relative, so they resolve against the working directory the tests run in.
         return Files.readAllBytes(new File(path).toPath());
      }
      catch (IOException e)
      {
         throw new RuntimeException(e);
      }
   }


   static void pause(long millis)
   {
      try
      {
         Thread.sleep(millis);
      }
      catch (InterruptedException e) {}
   }
}
