package de.brilaro.cewe.wdyppm.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.TestGraphics;
import com.brilaro.wdg.skia.SkiaGraphics;
import de.brilaro.bellerophonjni.api.RawFont;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.layout.Layout;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidTextRenderer;
import de.brilaro.wdg.android.AndroidTypeface;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import std.datasource.abstractions.dao.Id;

@RunWith(RobolectricTestRunner.class)
public class ProjectDocumentTest {

    private static de.brilaro.cewe.resources.layout.Area layoutArea(int left, int top, int right, int bottom, long sequence) {
        de.brilaro.cewe.resources.layout.Area a = new de.brilaro.cewe.resources.layout.Area();
        a.setLeft(left);
        a.setTop(top);
        a.setRight(right);
        a.setBottom(bottom);
        a.setSequence(sequence);
        return a;
    }

    /**
     * Writes the document in the project file's format (as CWProject saves its model) and reads it
     * back (as the projects load theirs).
     */
    private static ProjectDocument saveAndLoad(ProjectDocument doc) throws Exception {
        Document xml = XMLHelper.createDocument("document");
        new XMLMarshaller().marshal(xml.getDocumentElement(), doc);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        XMLHelper.transform(xml, file);
        return new XMLUnmarshaller().unmarshal(
                XMLHelper.load(new ByteArrayInputStream(file.toByteArray())).getDocumentElement(), ProjectDocument.class);
    }

    /**
     * A page gets its areas from a template (two photos and a text), an image goes into the first
     * photo area; the document is written to its XML file format and read back with its pages, areas and image.
     */
    @Test
    public void pageFromTemplateIsSavedAndLoadedBackEqual() throws Exception {
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.setArticleId("12345");
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());

        Layout layout = new Layout();
        layout.setWidth(100);
        layout.setHeight(50);
        layout.setImageAreas(Arrays.asList(layoutArea(0, 0, 50, 50, 0), layoutArea(50, 0, 90, 25, 1)));
        de.brilaro.cewe.resources.layout.Area text = layoutArea(50, 30, 90, 45, 2);
        text.setType("title");
        layout.setTextAreas(Collections.singletonList(text));
        Template template = new Template();
        template.setLayout(layout);

        RectF cut = new RectF(10, 10, 210, 110);
        RectF safe = new RectF(20, 20, 200, 100);
        RectF bleed = new RectF(0, 0, 220, 120);
        String[] ids = UtilEditor.setTemplate(doc, GroupId.Page1, null, template, null, (area, plane) -> true,
                cut, safe, bleed, UtilWDYPPM.Orientation.DEFAULT, area -> { });

        assertEquals(3, ids.length);
        Area photo = doc.getArea(ids[0]);
        // the first photo touches the cut on three sides, so it bleeds there: 0,0 .. 110,120
        assertArrayEquals(new float[]{0, 0, 110, 120},
                new float[]{photo.getLeft(), photo.getTop(), photo.getLeft() + photo.getWidth(), photo.getTop() + photo.getHeight()}, 0.001f);
        Area second = doc.getArea(ids[1]);
        assertArrayEquals(new float[]{110, 0, 80, 60}, new float[]{second.getLeft(), second.getTop(), second.getWidth(), second.getHeight()}, 0.001f);
        assertEquals(AreaType.Html, doc.getArea(ids[2]).getType());
        assertEquals("title", doc.getArea(ids[2]).getAbstraction(AreaHtml.class).getCeweTag());

        photo.getAbstraction(AreaImage.class).setImage(Id.create("photos", "holiday", "beach.jpg"));

        ProjectDocument loaded = saveAndLoad(doc);
        // a loaded document holds empty lists where a new one holds none: saved again, it loads equal
        assertEquals(loaded, saveAndLoad(loaded));
        assertEquals(doc.getAreaCount(), loaded.getAreaCount());
        assertEquals(second.getLeft(), loaded.getArea(ids[1]).getLeft(), 0f);
        assertEquals(second.getHeight(), loaded.getArea(ids[1]).getHeight(), 0f);
        assertEquals("12345", loaded.getArticleId());
        assertEquals(Id.create("photos", "holiday", "beach.jpg"), loaded.getArea(ids[0]).getAbstraction(AreaImage.class).getImage());
        assertEquals("title", loaded.getArea(ids[2]).getAbstraction(AreaHtml.class).getCeweTag());
    }

    /**
     * The editor's change of layout keeps the page's photos: they move into the new photo areas in
     * their order, and the old empty areas go.
     */
    @Test
    public void newLayoutKeepsThePhotosOfThePage() {
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        Area first = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Image);
        first.getAbstraction(AreaImage.class).setImage(Id.create("photos", "a.jpg"));
        doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Image);
        Area second = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Image);
        second.getAbstraction(AreaImage.class).setImage(Id.create("photos", "b.jpg"));

        Layout layout = new Layout();
        layout.setWidth(100);
        layout.setHeight(100);
        layout.setImageAreas(Arrays.asList(layoutArea(10, 10, 50, 50, 0), layoutArea(50, 50, 90, 90, 1)));
        Template template = new Template();
        template.setLayout(layout);
        RectF page = new RectF(0, 0, 100, 100);
        String[] ids = UtilEditor.setTemplate(doc, GroupId.Page1, null, template, null, (area, plane) -> true,
                page, page, page, UtilWDYPPM.Orientation.DEFAULT, true, (UtilEditor.MatrixOperations) area -> { });

        assertEquals(2, doc.getAreaCount());
        assertEquals(Id.create("photos", "a.jpg"), doc.getArea(ids[0]).getAbstraction(AreaImage.class).getImage());
        assertEquals(Id.create("photos", "b.jpg"), doc.getArea(ids[1]).getAbstraction(AreaImage.class).getImage());
        assertEquals(50f, doc.getArea(ids[1]).getLeft(), 0f);
    }

    /** Bringing forward the only area of its subgroup leaves it where it is. */
    @Test
    public void onlyAreaBroughtForwardStays() {
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        Area area = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Image);
        int z = area.getZ();
        area.bringForward();
        assertEquals(z, area.getZ());
    }

    /** A subgroup just added, with no areas yet, passes the id check. */
    @Test
    public void newSubgroupPassesIdCheck() {
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        doc.validateUniqueIds();
    }

    /** A page of a document without planes gets its new id (a book's page move). */
    @Test
    public void groupOfDocumentWithoutPlanesChangesItsId() {
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.changeGroupId(GroupId.Page1, GroupId.Page2);
        assertTrue(doc.hasGroup(GroupId.Page2));
        assertFalse(doc.hasGroup(GroupId.Page1));
    }

    /** A page removed as orphaned (with its planes) from a document without planes goes, and its areas with it. */
    @Test
    public void orphanedGroupOfDocumentWithoutPlanesIsRemoved() {
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Image);
        doc.removeGroup(GroupId.Page1, true);
        assertFalse(doc.hasGroup(GroupId.Page1));
        assertEquals(0, doc.getAreaCount());
    }

    /** A new page with no subgroups iterates as empty. */
    @Test
    public void newGroupIteratesNoSubgroups() {
        ProjectDocument doc = ProjectDocument.createEmpty();
        assertFalse(doc.addGroup(GroupId.Page1).iterator().hasNext());
    }

    /** A group outside a document has no plane to give for its plane types, as getPlane answers. */
    @Test
    public void detachedGroupFiltersPlanesAsGetPlane() {
        Group group = new Group();
        group.addPlane(PlaneType.SinglePageCut);
        assertEquals(Collections.singletonList(group.getPlane(PlaneType.SinglePageCut)), group.filterPlanes(type -> true));
    }

    /** Text in a font family unknown to the font manager is drawn in the family the text engine falls back to. */
    @Test
    public void textInUnknownFontIsDrawn() {
        TestGraphics.init();
        SkiaGraphics.getInstance().getFontManager().importTypeface(new AndroidTypeface(Typeface.DEFAULT, "Arezzo", FontStyle.DEFAULT,
                () -> new RawFont(new FileInputStream("src/main/assets/cwresources/fonts/Arial/400_0.ttf"), "Arezzo"), "Arezzo"));
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        Area area = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Html);
        area.set(new RectF(0, 0, 1000, 300));
        // measured with the paint's own metrics, not the emoji renderer that an earlier test's app may have left
        AndroidTextRenderer renderer = AndroidGraphics.getInstance().getTextRenderer();
        AndroidGraphics.getInstance().setTextRenderer(null);
        try {
            HtmlTextEditorPPM editor = HtmlTextEditorPPM.openAreaForMigration(area.getAbstraction(AreaHtml.class));
            editor.resetWithText("Hello"); // in the template's family Arial, not known here
            assertNotNull(editor.createBitmap(1000, 300, 1));
        } finally {
            AndroidGraphics.getInstance().setTextRenderer(renderer);
        }
    }

    /** A subgroup filter's predicate may wait for another thread that reads the group's sorted areas. */
    @Test
    public void subgroupFilterLetsSortedAreasBeRead() {
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        Group group = doc.getGroup(GroupId.Page1);
        group.filterSubgroupIds(id -> {
            Thread reader = new Thread(group::getSortedAreas);
            reader.start();
            try {
                reader.join(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            assertFalse("the reader waits for the group", reader.isAlive());
            return true;
        });
    }
}
