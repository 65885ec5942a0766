/*
 * Renders and caches preview bitmaps for projects during fulfillment. Each preview is keyed by
 * project, article name and either a group or an image id. Group previews are drawn through
 * PRE_Cewe into a bitmap sized by recalculateSize. They are then encoded as PNG into the project's
 * tmp data source and remembered by Id in an insertion-ordered map, so later requests reload from
 * storage instead of re-rendering. Only the last requested project stays loaded, while a
 * lightweight model per project keeps its data source pool, kind, article ids and tmp source.
 * getNextBitmapWithProjectId walks the stored previews in order, and destroy deletes the written
 * PNG folders.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.util.Pair;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.utils.ArticleNameUtil;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.benchmark.StopWatch;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.datasource.DS;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class PPE_Fulfillment {

    /**
     * Folder below each project's tmp data source that receives the rendered PNGs; destroy deletes
     * it again.
     */
    private final Path mTmpPreviewPath = Path.create("previewFulfillment");

    private UIController mController;
    private IGraphics mGraphics;

    private int mWidth;
    private int mHeight;
    /**
     * Single-entry cache: only the most recently requested project stays loaded.
     */
    private CWProject<?> mCurrentProject;

    /**
     * Created on the first getNextBitmapWithProjectId call and never reset, so successive calls
     * continue where the previous one stopped.
     */
    private Iterator<PreviewIdentifier> mPreviewIterator;

    /**
     * Insertion order decides the sequence returned by getNextBitmapWithProjectId; a null value
     * marks a group whose render has started but whose PNG Id has not been stored.
     */
    private LinkedHashMap<PreviewIdentifier, Id> mPreviews;
    /**
     * Keyed by project id; entries outlive project switches, so data source pools and tmp folders
     * stay reachable for loading and for destroy.
     */
    private Map<String, LightWeightProjectModel> mModelMap;
    private ArticleNameUtil mArticleNameUtil;

    private boolean mAlreadyDestroyed;

    public PPE_Fulfillment(UIController controller) {
        mController = controller;
        mGraphics = controller.getGraphicsForEngines();
        mPreviews = new LinkedHashMap<>();
        mModelMap = new HashMap<>();
        recalculateSize();
        mArticleNameUtil = new ArticleNameUtil(mController.getContext());
        mAlreadyDestroyed = false;
    }

    /**
     * Width is 90% of the controller width, e.g. 1000 becomes 900; height is one of 75%, 65% or
     * 40% of the controller height as picked by UIProperties.pix. Renders and loads after this
     * call use the new values.
     */
    public void recalculateSize() {
        mWidth = (int) (mController.getWidth() * 0.9f);
        mHeight = UIProperties.pix((int) (mController.getHeight() * .75f), (int) (mController.getHeight() * 0.65f), (int) (mController.getHeight() * 0.4f));
    }

    public int getPreviewHeight() {
        return mHeight;
    }

    public int getPreviewWidth() {
        return mWidth;
    }

    /**
     * Returns the cached project when the id matches; otherwise loads it from the workspace,
     * replaces the cache and registers a lightweight model if none exists yet.
     */
    private CWProject<?> getProject(String prjId) {
        if (mCurrentProject != null && mCurrentProject.getId().equals(prjId)) {
            return mCurrentProject;
        }
        mCurrentProject = (CWProject<?>) mController.getWorkspace().load(prjId).get();
        LoggerFactory.getLogger(getClass()).info("Changed current project");
        if (!mModelMap.containsKey(mCurrentProject.getId())) {
            mModelMap.put(mCurrentProject.getId(), new LightWeightProjectModel(mCurrentProject));
        }

        return mCurrentProject;
    }

    private CWProject<? extends ProjectDocument> getPPMProject(String prjId) {
        return (CWProject<? extends ProjectDocument>) getProject(prjId);
    }

    /**
     * Returns null when no model can be built for the id, which in turn makes loadPreviewBitmap
     * return null.
     */
    DataSourcePool getProjectDatasourcePool(String projectId) {
        LightWeightProjectModel mod = getLightweightModel(projectId);
        if (mod == null) {
            return null;
        }
        return mod.dsPool;
    }

    /**
     * Lazily builds the model; loading through getProject already registers it, and the explicit
     * put covers a still-cached project whose model was removed by the clear in destroy.
     */
    private LightWeightProjectModel getLightweightModel(String prjId) {
        if (mModelMap.get(prjId) == null) {
            CWProject<?> prj = getProject(prjId);
            if (prj != null) {
                mModelMap.put(prjId, new LightWeightProjectModel(prj));
            }
        }
        return mModelMap.get(prjId);
    }

    /**
     * Keeps only what is needed once the full project is no longer cached: a merged data source
     * pool backed by the VFS cache, the model kind, the article ids and the tmp data source where
     * previews are written.
     */
    private class LightWeightProjectModel {
        DataSource dsTmp;

        private List<Integer> articleIds;
        DataSourcePool dsPool;

        String projectModelKind;

        LightWeightProjectModel(CWProject<?> prj) {
            dsPool = DataSourcePool.merge(prj.getDSPool());
            dsPool.setCache(VFS.getCache());
            projectModelKind = prj.getProjectModelKind();
            articleIds = prj.getArticleIds();
            this.dsTmp = prj.getTmp();
        }

        public List<Integer> getArticleIds() {
            return articleIds;
        }
    }

    /**
     * Draws one group into a new mWidth by mHeight bitmap, then persists it as PNG and records its
     * Id; the in-memory bitmap is returned even when encoding fails.
     */
    private IBitmap renderGroupPreview(final String prjId, final GroupId grpId) {
        CWProject<? extends ProjectDocument> prj = getPPMProject(prjId);
        final GroupPreviewIdentifier grpPrevId = GroupPreviewIdentifier.from(prj.getId(), getArticleName(prj.getId()), grpId);
        // Reserves the key first so the preview takes its place in iteration order now; re-putting
        // an existing key in a LinkedHashMap keeps its original position. If encoding fails the
        // value stays null.
        mPreviews.put(grpPrevId, null);
        LoggerFactory.getLogger(PPE_Fulfillment.class).debug("#123 starting to render Preview for {}", grpId);
        StopWatch clock = new StopWatch().start();

        AreaHelper areaHelper = AreaHelper.CreateWithProject(prj);

        ImageController imgCtrl = ImageController.create(mGraphics, DataSourcePool.merge(mController.getGlobalVFSPool(), prj.getDSPool()));

        PRE_Cewe prenderCewe = new PRE_Cewe(mController, imgCtrl, areaHelper, null);
        prenderCewe.setProject(prj);
        prenderCewe.setEmptyPlaceholdersEnabled(false);
        prenderCewe.setEmptyBordersEnabled(true);


        IBitmap bmp = mGraphics.createBitmap(mWidth, mHeight);
        ICanvas cv = mGraphics.createCanvas(bmp);
        Group g = prj.getModel().get().getGroup(grpId);
        // SVG, drawing and calendarium areas are flagged for high-resolution rendering; all other
        // areas use the renderer's default.
        Set<String> highres = new TreeSet<>();
        for (Area area : g.getSortedAreas()) {
            if (area.hasAbstraction(AreaSVG.class)) {
                highres.add(area.getId());
            } else if (area.hasAbstraction(AreaDrawing.class)) {
                highres.add(area.getId());
            } else if (area.hasAbstraction(AreaSVGCalendarium.class)) {
                highres.add(area.getId());
            }
        }
        prenderCewe.setElementsToDrawInHighRes(highres);

        // Calendars and unknown kinds draw the group at full size, mobile cases go through the
        // product preview engine, and books are inset horizontally.
        if (prj.getProjectModelKind().equals("cwcalendar")) {
            prenderCewe.drawGroupPreview(cv, g.getId(), mWidth, mHeight, ProjectSpecifics.createArtworkDrawer(mController, mGraphics, prj, grpId), null);
        } else if (prj.getProjectModelKind().equals("cwmobilecase")) {
            ProjectSpecifics.createProductPreviewEngine(mController, prenderCewe, prj).render(cv, mWidth, mHeight);
        } else if (prj.getProjectModelKind().equals("cwbook") || prj.getProjectModelKind().equals("cwpurebook")) {
            // books are drawn with a horizontal margin of 5% on each side
            float offsetX = (int) (mWidth * .1f) / 2;
            cv.save();
            cv.translate(offsetX, 0);
            // Example: mWidth 900 gives (int) 90 / 2 = 45 as offset, so the page is drawn 810
            // pixels wide starting at x 45; save and restore undo the translation.
            prenderCewe.drawGroupPreview(cv, g.getId(), (int) (mWidth - offsetX * 2f), mHeight, ProjectSpecifics.createArtworkDrawer(mController, mGraphics, prj, grpId), null);
            cv.restore();
        } else {
            prenderCewe.drawGroupPreview(cv, g.getId(), mWidth, mHeight, ProjectSpecifics.createArtworkDrawer(mController, mGraphics, prj, grpId), null);
        }
        // The renderer is released before encoding; only the bitmap is needed from here on.
        prenderCewe.destroy();
        // A random file name keeps repeated renders of the same group from overwriting each other.
        Path f = Path.createChild(mTmpPreviewPath, UUID.randomUUID().toString() + ".png");
        if (UtilBitmap.encodeBitmap(bmp, prj.getTmp(), f, IGraphics.IImageFormat.PNG, 100).logErr().isOk()) {
            Id id = DS.resolveId(prj.getTmp(), f).assertOk().get();
            mPreviews.put(grpPrevId, id);
            LoggerFactory.getLogger(PPE_Fulfillment.class).debug("#123 added {} to previews", getArticleName(prj.getId()));
            LoggerFactory.getLogger(PPE_Fulfillment.class).debug("#123 finished rendering Preview for {} in {} ms", grpId, clock.stop().getAsMilliseconds());
        }
        return bmp;
    }

    /**
     * Uses the stored PNG when one exists for this project, article and group; otherwise renders
     * it now, which also stores it.
     */
    public IBitmap getGroupBitmap(final String prjId, final GroupId grpId) {
        GroupPreviewIdentifier grpPrevId = GroupPreviewIdentifier.from(prjId, getArticleName(prjId), grpId);
        IBitmap ret = loadPreviewBitmap(grpPrevId);
        if (ret == null) {
            return renderGroupPreview(prjId, grpId);
        } else {
            return ret;
        }
    }

    /**
     * Returns null when the project has no model or when no Id is recorded, including the null
     * placeholder left by a failed encode.
     */
    private IBitmap loadPreviewBitmap(PreviewIdentifier previewIdentifier) {
        DataSourcePool destDs = getProjectDatasourcePool(previewIdentifier.prjId);
        Id id = mPreviews.get(previewIdentifier);
        if (destDs == null || id == null) {
            return null;
        } else {
            return (AndroidGraphics.getInstance().meetImage(destDs, id, mWidth, mHeight, 0l));
        }
    }

    /**
     * Registers an existing image under a key built from the last segment of its Id, then loads it
     * like a rendered group preview.
     */
    public IBitmap getPrintBitmap(String prjId, Id uri) {
        ImageIdentifier imgId = ImageIdentifier.from(prjId, getArticleName(prjId), uri.getLastSegment());
        mPreviews.put(imgId, uri);
        return loadPreviewBitmap(imgId);
    }

    public IBitmap getAreaBitmap(String prjId, File deliveryAreaFile, String name) {
        return null;
    }

    /**
     * Returns the next stored preview in insertion order as a pair of bitmap and article name, or
     * null once all keys have been visited; the bitmap itself may be null when loading fails.
     */
    public Pair<IBitmap, String> getNextBitmapWithProjectId() {
        if (mPreviewIterator == null) {
            mPreviewIterator = mPreviews.keySet().iterator();
        }
        if (mPreviewIterator.hasNext()) {
            PreviewIdentifier idPair = mPreviewIterator.next();
            String artName = idPair.artName;
            Id uri = mPreviews.get(idPair);
            IBitmap bmp = loadPreviewBitmap(idPair);
            LoggerFactory.getLogger(PPE_Fulfillment.class).debug("#1234 returning preview for {} with uri {}", artName, uri);
            return new Pair<IBitmap, String>(bmp, artName);
        } else {
            return null;
        }
    }

    /**
     * Counts every entry in mPreviews, including those whose value is null.
     */
    public int getPersistedPreviewCount() {
        return mPreviews.values().size();
    }

    /**
     * Returns the first of the project's article ids, or 0 when there is no model or the list is
     * empty.
     */
    public int getArticleId(String prjId) {
        LightWeightProjectModel mod = getLightweightModel(prjId);
        if (mod != null) {
            if (mod.getArticleIds().size() > 0) {
                return mod.getArticleIds().get(0);
            }
        }
        return 0;
    }

    /**
     * Runs once; later calls do nothing because of mAlreadyDestroyed.
     */
    public void destroy() {
        if (!mAlreadyDestroyed) {
            for (String lightWeightProj : mModelMap.keySet()) {
                // Each key is already present, so getLightweightModel returns the stored model
                // without loading a project.
                DS.delete(getLightweightModel(lightWeightProj).dsTmp, mTmpPreviewPath).logErr();
            }
            mModelMap.clear();
            mAlreadyDestroyed = true;
        }
    }

    public String getArticleName(String prjId) {
        return mArticleNameUtil.getArticleName(prjId);
    }

    /**
     * Base key for mPreviews; equality requires the same concrete class, so a group key and an
     * image key never match even with equal project id and article name.
     */
    private abstract static class PreviewIdentifier {
        String artName;
        String prjId;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PreviewIdentifier that = (PreviewIdentifier) o;

            // Null fields equal only null; hashCode combines the same two fields with factor 31,
            // so equal keys hash alike.
            if (artName != null ? !artName.equals(that.artName) : that.artName != null) return false;
            return !(prjId != null ? !prjId.equals(that.prjId) : that.prjId != null);

        }

        @Override
        public int hashCode() {
            int result = artName != null ? artName.hashCode() : 0;
            result = 31 * result + (prjId != null ? prjId.hashCode() : 0);
            return result;
        }
    }

    private static class GroupPreviewIdentifier extends PreviewIdentifier {
        GroupId grpId;

        /**
         * getGroupBitmap and renderGroupPreview build keys through this factory, so the same
         * project, article name and group give an equal key.
         */
        static GroupPreviewIdentifier from(String projectId, String articleName, GroupId grpId) {
            GroupPreviewIdentifier id = new GroupPreviewIdentifier();
            id.prjId = projectId;
            id.artName = articleName;
            id.grpId = grpId;
            return id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof GroupPreviewIdentifier)) return false;
            if (!super.equals(o)) return false;

            GroupPreviewIdentifier that = (GroupPreviewIdentifier) o;

            return !(grpId != that.grpId);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (grpId != null ? grpId.hashCode() : 0);
            return result;
        }
    }

    private static class ImageIdentifier extends PreviewIdentifier {
        String imgId;

        static ImageIdentifier from(String projectId, String articleName, String imageId) {
            ImageIdentifier id = new ImageIdentifier();
            id.prjId = projectId;
            id.artName = articleName;
            id.imgId = imageId;
            return id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ImageIdentifier)) return false;
            if (!super.equals(o)) return false;

            ImageIdentifier that = (ImageIdentifier) o;

            // Image ids are compared by content, with null equal only to null.
            return !(imgId != null ? !imgId.equals(that.imgId) : that.imgId != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (imgId != null ? imgId.hashCode() : 0);
            return result;
        }
    }
}
