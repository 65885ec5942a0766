/*
 * Loads two native helper loaders and then the image assigner's shared library, once, when the
 * class is initialised.
 */
package de.brilaro.cewe.cwImageAssigner;

import de.brilaro.android_native.wdyJniLoader;
import de.brilaro.android_native.wdyVutJavaLoader;
import de.brilaro.sohandler.SoContext;

public class PlatformLoader {
   static {
      wdyJniLoader.load();
      wdyVutJavaLoader.load();
      SoContext.loadJNI("libwdycwImageAssigner.so");
   }

   public static void load() {
      //nop
   }
}
