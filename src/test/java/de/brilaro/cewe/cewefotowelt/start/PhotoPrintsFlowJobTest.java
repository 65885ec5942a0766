package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo prints tile: photos, the device's camera roll, all its photos chosen, the settings for
 * all prints, the print list, to the cart, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotoPrintsFlowJobTest {
    @Test
    public void photoPrintsOfTheCameraRollReachTheCart() throws Exception {
        AppHost.addPhotos(3);
        // three prints 10x15 at the order service's 0.19 € each
        assertEquals("UIS_Shoppingcart", ProductFlows.flow("0.57 €", "Photo prints", "Photos", "Camera roll", "Select all",
                "@id/next_button", "UIS_SettingsForAllPrints", "@id/next_button", "UIS_XTCIPrintList", "@id/next_button_icon"));
    }
}
