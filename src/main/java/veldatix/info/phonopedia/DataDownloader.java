/*
 * Downloads the phone data over HTTP on its own thread and rebuilds the record store from it, one
 * text line per record. run moves state through downloading, parsing and done. ProgressScreen
 * reads state, the byte and offset counters, failed and errorMessage from its own polling thread.
 * fetchData returns the whole body as a string, or null on any problem, and null makes the run
 * fail. The first line goes to PhoneDatabase.saveDetails, which wipes the store and writes the
 * header, and each later line is written as one record.
 */
package veldatix.info.phonopedia;

import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class DataDownloader extends Thread
{

   /**
    * ProgressScreen compares state against these values; STATE_IDLE equals the default int value,
    * so it holds until run starts.
    */
   public final static int STATE_IDLE = 0;
   public final static int STATE_DOWNLOADING = 1;
   public final static int STATE_PARSING = 2;
   public final static int STATE_DONE = 3;

   /**
    * Written only by run and read without locking by ProgressScreen's poll loop, which ends on
    * STATE_DONE.
    */
   public int state;
   public boolean failed = false;
   public boolean cancelled = false;    // set by ProgressScreen; the store is then left as it is

   private String data = null;
   public String unusedText1 = null;
   public String notes = null;
   public String notice = null;
   public String nullValue = null;

   /**
    * Stays 0 when the server reports no positive length, so ProgressScreen shows no gauge during
    * the download.
    */
   public int totalBytes;     // total number of bytes to download
   public int bytesRead;      // number of bytes read during download

   public String downloadingMessage = "Downloading Data...";

   public int parseTotal;     // total number of bytes to parse
   public int parseOffset;    // offset of characters parsed so far

   public String parsingMessage = "Parsing Data...";

   public String errorMessage = "";


   public void run()
   {
      state = STATE_DOWNLOADING;

      // Exceptions are swallowed here because fetchData has already recorded its errors in
      // errorMessage and returned null.
      try { data = fetchData(); }
      catch (Exception e) {}     // see errorMessage

      state = STATE_PARSING;

      // Only a null body counts as failure: a non-OK status or any exception in fetchData. An
      // empty body is not a failure.
      failed = data == null;

      // Checked once, after the download; a cancel that arrives once parsing has started does not
      // stop the rewrite of the store.
      if (failed == false && cancelled == false)
      {
         String sep = "\r\n";
         int marker, nextMarker;

         // CRLF is used if it appears anywhere, otherwise LF. If neither is found, the data has no
         // complete line and the store is left untouched.
         marker = data.indexOf(sep);

         if (marker == -1)
         {
            sep = "\n";
            marker = data.indexOf(sep);
         }

         if (marker >= 0)
         {
            String topLine = data.substring(0, marker);
            TokenList tl = new TokenList(topLine, "\t");
            char[] details;

            // saveDetails deletes and recreates the store, so old records are gone from this point
            // on.
            PhoneDatabase.getInstance().saveDetails(tl);

            // Parse progress reuses the download size as its maximum; offsets are char indexes,
            // which equal byte counts because fetchData maps each byte to one char.
            parseTotal = totalBytes;
            parseOffset = marker;

            // Each pass takes the text between one separator and the next as a record. Example:
            // data "H\nA\nB\n" makes "H" the header, then writes A and B. Text after the last
            // separator is never written.
            while((nextMarker = data.indexOf(sep, marker + sep.length())) != -1)
            {
               parseOffset = nextMarker;

               // The array length is the line length without its leading separator; getChars
               // copies exactly that range.
               details = new char[nextMarker - marker - sep.length()];
               data.getChars(marker + sep.length(), nextMarker, details, 0);
               String line = String.valueOf(details);

               tl = new TokenList(line, "\t");

               PhoneDatabase.getInstance().writeRecords(tl);

               marker = nextMarker;
            }

            PhoneDatabase.getInstance().onSearchChanged(new String());
         }
      }

      state = STATE_DONE;
   }


   private String fetchData()
   {
      HttpConnection httpConn = null;
      DataInputStream dis = null;

      try
      {
         // dataUrl is set in PhonopediaMidlet.startApp, from the Data-URL property or its default.
         httpConn = (HttpConnection)Connector.open(PhonopediaMidlet.dataUrl);

         httpConn.setRequestMethod(HttpConnection.GET);
         int responseCode = httpConn.getResponseCode();

         if (responseCode == HttpConnection.HTTP_OK)
         {
            dis = httpConn.openDataInputStream();

            StringBuffer buffer;
            int data;
            // getLength returns -1 when the server sends no length, which the check below rejects.
            long length = httpConn.getLength();

            buffer = new StringBuffer();

            if (length > 0 && length <= Integer.MAX_VALUE)
               totalBytes = (int)length;

            // Reads one byte at a time and casts each byte to a char with no charset decoding, so
            // a multi-byte character becomes several chars.
            while ((data = dis.read()) != -1)
            {
               buffer.append((char) data);
               bytesRead = buffer.length();
            }

            dis.close();
            httpConn.close();

            return buffer.toString();
         }
         else 
            errorMessage += httpConn.getResponseMessage();
      }
      catch (ConnectionNotFoundException e)
      {
         // Plain assignment replaces any earlier text, unlike the other error paths, which append.
         errorMessage = "Could not open connection to data.\nEnsure data exists and check your phone settings for Internet access.";
      }
      catch (Exception e)
      {
         // Both the exception's string form and its message are appended, so the alert text may
         // repeat the message.
         errorMessage += e.toString();
         errorMessage += e.getMessage();
         System.out.println(e); e.printStackTrace();
      }
      finally
      {
         // After a successful read, the streams were already closed above, so any error from
         // closing them again is ignored here.
         try { if (dis != null) dis.close(); if (httpConn != null) httpConn.close(); }
         catch (Exception e) {}
         dis = null; 
         httpConn = null; 
      }

      return null;
   }


}
