package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.prints.model.Print;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import std.datasource.abstractions.dao.Id;

/**
 * The network drive in the photo selection, from the app's start (see {@link AppHost}, whose
 * network drive is the SMB replacement): the drive is not signed in, so the app asks to, and its
 * form refuses an empty host and a wrong password; signed in, it lists the drive's share, a folder
 * of the share and its photos, and a photo chosen there is printed.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NetworkDriveJobTest {
    @Test
    public void theNetworkDriveSignsInAndAPhotoOfItsShareIsPrinted() throws Exception {
        AppHost host = AppHost.start();
        try {
            ProductFlows.flow(host, "Choose source", "Photo prints", "Photos");
            host.scroll(); // the online sources stand above it
            ProductFlows.steps(host, "Network drive");
            ProductFlows.waitFor(host, "Please log in to Network drive.");
            ProductFlows.steps(host, "OK", "Host", "OK");
            host.find("Host"); // no host: the form stays
            host.type("Host", host.smb.host());
            host.type("User name", AppHost.SMB_USER);
            host.type("Password", "wrong");
            ProductFlows.steps(host, "OK");
            ProductFlows.waitFor(host, "E-mail address or password is not correct.");
            host.type("Password", AppHost.SMB_PASSWORD);
            ProductFlows.steps(host, "OK", "photos", "Holiday", "@id/imageView#2");
            ProductFlows.waitFor(host, "with 1 photo");
            ProductFlows.steps(host, "@id/next_button", "UIS_SettingsForAllPrints", "@id/next_button", "UIS_XTCIPrintList");

            List<Print> prints = ((AbsUIS_PrintList<?, ?>) host.state()).getProject().getModel().get().prints().get();
            assertEquals(1, prints.size());
            Id photo = prints.get(0).resource().get();
            assertEquals("cifs", photo.getDataSourceId());
            assertEquals("DSC_0002.jpg", photo.getLastSegment());
        } finally {
            host.stop();
        }
    }
}
