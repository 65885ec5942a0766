/*
 * Holds fixed metadata for a downloadable resource database as private constants behind static
 * getters, and the private constructor keeps the class from being instantiated.
 */
package de.brilaro.cewe.resources;

public class Version
{


   private Version()
   {

   }

   private final static String DOWNLOAD_ID = "98a4c6c8-3a41-4205-816b-d03e2932ea34";
   private final static String HASHMD5     = "3e659518ed5ef1b14352eb2e2b8d6f75";
   /**
    * Built from the HASHMD5 value plus a .zip suffix, so the archive name follows that value.
    */
   private final static String ZIP_FILENAME= "3e659518ed5ef1b14352eb2e2b8d6f75"+".zip";
   private final static String FILENAME    = "cwresources.h2.db";
   /**
    * Uncompressed size in bytes, larger than COMPRESSEDSIZE (135168 vs 3743).
    */
   private final static long   SIZE        =        135168;
   /**
    * The download is a ZIP file of this many bytes; SIZE is the extracted size.
    */
   private final static long   COMPRESSEDSIZE =     3743L;



 

   public static long getDatabaseCompressedSize(){
      return COMPRESSEDSIZE;
   }

   public static String getDatabaseDownloadId(){
      return DOWNLOAD_ID;
   }

   public static String getDatabaseFilename(){
      return FILENAME;
   }

   public static String getDatabaseMD5(){
      return HASHMD5;
   }

   public static long getDatabaseSize(){
      return SIZE;
   }

   public static String getZipFilename(){
      return ZIP_FILENAME;
   }

}
