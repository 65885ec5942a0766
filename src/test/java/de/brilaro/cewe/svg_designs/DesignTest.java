/*
 * Writes one SVG page into a temporary design folder, loads the folder as a Design through the
 * default VFS, and checks what the design reads from the SVG. It checks the number and types of
 * layers, the counts of photo placeholders and text areas, the width of the image area and the
 * fonts that the text styles require.
 */
package de.brilaro.cewe.svg_designs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brilaro.wdg.TestGraphics;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.svg_designs.elements.DesignLayer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

@RunWith(RobolectricTestRunner.class)
public class DesignTest {

    /**
     * The cewe prefix is bound to the urn:design namespace; the layer types and the initial text
     * below use it.
     */
    private static final String HEAD = "<svg xmlns='http://www.w3.org/2000/svg' xmlns:cewe='urn:design' "
            + "xmlns:xlink='http://www.w3.org/1999/xlink' width='300' height='200'>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A design folder with one page document: a render layer and a transfer layer holding a photo
     * placeholder and a text field.
     */
    @Test
    public void designDocumentGivesItsTextFieldsAndImageAreas() throws Exception {
        TestGraphics.init();
        // The folder is designs/summer, and the Design gets the "designs" path and the name
        // "summer" separately.
        File folder = tmp.newFolder("designs", "summer");
        String svg = HEAD
                + "<g cewe:layertype='render'><rect x='0' y='0' width='300' height='200' fill='#ffe0a0'/></g>"
                + "<g cewe:layertype='transfer'>"
                + "<image x='10' y='10' width='140' height='100'/>"
                + "<textarea x='160' y='10' width='130' height='40' style='font-family:Palmer;font-size:12pt'>"
                + "<cewe:initialText>Summer</cewe:initialText></textarea>"
                + "</g></svg>";
        // page.svg is the folder's only file, so one design document is expected.
        Files.write(new File(folder, "page.svg").toPath(), svg.getBytes(StandardCharsets.UTF_8));

        Design design = new Design(VFS.getDefault(), Path.fromFile(new File(tmp.getRoot(), "designs")), "summer");

        assertEquals(1, design.getDesignDocs().length);
        DesignDocument page = design.getDesignDocs()[0];
        DesignLayer[] layers = page.getLayers();
        assertEquals(2, layers.length);
        // Layers are expected in document order, the render group before the transfer group.
        assertEquals(DesignLayer.LayerType.RENDER, layers[0].getLayerType());
        assertEquals(DesignLayer.LayerType.TRANSFER, layers[1].getLayerType());
        // The image element counts as a photo placeholder and the textarea as a text area.
        assertEquals(1, page.getImagePlaceholderCount());
        assertEquals(1, page.getTextAreaCount());
        // The X of an image area size holds the image's width, 140.
        assertEquals(140f, page.getImageAreaSizes().get(0).getX(), 0.01f);
        // The required font comes from font-family in the textarea's style attribute.
        assertArrayEquals(new String[]{"Palmer"}, design.getRequiredFonts());
    }
}
