package de.brilaro.cewe.cwImageAssigner;

/**
 * Auto-generated file. Do not edit
 */
public final class R {
   private R() {
      //nop
   }
}
