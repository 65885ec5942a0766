package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The postcards tile: the postcard format, then the postcard's style choice, from the app's start (see {@link ProductFlows}). */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PostcardFlowJobTest {
    @Test
    public void postcardsLeadFromTheFormatToTheStyleChoice() throws Exception {
        assertEquals("UIS_Style", ProductFlows.flow("Style", "Postcards", "Postcard"));
    }
}
