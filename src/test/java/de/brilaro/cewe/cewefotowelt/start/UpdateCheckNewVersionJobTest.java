package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The update check's other case (see {@link UpdateCheckJobTest}), as the user reaches it: the
 * management console's code for the test version check (a long press on the Customer service tab's
 * header image), then the developer mode's console and its Reload, which restarts the app: its process
 * ends (the start command in a process of its own, with a device directory). The check runs once per
 * process: the app's next process, on the same device storage, opens on the developer view; its way
 * to the start screen asks the test file, whose higher version shows the update dialog.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON) // created after the first process's storage is in place
public class UpdateCheckNewVersionJobTest {

    @Test
    public void theConsolesTestVersionCheckShowsTheUpdateDialogInTheAppsNextProcess() throws Exception {
        AppHost host = DeviceStorage.nextProcess("device-update-check", 0, "tap:Customer service;hold:@class/AppCompatImageView;"
                + "type:@class/AppCompatEditText=storeversion.test;tap:OK;hold:@class/AppCompatImageView;"
                + "type:@class/AppCompatEditText=c3w3secret;tap:OK;tap:Photo World;tap:Home;tap:Photo World;"
                + "tap:Developer settings;tap:Execute#38;wait:60"); // the 38th action: Reload
        try {
            // the developer mode stays on: the app starts with the developer view, whose Startscreen leads on
            host.tap("Startscreen");
            ProductFlows.waitFor(host, UpdateCheckJobTest.UPDATE_MESSAGE);
            assertEquals("[downloads.example/mobile/mps/AndroidDB/mps3.x/res/api/test_version_check.json 200]",
                    host.versionCheck.requests.toString());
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
