/*
 * Creates a WCI client whose only setting is a flag that is true when the application's server
 * mode is Dev and false for every other mode.
 */
package de.brilaro.applib_mobilecase;

import android.content.Context;

import androidx.annotation.NonNull;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.wci.WCI;

public class WCIFactory {
  public static WCI createWCI(@NonNull Context context) throws InterruptedException {
    AbsApplicationCewe.ServerMode mode = AbsApplicationCewe.getServerMode(context);
    // Compared by reference, which is sound for enum constants and yields false for any non-Dev
    // mode.
    boolean dev = mode == AbsApplicationCewe.ServerMode.Dev;
    return new WCI(dev);
  }
}
