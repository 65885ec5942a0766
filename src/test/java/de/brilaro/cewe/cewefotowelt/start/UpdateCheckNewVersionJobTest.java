package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The update check's other case (see {@link UpdateCheckJobTest}), in a start of its own: the check
 * runs once per process.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class UpdateCheckNewVersionJobTest {

    @Test
    public void aHigherVersionForThisDeviceShowsTheUpdateDialog() throws Exception {
        AppHost host = UpdateCheckJobTest.start(true);
        try {
            host.find(UpdateCheckJobTest.UPDATE_MESSAGE);
            host.show("update dialog");
            host.find("Update");
            host.tap("Close");
            host.settle(1000);
            assertTrue(host.describe(), !host.shown(UpdateCheckJobTest.UPDATE_MESSAGE));
        } finally {
            host.stop();
        }
    }
}
