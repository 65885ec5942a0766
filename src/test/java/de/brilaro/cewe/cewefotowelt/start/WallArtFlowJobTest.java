package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wall art tile: the material (print on canvas), its aspect and size open the photo screen
 * editor, from the app's start (see {@link ProductFlows}); there a camera photo goes into the photo area.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WallArtFlowJobTest {
    @Test
    public void wallArtLeadsFromTheMaterialThroughTheAspectAndSizeToTheEditorWhereAPhotoGoesIn() throws Exception {
        AppHost.addPhotos(2);
        assertEquals("UIS_EditorPhotoscreen", ProductFlows.flow(ProductFlows::placeFirstPhoto,
                "Layouts", "Wall art", "Print on canvas", "Rectangular", "Next", "30 x 40 cm", "Next"));
    }
}
