/*
 * Reads a whole stream into memory and serves it as a ByteArrayInputStream whose backing array
 * callers can take back through getByteArray.
 */
package de.brilaro.cewe.applib.core.utils;

import de.brilaro.core.io.UtilIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AccessibleByteArrayInputStream extends ByteArrayInputStream {
   public AccessibleByteArrayInputStream(InputStream in) throws IOException {
      super(getByteArrayFromStream(in));
   }

   public AccessibleByteArrayInputStream(ByteArrayOutputStream out) {
      super(out.toByteArray());
   }

   /**
    * Returns the internal buffer itself, not a copy, so any write to the array is seen by every
    * stream that shares it.
    */
   public synchronized byte[] getByteArray() {
      return buf;
   }

   private static byte[] getByteArrayFromStream(InputStream in) throws IOException {
      // Another instance hands over its whole buffer, so the new stream starts at offset zero
      // whatever the source's read position.
      if (in instanceof AccessibleByteArrayInputStream) {
         return ((AccessibleByteArrayInputStream) in).getByteArray();
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      UtilIO.transfer(in, out);
      return out.toByteArray();
   }
}
