package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        File device = new File("target/device-update-check");
        File log = new File("target/device-update-check.log");
        int status = DeviceStorage.runStart(device, 0, "tap:Customer service;hold:@class/AppCompatImageView;"
                + "type:@class/AppCompatEditText=storeversion.test;tap:OK;hold:@class/AppCompatImageView;"
                + "type:@class/AppCompatEditText=c3w3secret;tap:OK;tap:Photo World;tap:Home;tap:Photo World;"
                + "tap:Developer settings;tap:Execute#38;wait:60", log); // the 38th action: Reload
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(output, 0, status);
        assertTrue(output, output.contains("[host] the app's process ended (status 0)"));

        DeviceStorage.resume(device.getPath());
        AppHost.addPhotos(0); // the device's shared storage where the start command has it
        AppHost host = AppHost.start();
        try {
            // the developer mode stays on: the app starts with the developer view, whose Startscreen leads on
            assertEquals("UIS_Development", host.awaitStart(300_000).getClass().getSimpleName());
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
