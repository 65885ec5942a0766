package de.brilaro.cewe.cewefotowelt.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The online sources of the photo selection that sign in through their web page, from the app's
 * start (see {@link AppHost}): not signed in, the app asks to; the Creative cloud's sign-in page
 * (the start host's sign-in replacement) and Dropbox's stand-in refuse, and the sign-in ends in
 * the app's own dialog, after which the source list shows again.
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
        } finally {
            host.stop();
        }
    }
}
