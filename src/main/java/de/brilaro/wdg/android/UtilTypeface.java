package de.brilaro.wdg.android;

import android.graphics.Typeface;

import com.brilaro.wdg.DecodingException;

import de.brilaro.core.io.UtilIO;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

public class UtilTypeface
   {
   // Copies the stream into a temporary file in tmpdir, loads the typeface from it and deletes the file again.
   public static Typeface createTypefaceFromInputStream(File tmpdir, InputStream in) throws DecodingException
      {
      tmpdir.mkdirs();
      // A random name keeps concurrent calls from writing to the same file.
      File tmp = new File(tmpdir, UUID.randomUUID().toString());
      try
         {
         UtilIO.transfer(in, tmp);
         return Typeface.createFromFile(tmp);

         }
      catch (Exception e)
         {
         // Any failure, including copy errors and an unreadable font, surfaces as a
         // DecodingException.
         throw new DecodingException(e);
         }
      finally
         {
         // Deleted on success and failure alike, after the typeface has been created from it.
         tmp.delete();
         }

      }
   }
