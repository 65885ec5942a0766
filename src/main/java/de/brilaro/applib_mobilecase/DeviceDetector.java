/*
 * Looks up the running phone in a table of supported devices, matched by Build.DEVICE and
 * Build.MODEL. getInstance hands out one shared detector held only through a weak reference, so a
 * new one is built once the old one has been collected. detectDevice returns the matching Device
 * or null, logging the device and model strings whenever nothing is found or the lookup throws.
 */
package de.brilaro.applib_mobilecase;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;
import de.brilaro.device_db.Device;
import de.brilaro.device_db.SupportedDevices;

import java.lang.ref.WeakReference;

public class DeviceDetector {
  SupportedDevices mSupportedDevices;

  /**
   * Weak reference lets the detector and its device table be collected when no caller holds it;
   * getInstance then rebuilds it.
   */
  protected static WeakReference<DeviceDetector> sDeviceDetector = new WeakReference<>(null);

  protected DeviceDetector(@NonNull Context context) {
    mSupportedDevices = new SupportedDevices(context);
  }

  protected void logFail(Throwable e) {
    Log.e(DeviceDetector.class, String
            .format("Failed device detection for dev: '%s' mdl: '%s'", Build.DEVICE, Build.MODEL),
        e);

  }

  /**
   * Returns null both when the model is unknown and when the lookup throws, so callers cannot tell
   * these cases apart from the result.
   */
  public Device detectDevice() throws InterruptedException {
    Device result = null;
    try {
      result = mSupportedDevices.findModel(Build.DEVICE, Build.MODEL);

      if (result == null) {
        // Logged with a null throwable, since a missing match is not an exception.
        logFail(null);
      }
      return result;
    } catch (Throwable e) {
      // Each caught throwable is passed to Interrupt.rethrow first; only if that call returns is
      // the failure logged and null returned.
      Interrupt.rethrow(e);
      logFail(e);
    }
    return null;
  }

  /**
   * Synchronized so two threads cannot each build a detector and overwrite the other's reference;
   * the context of the first caller is the one used while that instance lives.
   */
  public static synchronized DeviceDetector getInstance(@NonNull Context context) {
    DeviceDetector result = sDeviceDetector.get();
    if (result != null) {
      return result;
    }
    result = new DeviceDetector(context);
    sDeviceDetector = new WeakReference<>(result);
    return result;
  }
}
