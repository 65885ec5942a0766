package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;



import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The jobs of the app's shell from its start (see {@link AppHost}): the start screen and its tabs,
 * each class is one start of the app, in a process of its own (the side menu's and the developer
 * mode's jobs wait in build/pending).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartJobsTest {
    private static final long START_TIMEOUT = 300_000;

    /** Sets the configuration's developer mode (its default follows the build type) before the start. */
    private static void developmentMode(boolean on) {
        SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
        // entry name of CWMConfiguration.PhotoworldConfiguration.DEVELOPMENT_MODE
        config.getEntry("DEVELOPMENT_MODE").setBoolean(on);
        config.commit();
    }

    private static String stateName(AppHost host) {
        return host.state() == null ? "none" : host.state().getClass().getSimpleName();
    }

    @Test
    public void theStartScreenShowsTheProductsAndItsMoreTabSaysWhenItHasNoEntries() throws Exception {
        developmentMode(false);
        AppHost host = AppHost.start();
        try {
            host.awaitStart(START_TIMEOUT);
            assertEquals("UIS_MainStart", stateName(host));
            host.find("Products");
            host.tap("More");
            host.settle(2000);
            host.find("Nothing more here yet");

        } finally {
            host.stop();
        }
    }
}
