package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The wall art tile: the material (print on canvas), its aspect, then its sizes, from the app's start (see {@link ProductFlows}). */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WallArtFlowJobTest {
    @Test
    public void wallArtLeadsFromTheMaterialThroughTheAspectToTheSizes() throws Exception {
        assertEquals("UIS_MainStart", ProductFlows.flow("30 x 40 cm", "Wall art", "Print on canvas", "Rectangular", "Next"));
    }
}
