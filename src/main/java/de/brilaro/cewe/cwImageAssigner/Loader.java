/*
 * Calling load() initialises this class, whose static block reflectively calls
 * PlatformLoader.load; a reflection failure aborts class initialisation.
 */
package de.brilaro.cewe.cwImageAssigner;

import java.lang.reflect.Method;

public class Loader {
   static {
      try {
         Class c = Class.forName("de.brilaro.cewe.cwImageAssigner.PlatformLoader");
         Method m = c.getMethod("load");
         m.invoke(c);
      } catch (ReflectiveOperationException e) {
         throw new RuntimeException(e);
      }
   }

   public static void load() {
      //nop
   }
}
