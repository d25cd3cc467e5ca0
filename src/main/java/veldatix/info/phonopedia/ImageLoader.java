package veldatix.info.phonopedia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Background thread that fetches one image over HTTP into its image field. Callers poll
 * finished.
 */
public class ImageLoader extends Thread
{

   public static String url;

   public boolean finished = false;
   public boolean failed = false;

   public Image image;

   private DetailForm listener;


   public ImageLoader(String url, DetailForm listener)
   {
      this.url = url;
      this.listener = listener;
   }


   public void run()
   {
      // When loading is skipped, finished is never set.
      if (PhonopediaMidlet.imagesSupported)    // skip loading when the splash image could not be loaded
         load();
   }


   private void load()
   {
      HttpConnection httpConn = null;
      DataInputStream dis = null;

      try
      {
         // Any exception, including a body that will not decode as an image, leaves image null
         // and sets failed. finished is still set in the finally block.
         httpConn = (HttpConnection)Connector.open(url);

         String contentType = httpConn.getType();
         int responseCode = httpConn.getResponseCode();

         {
            try
            {
               dis = httpConn.openDataInputStream();

               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               // The body is read in 1 KB chunks until end of stream, so no content length is
               // needed.
               byte[] chunk = new byte[1024];
               int count;

               while ((count = dis.read(chunk)) != -1)
                  baos.write(chunk, 0, count);

               byte[] data = baos.toByteArray();

               image = Image.createImage(data, 0, data.length);
            }
            finally
            {
               if (dis != null)
                  dis.close();
               httpConn.close();
            }
         }
      }
      catch (Exception e)
      {
         failed = true;
      }
      finally
      {
         finished = true;
      }
   }


}
