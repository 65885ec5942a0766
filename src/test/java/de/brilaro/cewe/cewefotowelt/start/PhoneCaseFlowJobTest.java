package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The phone cases tile: the case kinds for the phone case service's first model, the device
 * selection (another model chosen there, which the list then shows), a case kind and its variant for
 * that model, to the case's photo selection, from the app's start (see {@link ProductFlows}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhoneCaseFlowJobTest {
    @Test
    public void phoneCasesLeadThroughTheDeviceSelectionToThePhotoSelection() throws Exception {
        assertEquals("UIS_MobileCasePhotoselection", ProductFlows.flow("Case for Galaxy S21",
                "Phone cases", "Models for Pixel 7", "Galaxy S21", "Apply", "Premium case", "Case for Galaxy S21"));
    }
}
