package de.brilaro.cewe.applib.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.core.app.IModule;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.core.mbus.meta.BufferedInvocation;

import java.io.File;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

public class CFWModuleManager extends CWModuleManager
{

  public static final String STARTUPFAIL_SERVICE = "STARTUPFAIL_SERVICE";

  public CFWModuleManager(ExecutorService executorService, List<CWModule> modules)
  {
    super(executorService, modules);
  }

  @Override
  protected void handleModuleFailure(IModule<CWModuleManager> module, Throwable value)
  {
    CWStartupFailService service = MessageBusFactory
        .getStandardBus()
        .getService(STARTUPFAIL_SERVICE, CWStartupFailService.class);

    Throwable baseCause = value;
    // Walks to the innermost cause so XTCI errors wrapped by other exceptions are still
    // recognised.
    while (baseCause.getCause() != null)
    {
      baseCause = baseCause.getCause();
    }

    // Any network related exception anywhere in the trace, or XTCI code 1005 on the outer or
    // innermost error, counts as an internet failure.
    if (Objects.traceContains(value, UnknownHostException.class) ||
        Objects.traceContains(value, TimeoutException.class) ||
        Objects.traceContains(value, ProtocolException.class) ||
        Objects.traceContains(value, SSLHandshakeException.class) ||
        Objects.traceContains(value, SocketException.class) ||
        Objects.traceContains(value, SocketTimeoutException.class) ||
        XTCIException.isException(value, 1005) ||
        XTCIException.isException(baseCause, 1005) ||
        XTCIException.isNetworkException(baseCause))
    {
      service.onInternetFailed(value);
      // Only internet failures recreate the module, so it can be retried once connectivity
      // returns.
      recreateModule(module);
    }
    else if (XTCIException.isException(value, 1))
    {
      service.onClientDisabled(value);
    }
    else
    {
      // Everything not matched above is treated as critical and the module is not recreated.
      service.onCriticalError(value);
    }
  }

  /**
   * Notifies the Android-API of the existence of a new file on the device
   */
  public static void notifyFile(Context context, File file)
  {
    // Uses the media scanner broadcast so the file shows up in other apps.
    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri uri = Uri.fromFile(file);
    scanIntent.setData(uri);
    context.sendBroadcast(scanIntent);
  }


  //Listen the errors against the server for the splash screen or to indicate errors in the ui
  public interface CWStartupFailService
  {
    /**
     * Will get called if there are network problems or when the cloud service is discovered to be not available
     */
    @BufferedInvocation
    void onInternetFailed(Throwable value);

    /**
     * Will get called if there is no (longer) an managed client existent at the server
     */
    @BufferedInvocation
    void onClientDisabled(Throwable value);

    /**
     * Will get called if something unexpected happen without matching API counterpart
     */
    @BufferedInvocation
    void onCriticalError(Throwable value);
  }

}
