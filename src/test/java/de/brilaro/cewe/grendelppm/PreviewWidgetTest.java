/*
 * Builds a one-page document with an image area and a text area, renders it through PreviewWidget
 * and checks that the render has no error and the requested size.
 */
package de.brilaro.cewe.grendelppm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;
import com.brilaro.wdg.RectF;
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder;
import de.brilaro.cewe.grendelppm.context.style.RenderMode;
import de.brilaro.cewe.grendelppm.widget.WidgetGroup;
import de.brilaro.cewe.grendelppm.widget.WidgetProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import std.datasource.DataSourcePool;
import std.datasource.VFS;

@RunWith(RobolectricTestRunner.class)
public class PreviewWidgetTest {

    /**
     * A page with an image and a text area builds its widget tree and renders a preview through
     * the page renderer (its stand-in, stubs/shadows/de/brilaro/grendel): the preview has the
     * requested size.
     */
    @Test
    public void pagePreviewIsRenderedAtTheRequestedSize() throws Exception {
        ProjectDocument doc = ProjectDocument.createEmpty();
        Group group = doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        // The page plane is 2100 by 2970 units, and both areas below lie inside it.
        doc.putPlane(GroupId.Page1, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, 2100, 2970)));
        Area image = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Image);
        image.set(new RectF(100, 100, 2000, 1500));
        Area text = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Html);
        text.set(new RectF(100, 1600, 2000, 1900));

        // A size of 210 by 297 is one tenth of the plane, keeping its aspect ratio; the group
        // passed is the page built above.
        PreviewWidget.RenderResult result = PreviewWidget.renderWidget(RuntimeEnvironment.getApplication(), 210, 297,
                new WidgetProject(new ImageInputDecoder(DataSourcePool.create(VFS.getDefault())), RenderMode.getPreview(),
                        new WidgetGroup(group)));

        // The error is checked first, so a failed render shows up here and not as a missing
        // bitmap.
        assertNull(result.getRenderError());
        assertEquals(210, result.getBitmap().getWidth());
        assertEquals(297, result.getBitmap().getHeight());
    }
}
