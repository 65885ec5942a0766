/*
 * Runs the workspace with a minimal page-document project kind. PageProject reads its model from
 * CWProjectPPM.PROJECT_FILE inside a data transaction and answers null or empty for order
 * conversion, abstractions and article ids. Each test opens a fresh workspace through
 * openWorkspace, which registers that kind, then creates projects, saves them or writes their
 * data, destroys the instance and loads the project again by id, so the checks read what storage
 * holds. The migration test writes an old-format document with stored version 0. The preview test
 * puts a counting renderer at the front of the static renderer list and takes it out in finally.
 */
package de.brilaro.cewe.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.TestGraphics;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

@RunWith(RobolectricTestRunner.class)
public class CWWorkspaceTest {

    /**
     * Each test's workspace lives in this folder's root and is deleted with it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A page document project as the products declare theirs (model in project.ppm). */
    public static class PageProject extends CWProjectPPM<ProjectDocument> {
        @Override
        public Class<ProjectDocument> getProjectModelType() {
            return ProjectDocument.class;
        }

        @Override
        public String getProjectModelKind() {
            return "test-pages";
        }

        @Override
        protected List<Migration> getProjectMigrations() {
            // The list is empty, so the rewriting seen in oldProjectIsMigratedOnLoad does not come
            // from this project type's own migrations.
            return Collections.emptyList();
        }

        @Override
        public Optional<ProjectDocument> parseModel(DataSourceTransaction tx) {
            // The reader callback may throw IOException, so any unmarshalling exception is wrapped
            // in one.
            Result<ProjectDocument, DSErr> doc = DS.read(tx, Path.create(PROJECT_FILE), in -> {
                try {
                    return Result.ok(new XMLUnmarshaller().unmarshal(XMLHelper.load(in).getDocumentElement(), ProjectDocument.class));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            });
            // A read or parse error gives none instead of an error result.
            return doc.isOk() ? Optional.some(doc.get()) : Optional.none();
        }

        @Override
        public XTCIConverter createXTCIConverter() {
            // None of these tests orders a project, so the XTCI parts are left null.
            return null;
        }

        @Override
        public XTCIProducer createXTCIProducer() {
            return null;
        }

        @Override
        public XTCIPostprocessor createXTCIPostprocessor() {
            return null;
        }

        @Override
        public <E> Optional<E> getAbstraction(Class<E> type) {
            return Optional.none();
        }

        @Override
        public List<Integer> getArticleIds() {
            return Collections.emptyList();
        }
    }

    private CWWorkspace openWorkspace() {
        // the workspace asks its resources only for their data source pool
        CWResources resources = (CWResources) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CWResources.class},
                (proxy, method, args) -> method.getName().equals("getVFSPool") ? DataSourcePool.create() : null);
        CWWorkspace ws = CWWorkspace.open(tmp.getRoot(), resources, DataSourcePool.create(), "device-1").get();
        // The kind is registered before any create or load, so the workspace can build PageProject
        // instances and loading by id resolves to this class.
        ws.addProjectModelKinds(PageProject.class);
        return ws;
    }

    /**
     * A project is created in the workspace, gets a page with a photo and is saved; loaded again by
     * its id it holds the same document and name; removed, it is gone.
     */
    @Test
    public void projectIsStoredAndLoadedFromTheWorkspace() {
        CWWorkspace ws = openWorkspace();
        PageProject created = ws.create(PageProject.class, "Holiday", DTProjectStatus.ProjectStatus.Normal).get();
        // The id is kept because the created instance is destroyed before the project is loaded
        // again.
        String id = created.getId();
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        Area photo = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Image);
        photo.getAbstraction(AreaImage.class).setImage(Id.create("photos", "beach.jpg"));
        created.setModel(doc);
        assertTrue(created.save(CWProject.SafeKind.User).isOk());
        // The created instance is destroyed before loading, so the checks run on a separately
        // loaded one.
        created.destroy();

        // Loaded by id alone, the workspace picks the project class itself, and the instanceof
        // check shows it resolved PageProject.
        CWProject<?> loaded = ws.load(id).get();
        assertTrue(loaded instanceof PageProject);
        assertEquals("Holiday", loaded.getDisplayName());
        ProjectDocument loadedDoc = (ProjectDocument) loaded.getModel().get();
        // The area keeps its id through save and load, so it is looked up by the id of the area
        // created above.
        assertEquals(Id.create("photos", "beach.jpg"), loadedDoc.getArea(photo.getId()).getAbstraction(AreaImage.class).getImage());
        loaded.destroy();

        assertTrue(ws.remove(id).isOk());
        assertFalse(ws.has(id).get());
    }

    /**
     * A project of an old version is migrated when the workspace loads it: the old flags attribute
     * becomes restriction markers, the vfs uri of a photo becomes an id, and a drawing entangled with
     * no area goes.
     */
    @Test
    public void oldProjectIsMigratedOnLoad() throws Exception {
        CWWorkspace ws = openWorkspace();
        PageProject created = ws.create(PageProject.class, "Old", DTProjectStatus.ProjectStatus.Normal).get();
        String id = created.getId();
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        doc.addSubGroup(GroupId.Page1, SubGroupId.USER());
        // The photo area's id is kept to find its XML element below and the migrated area
        // afterwards.
        String photoId = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Image).getId();
        Area drawing = doc.addArea(GroupId.Page1, SubGroupId.USER(), AreaType.Drawing);
        drawing.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put("gone");
        // the document as an old version stored it: flags as an attribute, the photo as a vfs uri
        Document xml = XMLHelper.createDocument("document");
        // The current document is marshalled into a fresh root element and then edited into the
        // old form.
        new XMLMarshaller().marshal(xml.getDocumentElement(), doc);
        NodeList areas = xml.getElementsByTagName("area");
        // Only the photo's area element is changed: it gets both flags in one attribute, joined by
        // a bar, and its data element gets the file uri.
        for (int i = 0; i < areas.getLength(); i++) {
            Element area = (Element) areas.item(i);
            if (area.getAttribute("id").equals(photoId)) {
                area.setAttribute("flags", "fixedAutoRotation|fixedZ");
                ((Element) area.getElementsByTagName("data").item(0)).setAttribute("file", "vfs://photos/holiday/beach.jpg");
            }
        }
        ByteArrayOutputStream ppm = new ByteArrayOutputStream();
        // The edited DOM is serialised to the bytes that replace the stored project file.
        XMLHelper.transform(xml, ppm);
        // In one transaction the stored project version is set to 0 and, only if that succeeds,
        // the old-format document overwrites PROJECT_FILE, so the next load treats the project as
        // an old version.
        assertTrue(created.getData().execute(DataSource.IsolationLevel.Best, tx -> Scrapers.writeProjectVersion(tx, 0)
                .ifOk(n -> DS.writeBytes(tx, Path.create(CWProjectPPM.PROJECT_FILE), ppm.toByteArray()))).isOk());
        created.destroy();

        PageProject loaded = ws.load(PageProject.class, id).get();
        ProjectDocument migrated = loaded.getModel().get();
        Area photo = migrated.getArea(photoId);
        // The uri's path photos/holiday/beach.jpg becomes an Id of three segments.
        assertEquals(Id.create("photos", "holiday", "beach.jpg"), photo.getAbstraction(AreaImage.class).getImage());
        assertTrue(photo.getMarkers().get(Markers.Namespace.AREA_RESTRICTION_FLAGS, Markers.AreaRestrictionFlag.class)
                .has(Markers.AreaRestrictionFlag.FIXED_AUTO_ROTATION));
        assertTrue(photo.getMarkers().get(Markers.Namespace.AREA_RESTRICTION_FLAGS, Markers.AreaRestrictionFlag.class)
                .has(Markers.AreaRestrictionFlag.FIXED_Z));
        assertFalse(migrated.hasArea(drawing.getId()));
        // the stored document itself is rewritten: no vfs uri is left in it
        assertFalse(DS.readUTF8(loaded.getData(), Path.create(CWProjectPPM.PROJECT_FILE)).get().contains("vfs://"));
        // Of the photo and the drawing, only the photo is left.
        assertEquals(1, migrated.getAreaCount());
        loaded.destroy();
    }

    /** A page's preview is rendered once; asked for again, the stored one is loaded. */
    @Test
    @SuppressWarnings("unchecked")
    public void renderedPreviewIsStoredAndLoaded() throws Exception {
        // Test graphics are set up before any bitmap is created or wrapped.
        TestGraphics.init();
        PageProject project = openWorkspace().create(PageProject.class, "Preview", DTProjectStatus.ProjectStatus.Normal).get();
        ProjectDocument doc = ProjectDocument.createEmpty();
        doc.addGroup(GroupId.Page1);
        project.setModel(doc);
        // A one-element array lets the anonymous renderer increment a count that the test can
        // read.
        int[] renders = {0};
        CWProjectPPMPreviews.PreviewRenderer counting = new CWProjectPPMPreviews.PreviewRenderer() {
            @Override
            public <T extends ProjectDocument> boolean supported(CWProjectPPM<T> p) {
                return p == project;
            }

            @Override
            public <T extends ProjectDocument> IBitmap renderPreview(CWProjectPPM<T> p, Group group, PlaneType plane, float box) {
                renders[0]++;
                // The bitmap is 8 by 4, so a width of 8 identifies this renderer's output.
                return AndroidBitmap.wrap(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
            }
        };
        // first in the list, before the app's renderer that an earlier test's start registered
        Field field = CWProjectPPMPreviews.class.getDeclaredField("rendererList");
        // The list is a private static field, so it is opened by reflection and read with a null
        // instance.
        field.setAccessible(true);
        List<CWProjectPPMPreviews.PreviewRenderer> renderers = (List<CWProjectPPMPreviews.PreviewRenderer>) field.get(null);
        renderers.add(0, counting);
        try {
            CWProjectPPMPreviews.PreviewRequest request = new CWProjectPPMPreviews.PreviewRequest(GroupId.Page1, PlaneType.SinglePageCut);
            // The first call renders and stores the preview; the second must return a preview of
            // width 8 while the render count stays at 1.
            CWProjectPPMPreviews.getOrRenderPreview(project, request);
            assertEquals(8, CWProjectPPMPreviews.getOrRenderPreview(project, request).getWidth());
            assertEquals(1, renders[0]);
        } finally {
            // The renderer list is static and outlives the test, so the counting renderer is
            // removed, and the project destroyed, even when an assert fails.
            renderers.remove(counting);
            project.destroy();
        }
    }
}
