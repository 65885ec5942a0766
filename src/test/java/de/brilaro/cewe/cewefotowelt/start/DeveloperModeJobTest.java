package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The developer mode from the app's start (see {@link AppHost}), switched on as the user does: a
 * long press on the Customer service tab's header image opens the management console's code prompt,
 * where a wrong code does nothing, the log file's code hands the mail apps the log file by a content
 * URI of the app's file provider (which a device lets leave the app; a file URI ends the app there),
 * and, in the prompt opened again, the developer mode's code switches it; the side menu then
 * leads to the developer settings, whose "Set PFC threads" run by its Execute button (no number)
 * shows its usage, and to the developer view and its deeplink tool.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeveloperModeJobTest {

    @Test
    public void theConsolesCodeSwitchesOnTheDeveloperViewWhoseDeeplinkToolOpens() throws Exception {
        AppHost host = AppHost.start();
        try {
            ProductFlows.flow(host, "We are happy to help you.", "Customer service");
            host.hold("@class/AppCompatImageView");
            host.settle(1000);
            host.type("@class/AppCompatEditText", "open.sesame");
            host.tap("OK");
            host.settle(1000);
            host.find("open.sesame"); // the prompt stays
            host.type("@class/AppCompatEditText", "logfile.send");
            host.find("OK").performClick(); // the chooser that it starts is looked at before the host follows it
            shadowOf(Looper.getMainLooper()).idle();
            Application app = (Application) host.activity().getApplicationContext();
            Intent chooser = shadowOf(app).peekNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Uri log = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", log.getScheme());
            String shared;
            try (InputStream in = app.getContentResolver().openInputStream(log)) {
                shared = new String(in.readAllBytes());
            }
            // the log file itself (which the app may have written on since)
            assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "mps.log").toPath())).startsWith(shared));
            host.settle(1000); // no mail app takes it here
            host.hold("@class/AppCompatImageView");
            host.settle(1000);
            host.type("@class/AppCompatEditText", "c3w3secret");
            ProductFlows.steps(host, "OK", "Photo World", "Home", "Photo World", "Developer settings", "Execute#67"); // Set PFC threads
            assertEquals("Usage: pfc.threads <number>", ShadowToast.getTextOfLatestToast());
            host.back();
            ProductFlows.steps(host, "Photo World", "Developer view");
            assertEquals("UIS_Development", host.state().getClass().getSimpleName());
            host.tap("Send custom Deeplink");
            host.settle(1000);
            assertEquals("ActivityDeveloperSendDeeplink", host.activity().getClass().getSimpleName());
        } finally {
            host.stop();
        }
    }
}
