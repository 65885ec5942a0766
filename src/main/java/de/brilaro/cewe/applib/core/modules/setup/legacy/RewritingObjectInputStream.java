package de.brilaro.cewe.applib.core.modules.setup.legacy;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.slf4j.LoggerFactory;

/**
 * Reads the setup that an earlier version of the app serialized under its own class name: the
 * stream's class of that simple name is read as {@link AppSetupData}.
 */
public class RewritingObjectInputStream extends ObjectInputStream {
   static final String LEGACY_FILE = "AppSetupData";

   public RewritingObjectInputStream(final InputStream in) throws IOException {
      super(in);
   }

   @Override protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
      final ObjectStreamClass descriptor = super.readClassDescriptor();
      final String name = descriptor.getName();
      if (name.endsWith("." + AppSetupData.class.getSimpleName()) && !name.equals(AppSetupData.class.getName())) {
         return ObjectStreamClass.lookup(AppSetupData.class);
      }
      return descriptor;
   }

   private static File legacyFile(final Context context) {
      return new File(context.getFilesDir(), LEGACY_FILE);
   }

   /** The setup stored by an earlier version, or null when there is none or it can't be read. */
   public static AppSetupData loadLegacy(final Context context) {
      final File file = legacyFile(context);
      if (!file.isFile()) {
         return null;
      }
      try (ObjectInputStream in = new RewritingObjectInputStream(new FileInputStream(file))) {
         final Object o = in.readObject();
         return o instanceof AppSetupData ? (AppSetupData) o : null;
      } catch (IOException | ClassNotFoundException | RuntimeException e) {
         LoggerFactory.getLogger(RewritingObjectInputStream.class).warn("legacy setup can not be read", e);
         return null;
      }
   }

   public static void deleteLegacy(final Context context) {
      final File file = legacyFile(context);
      if (file.exists() && !file.delete()) {
         LoggerFactory.getLogger(RewritingObjectInputStream.class).warn("legacy setup can not be deleted");
      }
   }
}
