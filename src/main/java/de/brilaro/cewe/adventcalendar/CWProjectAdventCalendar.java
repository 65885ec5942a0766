/*
 * Defines the advent calendar project type. It reads its model from "project.ppm" and builds new
 * projects from a document created by AdventCalendarEditor. The project name and article list are
 * saved together in one automatic save. Both init and initEmpty first store the model and then add
 * a cover area whose overlay is a stencil SVG; init also applies an optional design and places the
 * given image on the cover. getArticleIds and setStencils read the model via getModel().get(), so
 * they must run after setModel. Old projects are recognised by a marker blob that a migration
 * writes.
 */
package de.brilaro.cewe.adventcalendar;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.adventcalendar.migration.Migrate_ChangeSmallAdventCalendarIds;
import de.brilaro.cewe.adventcalendar.migration.Migrate_MarkOldAdventCalendars;
import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.collections.Collections;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Project type for advent calendars.
 */
public class CWProjectAdventCalendar extends CWProjectPPM<ProjectDocumentAdventCalendar> {
    /**
     * Model kind string returned by getProjectModelKind.
     */
    public static final  String ID          = "cwadventcalendar";
    /**
     * Article id constants; Migrate_ChangeSmallAdventCalendarIds writes ADV13 and ADV14 into
     * documents that carry older ids.
     */
    public static final  int    ADV12       = 7576;
    public static final  int    ADV10       = 7564;
    public static final  int    ADV13       = 7723;
    public static final  int    ADV14       = 7724;
    public static final  int    ADV15       = 7725;
    public static final  int    ADV19       = 7790;
    public static final  int    ADV22       = 7791;
    public static final  int    ADV21       = 7792;
    public static final  int    ADV20       = 7793;
    public static final  int    ADV18       = 7789;
    private static final boolean       DEBUG       = true;

    @Override
    public Optional<ProjectDocumentAdventCalendar> parseModel(DataSourceTransaction transaction) {
        try {
            ProjectDocumentAdventCalendar prj = parseProject(transaction, Path.create("project.ppm"));
            return Optional.some(prj);
        } catch (Throwable e) {
            e.printStackTrace();
            return Optional.none();
        }
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        List<Migration> result = new ArrayList<>();
        result.add(Migration.create(new Migrate_ChangeSmallAdventCalendarIds(), 2017, 9, 13, 11, 20, "Migrating old advent calendars to new ones."));
        result.add(Migration.create(new Migrate_MarkOldAdventCalendars(), 2020, 10, 6, 0, 0, "Dummy migration to be able to delete older Project"));
        return result;
    }

    @Override
    public <E> Optional<E> getAbstraction(Class<E> tClass) {
        if (tClass.equals(AdventCalendarOrderModel.class) || tClass.equals(AdventCalendarOrderTxTModelGenerator.class) || tClass.equals(OrderTxTModelGenerator.class)) {
            AdventCalendarOrderTxTModelGenerator m = new AdventCalendarOrderTxTModelGenerator(getCWResources(), this);
            return Optional.some((E) m);
        }
        return Optional.none();
    }

    @Override
    public List<Integer> getArticleIds() {
        return Collections.asList(getModel().get().getArticleIdAsInt());
    }

    @Override
    public Class<ProjectDocumentAdventCalendar> getProjectModelType() {
        return ProjectDocumentAdventCalendar.class;
    }

    @Override
    public XTCIPostprocessor createXTCIPostprocessor() {
        return null;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Creates the model, saves name and articles, then adds the stencil overlay; unlike init it
     * applies no design and no image.
     */
    public void initEmpty(CWResourcesFactory cwResourcesFactory, int articleId, String projectName, DataSourcePool dataSourcePool, UtilWDYPPM.Orientation mainOrientation) throws Exception {

        initEmptyWithoutStencils(articleId, projectName, mainOrientation);
        setStencils(getModel().get(), dataSourcePool, cwResourcesFactory, articleId);

    }

    private void initEmptyWithoutStencils(int articleId, String projectName, UtilWDYPPM.Orientation mainOrientation) throws Exception {
        // The editor document becomes the model first, because getArticleIds below reads it back.
        ProjectDocumentAdventCalendar document = AdventCalendarEditor.create(getCWResources(), articleId, mainOrientation).getDocument();
        setModel(document);
        List<Integer> articleIds = getArticleIds();
        String[] aIDs = new String[articleIds.size()];
        for (int i = 0; i < articleIds.size(); i++) {
            aIDs[i] = articleIds.get(i) + "";
        }
        DTArticles.CWArticles cwArticles = DTArticles.CWArticles.create(aIDs);
        DTArticles dtArticles = new DTArticles(cwArticles);
        // The name and article list are written in one save, and the article write runs only when
        // the name write succeeded.
        Result<None, DSErr> trx = save(CWProject.SafeKind.Auto, cx -> {
            Result<None, DSErr> result = Scrapers.writeProjectName(cx, projectName);
            result = result.ifOk(none -> CWProjectIndex.writeProjectArticles(cx, dtArticles));
            return result;
        });

        // A failed save is wrapped in a checked Exception, so callers never continue with a
        // half-saved project.
        if (!trx.isOk()) {
            throw new Exception(trx.getErr().asException());
        }
    }

    /**
     * Sets up a project like initEmpty, then chooses a cover image area, sets it to id, resets its
     * matrix from the image's rotated size and finally adds the stencils.
     */
    public void init(IGraphics g, CWResourcesFactory cwResourcesFactory, DataSourcePool dataSourcePool, int articleId, String projectName, UtilWDYPPM.Orientation mainOrientation, String designName, Id id) throws Exception {
        initEmptyWithoutStencils(articleId, projectName, mainOrientation);
        ProjectDocumentAdventCalendar document = getModel().get();

        AdventCalendarEditor advent = AdventCalendarEditor.edit(cwResourcesFactory, document);

        AreaImage newFront = null;
        // With a design, the design is applied to the Cover group only, and the first affected
        // area that still exists and has an image abstraction becomes the target.
        if (designName != null) {


            DesignDefinition def = cwResourcesFactory.getDlcManager().getDesign(designName).await().get();
            Design design = new Design(def);
            String[] affected = design.applyToPPM(document, new GroupId[]{GroupId.Cover}, getData()).toArray(new String[0]);

            for (String areaId : affected) {
                if (document.hasArea(areaId)) {
                    Area area = document.getArea(areaId);
                    if (area.hasAbstraction(AreaImage.class)) {
                        newFront = area.getAbstraction(AreaImage.class);
                        break;
                    }
                }
            }
        } else {
            // Without a design there is no break, so the last plain image area in sorted cover
            // order wins; image artwork areas are skipped.
            for (Area area : advent.getDocument().getGroup(GroupId.Cover).getSortedAreas()) {
                if (area.hasAbstraction(AreaImage.class) && !area.hasAbstraction(AreaImageArtwork.class)) {
                    newFront = area.getAbstraction(AreaImage.class);
                }
            }
        }

        // If no suitable area was found, the image id is not used at all.
        if (newFront != null) {
            newFront.setImage(id);
            final AreaImage finalNewFront = newFront;
            // The matrix is reset from the rotated pixel dimensions of the new image, read through
            // the graphics context and the VFS cache.
            UtilWDYPPM.resetMatrixSafely(finalNewFront, mainId -> {
                return UtilBitmap.getRotatedDimension(g, getDSPool(), id, VFS.getCache(), false).get();
            });
        }

        // Stencils are added only after the design and image steps.
        setStencils(document, dataSourcePool, cwResourcesFactory, articleId);

    }

    /**
     * Builds the stencil path from the lowercased article type, e.g. type "Adv" gives
     * assets/adventcalendar/adv/composed/adv_stencils.svg.
     */
    private void setStencils(ProjectDocumentAdventCalendar document, DataSourcePool dataSourcePool, CWResourcesFactory cwResourcesFactory, int articleId) throws EntityNotFoundException {
        Path base = Path.create("assets", "adventcalendar");
        String type = cwResourcesFactory.getArticleProvider().getArticleById(articleId).getType().toLowerCase();
        Path stencils = Path.createChild(base, type, "composed", type + "_stencils.svg");
        Path dstPath = Path.create("stencils");
        // The blob is copied from the "cw" data source into this project's "stencils" path; a
        // failed copy is thrown as a RuntimeException.
        Result<Long, DSErr> longDSErrResult = DS.copyBlob(dataSourcePool.getDataSource("cw").get(), stencils, getData(), dstPath);
        if (!longDSErrResult.isOk()) {
            throw new RuntimeException(longDSErrResult.getErr().asException());
        }
        // The overlay id points at the source path in the "cw" data source, not at the copied
        // "stencils" blob.
        Id stencilId = Id.create("cw", stencils);

        GroupId groupId = GroupId.Cover;
        // A new SVG artwork area in the cover's user foreground subgroup, sized to the single-page
        // cut plane bounds.
        final Area stencilArea = document.addArea(groupId, SubGroupId.USER_FOREGROUND(), AreaType.SVGArtwork);
        stencilArea.set(document.getPlaneBounds(groupId, PlaneType.SinglePageCut));
        stencilArea.getAbstraction(AreaSVGArtwork.class).setOverlay(stencilId);
    }

    @Override
    public XTCIConverter createXTCIConverter() {
        return new OrderTxTConverter();
    }

    @Override
    public XTCIProducer createXTCIProducer() {
        return new OrderTxTProducer();
    }

    /**
     * Loads XML, unmarshals it into the model and calls scanDocument before returning; any
     * throwable inside the read becomes a DSErr and is raised as an IOException.
     */
    private ProjectDocumentAdventCalendar parseProject(DataSourceTransaction data, Path modelPath) throws IOException {


        Result<ProjectDocumentAdventCalendar, DSErr> result = DS.read(data, modelPath, in -> {
            try {
                Document xml = XMLHelper.load(in);
                XMLUnmarshaller deserializer = new XMLUnmarshaller();
                ProjectDocumentAdventCalendar c = deserializer.unmarshal(xml.getDocumentElement(), ProjectDocumentAdventCalendar.class);
                c.scanDocument();
                return Result.ok(c);
            } catch (Throwable e) {
                return Result.err(DSErr.auto(e));
            }
        });
        if (result.isOk()) {
            return result.get();
        }
        throw new IOException(result.getErr().asException());
    }


    /**
     * Returns false when no model is loaded; otherwise reports whether the marker blob exists,
     * checked in a default-isolation transaction.
     */
    public boolean isOldProject() {
        if (!getModel().isPresent()) {
            return false;
        }

        Result<Boolean, DSErr> isOld = getData().execute(DataSource.IsolationLevel.Default, dataSourceTransaction -> {
            return Result.ok(DS.exists(dataSourceTransaction, Migrate_MarkOldAdventCalendars.MARKER_PATH));
        }).get();

        return isOld.get();
    }
}
