/*
 * Wraps one RMS record store holding the downloaded phone data. A header record, keyed HEADER,
 * holds the field count and the field names. Each phone's record stores its fields as consecutive
 * UTF strings, the first being its key. The singleton opens the store and loads the header into
 * the static details and fieldCount. DataDownloader calls saveDetails, then writeRecords for each
 * line; MainMenu lists keys through fillList. The static searchFilter is shared state that matches
 * reads during enumeration, so it must be set before enumerateRecords is called.
 */
package veldatix.info.phonopedia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class PhoneDatabase implements RecordFilter, RecordComparator {

   /**
    * One store handle is shared by all methods; openStore and closeStore are the only methods that
    * assign it.
    */
   private static RecordStore store = null;
   public final static String storeName = "PhoneDetails";

   public final static String headerKey = "HEADER";
   public final static String catalogKey = "CATALOG";

   private static PhoneDatabase instance = null;
   private String lastSearch;
   private static String newline = "\r\n";

   /**
    * Counts data fields only; the header record holds this many names after its key and count.
    */
   public static int fieldCount = 0;      // number of fields in each record

   /**
    * Header tokens: index 0 is HEADER, 1 is the count, and the field names start at index 2.
    */
   public static TokenList details;

   public static String searchFilter = null;



   /**
    * Lazily creates the single instance; its constructor opens the store and reads the header.
    */
   static PhoneDatabase getInstance()
   {
      if (instance == null)
      {
         try{ instance = new PhoneDatabase(); }
         catch (NullPointerException e) { System.out.println(e); e.printStackTrace(); }
      }

      return instance;
   }


   /**
    * On a fresh store there is no header record, so details stays null and fieldCount stays 0.
    */
   private PhoneDatabase()
   {
      try{ openStore(); }
      catch (RecordStoreException e) { System.out.println(e); e.printStackTrace(); }

      // Makes matches accept only the header record during the enumeration below.
      searchFilter = headerKey;

      try
      {
         // Only the first match is read; saveDetails writes the header as the first record after
         // wiping the store.
         RecordEnumeration recordEnum = store.enumerateRecords(this, null, false);
         try
         {
            if(recordEnum.hasNextElement())
            {
               int recId = recordEnum.nextRecordId();
               ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recId));
               DataInputStream dis = new DataInputStream(bais);
               try
               {
                  String svalue = dis.readUTF();
                  TokenList ft = new TokenList();

                  ft.tokens.addElement(svalue);

                  svalue = dis.readUTF();
                  ft.tokens.addElement(svalue);

                  // The second string is the field count, which sets how many names follow.
                  fieldCount = (Integer.valueOf(svalue)).intValue();

                  for(int i = 0; i < fieldCount; i++)
                  {
                     svalue = dis.readUTF();
                     ft.tokens.addElement(svalue);
                  }

                  details = ft;
               }
               catch (EOFException e) { System.out.println(e); e.printStackTrace(); }
            }
         }
         catch (RecordStoreException e) { System.out.println(e); e.printStackTrace(); }
         catch (IOException e) { System.out.println(e); e.printStackTrace(); }
      }
      catch (RecordStoreNotOpenException e) { System.out.println(e); e.printStackTrace(); }
 
      // Cleared so that later enumerations using this filter match nothing until a search sets a
      // term.
      searchFilter = null;
   }


   /**
    * Creates the store if it does not exist; it is a no-op while the handle is open.
    */
   static void openStore() throws RecordStoreException
   {
      if (store == null)
         store = RecordStore.openRecordStore(storeName, true);
   }


   /**
    * Nulls the handle so that a later openStore reopens the store.
    */
   static void closeStore() throws RecordStoreException
   {
      if (store != null)
      {
         store.closeRecordStore();
         store = null;
      }
   }

   /**
    * Replaces the whole store: it closes and deletes the store, reopens it empty, then writes the
    * header as its first record.
    */
   public void saveDetails(TokenList ft)
   {
      if (ft != null)
      {
         try
         {
            // The store must be closed before deleteRecordStore, which fails on an open store.
            closeStore();

            RecordStore.deleteRecordStore(storeName);

            openStore();

            // Example: tokens Model, Maker and Screen give fieldCount 3 and the header record
            // HEADER, 3, Model, Maker, Screen.
            fieldCount = ft.tokens.size();

            // add header key and field count to the head of the vector
           ft.tokens.insertElementAt(headerKey, 0);
           ft.tokens.insertElementAt(String.valueOf(fieldCount), 1);

            writeRecords(ft);

            details = ft;
            lastSearch = new String();
         }
         catch (RecordStoreNotFoundException e) { System.out.println(e); e.printStackTrace(); }
         catch (RecordStoreException e) { System.out.println(e); e.printStackTrace(); }
      }

   }

   /**
    * Reads only the first UTF string, the record's key, and accepts the record when it equals
    * searchFilter. A null filter rejects every record.
    */
   public boolean matches(byte[] candidate) throws IllegalArgumentException
   {
      if (searchFilter == null)
         return false;
      else
      {
         ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
         DataInputStream dis = new DataInputStream(bais);

         String result = null;

         try { result = dis.readUTF(); }
         catch (EOFException e) { System.out.println(e); e.printStackTrace(); }
         catch (IOException e) { System.out.println(e); e.printStackTrace(); }

         // If the read failed, result is null and equals returns false, so the record is skipped.
         return searchFilter.equals(result);
      }
   }


   public void onSearchChanged(String searchTerm) 
   {}


   /**
    * Serialises the tokens, in order, as consecutive writeUTF strings and appends them as one new
    * record; the store must already be open.
    */
   public void writeRecords(TokenList tl)
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      try
      {
         for (int i = 0; i < tl.tokens.size(); i++)
         {
            if(tl.tokens.size() > i)
               dos.writeUTF(tl.tokens.elementAt(i).toString());
            else
               dos.writeUTF("");
         }

         dos.flush();
      }
      catch (IOException e) { System.out.println(e); e.printStackTrace(); }

      byte[] result = baos.toByteArray();

      // Records are appended, so rewriting the store relies on saveDetails having emptied it
      // first.
      try { store.addRecord(result, 0, result.length); }
      catch (RecordStoreException e) { System.out.println(e); e.printStackTrace(); } 
   }


   /**
    * Appends each record's key to the list, skipping the header, in the order the enumeration
    * returns them.
    */
   public void fillList(List lst)
   {
      searchFilter = null;

      try
      {
         // No filter or comparator is passed, so every record is visited and searchFilter has no
         // effect here.
         RecordEnumeration recordEnum = store.enumerateRecords(null, null, false);
         try
         {
            while (recordEnum.hasNextElement())
            {
               int recId = recordEnum.nextRecordId();
               ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recId));
               DataInputStream dis = new DataInputStream(bais);
               try
               {
                  String svalue = dis.readUTF();

                  // The header's first string is HEADER, which must not appear as a phone in the
                  // list.
                  if (svalue.equals(headerKey) == false)
                     lst.append(svalue, null);
               }
               catch (EOFException e) { System.out.println(e); e.printStackTrace(); }
            }
         }
         catch (RecordStoreException e) { System.out.println(e); e.printStackTrace(); }
         catch (IOException e) { System.out.println(e); e.printStackTrace(); }
      }
      catch (RecordStoreNotOpenException e) { System.out.println(e); e.printStackTrace(); }
   }


   /**
    * Builds display text for every record whose key equals searchTerm, as label: value pairs
    * separated by blank lines. Records from several matches are concatenated.
    */
   public String search(String searchTerm)
   {
      String result = "";

      try
      {
         // Set before the enumeration because matches reads this static during it.
         searchFilter = searchTerm;

         // Passing instance as the filter routes each candidate record through matches.
         RecordEnumeration recordEnum = store.enumerateRecords(instance, null, false);

         try
         {
            while(recordEnum.hasNextElement() == true)
            {
               int recId = recordEnum.nextRecordId();
               ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recId));
               DataInputStream dis = new DataInputStream(bais);

               try
               {
                  // A record with fewer than fieldCount values stops at EOF, and that exception
                  // is ignored.
                  for(int i = 0; i < fieldCount; i++)
                  {
                     String svalue = dis.readUTF();

                     // Field i is labelled with details token i+2, skipping HEADER and the count.
                     // Example: with the names Model and Maker, a record X1 with an empty second
                     // field yields "Model: X1\n\n".
                     if (svalue.equals("") == false)      // display field on Detail screen
                        result = result + details.tokens.elementAt(i+2).toString() + ": " + svalue + "\n\n";
                  }
               }
               catch (EOFException e) {}
            }

            // Returns normally here; the outer return is reached only when an exception was
            // caught.
            return result;
         }
         catch (RecordStoreException e) { System.out.println(e); e.printStackTrace(); }
         catch (IOException e) { System.out.println(e); e.printStackTrace(); }
      }
      catch (RecordStoreNotOpenException e) { System.out.println(e); e.printStackTrace(); }

      return result;
   }


   /** Compare two byte arrays. 
    @param rec1 the first byte array to be compared. 
    @param rec2 the second byte array to be compared. 
    @return RecordComparator.PRECEDES if the first record 
    sorts lexicographically before the second record, 
    RecordComparator.FOLLOWS if the first record sorts 
    lexicographically after the second record, or 
    RecordComparator.EQUIVALENT if the two records appear 
    to be lexicographically equivalent. */ 

   public int compare(byte[] rec1, byte[] rec2)
   {
      ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
      DataInputStream dis1 = new DataInputStream(bais1);

      ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
      DataInputStream dis2 = new DataInputStream(bais2);

      String str1 = null;
      String str2 = null;

      try
      {
         // Only the first string of each record, its key, decides the order.
         str1 = dis1.readUTF();
         str2 = dis2.readUTF();
      }
      catch (EOFException e) { System.out.println(e); e.printStackTrace(); }
      catch (IOException e) { System.out.println(e); e.printStackTrace(); }

      if(str1.compareTo(str2) < 0)
         return RecordComparator.PRECEDES;
      else if(str1.compareTo(str2) > 0)
         return RecordComparator.FOLLOWS;
      else
         return RecordComparator.EQUIVALENT;
   }

}
