package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The wall art tile's poster: its paper, its aspect and size open the poster editor, from the app's start (see {@link ProductFlows}). */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PosterFlowJobTest {
    @Test
    public void posterLeadsFromThePaperThroughTheAspectAndSizeToTheEditor() throws Exception {
        assertEquals("UIS_EditorPoster", ProductFlows.flow("Layouts", "Wall art", "Poster", "Glossy", "Rectangular", "Next", "30 x 40 cm", "Next"));
    }
}
