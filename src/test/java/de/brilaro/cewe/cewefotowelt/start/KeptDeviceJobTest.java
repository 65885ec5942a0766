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
 * A project of the app's earlier process on the same device: the start command in a process of its
 * own (with a device directory and a camera photo) makes a postcard with the camera photo, then the
 * developer mode's Reload (which deletes the downloadable resources, the fonts among them) ends the
 * process (as in {@link UpdateCheckNewVersionJobTest}); the app's next process, on the kept device
 * storage, opens the postcard (whose address text needs its font) from the Open tab with the photo drawn.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON) // created after the first process's storage is in place
public class KeptDeviceJobTest {

    @Test
    public void theNextProcessOpensTheSavedPostcardWithItsPhoto() throws Exception {
        File device = new File("target/device-kept");
        File log = new File("target/device-kept.log");
        int status = DeviceStorage.runStart(device, 1, "tap:Postcards;wait:3;tap:Postcard;wait:3;tap:Frei_Klassik;wait:10;"
                + "tap:Photos;wait:3;tap:Camera roll;wait:5;tap:@35,143;wait:3;tap:@35,143;wait:5;tap:Photo World;wait:3;tap:Home;wait:5;"
                + "tap:Customer service;wait:3;hold:@class/AppCompatImageView;type:@class/AppCompatEditText=c3w3secret;tap:OK;"
                + "tap:Photo World;tap:Home;tap:Photo World;tap:Developer settings;tap:Execute#38;wait:60", log); // Reload
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(output, 0, status);
        assertTrue(output, output.contains("[host] the app's process ended (status 0)"));

        DeviceStorage.resume(device.getPath());
        AppHost.addPhotos(0); // the kept camera photo, indexed anew
        AppHost host = AppHost.start();
        try {
            assertEquals("UIS_Development", host.awaitStart(ProductFlows.TIMEOUT).getClass().getSimpleName());
            ProductFlows.steps(host, "Startscreen", "Open", "@id/project_preview", "Open", "UIS_EditorPostcard"); // the tab, then the overlay's entry
            ProductFlows.redCentre(host); // the card's front shows the camera photo
        } finally {
            host.stop();
        }
    }
}
