/*
 * Gathers helper operations on project areas. It checks image quality and sets error flags on
 * image areas. It keeps up the entangled marker links between a lead image or HTML area and its
 * drawing areas, and does the matrix math that keeps those drawings aligned with their lead. It
 * swaps decorations, borders, SVGs and meta tags between areas, tests rotated rectangles for
 * intersection and snaps areas to safe or bleed planes. Instance methods work through the project
 * given at creation or through setProject, while static methods use only the areas and documents
 * passed in. Drawing edits all follow one path: read the vector drawing from the data source pool,
 * apply a matrix, write it to a new path in the project data, and point the drawing area at the id
 * returned.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.core.util.Pair;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.ds.DTFaces;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementSnapper.RefinementSnapper;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.AreaSizeCheck;
import de.brilaro.cewe.applib.core.utils.DSImageInfoService;
import de.brilaro.cewe.applib.core.utils.DSImageInfoServiceKt;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ConstructionManualsProvider;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBase;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ImgDimProvider;
import de.brilaro.cewe.wdyppm.v1.MarkerHelper;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.Assert;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.math.Vec2f;
import de.brilaro.lru_executor.LRUExecutor;
import de.brilaro.renreria.model.Drawing;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.DataSourceCache;

public class AreaHelper implements Closeable {
    /**
     * Unit square corners as x,y pairs in the order (0,0), (1,0), (1,1), (0,1);
     * boundingBoxScaleByRotation maps copies of it, so this shared array itself stays unchanged.
     */
    private static float[] sRectCorners = new float[]{0, 0, 1, 0, 1, 1, 0, 1};
    /**
     * Null when built through CreateWithoutProject; getImageInfoService and checkResQuality then
     * return null or UNKNOWN, while getData and the drawing read and write methods need a project
     * to be set.
     */
    private CWProject<? extends ProjectDocument> mPrj;
    /**
     * Built on the first getImageInfoService call and kept for the helper's lifetime; creation and
     * close both run under this helper's monitor.
     */
    private DSImageInfoService mImageInfoService = null;

    private AreaHelper(CWProject<? extends ProjectDocument> prj) {
        mPrj = prj;
    }

    public static AreaHelper CreateWithProject(CWProject<? extends ProjectDocument> prj) {
        return new AreaHelper(prj);
    }

    /**
     * With no project, quality checks report UNKNOWN and no image-info service can be built until
     * setProject supplies one.
     */
    public static AreaHelper CreateWithoutProject() {
        return new AreaHelper(null);
    }

    /**
     * Replaces only the project reference; an image-info service that was already built stays
     * bound to the pool it was created with, since it is not rebuilt here.
     */
    public void setProject(CWProject<? extends ProjectDocument> prj) {
        mPrj = prj;
    }

    /**
     * Areas still flagged LOADING report no errors, so content that has not finished loading is
     * not shown as broken; otherwise true only when a flag of the ERROR category is set.
     */
    public boolean hasErrors(Area a) {
        if (a.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING)) {
            return false;
        }

        return hasErrorsArea(a);
    }

    /**
     * Broader than hasErrors: warnings and errors both count, and so does an image area whose
     * resolution check comes out LOW; LOADING areas are again skipped before any check runs.
     */
    public boolean hasIssues(Area a) {
        if (a.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING)) {
            return false;
        }

        if (a.hasAbstraction(AreaImage.class)) {
            if (checkResQuality(a.getAbstraction(AreaImage.class)) == ResQuality.LOW) {
                return true;
            }
        }

        return hasIssuesArea(a);
    }

    /**
     * Needs a project; returns the current model document, which the instance methods that edit
     * areas and groups work on.
     */
    ProjectDocument getData() {
        return mPrj.getModel().get();
    }

    /**
     * Builds the service lazily over a pool that merges the global pool, adds this project's own
     * data source and uses the shared VFS cache; the synchronized keyword keeps two threads from
     * creating two services. Returns null while no project is set.
     */
    public synchronized DSImageInfoService getImageInfoService() {

        if (mImageInfoService != null) {
            return mImageInfoService;
        }

        if (mPrj == null) {
            return null;
        }

        DataSourcePool dataSourcePool = DataSourcePool.merge(SM.getDSP());
        // Adding the project's data source lets resource ids that point into the project itself
        // resolve through the same pool.
        dataSourcePool.add(mPrj.getData());
        dataSourcePool.setCache(VFS.getCache());


        mImageInfoService = new DSImageInfoService(dataSourcePool);
        return mImageInfoService;
    }

    /**
     * Releases the image-info service if one was built.
     */
    @Override
    public synchronized void close() {
        if (mImageInfoService != null) {
            mImageInfoService.close();
        }
    }

    /**
     * Hands a request for an image area's resource info to the LRU executor, which reports back
     * through the listener passed as a weak reference. Does nothing for areas without an image
     * abstraction, images without a resource id, or a helper that has no project.
     */
    public void requestImageInfo(Area area, WeakReference<? extends LRUExecutor.Dispatch<Id, ImageInfo>> listener) {
        AreaImage abstraction = area.getAbstractionOrNull(AreaImage.class);
        if (abstraction == null) {
            return;
        }
        Id id = abstraction.getId();
        if (id == null) {
            return;
        }

        LRUExecutor<Id, ImageInfo> service = getImageInfoService();
        if (service == null) {
            return;
        }

        service.request(id, listener);
    }

    /**
     * Looks only at image info already in the cache and never starts a load; when there is no
     * service or no cached entry the zoom is taken as 1, so the raw DPI counts as the effective
     * resolution until the info arrives.
     */
    private float getSloppyCachedDigitalZoom(Id resId) {
        DSImageInfoService ministat = mImageInfoService;
        if (ministat == null) {
            return 1f;
        }

        ImageInfo cachedQuick = ministat.getFromCacheOrNull(resId);
        if (cachedQuick == null) {
            return 1f;
        }

        return DSImageInfoServiceKt.getDigitalZoom(cachedQuick);
    }

    /**
     * Ranks an image by its effective resolution, DPI divided by digital zoom, against the
     * article's densities: below the yellow density gives LOW, below the green density gives
     * MEDIUM, otherwise GOOD. For example, with DPI 300 and zoom 2 the effective value is 150;
     * against a yellow of 120 and a green of 200 the result is MEDIUM.
     */
    public ResQuality checkResQuality(AreaImage ai) {
        CWProject<? extends ProjectDocument> prj = mPrj;
        if (prj == null) {
            return ResQuality.UNKNOWN;
        }

        // if we have an alternative image we suppress that error
        if (ai.getArea().getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() > 0) {
            return ResQuality.GOOD;
        }

        // GOOD is the default, so empty images, images without a resource id and resources whose
        // data source id is "cw" are never downgraded.
        ResQuality res = ResQuality.GOOD;
        Id resId = ai.getId();

        if (!ai.isEmpty() && resId != null && !resId.getDataSourceId().equals("cw")) {
            // Uses only cached info, so the result can change once requestImageInfo has loaded the
            // image's details.
            float digitalZoom = getSloppyCachedDigitalZoom(resId);
            try {
                ConstructionManualsProvider cmp = prj.getCWResources().getConstructionManualsProvider();
                Scalar<Scalar.UnitDensity> lowRes = cmp.getYellowDensity(getData().getArticleIdAsInt());
                float ppi = (ai.getDPI() / digitalZoom);
                // The yellow threshold is converted to dots per inch before comparing; the green
                // threshold is compared by its raw value.
                float ppi2 = (float) lowRes.getAs(Scalar.UnitDensity.DotsPerInch).getValue();
                if (ppi < ppi2) {
                    res = ResQuality.LOW;

                } else if ((ai.getDPI() / digitalZoom) < cmp.getGreenDensity(getData().getArticleIdAsInt()).getValue()) {
                    res = ResQuality.MEDIUM;
                }
            } catch (EntityNotFoundException e) {
                LoggerFactory.getLogger(AreaHelper.class).error("failed to detect density", e);
                return ResQuality.UNKNOWN;
            }
        }

        return res;
    }

    /**
     * Any flag in the WARNING or ERROR category counts as an issue.
     */
    private boolean hasIssuesArea(Area a) {
        MarkerHelper h = a.getMarkerHelper();
        return h.hasAreaFlagCategory(Markers.AreaFlagCategory.WARNING) || h.hasAreaFlagCategory(Markers.AreaFlagCategory.ERROR);
    }

    private boolean hasErrorsArea(Area a) {
        MarkerHelper h = a.getMarkerHelper();
        return h.hasAreaFlagCategory(Markers.AreaFlagCategory.ERROR);
    }

    /**
     * Removes every area flag, errors and warnings alike.
     */
    public void clearAllIssueFlags(Area a) {
        a.getMarkerHelper().clearAreaFlags();
    }

    /**
     * Only the ENTRY_NOT_FOUND flag produces a message here, using the singular form of the plural
     * resource; any other flag set yields an empty list.
     */
    private List<String> getIssueMessagesArea(Context ctx, Area a) {
        List<String> messages = new ArrayList<>();
        MarkerHelper h = a.getMarkerHelper();
        if (h.hasAreaFlag(Markers.AreaFlag.ENTRY_NOT_FOUND)) {
            messages.add(ctx.getResources().getQuantityString(R.plurals.pb_check_files_not_found, 1));
        }
        return messages;
    }

    public static void setIssueResMissing(final AreaImage img, Throwable ex) {
        setIssueResMissing(img.getArea(), ex);
    }

    /**
     * Moves the area into the missing-resource state, records the exception on the parent document
     * under the area's id, and then derives flags from the exception.
     */
    public static void setIssueResMissing(Area a, Throwable ex) {
        a.getMarkerHelper().changeStateTo(Markers.AreaState.ERR_RES_MISSING);

        setFlags(a, ex);
    }

    /**
     * Same steps as setIssueResMissing, but the state records that the resource exists only in the
     * cache.
     */
    public static void setIssueResOnlyCache(Area a, Throwable ex) {
        a.getMarkerHelper().changeStateTo(Markers.AreaState.ERR_RES_ONLY_IN_CACHE);
        setFlags(a, ex);


    }

    /**
     * Returns None.NIL so that it can serve as the result of a match arm in Lang.matchTrace.
     */
    private static None flag(Area a, Markers.AreaFlag f) {
        a.getMarkerHelper().putAreaFlag(f);
        return None.NIL;
    }

    /**
     * Stores the exception on the document first, then sets one flag by matching the error.
     */
    private static void setFlags(final Area a, Throwable ex) {
        a.getParentDocument().putException(a.getId(), ex);


        // Error cases map to flags: authentication or permission denied gives ACCESS_DENIED,
        // resource not found gives ENTRY_NOT_FOUND, locked or channel errors give CHANNEL_ERROR,
        // service unavailable or protocol errors give SERVICE_ERROR, and a DecodingException gives
        // NOT_DECODABLE. Anything unmatched falls to UNKNOWN_ERROR.
        Lang.matchTrace(ex, Lang.unmatched(t -> flag(a, Markers.AreaFlag.UNKNOWN_ERROR)),
                Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, req -> flag(a, Markers.AreaFlag.ACCESS_DENIED)),
                Lang.is(DSErr.class, DSErr.DSErrType.PermissionDenied, req -> flag(a, Markers.AreaFlag.ACCESS_DENIED)),
                Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, req -> flag(a, Markers.AreaFlag.ENTRY_NOT_FOUND)),
                Lang.is(DSErr.class, DSErr.DSErrType.ResourceLocked, req -> flag(a, Markers.AreaFlag.CHANNEL_ERROR)),
                Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, req -> flag(a, Markers.AreaFlag.CHANNEL_ERROR)),
                Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, req -> flag(a, Markers.AreaFlag.SERVICE_ERROR)),
                Lang.is(DSErr.class, DSErr.DSErrType.ProtocolError, req -> flag(a, Markers.AreaFlag.SERVICE_ERROR)),
                Lang.is(DSErr.class, DSErr.DSErrType.ProtocolError, req -> flag(a, Markers.AreaFlag.SERVICE_ERROR)),
                Lang.is(DecodingException.class, req -> flag(a, Markers.AreaFlag.NOT_DECODABLE))
        );
    }

    /**
     * Each flag name is followed by a comma, the last one included; an empty set gives an empty
     * string.
     */
    public static String toDebug(Markers.MarkerSet<Markers.AreaFlag> set) {
        StringBuilder sb = new StringBuilder();
        for (Markers.AreaFlag f : set) {
            sb.append(f.name());
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Removes every area in the entangled list of fromArea from the given document; returns true
     * as soon as the list held at least one area.
     */
    public static boolean deleteAllEntangledAreas(ProjectDocument prj, Area fromArea) {
        boolean ret = false;
        List<Area> lst = getAllEntangledAreas(fromArea);
        for (Area a : lst) {
            prj.removeArea(a.getId());
            ret = true;
        }

        return ret;
    }

    /**
     * Same removal, applied to this helper's project document.
     */
    public boolean deleteAllEntangledAreas(Area fromArea) {
        return deleteAllEntangledAreas(getData(), fromArea);
    }

    /**
     * An area not attached to a document has nothing entangled and gets an empty list; otherwise
     * the lookup runs while holding the document's monitor.
     */
    public static List<Area> getAllEntangledAreas(Area fromArea) {
        ProjectDocument pd = fromArea.getParentDocument();
        if (pd == null) {
            return new ArrayList<>();
        }
        synchronized (pd) {
            return UtilArea.getAllEntangledAreas(fromArea);
        }
    }

    /**
     * Returns the first area in the order getAllEntangledAreas gives, or null when there is none.
     */
    public Area getFirstEntangledArea(Area fromArea) {
        List<Area> list = getAllEntangledAreas(fromArea);
        if (list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    /**
     * Builds the transform from area-local to page coordinates: move to the center, rotate about
     * it, then move back by half the size, so local (0,0) lands on the rotated area's top-left
     * corner. A null area gives the identity.
     */
    public static Matrix getOuterMatrix(Area element) {
        if (element == null) {
            return new Matrix();
        }

        Matrix m = new Matrix();

        // Math.round returns an int, so halving uses integer division; for left 10.4 and width 5
        // the center lies at 10 + 5/2 = 12, not 12.9.
        m.preTranslate(Math.round(element.getLeft()) + Math.round(element.getWidth()) / 2,
                Math.round(element.getTop()) + Math.round(element.getHeight()) / 2);
        m.preRotate(element.getRotation());
        m.preTranslate(-Math.round(element.getWidth()) / 2, -Math.round(element.getHeight()) / 2);

        return m;
    }

    /**
     * Returns the content matrix of an image or HTML area as nine values, and the identity for any
     * other kind of area.
     */
    public static float[] getInnerMatrix(Area areaImage) {
        if (areaImage.hasAbstraction(AreaImage.class)) {
            float values[] = new float[9];
            areaImage.getAbstraction(AreaImage.class).getImageMatrix(values);
            return values;
        } else if (areaImage.hasAbstraction(AreaHtml.class)) {
            float values[] = new float[9];
            areaImage.getAbstraction(AreaHtml.class).getInnerMatrix(values);
            return values;
        } else {
            return new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
        }
    }

    /**
     * Only image and HTML areas carry an inner matrix; any other kind hits Assert.fail.
     */
    public static void setInnerMatrix(Area areaImage, float values[]) {
        if (areaImage.hasAbstraction(AreaImage.class)) {
            areaImage.getAbstraction(AreaImage.class).setImageMatrix(values);
        } else if (areaImage.hasAbstraction(AreaHtml.class)) {
            areaImage.getAbstraction(AreaHtml.class).setInnerMatrix(values);
        } else {
            Assert.fail();
        }

    }

    /**
     * Composes a matrix that takes the source's content coordinates into the destination area's
     * local coordinates: first the inner matrix, then the source's outer matrix into page
     * coordinates, then the inverse of the destination's outer matrix. When both areas have the
     * same position, size and rotation, the result equals the inner matrix.
     */
    public static Matrix convertTransform(Area areaImage, Matrix destAreaOuterMatrix) {
        Matrix src = getOuterMatrix(areaImage);
        Matrix in = new Matrix();
        // Areas without an image or HTML abstraction keep the identity as their inner matrix.
        if (areaImage.hasAbstraction(AreaImage.class)) {
            float values[] = new float[9];
            areaImage.getAbstraction(AreaImage.class).getImageMatrix(values);
            in.setValues(values);
        } else if (areaImage.hasAbstraction(AreaHtml.class)) {
            float values[] = new float[9];
            areaImage.getAbstraction(AreaHtml.class).getInnerMatrix(values);
            in.setValues(values);
        }

        Matrix tarToSource = new Matrix();
        destAreaOuterMatrix.invert(tarToSource);

        Matrix newConcat = new Matrix();
        newConcat.preConcat(tarToSource);
        newConcat.preConcat(src);
        newConcat.preConcat(in);
        return newConcat;
    }

    /**
     * Same conversion, with the destination's outer matrix built from the area.
     */
    public static Matrix convertTransform(Area areaImage, Area destArea) {
        Matrix tar = getOuterMatrix(destArea);
        return convertTransform(areaImage, tar);
    }

    /**
     * Sets the drawing matrix so that the drawing follows the content of ai as seen from the
     * drawing area's own frame; areas without a drawing are left alone.
     */
    public static void updateDrawingMatrix(Area areaDrawing, Area ai) {
        if (!areaDrawing.hasAbstraction(AreaDrawing.class)) {
            return;
        }
        AreaDrawing ad = areaDrawing.getAbstraction(AreaDrawing.class);
        Matrix outMatrix = convertTransform(ai, areaDrawing);
        float[] values = new float[9];
        outMatrix.getValues(values);
        ad.setDrawingMatrix(values);
    }

    /**
     * Only image and HTML areas can lead; updateDrawingMatrix skips every entangled area that has
     * no drawing.
     */
    public static void updateEntangledDrawingMatrices(Area area) {
        if (!area.hasAbstraction(AreaImage.class) && !area.hasAbstraction(AreaHtml.class)) {
            return;
        }
        List<Area> list = getAllEntangledAreas(area);
        for (Area i : list) {
            updateDrawingMatrix(i, area);
        }
    }

    /**
     * Takes a snapshot of the drawing matrices before the lead's content matrix changes, to be
     * passed to preserveEntangledDrawingMatrices.
     */
    public Map<AreaDrawing, float[]> getEntangledDrawingMatrices(Area a) {
        // Keys are ordered only by hash code, so two drawings with equal hash codes would share a
        // single entry.
        Map<AreaDrawing, float[]> map = new TreeMap<>((o1, o2) -> o1.hashCode() - o2.hashCode());
        for (Area i : getAllEntangledAreas(a)) {
            if (i.hasAbstraction(AreaDrawing.class)) {
                float[] values = new float[9];
                AreaDrawing ad = i.getAbstraction(AreaDrawing.class);
                ad.getDrawingMatrix(values);
                map.put(ad, values);
            }
        }
        return map;
    }

    // You get the entangled drawing matrices with getEntangledDrawingMatrices(),
    // then transform the image and preserve the matrices with this method,
    // so only the image is transformed except for all connected drawings
    public void preserveEntangledDrawingMatrices(Area areaWithNewMatrix, Map<AreaDrawing, float[]> matrixMap) {
        // Expects the area to carry an image abstraction; its area is the lead that the drawings
        // are recomputed against.
        AreaBase ab = areaWithNewMatrix.getAbstraction(AreaImage.class);
        for (Map.Entry<AreaDrawing, float[]> entry : matrixMap.entrySet()) {
            // The drawing matrix is first recomputed to follow the new content, and the result is
            // read back as the current matrix.
            updateDrawingMatrix(entry.getKey().getArea(), ab.getArea());
            float[] values = new float[9];
            entry.getKey().getDrawingMatrix(values);
            Matrix current = new Matrix();
            Matrix old = new Matrix();
            old.setValues(entry.getValue());
            current.setValues(values);
            Matrix drawingMatrix = new Matrix();
            // The delta is the inverse of the current matrix combined with the old one; baking it
            // into the drawing's geometry keeps the drawing where it was on the page even though
            // its matrix now follows the content. If nothing changed, the delta is the identity.
            current.invert(drawingMatrix);
            drawingMatrix.preConcat(old);

            IMatrix outMatrix = AndroidGraphics.getInstance().createMatrix();
            drawingMatrix.getValues(values);
            outMatrix.setValues(values);

            transformDrawing(entry.getKey(), outMatrix);
        }

    }

    /**
     * Reads the drawing while holding the lock of its id object, applies the matrix to its
     * geometry, and writes the result inside a transaction on the project data at the best
     * isolation level. The area is then pointed at the new id. Any read or write error is rethrown
     * wrapped in a RuntimeException.
     */
    void transformDrawing(AreaDrawing drawingArea, IMatrix newMatrix) {
        Drawing d = new Drawing();
        synchronized (drawingArea.getDrawing()) {
            try {
                Result<None, DSErr> result = DS.read(mPrj.getDSPool(), drawingArea.getDrawing(), is -> {
                    try {
                        d.readFromStream(is);
                        return Result.none();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return Result.err(DSErr.auto(e));
                    }
                });

                if (result.hasErr()) {
                    // A read error aborts before anything is written, so the area keeps its old
                    // drawing.
                    throw new Exception(result.getErr().asException());
                }

                d.applyMatrix(newMatrix);

                Result<Id, DSErr> written = mPrj.getData().execute(DataSource.IsolationLevel.Best,
                        t -> {
                            // A fresh random file name each time keeps the previous drawing file
                            // from being overwritten.
                            Path postdraw = Path.create("drawings", UUID.randomUUID().toString() + ".vec");
                            return DS.write(t, postdraw, os -> {
                                try {
                                    d.writeToStream(os);
                                    return Result.ok(postdraw.toId(mPrj.getData().getId()));
                                } catch (Throwable ex) {
                                    return Result.err(DSErr.auto(ex));
                                }
                            }).ifOk(a -> {
                                // The id built from the path is replaced by the one the data
                                // source reports for the written path, and that is the id stored
                                // on the area.
                                return Result.ok(DS.get(t, postdraw).get().get(DTId.class).get());
                            }).ifErr(err -> Result.err(err));
                        });

                if (written.hasErr()) {
                    throw new Exception(written.getErr().asException());
                }

                drawingArea.setDrawing(written.get());

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Moves every drawing entangled with fromArea over to toArea; nothing happens when fromArea
     * has no entangled markers.
     */
    public void moveEntangledAreas(Area fromArea, Area toArea) {
        if (fromArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() == 0) {
            return;
        }

        // A lead carries its own id in its entangled set, so toArea adds itself if it does not
        // have it yet.
        if (!toArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).has(toArea.getId())) {
            toArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(toArea.getId());
        }

        for (Area a : getAllEntangledAreas(fromArea)) {
            // Each dependent drops fromArea's id and gains toArea's, then fromArea's set is
            // emptied and the drawings are realigned to toArea's content.
            a.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).remove(fromArea.getId());
            a.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(toArea.getId());
        }
        fromArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).removeAll();

        updateEntangledDrawingMatrices(toArea);
    }

    /**
     * Returns, in each group's sorted order, every other area that holds md among its meta
     * markers; areaWithMeta itself is skipped by identity, each match is added once thanks to the
     * break, and a null md gives an empty list.
     */
    public List<Area> findAreasWithSameMeta(Area areaWithMeta, String md) {
        ArrayList<Area> result = new ArrayList<>(8);
        if (md == null) {
            return result;
        }

        ArrayList<Area> sortedAreas = new ArrayList<>(128);
        ProjectDocument data = getData();
        for (Group g : data.getGroups()) {
            sortedAreas.addAll(g.getSortedAreas());
        }

        for (Area a : sortedAreas) {
            if (a == areaWithMeta) {
                continue;
            }
            for (String meta : a.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
                if (md.equals(meta)) {
                    result.add(a);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Swaps the meta tag sets of two areas. a's tags are buffered before a is cleared, because b's
     * tags are written into a before b receives the buffer. An empty set on either side simply
     * leaves the other side empty.
     */
    public void swapMetaTags(Area a, Area b) {
        List<String> buffer = new ArrayList<>();
        if (a.getMarkers().get(Markers.Namespace.AREA_SET_META).getSize() > 0) {
            for (String mt : a.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
                buffer.add(mt);
            }
            a.getMarkers().get(Markers.Namespace.AREA_SET_META).removeAll();
        }
        if (b.getMarkers().get(Markers.Namespace.AREA_SET_META).getSize() > 0) {
            for (String mt : b.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
                a.getMarkers().get(Markers.Namespace.AREA_SET_META).put(mt);
            }
            b.getMarkers().get(Markers.Namespace.AREA_SET_META).removeAll();
        }

        // now fill with the buffer data
        for (String mt : buffer) {
            b.getMarkers().get(Markers.Namespace.AREA_SET_META).put(mt);
        }
    }

    /**
     * Ordered by area id, so two Area objects with the same id share one entry.
     */
    public static class DrawingAreasCenterInfos extends TreeMap<Area, DrawingAreaCenterInfo> {
        public DrawingAreasCenterInfos() {
            super(((o1, o2) -> o1.getId().compareTo(o2.getId())));
        }
    }

    /**
     * For each HTML lead or empty image lead in the group, records for each entangled drawing
     * three points taken from the lead's center and its size; restoreDrawingAreaCenters later uses
     * them to reposition the drawing after the lead has changed.
     */
    public DrawingAreasCenterInfos gatherDrawingAreaCenterInfos(Group fromGroup) {
        List<Area> areas = fromGroup.getSortedAreas();
        DrawingAreasCenterInfos result = new DrawingAreasCenterInfos();
        for (Area a : areas) {
            if (a.hasAbstraction(AreaHtml.class) || (a.hasAbstraction(AreaImage.class) && a.getAbstraction(AreaImage.class).isEmpty())) {
                List<Area> entangled = getAllEntangledAreas(a);
                for (Area e : entangled) {
                    // Entangled areas without a drawing are skipped.
                    if (!e.hasAbstraction(AreaDrawing.class)) {
                        continue;
                    }
                    // The matrix chains lead-local to page, page to the drawing area's local
                    // frame, and back through the inverse drawing matrix; here it is inverted
                    // before the points are mapped.
                    Matrix m = getLeadAreaMatrix(e.getAbstraction(AreaDrawing.class), a);
                    m.invert(m);
                    DrawingAreaCenterInfo i = new DrawingAreaCenterInfo();
                    // The three points are the center, the center plus one unit in x, and the
                    // center plus one unit in y; after mapping, the two offsets carry scale and
                    // rotation for the three-point fit in restoreDrawingAreaCenters.
                    i.centerPixel[0] = a.getWidth() / 2;
                    i.centerPixel[1] = a.getHeight() / 2;
                    i.centerPixel[2] = a.getWidth() / 2 + 1;
                    i.centerPixel[3] = a.getHeight() / 2 + 0;
                    i.centerPixel[4] = a.getWidth() / 2 + 0;
                    i.centerPixel[5] = a.getHeight() / 2 + 1;
                    i.sizex = a.getWidth();
                    i.sizey = a.getHeight();

                    m.mapPoints(i.centerPixel);
                    result.put(e, i);
                }
            }
        }
        return result;
    }

    /**
     * For each recorded drawing, finds its lead and realigns its matrices. When fullInside is
     * false, it fits a three-point mapping from the recorded points to points scaled for the
     * lead's new size and rewrites the drawing with it. Otherwise it resets the lead's drawings
     * when the aspect ratio changed by more than 1%. A failed rewrite does not stop the loop; the
     * last exception is rethrown after all entries are done.
     */
    public void restoreDrawingAreaCenters(DrawingAreasCenterInfos centers) throws Exception {
        Exception ex = null;

        float[] points = new float[6];
        float[] result = new float[6];
        for (Map.Entry<Area, DrawingAreaCenterInfo> e : centers.entrySet()) {
            Area i = e.getKey();
            DrawingAreaCenterInfo info = e.getValue();

            // The drawing's lead is the first id in its entangled set; iterator().next() throws
            // NoSuchElementException when that set is empty.
            String leadId = i.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).iterator().next();
            Area lead = i.getParentDocument().getArea(leadId);

            // Recomputing first means getLeadAreaMatrix below sees a drawing matrix that matches
            // the lead's current content.
            updateEntangledDrawingMatrices(lead);

            if (!info.fullInside) {
                // Uniform fit factor between the new and recorded lead sizes; an old 200x100 lead
                // now 100x100 gives min(0.5, 1) = 0.5.
                float factor = Math.min(lead.getWidth() / info.sizex, lead.getHeight() / info.sizey);
                PointF relative = new PointF(info.centerPixel[2] - info.centerPixel[0], info.centerPixel[3] - info.centerPixel[1]);
                // Length of the recorded unit x offset after mapping, that is how far one lead
                // unit stretched in the mapped space.
                float morph = relative.length();

                // compute the point in the leadArea
                points[0] = lead.getWidth() / 2;
                points[1] = lead.getHeight() / 2;
                points[2] = lead.getWidth() / 2 * 1 + factor * 1;
                points[3] = lead.getHeight() / 2 * 1 + 0;
                points[4] = lead.getWidth() / 2 * 1 + 0;
                points[5] = lead.getHeight() / 2 * 1 + factor * 1;


                Matrix m = getLeadAreaMatrix(i.getAbstraction(AreaDrawing.class), lead);
                m.invert(m);
                m.mapPoints(result, points);


                Matrix mPoly = new Matrix();
                // Three point pairs define an affine mapping from the recorded points to the newly
                // computed ones.
                mPoly.setPolyToPoly(info.centerPixel, 0, result, 0, 3);
                float[] matrix = new float[9];
                mPoly.getValues(matrix);

                // and append a downscale
                matrix[2] /= (morph * morph);
                matrix[5] /= (morph * morph);

                mPoly.setValues(matrix);


                try {
                    rewriteDrawingWithMatrixApplied(i.getAbstraction(AreaDrawing.class), mPoly);
                } catch (Exception er) {
                    ex = er;
                }
            } else {
                // Compares width-to-height ratios; an old 100x50 lead (2.0) now 100x60 (about
                // 1.67) gives |1 - 1.2| = 0.2, above 0.01, so the drawings are reset.
                float sr0 = lead.getWidth() / lead.getHeight();
                float sr1 = info.sizex / info.sizey;
                if (Math.abs(1d - (sr1 / sr0)) > 0.01) {
                    resetAttachedDrawingMatrices(lead); // there is not
                    // much we can do
                }
            }
        }

        if (ex != null) {
            throw ex;
        }
    }

    /**
     * Converts the platform matrix to the graphics engine's matrix type and rewrites the drawing
     * file through transformDrawing.
     */
    private void rewriteDrawingWithMatrixApplied(AreaDrawing ad, Matrix m) throws Exception {
        IMatrix matrix = AndroidGraphics.getInstance().convertMatrix(m);
        transformDrawing(ad, matrix);
    }

    /**
     * Chains the lead's outer matrix into page coordinates, then the inverse of the drawing area's
     * outer matrix into its local frame, then the inverse drawing matrix.
     */
    static Matrix getLeadAreaMatrix(AreaDrawing areaDrawing, Area leadArea) {
        float values[] = new float[9];
        areaDrawing.getDrawingMatrix(values);
        Matrix pmatrix = new Matrix();
        pmatrix.setValues(values);
        Matrix myMatrix = getOuterMatrix(areaDrawing.getArea());
        Matrix leadMatrix = getOuterMatrix(leadArea);
        Matrix result = new Matrix();

        pmatrix.invert(pmatrix);
        myMatrix.invert(myMatrix);

        result.preConcat(pmatrix); // my drawing rel. coord
        result.preConcat(myMatrix); // world coord
        result.preConcat(leadMatrix);

        float[] outData = new float[9];
        result.getValues(outData);
        Matrix outMatrix = new Matrix();
        outMatrix.setValues(outData);
        return outMatrix;
    }

    /**
     * Finds a matrix, which would position the drawing in a way, that it fits exactly into the host area. !aspect might be influenced.
     */
    private static Matrix findIMatrix(Drawing d, Area hostArea) {
        // own computed an possible offset
        de.brilaro.renreria.model.PointF bBottom = new de.brilaro.renreria.model.PointF(0, 0);
        de.brilaro.renreria.model.PointF bTop = new de.brilaro.renreria.model.PointF(0, 0);

        // Fills bBottom with the drawing's minimum corner and bTop with its maximum; the offset
        // moves the minimum corner to the origin.
        d.findBoundaries(bBottom, bTop);
        float offsetX = -bBottom.x;
        float offsetY = -bBottom.y;
        Matrix trans1 = new Matrix();
        trans1.preTranslate(offsetX, offsetY);
        // bTop now holds the drawing's width and height.
        bTop.x -= bBottom.x;
        bTop.y -= bBottom.y;


        // One factor scales both axes so the drawing fits inside the host. A 200x100 drawing in a
        // 100x100 host gives 0.5 and a 100x50 result, leaving 50 spare units vertically.
        float factor = Math.min(hostArea.getWidth() / bTop.x, hostArea.getHeight() / bTop.y);

        float width = factor * bTop.x;
        float height = factor * bTop.y;
        float areaSpaceX = hostArea.getWidth() - width;
        float areaSpaceY = hostArea.getHeight() - height;

        // The spare space is halved to center the drawing and divided by the factor, because this
        // translation runs before the later scale; in the example, 50 / (2 * 0.5) = 50 drawing
        // units, which become 25 after scaling.
        trans1.preTranslate(areaSpaceX / (2 * factor), areaSpaceY / (2 * factor));
        trans1.postScale(factor, factor);
        return trans1;

    }

    /**
     * Reads the drawing from the project's pool and returns its fit matrix for the host as nine
     * values, or null after printing the stack trace if reading fails.
     */
    public float[] findIMatrix(AreaDrawing ad, Area hostArea) {
        Drawing d = new Drawing();
        try {

            Result<None, DSErr> result = DS.read(mPrj.getDSPool(), ad.getDrawing(), is -> {
                try {
                    d.readFromStream(is);
                    return Result.none();
                } catch (Exception e) {
                    return Result.err(DSErr.auto(e));
                }
            });

            if (result.hasErr()) {
                throw new Exception(result.getErr().asException());
            }


            Matrix m = findIMatrix(d, hostArea);
            float[] target = new float[9];
            m.getValues(target);
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only HTML leads and empty image leads are handled; the content matrix is reset to the
     * identity, and then each entangled drawing gets a fit matrix for the lead that is also
     * written back as the lead's content matrix. With several drawings, the lead ends up with the
     * last drawing's fit. A drawing that fails to read is printed and skipped.
     */
    public void resetAttachedDrawingMatrices(Area a) {
        float[] values = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
        if (a.hasAbstraction(AreaImage.class)) {
            if (!a.getAbstraction(AreaImage.class).isEmpty()) {
                return;
            }
            // An image lead that has content returns before this point and keeps its matrix.
            a.getAbstraction(AreaImage.class).setImageMatrix(values);
        } else if (a.hasAbstraction(AreaHtml.class)) {
            a.getAbstraction(AreaHtml.class).setInnerMatrix(values);
        } else {
            return;
        }

        List<Area> lst = getAllEntangledAreas(a);
        for (Area i : lst) {
            if (!i.hasAbstraction(AreaDrawing.class)) {
                continue;
            }
            AreaDrawing ad = i.getAbstraction(AreaDrawing.class);


            Drawing d = new Drawing();
            try {
                Result<None, DSErr> result = DS.read(mPrj.getDSPool(), ad.getDrawing(), is -> {
                    try {
                        d.readFromStream(is);
                        return Result.none();
                    } catch (Exception e) {
                        return Result.err(DSErr.auto(e));
                    }
                });

                if (result.hasErr()) {
                    throw new Exception(result.getErr().asException());
                }

                Matrix m = findIMatrix(d, a);
                float[] target = new float[9];
                m.getValues(target);
                ad.setDrawingMatrix(target);
                // Giving the lead the same matrix as the drawing means convertTransform, and so
                // later realignment, sees content and drawing in step.
                if (a.hasAbstraction(AreaImage.class)) {
                    a.getAbstraction(AreaImage.class).setImageMatrix(target);
                } else if (a.hasAbstraction(AreaHtml.class)) {
                    a.getAbstraction(AreaHtml.class).setInnerMatrix(target);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Adds a drawing area that covers the group's first plane matching the BLEED and FULL category
     * condition; get(0) needs the group to have at least one such plane.
     */
    private AreaDrawing createAreaDrawing(GroupId groupId, SubGroupId subId) {
        ProjectDocument data = getData();
        Area a = data.addArea(groupId, subId, AreaType.Drawing);
        AreaDrawing abstraction = a.getAbstraction(AreaDrawing.class);
        Group g = data.getGroup(groupId);
        Plane p = g.filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.BLEED, PlaneCategory.FULL)).get(0);
        RectF bleedRect = p.getInset().asRectF();
        a.setLeft(bleedRect.left);
        a.setTop(bleedRect.top);
        a.setWidth(bleedRect.width());
        a.setHeight(bleedRect.height());

        return abstraction;
    }

    /**
     * Returns the first entangled area that has a drawing, or null when there is none.
     */
    private AreaDrawing getEntangledDrawingArea(Area lead) {
        for (Area a : getAllEntangledAreas(lead)) {
            if (a.hasAbstraction(AreaDrawing.class)) {
                return a.getAbstraction(AreaDrawing.class);
            }
        }

        return null;
    }

    /**
     * The target shares the source's drawing id rather than receiving a new file, and takes over
     * its matrix values.
     */
    private static void copyDrawingSettings(AreaDrawing source, AreaDrawing target) {
        target.setDrawing(source.getDrawing());

        float[] matrix = new float[9];
        source.getDrawingMatrix(matrix);
        target.setDrawingMatrix(matrix);
    }

    /**
     * Exchanges drawings between two leads. For each side that has a drawing, a fresh drawing area
     * is created in the other lead's group and subgroup, takes over its settings, is entangled
     * with that lead, and the old drawing area is removed. A lead left without a drawing drops its
     * own id from its entangled set. Both old drawings are looked up before any change, so the
     * second half still sees the original target drawing.
     */
    public void swapDrawingAreas(Area sourceLeadArea, Area targetLeadArea) {
        final AreaDrawing srcAreaDrawing = getEntangledDrawingArea(sourceLeadArea);
        final AreaDrawing tarAreaDrawing = getEntangledDrawingArea(targetLeadArea);
        if (srcAreaDrawing != null) {
            AreaDrawing tarAreaDrawingNew = createAreaDrawing(targetLeadArea.getParentGroup().getId(), targetLeadArea.getParentSubGroup().getId());
            copyDrawingSettings(srcAreaDrawing, tarAreaDrawingNew);
            tarAreaDrawingNew.getArea().getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(targetLeadArea.getId());
            // The lead must hold its own id in its entangled set so the new drawing is found
            // through it.
            if (!targetLeadArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).has(targetLeadArea.getId())) {
                targetLeadArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(targetLeadArea.getId());
            }
            getData().removeArea(srcAreaDrawing.getArea().getId());
        } else {
            targetLeadArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).remove(targetLeadArea.getId());
        }

        if (tarAreaDrawing != null) {
            AreaDrawing srcAreaDrawingNew = createAreaDrawing(sourceLeadArea.getParentGroup().getId(), sourceLeadArea.getParentSubGroup().getId());
            copyDrawingSettings(tarAreaDrawing, srcAreaDrawingNew);
            srcAreaDrawingNew.getArea().getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(sourceLeadArea.getId());
            if (!sourceLeadArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).has(sourceLeadArea.getId())) {
                sourceLeadArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).put(sourceLeadArea.getId());
            }
            getData().removeArea(tarAreaDrawing.getArea().getId());
        } else {
            sourceLeadArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).remove(sourceLeadArea.getId());
        }


    }

    /**
     * Exchanges border settings as the getters return them; when only one area has a border
     * abstraction, that area receives null settings.
     */
    public static void swapBorders(Area src, Area tar) {
        AreaBorder srcB = src.hasAbstraction(AreaBorder.class) ? src.getAbstraction(AreaBorder.class) : null;
        AreaBorder tarB = tar.hasAbstraction(AreaBorder.class) ? tar.getAbstraction(AreaBorder.class) : null;

        BorderSettings srcV = null;
        BorderSettings tarV = null;

        srcV = srcB != null ? srcB.getBorderSettings() : null;
        tarV = tarB != null ? tarB.getBorderSettings() : null;

        if (srcB != null) {
            srcB.setBorderSettings(tarV);
        }

        if (tarB != null) {
            tarB.setBorderSettings(srcV);
        }

    }

    /**
     * Repair pass over every group. Each drawing area is resized to the group's single-page bleed
     * plane and realigned to its lead, and a drawing whose lead or plane lookup fails with one of
     * the caught exceptions is removed. A non-drawing area whose entangled set is not empty drops
     * its own id when no other area in the same group lists that id.
     */
    public static void fixDrawingAreas(ProjectDocument prj) {
        for (Group g : prj.getGroups()) {
            List<Area> lst = g.getSortedAreas();
            for (Area a : lst) {
                if (a.hasAbstraction(AreaDrawing.class)) {
                    try {
                        // The first id in a drawing's entangled set names its lead; an empty set
                        // throws NoSuchElementException, which leads to removal below.
                        String leadId = a.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).iterator().next();
                        Area lead = prj.getArea(leadId);
                        Rect inset = g.getPlane(PlaneType.SinglePageBleed).getInset();
                        a.setLeft(inset.getLeft());
                        a.setTop(inset.getTop());
                        a.setWidth(inset.getWidth());
                        a.setHeight(inset.getHeight());
                        updateDrawingMatrix(a, lead);
                    } catch (ProjectDocument.ValidationException | IllegalArgumentException | NoSuchElementException ve) {
                        // remove the AreaDrawing, if there is no LeadArea
                        LoggerFactory.getLogger(AreaHelper.class).info("Removed drawing area without lead-area!");
                        prj.removeArea(a.getId());
                    }
                } else {
                    try {
                        // A lead referenced by no other area in its group loses its own id, so it
                        // no longer counts as having drawings.
                        boolean entangled = a.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() > 0;
                        if (entangled) {
                            boolean find = false;
                            for (Area ia : lst) {
                                if (ia != a) {
                                    if (ia.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED)
                                            .has(a.getId())) {
                                        find = true;
                                        break;
                                    }
                                }

                            }
                            if (!find) {
                                a.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).remove(a.getId());
                            }
                        }
                    } catch (Exception e) {
                        // A failure on a non-drawing area only skips that area.
                        continue;
                    }
                }
            }
        }
    }

    public static void fixBrokenAreas(ProjectDocument prj) {
        for (Group g : prj.getGroups()) {
            List<Area> areas = g.getSortedAreas();
            for (Area a : areas) {
                // Each area failing the size check is removed together with every area in its
                // entangled list.
                if (!AreaSizeCheck.isValid(a)) {
                    LoggerFactory.getLogger(AreaHelper.class).warn("AreaSizeCheck failed. Removing area " + a.getId() + " and all entangled areas.");
                    deleteAllEntangledAreas(prj, a);
                    prj.removeArea(a.getId());
                }
            }
        }
    }

    /**
     * Only areas with the QR_CODE_FOR_VIDEO_STORAGE subtype and exactly one meta marker qualify;
     * returns the first video property whose meta equals that marker, or null.
     */
    public static PropertiesVideo getVideoPropertiesForQRCode(Area qrCode) {
        if (!qrCode.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
            return null;
        }

        ProjectDocument prj = qrCode.getParentDocument();

        if (qrCode.getMarkers().get(Markers.Namespace.AREA_SET_META).getSize() != 1) {
            return null;
        }

        String meta = qrCode.getMarkers().get(Markers.Namespace.AREA_SET_META).iterator().next();

        for (PropertiesVideo pv : prj.getProperties(PropertiesVideo.class)) {
            if (pv.getAreaSetMeta().equals(meta)) {
                return pv;
            }
        }

        return null;
    }

    /**
     * Under the area's monitor, replaces all meta markers with the video's single meta tag, which
     * getVideoProperties then matches.
     */
    public static void setVideoProperties(Area a, PropertiesVideo video) {
        synchronized (a) {
            a.getMarkers().get(Markers.Namespace.AREA_SET_META).removeAll();
            a.getMarkers().get(Markers.Namespace.AREA_SET_META).put(video.getAreaSetMeta());

        }
    }

    /**
     * Reads the meta set while holding the area's monitor and searches outside it; meta tags are
     * tried in set order, and the first video property matching any tag wins. Returns null when
     * the area has no meta tags or nothing matches.
     */
    public static PropertiesVideo getVideoProperties(Area a) {
        ProjectDocument prj;
        Markers.MarkerSet<String> metaSet;
        synchronized (a) {
            if (a.getMarkers().get(Markers.Namespace.AREA_SET_META).getSize() < 1) {
                return null;
            }

            prj = a.getParentDocument();

            metaSet = a.getMarkers().get(Markers.Namespace.AREA_SET_META);
        }

        for (String meta : metaSet) {
            for (PropertiesVideo pa : prj.getProperties(PropertiesVideo.class)) {
                if (pa.getAreaSetMeta().equals(meta)) {
                    return pa;
                }
            }
        }

        return null;
    }

    /**
     * The returned operations keep both the helper and the image size provider.
     */
    public static UtilEditor.MatrixOperations createMatrixOperations(AreaHelper helper, ImgDimProvider sizeGetter) {
        return new DefaultMatrixOperations(helper, sizeGetter);
    }

    public UtilEditor.MatrixOperations createMatrixOperations(ImgDimProvider sizeGetter) {
        return createMatrixOperations(this, sizeGetter);
    }

    static class MathExt {

        /**
         * Returns -1, 0 or 1; NaN fails both comparisons and so gives 0.
         */
        static float sgn(float x) {
            return x < 0 ? -1f : x > 0 ? 1f : 0f;
        }
    }

    /**
     * Two-component vector helpers on flat float arrays; each reads x at the given offset and y at
     * offset + 1.
     */
    static class Vector2f {
        static void sub(float[] res, int rof, float[] a, int aof, float[] b, int bof) {
            res[rof] = a[aof] - b[bof];
            res[rof + 1] = a[aof + 1] - b[bof + 1];
        }

        static void mul(float[] res, int rof, float[] a, int aof, float[] b, int bof) {
            res[rof] = a[aof] * b[bof];
            res[rof + 1] = a[aof + 1] * b[bof + 1];
        }

        static float dot(float[] a, int aof, float[] b, int bof) {
            return a[aof] * b[bof] + a[aof + 1] * b[bof + 1];
        }

    }

    /**
     * Fills the four corners of the area's unrotated bounds in the order top-left, top-right,
     * bottom-right, bottom-left, reusing coords when it is given (it must hold at least 8 values);
     * rotation is ignored.
     */
    public static float[] areaCorners(Area a, float[] coords) {
        if (coords == null) {
            coords = new float[8];
        }

        coords[0] = a.getLeft(); //x0y0
        coords[1] = a.getTop(); //x0y0
        coords[2] = coords[0] + a.getWidth(); //x1y0
        coords[3] = coords[1];
        coords[4] = coords[2]; //x1y1
        coords[5] = coords[3] + a.getHeight();
        coords[6] = coords[0]; //x0y1
        coords[7] = coords[5];
        return coords;

    }

    /**
     * Returns the positions of points in the coordinate array forming the edge
     *
     * @param row  starting index in coord[] of the rectangle (0 or 8)
     * @param edge specifies the edge to be processed(0, 1, 2 or 3)
     * @param into receives the indices of the edge's two points
     */
    private static void edgePoints(int row, int edge, int[] into) {
        // The edge is masked into 0..3, and edge 3 wraps back to the first corner; with row 8 and
        // edge 3 the result is {14, 8}.
        edge = edge & 0x3;
        into[0] = row + edge * 2;
        if (edge < 3) {
            into[1] = row + (edge + 1) * 2;
        } else {
            into[1] = row;
        }
    }

    /**
     * Tests whether the two points of the 2nd edge lie on different sides of the 1st edge.
     *
     * @param coords1      coordinates of the 1st rectangle
     * @param crEdge1      point indices of the edge of the 1st rectangle
     * @param coords2      coordinates of the 2nd rectangle
     * @param crEdge2      point indices of the edge of the 2nd rectangle
     * @param result       scratch space
     * @param resultOffset offset of the scratch space in result
     */
    private static boolean edgeDivision(float[] coords1, int[] crEdge1, float[] coords2, int[] crEdge2, float[] result, int resultOffset) {
        // this vector is used for edges and translating the cr.
        Vector2f.sub(result, resultOffset + 0, coords1, (crEdge1[1] & ~7) + ((crEdge1[1] + 2) & 7), coords1, crEdge1[1]); //edge vector
        final int edgeVec = resultOffset + 0;

        final int crns = resultOffset + 2;
        final int translatedCoord = resultOffset + 4;

        for (int i = 0; i < 2; i++) {
            // Dotting each point's offset from the edge start with the perpendicular gives its
            // signed side of the line through the edge.
            Vector2f.sub(result, translatedCoord, coords2, crEdge2[i], coords1, crEdge1[0]);
            result[crns + i] = Vector2f.dot(result, translatedCoord, result, edgeVec);
        }
        // get signs
        final float sign1 = MathExt.sgn(result[crns + 0]);
        final float sign2 = MathExt.sgn(result[crns + 1]);
        // Different signs mean the two points lie on opposite sides; a zero (a point on the line)
        // differs from any nonzero sign and so also counts.
        return !(sign1 == sign2);
    }

    /**
     * Determine if a point is inside a convex polygon.
     */
    private static boolean pointInside(float[] coords, int rof, int pof, final int tmp) {
        final int n = 4;
        final int edgeVec = tmp + 0; // edge vector
        final int crnEg = tmp + 2; // corner-edge vector
        final int crn = rof;// first corner point index in data!
        for (int i = 0, c = crn; i < n * 2 - 1; i += 2, c += 2) {
            // On the last edge the end corner wraps to the first corner, closing the loop after
            // four edges (i = 0, 2, 4, 6).
            final int c1 = (i + 2 >= n * 2) ? crn : c + 2;
            Vector2f.sub(coords, edgeVec, coords, c1, coords, c);
            Vector2f.sub(coords, crnEg, coords, pof, coords, c);
            if (Vector2f.dot(coords, crnEg, coords, edgeVec) < 0f) {
                return false; // point outside the rect
            }
        }
        return true;
    }

    /**
     * Tests the intersections of two arbitrary rectangles .
     */
    public static boolean rectsIntersect(RectF ra, float raa, RectF rb, float rab) {
        float[] coords = new float[] {
                //x0,y0
                0, 0, //x1,y1
                ra.width(), 0, //x2,y2
                ra.width(), ra.height(), 0, ra.height(),

                //x0,y0
                0, 0, //x1,y1
                rb.width(), 0, //x2,y2
                rb.width(), rb.height(), 0, rb.height(),
                // helpers
                0, 0, 0, 0, 0, 0
        };

        Matrix m = new Matrix();
        m.preTranslate(ra.left, ra.top);
        m.preRotate(raa, ra.width() / 2f, ra.height() / 2f);
        // pts is the same array as coords, so the corners are mapped in place.
        float[] pts = coords;
        m.mapPoints(pts, 0, coords, 0, 4);

        m.reset();
        m.preTranslate(rb.left, rb.top);
        m.preRotate(rab, rb.width() / 2f, rb.height() / 2f);
        m.mapPoints(pts, 8, coords, 8, 4);


        // test whether the rectangles contain any points from the other
        for (int i = 0; i < 8; i += 2) {
            // Offset 16 points at the six helper slots at the end of the array, used as scratch
            // space.
            if (pointInside(coords, 0, i + 8, 16)) {
                return true; // rect2 point in rect1
            }
            if (pointInside(coords, 8, i + 0, 16)) {
                return true; // rect1 point in rect2
            }
        }

        // test whether any pair of their edges intersect
        int[] erange1 = new int[2];
        int[] erange2 = new int[2];
        for (int i = 0; i < 4; i++) {
            // rect1 edge
            edgePoints(0, i, erange1);
            for (int j = 0; j < 4; j++) {
                edgePoints(8, j, erange2);
                boolean inters = edgeDivision(coords, erange1, coords, erange2, coords, 16);
                if (inters) {
                    // A segment crossing the other's line is not enough on its own; the test must
                    // pass in both directions to prove the two edges cross.
                    inters = edgeDivision(coords, erange2, coords, erange1, coords, 16);
                    if (inters) {
                        // edge i of rect1 intersects edge j of rect2
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Uses each area's unrotated bounds and its rotation about its center, the same placement
     * getOuterMatrix builds apart from rounding.
     */
    public static boolean areasIntersect(Area a, Area b) {
        return rectsIntersect(
                new RectF(a.getLeft(), a.getTop(), a.getLeft() + a.getWidth(), a.getTop() + a.getHeight()),
                a.getRotation(),
                new RectF(b.getLeft(), b.getTop(), b.getLeft() + b.getWidth(), b.getTop() + b.getHeight()),
                b.getRotation());
    }

    /**
     * Both areas must have a decoration; a's values go into a detached copy first, because copying
     * b into a overwrites them before b receives them.
     */
    public static void swapAreaDecorations(Area a, Area b) {
        if (!a.hasAbstraction(AreaDecoration.class) || !b.hasAbstraction(AreaDecoration.class)) {
            throw new UnsupportedOperationException("unsupported area types");
        }
        AreaDecoration ad0 = a.getAbstraction(AreaDecoration.class);
        AreaDecoration ad1 = b.getAbstraction(AreaDecoration.class);

        AreaDecoration tmp = copyAreaDecoration(ad0);
        copyAreaDecorations(ad1, ad0);
        copyAreaDecorations(tmp, ad1);
    }

    /**
     * Holds the decoration values in plain fields of an object that belongs to no area; values are
     * passed through as the getters return them, and no new Rect or Id is created.
     */
    public static AreaDecoration copyAreaDecoration(AreaDecoration src) {
        final AreaDecoration o = new AreaDecoration() {
            Rect originRect;
            Id mask;
            float mask_ratio;
            Rect maskRect;
            Id overlay;
            float overlayRatio;
            Rect overlayRect;

            @Override
            public Id getMask() {
                return mask;
            }

            @Override
            public void setMask(Id mask_id) {
                this.mask = mask_id;
            }

            @Override
            public void setMaskRatio(float ratio) {
                this.mask_ratio = ratio;
            }

            @Override
            public float getMaskRatio() {
                return mask_ratio;
            }

            @Override
            public void setMaskRelativeRect(Rect rect) {
                this.maskRect = rect;
            }

            @Override
            public Rect getMaskRelativeRect() {
                return maskRect;
            }

            @Override
            public void setOverlay(Id clipart) {
                this.overlay = clipart;
            }

            @Override
            public Id getOverlay() {
                return overlay;
            }

            @Override
            public void setOverlayRatio(float ratio) {
                this.overlayRatio = ratio;
            }

            @Override
            public float getOverlayRatio() {
                return overlayRatio;
            }

            @Override
            public void setOverlayRelativeRect(Rect rect) {
                overlayRect = rect;
            }

            @Override
            public Rect getOverlayRelativeRect() {
                return overlayRect;
            }

            @Override
            public Rect getOriginRelativeRect() {
                return originRect;
            }

            @Override
            public void setOriginRelativeRect(Rect rect) {
                originRect = rect;
            }

        };

        copyAreaDecorations(src, o);

        return o;
    }

    /**
     * Carries over all seven decoration properties: overlay, mask, mask ratio, mask rectangle,
     * origin rectangle, overlay rectangle and overlay ratio.
     */
    public static void copyAreaDecorations(AreaDecoration fromArea, AreaDecoration toArea) {
        toArea.setOverlay(fromArea.getOverlay());
        toArea.setMask(fromArea.getMask());
        toArea.setMaskRatio(fromArea.getMaskRatio());
        toArea.setMaskRelativeRect(fromArea.getMaskRelativeRect());
        toArea.setOriginRelativeRect(fromArea.getOriginRelativeRect());
        toArea.setOverlayRelativeRect(fromArea.getOverlayRelativeRect());
        toArea.setOverlayRatio(fromArea.getOverlayRatio());
    }

    /**
     * Trims the rectangle in place, keeping it centered, until width divided by height equals
     * ratio; it only ever shrinks. A 100x200 rectangle with ratio 1 loses 50 at the top and
     * bottom, and a 200x100 one loses 50 at each side.
     */
    public static void shrinkToRatio(RectF r, float ratio) {
        if (r.width() / r.height() < ratio) {
            float nh = r.width() / ratio;
            float gh = r.height() - nh;

            r.top += gh / 2;
            r.bottom -= gh / 2;
        } else {
            float nw = r.height() * ratio;
            float gh = r.width() - nw;

            r.left += gh / 2;
            r.right -= gh / 2;
        }
    }

    /**
     * Applies shrinkToRatio to the area's bounds and writes them back.
     */
    public static void makeRatio(Area a, float ratio) {
        RectF rr = new RectF();
        a.get(rr);
        shrinkToRatio(rr, ratio);
        a.set(rr);
    }

    /**
     * Swaps the SVG ids and inner matrices, then each area takes over the other's fixed-aspect
     * flag. An area that gains the flag is trimmed to the other area's ratio. Both ratios are
     * measured before any trimming, so the second makeRatio still uses the first area's original
     * ratio.
     */
    public static void swapSVGs(AreaSVG src, AreaSVG tar) {
        Id tmp = src.getSVG();
        src.setSVG(tar.getSVG());
        tar.setSVG(tmp);

        float[] matrixSrc = new float[9];
        float[] matrixTar = new float[9];

        src.getInnerMatrix(matrixSrc);
        tar.getInnerMatrix(matrixTar);

        src.setInnerMatrix(matrixTar);
        tar.setInnerMatrix(matrixSrc);

        boolean srcFixed = src.getArea().getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO);
        boolean tarFixed = tar.getArea().getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO);

        float srcRatio = src.getArea().getWidth() / src.getArea().getHeight();
        float tarRatio = tar.getArea().getWidth() / tar.getArea().getHeight();

        if (srcFixed) {
            tar.getArea().getMarkerHelper().getRestrictions().put(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO);
            makeRatio(tar.getArea(), srcRatio);
        } else {
            tar.getArea().getMarkerHelper().getRestrictions().remove(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO);
        }
        if (tarFixed) {
            src.getArea().getMarkerHelper().getRestrictions().put(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO);
            makeRatio(src.getArea(), tarRatio);
        } else {
            src.getArea().getMarkerHelper().getRestrictions().remove(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO);
        }
    }

    public static boolean canBeRefined(Area a) {
        // only allow dynamic refinements on the cover
        return a.getParentGroup().getId().equals(GroupId.Cover) && !isOnSpine(a);
    }

    /**
     * False when the group has no spine-cut plane; otherwise returns whether that plane's inset
     * intersects the area's unrotated bounds.
     */
    public static boolean isOnSpine(Area a) {
        Group g = a.getParentGroup();
        if (!g.hasPlane(PlaneType.CoverSpineCut)) {
            return false;
        }

        Rect r0 = a.getParentGroup().getPlane(PlaneType.CoverSpineCut).getInset();
        RectF r1 = new RectF();
        a.get(r1);

        return r0.asRectF().intersect(r1);
    }

    /**
     * Picks the safe plane from the area's horizontal center. On groups with a left page, a center
     * left of that plane's right edge gives LeftPageSafe and anything else gives RightPageSafe; a
     * single page gives SinglePageSafe; any other group throws NotYetImplementedException. With
     * the left plane ending at 300 and an area at left 250 with width 120, the center is 310, so
     * RightPageSafe.
     */
    public static PlaneType getAreaSafePlane(Area a) {
        Group g = a.getParentGroup();
        float cx = a.getLeft() + a.getWidth() / 2f;
        if (g.hasPlane(PlaneType.LeftPageSafe)) {
            if (cx < g.getPlane(PlaneType.LeftPageSafe).getInset().asRectF().right) {
                return PlaneType.LeftPageSafe;
            } else {
                return PlaneType.RightPageSafe;
            }
        } else if (g.hasPlane(PlaneType.SinglePageSafe)) {
            return PlaneType.SinglePageSafe;
        } else {
            throw new NotYetImplementedException("implement this plane type");
        }

    }

    /**
     * Same choice as getAreaSafePlane, made among the bleed planes.
     */
    public static PlaneType getAreaBleedPlane(Area a) {
        Group g = a.getParentGroup();
        float cx = a.getLeft() + a.getWidth() / 2f;
        if (g.hasPlane(PlaneType.LeftPageBleed)) {
            if (cx < g.getPlane(PlaneType.LeftPageBleed).getInset().asRectF().right) {
                return PlaneType.LeftPageBleed;
            } else {
                return PlaneType.RightPageBleed;
            }
        } else if (g.hasPlane(PlaneType.SinglePageBleed)) {
            return PlaneType.SinglePageBleed;
        } else {
            throw new NotYetImplementedException("implement this plane type");
        }

    }

    /**
     * Returns whichever candidate is closer to v; a tie goes to c1.
     */
    public static float snapToNearest(float v, float c0, float c1) {
        float d0 = Math.abs(v - c0);
        float d1 = Math.abs(v - c1);

        if (d0 < d1) {
            return c0;
        }

        return c1;
    }

    /**
     * We may only snap back, if an area is rotationless, otherwise it may violate
     * snappings
     */
    public static boolean snapToSafeOrBleedPlane(Area a) {
        // Float remainder, so 90, 180 and -90 all pass; an angle such as 45 makes no change and
        // returns false.
        if (a.getRotation() % 90 != 0) {
            return false;
        }

        RectF r0 = a.getParentGroup().getPlane(getAreaSafePlane(a)).getInset().asRectF();
        RectF r1 = a.getParentGroup().getPlane(getAreaBleedPlane(a)).getInset().asRectF();

        // The local origin and far corner, mapped into page coordinates; at 90-degree steps these
        // are opposite corners, though not always top-left and bottom-right.
        float[] c = new float[]{
                0, 0, /* p0 */
                a.getWidth(), a.getHeight() /* p1 */
        };

        Matrix m = getOuterMatrix(a);
        m.mapPoints(c);

        boolean mod = false;
        // for each of the two corner points
        for (int i = 0; i < c.length; i += 2) {

            // test for intersection by any dimension and snap
            if (c[i] < r0.left) {
                if (c[i] > r1.left) {
                    c[i] = snapToNearest(c[i], r0.left, r1.left);
                    mod = true;
                }
            } else if (c[i] > r0.right) {
                if (c[i] < r1.right) {
                    c[i] = snapToNearest(c[i], r0.right, r1.right);
                    mod = true;
                }
            }

            // test for intersection by any dimension and snap
            if (c[i + 1] < r0.top) {
                if (c[i + 1] > r1.top) {
                    c[i + 1] = snapToNearest(c[i + 1], r0.top, r1.top);
                    mod = true;
                }
            } else if (c[i + 1] > r0.bottom) {
                if (c[i + 1] < r1.bottom) {
                    c[i + 1] = snapToNearest(c[i + 1], r0.bottom, r1.bottom);
                    mod = true;
                }
            }
        }
        if (mod) {
            // Undoing the rotation about the midpoint of the snapped corners recovers the
            // unrotated top-left corner and the size.
            Matrix m1 = new Matrix();
            m1.preRotate(a.getRotation(), (c[2] + c[0]) * .5f, (c[3] + c[1]) * .5f);
            m1.invert(m1);
            m1.mapPoints(c);
            float w = c[2] - c[0];
            float h = c[3] - c[1];

            // A result smaller than the minimum area size is rejected, and the area is left
            // unchanged.
            if (w < AbsEngineTask.getAreaMinSize() || h < AbsEngineTask.getAreaMinSize()){
                return false;
            }

            a.setLeft(c[0]);
            a.setTop(c[1]);
            a.setWidth(w);
            a.setHeight(h);
            return true;
        }
        return false;

    }

    /**
     * Builds a snapper for the area's document when none is given, and realigns the drawings only
     * when constrainArea reports that the area moved or resized.
     */
    public static void fixRefinedArea(Area area, Vec2f axisAdjustment, RefinementSnapper refinementSnapper){
        if(refinementSnapper == null){
            refinementSnapper = RefinementSnapper.createForDocument(area.getParentDocument());
        }

        boolean updated = refinementSnapper.constrainArea(area);
        if(updated){
            updateEntangledDrawingMatrices(area);
        }
    }

    public static void fixRefinedAreas(ProjectDocument pd, GroupId gid) {
        // One snapper is shared by every area of the group instead of being built per area.
        RefinementSnapper rs = RefinementSnapper.createForDocument(pd);
        for (Area a : pd.getGroup(gid).getSortedAreas()) {
            fixRefinedArea(a, null, rs);
        }
    }

    /**
     * An inner class that needs an enclosing helper instance. centerPixel holds three x,y points;
     * fullInside stays true unless a caller changes it, which sends restoreDrawingAreaCenters into
     * its aspect-ratio branch.
     */
    public class DrawingAreaCenterInfo {
        public float[] centerPixel = new float[6];
        public float sizex;
        public float sizey;
        public boolean fullInside = true;
    }

    /**
     * UNKNOWN means no project was set or the density lookup failed.
     */
    public enum ResQuality {GOOD, MEDIUM, LOW, UNKNOWN}

    /**
     * Minimum over a[start], a[start + step], and so on below end; start must be a valid index.
     */
    public static float minElement(float[] a, int start, int end, int step) {
        float tmp = a[start];
        for (int i = start + step; i < end; i += step) {
            tmp = Math.min(tmp, a[i]);
        }
        return tmp;
    }

    /**
     * Maximum over the same stepped indices as minElement.
     */
    public static float maxElement(float[] a, int start, int end, int step) {
        float tmp = a[start];
        for (int i = start + step; i < end; i += step) {
            tmp = Math.max(tmp, a[i]);
        }
        return tmp;
    }

    /**
     * Calculate how much does the bounding box of the layoutObject scales with the
     * current rotation between two values.
     *
     * @return a pair where the first value is the scaling in horizontal direction and the second is the scaling in vertical direction
     */
    public static Pair<Float, Float> boundingBoxScaleByRotation(float startAngle, float targetAngle) {
        float[] start = Arrays.copyOf(sRectCorners, sRectCorners.length);
        float[] target = Arrays.copyOf(sRectCorners, sRectCorners.length);

        Matrix m = new Matrix();
        m.setRotate(startAngle);
        m.mapPoints(start);

        m.setRotate(targetAngle);
        m.mapPoints(target);

        float lXStart = maxElement(start, 0, start.length, 2) - minElement(start, 0, start.length, 2);
        float lYStart = maxElement(start, 1, start.length, 2) - minElement(start, 1, start.length, 2);
        float lXTarget = maxElement(target, 0, start.length, 2) - minElement(target, 0, start.length, 2);
        float lYTarget = maxElement(target, 1, start.length, 2) - minElement(target, 1, start.length, 2);

        return new Pair<>(lXTarget / lXStart, lYTarget / lYStart);
    }

    /**
     * Resets content matrices for the editor and keeps attached drawings aligned afterwards.
     */
    public static class DefaultMatrixOperations implements UtilEditor.MatrixOperations {
        private AreaHelper mHelper;
        private ImgDimProvider mImageDimProvider;


        public DefaultMatrixOperations(AreaHelper areaHelper, ImgDimProvider sizeGetter) {
            mHelper = areaHelper;
            mImageDimProvider = sizeGetter;
        }

        @Override
        public void resetMatrix(Area a) {
            if (a.hasAbstraction(AreaImage.class)) {
                AreaImage ai = a.getAbstraction(AreaImage.class);
                // An empty image has nothing to crop; only its drawings are realigned.
                if (ai.isEmpty()) {
                    AreaHelper.updateEntangledDrawingMatrices(a);
                    return;
                }

                // Computes a crop matrix for the area's width and height that keeps detected face
                // rectangles, using the image's cached data object.
                IMatrix matrix = DTFaces.faceRectPreservingCropMatrix(AndroidGraphics.getInstance(), SM.getDSP(), DataSourceCache.getDTO(VFS.getCache(),
                        ai.getImage()).get(), new float[]{ai.getArea().getWidth(), ai.getArea().getHeight()});

                float[] values = new float[9];
                matrix.getValues(values);
                ai.setImageMatrix(values);

                AreaHelper.updateEntangledDrawingMatrices(a);
            } else if (a.hasAbstraction(AreaHtml.class)) {
                AreaHelper.updateEntangledDrawingMatrices(a);
            }
        }


    }
}
