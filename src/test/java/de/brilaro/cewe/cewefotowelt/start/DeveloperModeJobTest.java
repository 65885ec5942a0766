package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The developer mode from the app's start (see {@link AppHost}): the developer view and its deeplink tool.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeveloperModeJobTest {

    @Test
    public void inDeveloperModeTheStartShowsTheDeveloperViewWhoseDeeplinkToolOpens() throws Exception {
        SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
        // entry name of CWMConfiguration.PhotoworldConfiguration.DEVELOPMENT_MODE
        config.getEntry("DEVELOPMENT_MODE").setBoolean(true);
        config.commit();
        AppHost host = AppHost.start();
        try {
            host.awaitStart(300_000);
            assertEquals("UIS_Development", host.state().getClass().getSimpleName());
            host.tap("Send custom Deeplink");
            host.settle(1000);
            assertEquals("ActivityDeveloperSendDeeplink", host.activity().getClass().getSimpleName());
        } finally {
            host.stop();
        }
    }
}
