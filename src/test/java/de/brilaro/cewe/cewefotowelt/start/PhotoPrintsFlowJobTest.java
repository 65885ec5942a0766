package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The photo prints tile: photos, then the photo selection of the prints, from the app's start (see {@link ProductFlows}). */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PhotoPrintsFlowJobTest {
    @Test
    public void photoPrintsLeadToThePhotoSelection() throws Exception {
        assertEquals("UIS_Photoselection", ProductFlows.flow("Camera roll", "Photo prints", "Photos"));
    }
}
