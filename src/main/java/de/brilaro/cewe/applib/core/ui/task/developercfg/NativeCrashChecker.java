/*
 * A fragment that checks, on every resume, for a marker file named signal.log in the app's files
 * folder. If the marker exists, the fragment reads up to two lines from it into a synthetic stack
 * trace. It then shows that trace in an exception dialog through a service module that runs in the
 * background. The marker stays until deleteCheckerFile removes it, so the dialog repeats on each
 * resume until then.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.brilaro.android.core.app2.WDYAppCompatActivity;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.concurrent.Exec;
import std.concurrent.Executor;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.services.ServiceCrashDataCollector;

public class NativeCrashChecker extends Fragment {

    public NativeCrashChecker() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LoggerFactory.getLogger(getClass()).info("Hello from NativeCrashChecker!");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fragment that is not attached has no context; without one the files folder cannot be
        // located.
        if (getContext() == null) {
            LoggerFactory.getLogger(getClass()).error("Context is null!");
            return;
        }

        File nativeCrashFile = new File(getContext().getFilesDir(), "signal.log");
        if (nativeCrashFile.exists()) {
            LoggerFactory.getLogger(NativeCrashChecker.class).error("Checker-file already present!, Crashing now!");

            sendCrashReport(nativeCrashFile.getAbsolutePath());
        }
    }

    public static void deleteCheckerFile(Context ctx) {
        File nativeCrashFile = new File(ctx.getFilesDir(), "signal.log");
        if (nativeCrashFile.exists()) {
            nativeCrashFile.delete();
            LoggerFactory.getLogger(NativeCrashChecker.class).info("Deleted checker-file");
        } else {
            LoggerFactory.getLogger(NativeCrashChecker.class).error("Checker-file not present?");
        }
    }

    /**
     * Requires the host activity to be a WDYAppCompatActivity for its service container. The
     * declared module requires the crash-data collector and is allowed to run on a background
     * executor.
     */
    private void sendCrashReport( String path) {
        Activity activity = getActivity();

        if (activity == null) {
            LoggerFactory.getLogger(getClass()).error("Activity is null!");
            return;
        }

        ServiceContainer serviceContainer = ((WDYAppCompatActivity)getActivity()).getServiceContainer();
        if (serviceContainer == null) {
            LoggerFactory.getLogger(getClass()).error("ServiceContainer is null!");
            return;
        }
        serviceContainer.declare(new ServiceDSL.Module() {

            ServiceDSL.require<UIController> rCon;
            ServiceDSL.require<ServiceCrashDataCollector> rMod;
            Executor mayRunHere = Exec.inBackground();

            ServiceDSL.run once = () -> {
                rMod.require();


                // A read failure leaves elements null, so the dialog falls back to the generic
                // message with only the current stack.
                List<StackTraceElement> elements = null;
                try {
                    elements = getStackElementsFromFile(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RuntimeException summaryExceptionObject = new RuntimeException("A native crash seems to have happened before!");

                if (elements != null) {
                    // The first file line becomes the message, and the file lines are placed
                    // before this thread's own frames. Example: for lines "A" and "B", the message
                    // is "A" and the trace is A, B, then the current frames.
                    if (elements.size() > 0) {
                        summaryExceptionObject = new RuntimeException(elements.get(0).getMethodName());
                    }
                    elements.addAll(Arrays.asList(summaryExceptionObject.getStackTrace()));
                    summaryExceptionObject.setStackTrace(elements.toArray(new StackTraceElement[elements.size()]));
                }

                DefaultFutureManager.showExceptionDialog(activity, summaryExceptionObject, null, null, null);
            };
        }).start();
    }

    public static List<StackTraceElement> convertStreamToStack(InputStream is) throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        List<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>();
        String line = null;
        int tolerance = 2;
        while (((line = r.readLine()) != null) && (tolerance>0)) {
            stackTrace.add(new StackTraceElement(NativeCrashChecker.class.getName(), line, "", 0));
            tolerance--;
        }
        r.close();
        return stackTrace;
    }

    public static List<StackTraceElement> getStackElementsFromFile(String path) throws Exception {
        File file = new File(path);
        FileInputStream fis = new FileInputStream(file);
        List<StackTraceElement> elementList = convertStreamToStack(fis);
        fis.close();
        return elementList;
    }

}
