package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The online sources of the photo selection that sign in through their web page, from the app's
 * start (see {@link AppHost}): not signed in, the app asks to; the Creative cloud's sign-in page
 * (the start host's sign-in replacement) and Dropbox's stand-in refuse, and the sign-in ends in
 * the app's own dialog, after which the source list shows again. The network storage asks for its
 * NAS in its own form; the NAS cannot be reached (a device of the home network), so the form, filled
 * in and sent, comes back with its error, and Close leads back to the source list.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OnlineSourcesJobTest {
    @Test
    public void aRefusedSignInEndsInTheAppsMessage() throws Exception {
        AppHost host = AppHost.start();
        try {
            ProductFlows.flow(host, "Choose source", "Photo prints", "Photos");
            ProductFlows.steps(host, "Creative cloud");
            ProductFlows.waitFor(host, "Please log in to Creative cloud.");
            ProductFlows.steps(host, "OK");
            ProductFlows.waitFor(host, "The service can not be reached.");
            host.back();

            ProductFlows.steps(host, "Dropbox");
            ProductFlows.waitFor(host, "Please log in to Dropbox.");
            ProductFlows.steps(host, "OK");
            ProductFlows.waitFor(host, "Please check your internet connection and try again.");
            host.back();

            ProductFlows.waitFor(host, "Photos from your Dropbox"); // the source list again
            host.scroll(); // the network storage stands further down
            ProductFlows.steps(host, "Network storage");
            ProductFlows.waitFor(host, "@id/loginButton"); // its sign-in form
            assertFalse(host.shown("@id/errorText"));
            host.type("@id/host_text", "nas.home");
            host.type("@id/username_text", "anna");
            host.type("@id/password_text", "secret");
            ProductFlows.steps(host, "@id/loginButton");
            ProductFlows.waitFor(host, "@id/errorText");
            assertTrue(((TextView) host.find("@id/errorText")).getText().toString().startsWith("Login failed"));
            assertEquals("nas.home", ((TextView) host.find("@id/host_text")).getText().toString());
            ProductFlows.steps(host, "Close");
            ProductFlows.waitFor(host, "Photos from your network storage"); // the source list
            assertFalse(host.shown("@id/loginButton"));
            assertFalse(host.shown("Sorry, something went wrong."));
        } finally {
            host.stop();
        }
    }
}
