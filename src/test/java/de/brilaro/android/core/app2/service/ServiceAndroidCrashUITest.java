/*
 * Throws on a worker thread so the crash handler and collector record an incident. It then builds
 * ServiceAndroidCrashUI on a separate thread, which blocks while its dialog is open. The test
 * thread finds and clicks the dialog's buttons by their text until the UI thread ends, and then
 * expects no active incidents.
 */
package de.brilaro.android.core.app2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.android.core.R;
import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.UIProperties;

import std.concurrent.Exec;
import std.services.collectors.CollectorSystem;
import std.services.services.ServiceCrashDataCollector;
import std.services.services.ServiceCrashDataCollector.CrashDataCategory;

/**
 * An uncaught error reaches the crash handler, is collected as an incident, and the crash UI of the
 * next start shows it; sending it clears the incident.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndroidCrashUITest {

    /**
     * Sets an AppCompat theme before super.onCreate so the activity's views are built with it.
     */
    public static class Screen extends WDYActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Depth-first search for the first TextView whose text contains the string; it returns null
     * when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the latest dialog holds a view with the text. */
    private static View waitFor(String text) throws InterruptedException {
        // Up to 80 rounds, each giving the main looper 100 ms of time and sleeping 25 ms for real,
        // so the other thread gets about 2000 ms in total to post the dialog.
        for (int i = 0; i < 80; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A missing or hidden dialog counts as not found yet, and the loop keeps waiting.
            View found = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no dialog shows " + text);
    }

    @Test
    public void uncaughtErrorIsCollectedAndShown() throws Exception {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // joined as the application and activity modules join them, without ending the process
        ServiceAndroidCrashHandler handler = new ServiceAndroidCrashHandler(false, false);
        // The collector is given the handler and a crash folder inside the activity's files
        // directory.
        ServiceCrashDataCollector collector = new ServiceCrashDataCollector(new File(screen.getFilesDir(), "crashes"), handler, new CollectorSystem());

        // The exception is left uncaught on purpose, and join makes sure the thread has ended
        // before the incidents are counted.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("disk full");
        });
        worker.start();
        worker.join();
        assertEquals(1, collector.getCrashIncidents(CrashDataCategory.Active).size());

        // the crash UI of the next start offers the incident and waits for the user
        Thread start = new Thread(() -> new ServiceAndroidCrashUI(screen, Exec.inBackground(), new ServiceAndroidCrashUI.MockSubmissionEngine(), collector));
        // The UI is built off the test thread because it waits for the user, and the test thread
        // has to stay free to click its buttons.
        start.start();
        // The dialog shows the exception's toString, which is the class name followed by the
        // message.
        waitFor("java.lang.IllegalStateException: disk full");
        waitFor(screen.getString(R.string.libwdy1_btn_send)).performClick();
        // Formats the tracking-number string with "#" and keeps the text before it, so only the
        // fixed part is matched, whatever number the mock gives.
        String sent = screen.getString(R.string.libwdy1_CrashHandler_sendSuccesful_trackingNumber, "#");
        waitFor(sent.substring(0, sent.indexOf('#')));
        waitFor(screen.getString(R.string.button_ok)).performClick();
        // Runs the work posted by the OK click so the dialog closes and the waiting thread is
        // released.
        ShadowLooper.idleMainLooper();
        // Waits at most 5 seconds for the start thread to end.
        start.join(5000);
        assertFalse("the start goes on once the dialog is closed", start.isAlive());
        assertTrue(collector.getCrashIncidents(CrashDataCategory.Active).isEmpty());
    }
}
