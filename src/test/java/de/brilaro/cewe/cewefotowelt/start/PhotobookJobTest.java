package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo book from the start screen (see {@link AppHost}): the "Photo books" tile opens the
 * photo book configuration (format, cover, paper) of the default photo book with its price, and
 * its next button leads to the photo selection.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotobookJobTest {
    private static final long START_TIMEOUT = 300_000;

    private static String stateName(AppHost host) {
        return host.state() == null ? "none" : host.state().getClass().getSimpleName();
    }

    @Test
    public void thePhotoBooksTileOpensTheConfigurationAndItsNextButtonThePhotoSelection() throws Exception {
        AppHost host = AppHost.start();
        try {
            host.awaitStart(START_TIMEOUT);
            assertEquals("UIS_MainStart", stateName(host));
            host.tap("Photo books");
            host.settle(3000);
            assertEquals("UIS_PhotobookPIP", stateName(host));
            host.find("Choose format");
            String price = String.valueOf(((TextView) host.find("@id/info_text")).getText());
            assertTrue("price shown: " + price, price.contains("€"));

            host.tap("Next");
            host.settle(4000);
            assertEquals("UIS_AutogeneratorPhotoselection", stateName(host));
            host.find("Camera roll");
        } finally {
            host.stop();
        }
    }
}
