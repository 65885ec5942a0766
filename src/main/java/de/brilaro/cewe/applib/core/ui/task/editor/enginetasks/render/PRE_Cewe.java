/*
 * Turns a project document's areas into cached render elements and paints them in a stored z-order
 * between an optional artwork background and foreground. invalidate rebuilds the id-to-element map
 * and the ordered id list on a task chain, while scheduleRefresh and refresh convert areas and
 * start background preparation. draw and assemble paint whatever is ready, hand preparation,
 * buffer and high-res work to executor pools, and report whether another frame is needed. The map,
 * the order, the area cache, the pending refreshes and the above-artwork list are shared with pool
 * threads, each under its own lock. Group previews render synchronously with throwaway elements,
 * and destroy stops the pools.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IRegion;
import com.brilaro.wdg.IShader;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.android.core.api.API;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AbsEngineTask;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.IAreaInfoProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.AbsRenderElement;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.IRenderElement;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ISwapElement;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageCache;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageCacheKVStoreAndroid;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.RE_Drawing;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.RE_Html;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.RE_Image;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.RE_KeepOutZone;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.RE_Svg;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.AbsProjectEngineController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectRenderEngine;
import de.brilaro.cewe.applib.core.utils.DSStateChecker;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.applib.core.utils.Runnables;
import de.brilaro.cewe.ppm.PPMRDrawing;
import de.brilaro.cewe.ppm.PPMRHTML;
import de.brilaro.cewe.ppm.PPMRImage;
import de.brilaro.cewe.ppm.PPMRSVG;
import de.brilaro.cewe.ppm.WDYPPM2Render;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.render.model.RType;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.concurrent.SingleTaskExecutor;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.core.lang.RefObject;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.UtilMath;
import de.brilaro.wdg.android.AndroidBitmap;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import std.Err;
import std.Lang;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.FlatLock;
import std.concurrent.Task;
import std.concurrent.TransferableLock;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Subclasses can hook into each assemble pass and each finished preparation, and can override
 * element creation, above-artwork handling and swap elements.
 */
public class PRE_Cewe extends AbsEngineTask implements IProjectRenderEngine<ICanvas, GroupId> {

    /**
     * Supplies the Android context for strings, resources and the checkerboard tile, the graphics
     * passed to the base class, and the per-id loading progress handed to each image element.
     */
    protected final UIController mUIController;
    protected final ImageController mImageController;
    /**
     * Shared by every RE_Html this engine creates. It is cleared once per completed invalidation
     * run, after the new element map has been built and before it is swapped in.
     */
    private final HashMap<String, Document> mCacheHTML;
    private final AreaHelper mAreaHelper;
    /**
     * Optional. When it is null, draw skips both the background and the foreground artwork pass
     * and paints only the elements.
     */
    protected IArtworkDrawer mArtworkDrawer;
    /**
     * Live map from area id to render element, read and written only under mCacheElementsLock.
     * Invalidation replaces the whole map object, so code that iterates without the lock works on
     * a copy taken under it, as assemble does.
     */
    protected HashMap<String, IRenderElement> mCacheElements;
    /**
     * Id of the selected area, or null. Its element and the elements of its entangled areas have
     * animations switched off, and assemble renders it, or a drawing led by it, with
     * mSelectedAreaRenderMode.
     */
    private String mSelectedArea;
    private IRenderElement.RenderMode mSelectedAreaRenderMode = IRenderElement.RenderMode.RENDER_CLIPPED;
    private String mEmptyStringText;
    private String mEmptyStringSignature;
    /**
     * Read when an invalidation creates new elements. Every completed invalidation run sets it
     * back to false, so enableCreateAnimations must be called again before each run that should
     * animate new elements.
     */
    private boolean mEnableCreateAnim = true;
    /**
     * When set and the run reused at least one old element, each removed element is kept in the
     * new map at its old render order with a destroy animation enabled. It is reset after every
     * run.
     */
    private boolean mEnableDestroyAnim;
    /**
     * When false, draw paints the above-artwork list right after the foreground. When true, draw
     * leaves that list out and the caller is expected to call drawAboveArtwork in its own pass.
     */
    private boolean mRenderAboveArtworkInExtraPass = false;
    private IPaint mPaintAssemble;
    private IMatrix mTmpMatrix;
    /**
     * Raised after each invalidation swaps in a new map. While it is set, assemble reports
     * progress to the render listener on every pass, and it is cleared after the first pass in
     * which nothing is busy.
     */
    private boolean mNotifyRendering;
    /**
     * Horizontal translation applied by the last drawGroupPreview call, in render pixels; it is
     * exposed through getPreviewLeftMargin.
     */
    private float mPreviewLeftMargin;
    private IBitmap mPlaceholderImageDefault;
    /**
     * Passed to each RE_Html when it is created, so changing it later does not affect elements
     * already in the map.
     */
    private boolean mFixedMaxResText = true;

    public void setFixedMaxResText(boolean fixedMaxResText) {
        mFixedMaxResText = fixedMaxResText;
    }

    /**
     * When true, invalidate keeps the elements of groups outside the requested set, and assemble
     * skips every element whose area belongs to a group other than the current project group.
     * Keep-out-zone visibility is then left as it is.
     */
    protected boolean mMultiGroup = false;
    /**
     * Elements painted after the artwork foreground instead of in their z-order slot. assemble
     * skips any element in this list, and the list's own monitor guards it.
     */
    private final List<IRenderElement> mRenderAboveArtwork = new ArrayList<IRenderElement>();
    /**
     * Guards the leave-out, on-top and high-res id collections below. The setters store them by
     * reference, and null means none.
     */
    private final Object mMiscListLock = new Object();
    private Collection<String> mElementsToLeaveOut = null;
    private Collection<String> mElementsToDrawOnTop = null;
    private Collection<String> mElementsToDrawInHighRes = null;
    /**
     * Visibility for keep-out-zone elements, applied in assemble only when mMultiGroup is false.
     */
    private boolean mShowKeepOutZones;
    /**
     * Passed as useCache when assemble starts a preparation. disablePrepareCacheInNextDraw clears
     * it, and assemble sets it back once a pass ends without requesting a redraw.
     */
    private boolean mUsePrepareCache = true;
    /**
     * Polled every 100 ms by queued high-res jobs, which wait while it is set. It is volatile
     * because the pool thread reads it without a lock.
     */
    private volatile boolean mDelayHighRes = false;
    /**
     * Ids checked before a high-res job is submitted and removed when such a job ends; guarded by
     * its own monitor.
     */
    private final Set<String> mHighResQueue = new TreeSet<>();
    protected final Object mCacheElementsLock = new Object();
    /**
     * Area ids in paint order, with later ids painted on top. Swaps and
     * restoreEntangledAreasZOrder assign a new list rather than editing the current one.
     */
    private List<String> mCacheElementsOrdered = new ArrayList<>();
    /**
     * Counter of open low-res delays. Prepare jobs wait on this object's monitor while it is above
     * zero, and setDelayLowRes(false) wakes them when it returns to zero, so each
     * setDelayLowRes(true) needs exactly one matching false.
     */
    private AtomicInteger mDelayLowRes = new AtomicInteger();
    /**
     * Latest refresh per element id. assemble runs and removes an entry when the element is idle,
     * and invalidation drops the entry of each element it destroys. It is a concurrent map because
     * the refresh pool writes while the draw thread reads.
     */
    private final ConcurrentNavigableMap<String, Runnable> mRefreshList = new ConcurrentSkipListMap<>();
    /**
     * Area model per visible area id of the groups handled in the last invalidation. Each run
     * rebuilds it from scratch, and its own monitor guards it.
     */
    private Map<String, Area> mAreaCache = new TreeMap<>();
    private boolean mEmptyPlaceholdersEnabled = true;
    private boolean mEmptyBordersEnabled = true;
    /**
     * When true, only forced invalidations get through and plain invalidate calls return at once.
     */
    private boolean mIgnoreInvalidates = false;
    /**
     * When true, elements that are still loading no longer make assemble ask for another frame.
     */
    private boolean mIgnoreLoadingElements = false;
    /**
     * Parent group of the render, high-res and refresh pool threads, created under the topmost
     * thread group.
     */
    private ThreadGroup mThreadGroup = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), getClass().getName());
    /**
     * When true, elements stay in the above-artwork list even after their render call stops asking
     * for a redraw.
     */
    protected boolean mAccumulateRenderAboveArtwork = false;

    /**
     * Pool for {@link #scheduleRefresh(Area, AbsRenderElement, int)}
     */
    private ExecutorService mThreadPoolScheduleRefresh = new ForkedExecutorService(Runtime.getRuntime()
            .availableProcessors(), new ThreadGroup(mThreadGroup, "scheduleRefresh"));
    /**
     * Pool for low res render jobs.
     */
    private ExecutorService mThreadPoolRenderAndPrepare = new ForkedExecutorService(Runtime.getRuntime()
            .availableProcessors(), new ThreadGroup(mThreadGroup, "render"));
    /**
     * Pool for high res render jobs.
     */
    private ExecutorService mThreadPoolRenderHighRes = new ForkedExecutorService(1,
            new ThreadGroup(mThreadGroup, "renderHighRes"));
    /**
     * Thread pool for effect previews.
     */
    private ExecutorService mThreadPoolUpdateEffectPreview = MoreExecutors.listeningDecorator(
            new SingleTaskExecutor(new NamedThreadFactory("update effect previews", 5)));

    /**
     * Runs the per-area create and refresh tasks of an invalidation run, through the
     * mInvalidateExec wrapper below.
     */
    private ExecutorService mInvalidatePool = new ForkedExecutorService(Runtime.getRuntime().availableProcessors(), new ThreadGroup(ThreadUtils.getUppermostThreadGroup(),
            "invalidate"));
    private Executor mInvalidateExec = Exec.from(mInvalidatePool);
    /**
     * Tried, never waited for, at the start of each invalidation task. A task that cannot get it
     * returns without touching the caches.
     */
    private FlatLock mInvalidateLock = new FlatLock();
    /**
     * Non-null while an invalidation run is pending. Requests that arrive then only add their
     * group ids to mInvalidateGroupIds and OR their force flag into mInvalidateForceAgain, and the
     * run's last step starts one follow-up run with everything collected. All four fields are
     * guarded by mInvalidateTaskLock.
     */
    Task<?> mInvalidateTask = null;
    boolean mInvalidateForceAgain = false;
    Set<GroupId> mInvalidateGroupIds = new TreeSet<>();
    Object mInvalidateTaskLock = new Object();

    /**
     * The preparation locks currently held via {@link #lockPreparation(String)}.
     */
    public final ArrayList<PreparationLock> mPrepLockedElements = new ArrayList<>();
    /**
     * Scratch rectangle reused by each draw call for the visible window in view coordinates.
     */
    private RectF mTmpRectF = new RectF();
    /**
     * Render buffer cache and prepare cache, handed only to elements created with useCaches true.
     * Group previews pass false and get neither.
     */
    private final ImageCache mRenderBufferCache;
    private final ImageCache mPrepareCache;
    /**
     * Image element currently showing an effect preview, or null. The splitter and update methods
     * copy it to a local first, because disableEffectsPreview may clear it at any time.
     */
    private RE_Image mEffectPreviewRE;
    private ImagePreviews mImagePreviews;
    private final ISourceManager.OnLoginStatusChangedListener mLoginStatusChangedLister;

    /**
     * Invoked every time when the project-orientation has changed.
     * <p>
     * The default implementation sets the orientation to all known
     * {@link IRenderElement}s.
     */
    @Override
    protected void onProjectOrientationChanged(final UtilWDYPPM.Orientation newOrientation) {
        super.onProjectOrientationChanged(newOrientation);
        // The map can be replaced by an invalidation on another thread, so the loop runs under the
        // lock.
        synchronized (mCacheElementsLock) {
            for (Map.Entry<String, IRenderElement> entry : mCacheElements.entrySet()) {
                entry.getValue().setProjectOrientation(newOrientation);
            }
        }
    }

    /**
     * Sets the hint String shown in empty signature text areas.
     *
     * @param emptyStringSignature The hint String, e.g. "enter signature here".
     */
    public void setEmptyStringSignature(final String emptyStringSignature) {
        mEmptyStringSignature = emptyStringSignature;
    }

    public PRE_Cewe(UIController uiController, ImageController imageController, AreaHelper areaHelper, ImagePreviews imagePreviews) {
        // Every element this engine creates uses the graphics obtained here as mGraphics.
        super(uiController.getGraphicsForEngines());
        this.mUIController = uiController;
        this.mImageController = imageController;
        mCacheElements = new HashMap<>();
        mCacheHTML = new HashMap<>();

        mAreaHelper = areaHelper;
        mEmptyStringText = uiController.getContext().getString(R.string.pb_hint_emptytext);
        mEmptyStringSignature = uiController.getContext().getString(R.string.pb_hint_emptytext_signature_2);
        // Opaque white, with bitmap filtering and antialiasing, matching createPaintAssemble.
        mPaintAssemble = mGraphics.createPaint();
        mPaintAssemble.setFilterBitmap(true);
        mPaintAssemble.setAntiAlias(true);
        mPaintAssemble.setColor(0xffffffff);

        mTmpMatrix = mGraphics.createMatrix();
        // Decoded once and shared as the placeholder image of every image element created.
        mPlaceholderImageDefault = AndroidBitmap.wrap(BitmapFactory.decodeResource(uiController.getContext()
                .getResources(), R.drawable.placedholder_image));

        mRenderBufferCache = new ImageCacheKVStoreAndroid("renderengine");
        mPrepareCache = new ImageCacheKVStoreAndroid("renderengine");

        mImagePreviews = imagePreviews;

        // When the source manager reports a data-source error as fixed, the error stored for that
        // object's id in DSStateChecker is cleared.
        SM.get().registerOnDSErrFixed(new ISourceManager.OnErrFixedListener() {
            @Override
            public void onErrFixed(Id dsId, DTO dto, Err err) {
                DSStateChecker.get().setError(dto.get(DTId.class).get(), null);
            }
        });

        // The returned listener is kept so destroy can unregister it.
        mLoginStatusChangedLister = SM.get().registerOnLoginStatusChangedListener((dataSource, isLoggedIn) -> {

            if (!isLoggedIn) {
                dataSource.getDataSource().getId();
            }
        });
    }


    /**
     * When this object is not referenced anymore, the GC will invoke this.
     */
    @Override
    protected void finalize() throws Throwable {

        // destroy nulls each pool after stopping it, so if it already ran explicitly, the pool
        // shutdowns are skipped here.
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

    @Override
    public synchronized void destroy() {

        // Base-class teardown runs first, before the pools are stopped.
        super.destroy();

        if (mThreadPoolScheduleRefresh != null) {
            // shutdownNow keeps queued jobs from starting and attempts to stop running ones.
            mThreadPoolScheduleRefresh.shutdownNow();
        }

        if (mThreadPoolRenderAndPrepare != null) {
            mThreadPoolRenderAndPrepare.shutdownNow();
        }

        if (mThreadPoolRenderHighRes != null) {
            mThreadPoolRenderHighRes.shutdownNow();
        }

        if (mThreadPoolUpdateEffectPreview != null) {
            mThreadPoolUpdateEffectPreview.shutdownNow();
        }

        if (mInvalidatePool != null) {
            mInvalidatePool.shutdownNow();
        }

        // Once these fields are null, renderElementInHighRes, invalidateRenderElement,
        // prepareRenderElement, updateEffectPreview and scheduleRefresh return without submitting
        // anything.
        mThreadPoolScheduleRefresh = null;
        mThreadPoolRenderAndPrepare = null;
        mThreadPoolRenderHighRes = null;
        mThreadPoolUpdateEffectPreview = null;

        // Static call, made after the pools stop and before each element is destroyed.
        AbsRenderElement.shutdownDrawExecutor();

        // propagate the destroy event to all render elements. those
        // will free their buffers.
        synchronized (mCacheElementsLock) {
            for (IRenderElement re : mCacheElements.values()) {
                re.destroy();
            }
        }

        SM.get().unregisterListener(mLoginStatusChangedLister);
    }

    /**
     * Will remove the current selection and re-enable the animations of the selected
     * RenderElement and its entangled areas.
     * <p>
     * Overriders of this method are suggested to call the super implementation <u>after</u> any of
     * their code!
     */
    @Override
    public synchronized void clearSelection() {
        if (mSelectedArea != null) {
            IRenderElement re;
            synchronized (mCacheElementsLock) {
                re = mCacheElements.get(mSelectedArea);
            }
            if (re != null) {
                re.setAnimationsEnabled(true);

                // The entangled lookup needs the area to still exist in the document. If it was
                // removed in the meantime, only the element itself gets its animations back.
                if (getData().hasArea(mSelectedArea)) {
                    List<Area> areas = AreaHelper.getAllEntangledAreas(getData().getArea(mSelectedArea));
                    for (Area a : areas) {
                        IRenderElement eRe;
                        synchronized (mCacheElementsLock) {
                            eRe = mCacheElements.get(a.getId());
                        }
                        if (eRe != null) {
                            eRe.setAnimationsEnabled(true);
                        }
                    }
                }
            }

            // Cleared even when no element exists for the id, so a stale selection never survives
            // this call.
            mSelectedArea = null;
        }
    }

    /**
     * Will select the specified area. It must exist of course.
     * <p>
     * Overriders of this methods are kindly asked to call the super implementation <u>before</u>
     * any code is called!
     */
    @Override
    public void select(String areaId) {
        // Restores the previous selection's animations first, then records the new id even if no
        // element exists for it yet.
        clearSelection();

        mSelectedArea = areaId;

        IRenderElement re;
        synchronized (mCacheElementsLock) {
            re = mCacheElements.get(areaId);
        }

        if (re != null) {
            re.setAnimationsEnabled(false);

            // An element that is still preparing marks its area LOADING. assemble clears that flag
            // on the first pass in which the element is no longer preparing.
            if (re.isPreparing()) {
                getData().getArea(areaId).getMarkerHelper().setAreaFlag(Markers.AreaFlag.LOADING, true);
            }

            // getArea is called on the id, so the area must exist in the current document.
            List<Area> areas = AreaHelper.getAllEntangledAreas(getData().getArea(areaId));
            for (Area a : areas) {
                IRenderElement eRe;
                synchronized (mCacheElementsLock) {
                    eRe = mCacheElements.get(a.getId());
                }
                if (eRe != null) {
                    eRe.setAnimationsEnabled(false);
                }
            }
        }
    }

    public void disableAnimations() {
        synchronized (mCacheElementsLock) {
            for (IRenderElement re : mCacheElements.values()) {
                re.setAnimationsEnabled(false);
            }
        }
    }

    public void enableAnimations() {
        synchronized (mCacheElementsLock) {
            for (IRenderElement re : mCacheElements.values()) {
                // The selected element is skipped, so enabling animations globally leaves the
                // selection still.
                if (mSelectedArea != null && mSelectedArea.equals(re.getId())) {
                    // the selected element keeps its animations disabled
                } else {
                    re.setAnimationsEnabled(true);
                }
            }
        }
    }

    public boolean drawGroupPreview(ICanvas c, GroupId grpId, int renderWidth, int renderHeight,
                                    ProgressCallback<Float> progress) {
        // With no artwork drawer, only the elements and the white inset background are painted.
        return drawGroupPreview(c, grpId, renderWidth, renderHeight, null, progress);
    }

    public boolean drawGroupPreview(ICanvas c, GroupId grpId, int renderWidth, int renderHeight,
                                    IArtworkDrawer artworkDrawer, ProgressCallback<Float> progress) {
        // Uses the CUT plane for the bounds, filtered further by FULL in the next overload.
        return drawGroupPreview(c, renderWidth, renderHeight, grpId, PlaneCategory.CUT, artworkDrawer, progress);
    }

    /**
     * Draw the specified group identified by grpId into this canvas c which is going to be renderwidth x
     * renderheight big.
     *
     * @param c              The canvas.
     * @param renderWidth    The desired maximum width in pixels.
     * @param renderHeight   The desired maximum height in pixels.
     * @param grpId          The group id.
     * @param artworkDrawer  An optional artwork drawer.
     * @param planeCategory  The category of plane to consider the bounding rect.
     * @param progressNotify The progress notification which may be <code>null</code>.
     * @return true if it is completed, false if it was interrupted or failed.
     */
    public boolean drawGroupPreview(ICanvas c, int renderWidth, int renderHeight, GroupId grpId,
                                    PlaneCategory planeCategory, IArtworkDrawer artworkDrawer,
                                    ProgressCallback<Float> progressNotify) {
        return drawGroupPreview(c, renderWidth, renderHeight, grpId, planeCategory, PlaneCategory.FULL, artworkDrawer,
                progressNotify);
    }

    /**
     * Same as {@link #drawGroupPreview(ICanvas, int, int, GroupId, PlaneCategory, PlaneCategory,
     * IArtworkDrawer, ProgressCallback, boolean)} with the artwork's left padding respected.
     *
     * @param c                       The canvas.
     * @param renderWidth             The desired maximum width in pixels.
     * @param renderHeight            The desired maximum height in pixels.
     * @param grpId                   The group id.
     * @param planeCategory           The category of plane to consider the bounding rect.
     * @param categoryOfPlaneToInsert The second category of plane to filter by.
     * @param artworkDrawer           An optional artwork drawer.
     * @param progressNotify          The progress notification which may be <code>null</code>.
     * @return true if it is completed, false if it was interrupted or failed.
     */
    public boolean drawGroupPreview(ICanvas c, int renderWidth, int renderHeight, GroupId grpId,
                                    PlaneCategory planeCategory, PlaneCategory categoryOfPlaneToInsert,
                                    IArtworkDrawer artworkDrawer, ProgressCallback<Float> progressNotify) {
        // The left artwork padding is included in the clip unless the last overload is called with
        // false.
        return drawGroupPreview(c, renderWidth, renderHeight, grpId, planeCategory, categoryOfPlaneToInsert,
                artworkDrawer, progressNotify, true);
    }

    /**
     * Same as {@link #drawGroupPreview(ICanvas, int, int, GroupId, PlaneCategory, PlaneCategory,
     * IArtworkDrawer, ProgressCallback)} whereas the the artwork drawers {@link
     * IArtworkDrawer#getPaddingLeft() left padding} may be added to the inset.
     *
     * @param c                     The canvas.
     * @param renderWidth           The desired maximum width in pixels.
     * @param renderHeight          The desired maximum height in pixels.
     * @param grpId                 The group id.
     * @param artworkDrawer         An optional artwork drawer.
     * @param progressNotify        The progress notification which may be <code>null</code>.
     * @param respectLeftPadding    If {@code true} then the the artworks left padding is added to the
     *                              inset.
     * @param planeCategory         The category of plane to consider the bounding rect.
     * @param categoryOfPlaneToFill The second category of plane to filter by.
     * @return true if it is completed, false if it was interrupted or failed.
     */
    public boolean drawGroupPreview(ICanvas c, int renderWidth, int renderHeight, GroupId grpId,
                                    PlaneCategory planeCategory, PlaneCategory categoryOfPlaneToFill,
                                    IArtworkDrawer artworkDrawer, ProgressCallback<Float> progressNotify,
                                    boolean respectLeftPadding) {

        // Stays false if the document fails validation, so the caller sees an incomplete preview.
        boolean resultFromAssParam = false;
        try {
            // Takes the first plane of the group that matches both categories. Its inset is the
            // rectangle that gets fitted into the render size.
            Plane plane = getData()
                    .getGroup(grpId)
                    .filterPlanes(new AbsBarController.CategoryAndCond(planeCategory, categoryOfPlaneToFill))
                    .get(0);
            RectF inset = plane
                    .getInset()
                    .asRectF();

            final RectF fullRectCut = getFullRectCut(grpId);
            final RectF fullRectBleed = getFullRectBleed(grpId);

            Group grp = getData().getGroup(grpId);

            float padding = 0f;

            // The padding added to both dimensions is twice the largest padding of either axis:
            // left 10, right 4, top 6 and bottom 8 give max(20, 16) = 20. A drawer that throws
            // NotYetImplementedException leaves the padding at 0.
            if (artworkDrawer != null) {
                // first set the artworkdrawer to the requested group
                try {
                    artworkDrawer.setProjectGroup(grpId, getProjectRotation());
                    // and now get the paddings there if available
                    padding = Math.max(
                            Math.max(artworkDrawer.getPaddingLeft(), artworkDrawer.getPaddingRight()) * 2,
                            Math.max(artworkDrawer.getPaddingTop(), artworkDrawer.getPaddingBottom()) * 2
                    );
                } catch (NotYetImplementedException e) {
                    LoggerFactory.getLogger(PRE_Cewe.class)
                            .warn("padding not implemented");
                }
            }

            // The scale makes the inset plus padding fit inside renderWidth by renderHeight.
            final float scale = UtilMath

                    .fitInside(
                            inset.width() + padding,
                            inset.height() + padding,
                            renderWidth,
                            renderHeight
                    );

            // Centres the inset. With renderWidth 400, inset width 200, inset left 50 and scale
            // 1.5, the margin is 200 - 150 - 75 = -25. renderWidth / 2 is integer division, so an
            // odd width such as 401 also gives 200.
            float leftMargin = renderWidth / 2 - inset.width() * scale / 2 - (inset.left) * scale;
            float topMargin = renderHeight / 2 - inset.height() * scale / 2 - (inset.top) * scale;

            c.translate(leftMargin, topMargin);
            c.scale(scale, scale);

            mPreviewLeftMargin = leftMargin;

            // l, t, r and b are the canvas edges mapped back into document coordinates by undoing
            // the translate and then the scale, as (edge - margin) / scale. The artwork drawer
            // receives them as the visible window.
            float l = (0 - leftMargin) / scale;
            float t = (0 - topMargin) / scale;

            float r = (renderWidth - leftMargin) / scale;
            float b = (renderHeight - topMargin) / scale;

            // The clip is the inset grown by the drawer's paddings, with the left padding dropped
            // when respectLeftPadding is false.
            if (artworkDrawer != null) {
                c.clipRect(
                        inset.left - (respectLeftPadding ? artworkDrawer.getPaddingLeft() : 0),
                        inset.top - artworkDrawer.getPaddingTop(),
                        inset.right + artworkDrawer.getPaddingRight(),
                        inset.bottom + artworkDrawer.getPaddingBottom()
                );

                artworkDrawer.drawBackground(
                        c,
                        fullRectBleed,
                        fullRectCut,
                        l,
                        t,
                        r,
                        b
                );
            }

            // White fill of the inset before the elements, so transparent content shows white
            // rather than the artwork background.
            c.drawRect(inset, createPaintAssemble(c.getGraphics()));

            // Elements are created fresh for this call, without the shared caches, and destroyed
            // after painting.
            resultFromAssParam = assembleForPreview(c, grp, scale, false, progressNotify);

            c.drawColor(0);
            if (artworkDrawer != null) {
                artworkDrawer.drawForeground(
                        c,
                        fullRectBleed,
                        fullRectCut,
                        l,
                        t,
                        r,
                        b
                );
            }
            // The foreground is painted even when assembly was interrupted or failed; the result
            // only reports whether it completed.
            return resultFromAssParam;
        } catch (ProjectDocument.ValidationException e) {
            return resultFromAssParam;
        }
    }

    public ImageController getImageController() {
        return mImageController;
    }

    public float getPreviewLeftMargin() {
        return mPreviewLeftMargin;
    }

    /**
     * Creates the paint which is used to fill the page background while assembling.
     *
     * @param gr A correct IGraphics object.
     */
    protected IPaint createPaintAssemble(IGraphics gr) {
        // Builds a new paint on each call, on the given graphics, so canvases of other graphics
        // instances get a matching paint.
        IPaint paint = gr.createPaint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);

        return paint;
    }

    public IBitmap drawGroupPreviewIntoBmp(int maxWidth, int maxHeight, GroupId grpId,
                                           PlaneCategory plCategory, IArtworkDrawer artworkDrawer,
                                           ProgressCallback<Float> callback) {
        Plane plane = getData()
                .getGroup(grpId)
                .filterPlanes(new AbsBarController.CategoryAndCond(plCategory, PlaneCategory.FULL))
                .get(0);
        RectF inset = plane
                .getInset()
                .asRectF();

        // The bitmap takes the inset's aspect ratio: if fitInside gives 0.5 for a 300 by 200
        // inset, the bitmap is 150 by 100, and the casts below truncate fractions. Artwork padding
        // is not part of this size; drawGroupPreview fits it inside the bitmap itself.
        float scale = UtilMath.fitInside(inset.width(), inset.height(), maxWidth, maxHeight);

        int outWidth = (int) (inset.width() * scale);
        int outHeight = (int) (inset.height() * scale);

        IBitmap bmp = mGraphics.createBitmap(outWidth, outHeight);
        ICanvas c = mGraphics.createCanvas(bmp);

        // The completion result is not checked, so the bitmap is returned as far as it was
        // painted.
        drawGroupPreview(c, outWidth, outHeight, grpId, plCategory, artworkDrawer, callback);

        return bmp;
    }

    /**
     * Sets the ids of the Areas which must not be rendered and instead excluded from the equation.
     */
    public void setElementsToLeaveOut(Collection<String> areaIds) {
        synchronized (mMiscListLock) {
            mElementsToLeaveOut = areaIds;
        }
    }

    protected boolean shouldBeLeftOut(String areaId) {
        synchronized (mMiscListLock) {
            // Read under the same lock as the setter, because previews call it from whichever
            // thread runs them.
            return mElementsToLeaveOut != null && mElementsToLeaveOut.contains(areaId);
        }
    }

    /**
     * Sets the ids of the Areas which are drawn on top of the others during the next draw.
     *
     * @param areaIds Nullable!
     */
    public void setElementsToDrawOnTop(Collection<String> areaIds) {
        synchronized (mMiscListLock) {
            mElementsToDrawOnTop = areaIds;
        }
    }

    /**
     * Sets the ids of the Areas which must be rendered in high res at the next draw.
     */
    public void setElementsToDrawInHighRes(Collection<String> areaIds) {
        synchronized (mMiscListLock) {
            mElementsToDrawInHighRes = areaIds;
        }
    }

    protected boolean shouldBeHighRes(String areaId) {
        synchronized (mMiscListLock) {
            return mElementsToDrawInHighRes != null && mElementsToDrawInHighRes.contains(areaId);
        }
    }

    @Override
    public boolean draw(ICanvas canvas) {
        // Uses the collections currently stored by the setters.
        return draw(canvas, mElementsToLeaveOut, mElementsToDrawOnTop);
    }

    @Override
    protected Group getGroup() {
        // Turns a validation failure into null, which every drawing entry point treats as nothing
        // to paint.
        try {
            return super.getGroup();
        } catch (ProjectDocument.ValidationException e) {
            return null;
        }
    }

    public boolean draw(ICanvas canvas, Collection<String> elementsToLeaveOut, Collection<String> elementsToDrawOnTop) {
        final Group g = getGroup();

        // With no group this returns true, which asks the caller for another frame.
        if (g == null) {
            return true;
        }

        // Timing markers for the performance counter; the outer one is stopped in finally.
        long a = PerfCtr.startMeasure();

        // Matched by restore in finally, which also runs on the early return below.
        canvas.save();

        try {
            long a1 = PerfCtr.startMeasure();

            if (!isInitialized()) {
                return false;
            }

            // The view matrix is copied through its values into a matrix of the canvas's own
            // graphics before being concatenated.
            float[] mvMatrix = new float[9];
            mViewMatrix.getValues(mvMatrix);
            IMatrix imtrx = canvas.getGraphics().createMatrix();
            imtrx.setValues(mvMatrix);

            canvas.concat(imtrx);

            // Fetched once and handed to both artwork passes.
            final RectF bleed = getFullRectBleed();
            final RectF cut = getFullRectCut();

            // the visible window in view coordinates
            mTmpRectF.set(
                    convertWindowXToViewX(0),
                    convertWindowYToViewY(0),
                    convertWindowXToViewX(mViewPortWidth),
                    convertWindowYToViewY(mViewPortHeight)
            );

            // With a rotated project, the canvas turns around the cut centre while the visible
            // window gets the inverse turn. mapRect then yields the bounding box of the rotated
            // window, so the drawer may receive a larger area than is actually visible.
            if (hasProjectRotation()) {
                // rotate the canvas around the center of the cut rect
                canvas.rotate(
                        getProjectRotation(),
                        getFullRectCut().centerX(),
                        getFullRectCut().centerY()
                );

                // apply the inverse rotation to the visible window, so it
                // matches the rotated local coordinate system
                mTmpMatrix.setRotate(-getProjectRotation(),
                        getFullRectCut().centerX(),
                        getFullRectCut().centerY()
                );
                mTmpMatrix.mapRect(mTmpRectF);
            }

            // The drawer is pointed at the current group and rotation before each frame.
            if (mArtworkDrawer != null) {
                mArtworkDrawer.setProjectGroup(getProjectGroupId(), getProjectRotation());
                mArtworkDrawer.drawBackground(
                        canvas,                     // canvas
                        bleed,                      // bleed - absolute project coordinates
                        cut,                        // cut
                        mTmpRectF.left,
                        mTmpRectF.top,
                        mTmpRectF.right,
                        mTmpRectF.bottom
                );
            }

            PerfCtr.stopMeasure("pre-assemble", a1);

            // OR-ed over every pass below. True means some element is still loading, failed, or
            // asked for another frame.
            boolean redraw = false;

            // base layer, other than artwork - NOT on top
            redraw |= assemble(
                    canvas,
                    g,
                    mViewMatrixS,
                    elementsToLeaveOut,
                    elementsToDrawOnTop,
                    false   // don't skip
            );

            long b = PerfCtr.startMeasure();
            // The foreground pass runs while holding the drawer's own monitor.
            if (null != mArtworkDrawer) {
                synchronized (mArtworkDrawer) {
                    mArtworkDrawer.drawForeground(
                            canvas,
                            bleed,
                            cut,
                            mTmpRectF.left,
                            mTmpRectF.top,
                            mTmpRectF.right,
                            mTmpRectF.bottom
                    );
                }
            }

            if (!mRenderAboveArtworkInExtraPass) {
                // without an extra pass, the elements above the artwork are rendered here
                if (doRenderAboveArtwork(canvas) == DrawAboveArtworkState.REDRAW) {
                    redraw = true;
                }
            }

            // The second pass runs only when on-top ids exist; null or empty skips it.
            if (elementsToDrawOnTop != null && elementsToDrawOnTop.isEmpty() == false) {
                // drawonTop layer
                redraw |= assemble(
                        canvas,
                        g,
                        mViewMatrixS,
                        elementsToLeaveOut,
                        elementsToDrawOnTop,
                        true    // only the on-top layer
                );
            }

            PerfCtr.stopMeasure("post-assemble", b);

            return redraw;

        } finally {
            PerfCtr.stopMeasure("PRE_Cewe:draw", a);
            canvas.restore();
        }
    }

    public boolean getRenderAboveArtworkInExtraPass() {
        return mRenderAboveArtworkInExtraPass;
    }

    public void setRenderAboveArtworkInExtraPass(boolean renderAboveArtworkInExtraPass) {
        mRenderAboveArtworkInExtraPass = renderAboveArtworkInExtraPass;
    }

    /**
     * Applies the same transform as draw and is used when the above-artwork list is painted in its
     * own pass.
     */
    public DrawAboveArtworkState drawAboveArtwork(ICanvas canvas) {
        final Group g = getGroup();

        if (g == null) {
            return DrawAboveArtworkState.NO_REDRAW;
        }

        long a = PerfCtr.startMeasure();
        long a1 = PerfCtr.startMeasure();

        // Returns before save, so this path owes no restore.
        if (!isInitialized()) {
            return DrawAboveArtworkState.NO_REDRAW;
        }

        canvas.save();

        float[] mvMatrix = new float[9];
        mViewMatrix.getValues(mvMatrix);
        IMatrix imtrx = canvas.getGraphics().createMatrix();
        imtrx.setValues(mvMatrix);

        canvas.concat(imtrx);


        // Starts at the lowest state and can only rise through higher.
        DrawAboveArtworkState result = DrawAboveArtworkState.NO_REDRAW;

        if (hasProjectRotation()) {
            canvas.save();
            canvas.rotate(
                    getProjectRotation(),
                    getFullRectCut().centerX(),
                    getFullRectCut().centerY()
            );
            // applies the same rotation as draw() to whatever goes above artwork

            result = result
                    .higher(doRenderAboveArtwork(canvas));
            canvas.restore();
        } else {
            result = result
                    .higher(doRenderAboveArtwork(canvas));

        }

        canvas.restore();
        return result;
    }


    protected DrawAboveArtworkState doRenderAboveArtwork(ICanvas canvas) {
        DrawAboveArtworkState result = DrawAboveArtworkState.NO_REDRAW;
        List<IRenderElement> list;
        // Copies the list under its lock, because renderAboveArtwork may remove entries while the
        // copy is iterated.
        synchronized (mRenderAboveArtwork) {
            list = new ArrayList<>(mRenderAboveArtwork);
        }
        for (IRenderElement re : list) {
            // skip elements which are not from the current project group
            Area a;
            synchronized (mAreaCache) {
                a = mAreaCache.get(re.getId());
            }

            // An element is skipped only when its cached area belongs to another group; elements
            // without a cached area are still drawn.
            if (a != null && a.getParentGroup().getId() != mPrjGroupId) {
                continue;
            }
            // One element asking for another frame makes the whole result REDRAW. Otherwise
            // painting anything yields JUST_FINISHED, and an empty list stays NO_REDRAW.
            if (renderAboveArtwork(re, canvas, mViewMatrixS)) {
                result = result
                        .higher(DrawAboveArtworkState.REDRAW);
            } else {
                result = result
                        .higher(DrawAboveArtworkState.JUST_FINISHED);
            }
        }
        return result;
    }

    /**
     * States are ordered by ordinal with NO_REDRAW lowest, and results are combined by keeping the
     * highest.
     */
    public enum DrawAboveArtworkState {
        NO_REDRAW, JUST_FINISHED, REDRAW;

        /**
         * Returns the argument when its ordinal is greater or equal:
         * NO_REDRAW.higher(JUST_FINISHED) gives JUST_FINISHED, and REDRAW.higher(NO_REDRAW) gives
         * REDRAW.
         */
        public DrawAboveArtworkState higher(DrawAboveArtworkState other) {
            if (other.ordinal() >= this.ordinal()) {
                return other;
            }
            return this;
        }
    }


    /**
     * Called at the start of every assemble pass, both base and on-top.
     */
    protected void onBeginAssembleElements(ICanvas canvas) {
    }

    /**
     * Called from assemble's finally block, so it runs even when a pass throws or returns early.
     */
    protected void onEndAssembleElements(ICanvas canvas) {
    }

    /**
     * Called on a pool thread after each background or high-res preparation that reached the
     * element, whether it succeeded or failed.
     */
    protected void onPreparedElement(IRenderElement re) {
    }

    /**
     * Called on pool threads after background work, and at the end of an invalidation chain that
     * needs no follow-up run.
     */
    private IProjectRenderEngine.ListenerOnInvalidated mListenerOnInvalidated;

    @Override
    public void setListenerOnInvalidated(IProjectRenderEngine.ListenerOnInvalidated listener) {
        mListenerOnInvalidated = listener;
    }

    /**
     * Receives load progress after an invalidation, then a single onRendered.
     */
    private AbsProjectEngineController.ListenerOnRender mListenerOnRender;

    @Override
    public void setListenerOnRender(AbsProjectEngineController.ListenerOnRender listener) {
        mListenerOnRender = listener;
    }

    @Override
    public void setArtworkDrawer(IArtworkDrawer artworkDrawer) {
        mArtworkDrawer = artworkDrawer;
    }

    private ImageController getImageCacheController() {
        return mImageController;
    }


    /**
     * Creates and initializes a render element for the given area.
     *
     * @param area               The area, NOT NULL
     * @param useCaches          true, if this element should use the render and prepare caches
     * @param checkTagsForErrors true, if an image area flagged with a missing resource is set to
     *                           error right away
     * @return null, iff this area has no known render element
     */
    protected IRenderElement createRenderElement(Area area, boolean useCaches, boolean checkTagsForErrors) {

        // Only the keep-out-zone branch returns early; every other non-null result gets
        // orientation and settings below.
        IRenderElement re = null;

        // Checked before the area type, so a keep-out zone never gets the caches or a
        // type-specific element.
        if (area.getMarkerHelper().isKeepOutZone()) {
            return new RE_KeepOutZone(mGraphics, area);

        } else {
            ImageCache fisCache;
            ImageCache prepareCache;
            // Passing false gives an element with no render buffer cache and no prepare cache.
            if (useCaches) {
                fisCache = mRenderBufferCache;
                prepareCache = mPrepareCache;
            } else {
                fisCache = null;
                prepareCache = null;
            }

            switch (area.getType()) {
                case ProductionBackground:
                case Image:
                    PPMRImage content;
                    // Images and production backgrounds share one element class and differ only in
                    // how the content is built.
                    if (area.getType() == AreaType.Image) {
                        content = new PPMRImage(area.getAbstraction(AreaImage.class));
                    } else if (area.getType() == AreaType.ProductionBackground) {
                        AreaProductionBackground prodbackground = area.getAbstraction(AreaProductionBackground.class);
                        // A production background without an alignment or a background yields
                        // null, meaning no element, which callers skip.
                        if (prodbackground.getAlignment() != null && prodbackground.getBackground() != null) {
                            try {
                                // The alignment's inner matrix is resolved against the project's
                                // data-source pool, and an IOException there also yields null.
                                content = new PPMRImage(area, prodbackground.getBackground(),
                                        prodbackground.getAlignment().getInnerMatrix(getProject().getDSPool(), prodbackground)
                                );
                            } catch (IOException e) {
                                e.printStackTrace();
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        throw new NotYetImplementedException();
                    }
                    re = new RE_Image(
                            mGraphics,                          // IGraphics and bitmap factory
                            fisCache,                           // render buffer cache
                            prepareCache,                       // prepare cache
                            content,                            // The content
                            getImageCacheController(),          // image cache
                            mPlaceholderImageDefault,           // placeholder image
                            id -> mUIController.getURILoadingProgress(id), // loading progress
                            mProject,
                            mImagePreviews
                    );
                    // An error found during construction is flagged on the area model right away.
                    // Otherwise the area's missing-resource marker becomes an error state only
                    // when the caller asked for it.
                    if (re.isError()) {
                        setError(re, re.getError());
                    } else {
                        if (checkTagsForErrors) {
                            if (area.getMarkerHelper().hasState(Markers.AreaState.ERR_RES_MISSING)) {
                                re.setToError();
                            }
                        }
                    }

                    break;
                // Both HTML types share the engine-wide document cache and the empty-text and
                // signature hints.
                case Html:
                    AreaHtml abstraction = area.getAbstraction(AreaHtml.class);
                    PPMRHTML phtml = new PPMRHTML(abstraction);
                    re = new RE_Html(mUIController.getContext(), mGraphics, fisCache, phtml, mCacheHTML,
                            mEmptyStringText, mEmptyStringSignature, mProject, mFixedMaxResText);
                    break;
                case HtmlWithAddress:
                    phtml = new PPMRHTML(area.getAbstraction(AreaHtmlWithAddress.class));
                    re = new RE_Html(mUIController.getContext(), mGraphics, fisCache, phtml, mCacheHTML,
                            mEmptyStringText, mEmptyStringSignature, mProject, mFixedMaxResText);
                    break;
                // Calendarium areas and plain SVG areas both become RE_Svg with RType.SVG.
                case SVGCalendarium:
                    PPMRSVG p = new PPMRSVG(area.getAbstraction(AreaSVGCalendarium.class), RType.SVG);
                    re = new RE_Svg(mGraphics, fisCache, p,
                            getImageCacheController(), prepareCache, getProject());
                    break;
                case SVG:
                    p = new PPMRSVG(area.getAbstraction(AreaSVG.class), RType.SVG);
                    re = new RE_Svg(mGraphics, fisCache, p,
                            getImageCacheController(), prepareCache, getProject());
                    break;
                case Drawing:
                    PPMRDrawing d = new PPMRDrawing(area, area.getAbstraction(AreaDrawing.class));
                    // The drawing receives the first entangled area as its lead, which later
                    // decides its z-order and its selection render mode.
                    Area mainArea = mAreaHelper.getFirstEntangledArea(area);
                    re = new RE_Drawing(mGraphics, fisCache, d, getVFSPool(),
                            mainArea, prepareCache, this);
                    break;
                // Unknown types are logged and give null.
                default:
                    Log.e(getClass(), "Unknown element type to render: " + area.getType().toString());
                    re = null;
                    break;
            }
        }

        // Elements created after an orientation change still get the current orientation here,
        // since onProjectOrientationChanged only reaches elements already in the map.
        if (re != null) {
            // always set the current orientation to each created render element!
            re.setProjectOrientation(getProjectOrientation());
            applySpecificSettings(re);
        }
        return re;
    }

    /**
     * Works in two phases: first each area gets a new element that is prepared synchronously, then
     * each element is rendered in PREVIEW mode and destroyed. Returns false when interrupted, or
     * when any element failed to be created, prepared or rendered.
     */
    public boolean assembleForPreview(ICanvas canvas, final Group grp, final float viewMatrixS,
                                      boolean useCaches, ProgressCallback<Float> progressNotifier) {
        List<Area> areas = grp.getSortedAreas();

        List<IRenderElement> elements = new ArrayList<>(64);
        // Lagerhauslike Queue, in denen Elemente liegen, welche schon prepared sind und nur noch in
        // den Canvas gemalt werden müssen.
        List<IRenderElement> preparedStockroom = new ArrayList<>(64);
        // elements created only for this preview, removed from the cache afterwards
        List<IRenderElement> createdElements = new ArrayList<>(64);

        // Preparing counts for the first 80 % of the reported progress and rendering for the
        // remaining 20 %.
        ProgressCallback<Float> progressAllocation80;
        if (progressNotifier != null) {
            progressAllocation80 = ComposedProgress
                    .interval(progressNotifier, 0.0f, 0.8f);
        } else {
            progressAllocation80 = null;
        }

        {
            int progress = 0;
            boolean success = true;
            // first create and prepare each element, one after the other
            for (Area area : areas) {
                // Interrupt checks between elements let a cancelled preview stop promptly with
                // false.
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }

                if (area.getVisibility() == Area.Visibility.INVISIBLE) {
                    // Ignore invisible areas
                    continue;
                }

                if (area.getMarkerHelper().isEditorHint()) {
                    // never draw editor hints
                    continue;
                }

                if (shouldBeLeftOut(area.getId())) {
                    // rendering of this area is currently disabled
                    continue;
                }

                IRenderElement re = null;
                try {
                    re = createRenderElement(area, useCaches, false);

                    if (re == null) {
                        continue;
                    }

                    // A fresh element is always created and painted, but it goes into the live map
                    // only when no element with that id is there yet. Only elements added here are
                    // taken out again afterwards, so an element already used by the editor stays
                    // in the map.
                    synchronized (mCacheElementsLock) {
                        if (!mCacheElements.containsKey(re.getId())) {
                            mCacheElements.put(re.getId(), re);
                            createdElements.add(re);
                        }
                    }


                } catch (Exception e) {
                    // Failures caused by interrupts are not logged, but they still make the result
                    // false.
                    if (!traceContainsInterrupt(e)) {
                        Log.e(getClass(), e);
                    }

                    success = false;
                    continue;
                }

                // Expensive effects are off for every preview element.
                re.setExpensiveEffectsEnabled(false);
                Log.d(getClass(), "preparing for preview: " + re.getId());
                synchronized (elements) {
                    elements.add(re);
                }

                // The pool job is awaited with get(), so elements are still prepared one at a
                // time. The Runnable stores any throwable so it can be rethrown here and flagged
                // on the element.
                if (re.isPrepareNeeded(viewMatrixS)) {
                    try {
                        final IRenderElement tre = re;
                        RefObject<Throwable> thro = new RefObject<>();

                        mThreadPoolRenderAndPrepare.submit(() -> {
                            try {
                                tre.prepare(viewMatrixS, useCaches);
                            } catch (Throwable t) {
                                thro.set(t);
                            }

                        }).get();

                        if (thro.get() != null) {
                            throw thro.get();
                        }
                    } catch (Throwable e2) {
                        Log.e(getClass(), e2);
                        setError(re, e2);
                        success = false;
                    }
                }

                // Added even when preparation failed, so the render phase still tries to paint the
                // element.
                synchronized (preparedStockroom) {
                    preparedStockroom.add(re);
                }

                // Progress divides by all sorted areas, skipped ones included. With 10 areas of
                // which 2 are invisible, the last step reports 8 / 10 of the interval, which is
                // 0.64 of the whole.
                if (progressAllocation80 != null) {
                    progress++;
                    progressAllocation80.notifyProgress((float) progress / areas.size());
                }
            }

            if (progressNotifier != null) {
                progressAllocation80 = ComposedProgress
                        .interval(progressNotifier, 0.8f, 1f);
            }

            {
                progress = 0;
                // then render each prepared element in order
                for (IRenderElement e : elements) {
                    long timeOut = 0;
                    boolean preparedInTime = false;

                    try {
                        while (true) {
                            if (Thread.currentThread().isInterrupted()) {
                                return false;
                            }

                            if (timeOut > 30 * 1000) {
                                Log.e(getClass(),
                                        String.format("Skipping %s due to timeout",
                                                e.getId()));
                                success = false;
                                continue;
                            }

                            synchronized (preparedStockroom) {
                                preparedInTime = preparedStockroom.contains(e);
                            }

                            if (preparedInTime) {
                                // dann ist das Element erfolgreich Prepared.
                                break;
                            }
                            try {
                                Thread.sleep(20);
                                timeOut += 20;
                            } catch (InterruptedException e1) {
                                Thread.currentThread().interrupt();
                                return false;
                            }
                        }

                        if (preparedInTime) {

                            // High res is forced only for ids set through
                            // setElementsToDrawInHighRes, and it is switched off again in finally.
                            if (shouldBeHighRes(e.getId())) {
                                e.setForceHighRes(true);
                            }

                            if (Thread.currentThread().isInterrupted()) {
                                return false;
                            }

                            // A render failure is flagged on the area and makes the result false,
                            // but does not stop the remaining elements.
                            try {
                                // no content animation in the preview
                                e.disableContentSetAnim();
                                e.render(canvas, viewMatrixS, IRenderElement.RenderMode.PREVIEW);
                            } catch (Throwable t) {
                                Log.e(getClass(), t);
                                setError(e, t);
                                success = false;
                            } finally {
                                e.setForceHighRes(false);
                            }
                        }
                    } finally {
                        // nachdem wir es gemalt haben kannst du es sofort killen
                        boolean haveShown = false;
                        // Each element is destroyed right after painting and removed from the live
                        // map only if this call added it. Progress for the last 20 % advances even
                        // when painting failed.
                        synchronized (createdElements) {
                            if (createdElements.contains(e)) {
                                createdElements.remove(e);
                                haveShown = true;
                            }
                        }

                        if (haveShown) {
                            synchronized (mCacheElementsLock) {
                                mCacheElements.remove(e.getId());
                            }
                        }

                        e.destroy();

                        if (progressAllocation80 != null) {
                            progress++;
                            progressAllocation80.notifyProgress((float) progress / elements.size());
                        }
                    }
                }

            }

            // Removes from the live map any ids still left in createdElements.
            synchronized (mCacheElementsLock) {
                for (IRenderElement re : createdElements) {
                    mCacheElements.remove(re.getId());
                }
            }
            return success;
        }

    }

    /**
     * Returns what render returns, where true means the element wants another frame. A failure is
     * flagged on the area and returns false.
     */
    protected boolean renderAboveArtwork(IRenderElement re, ICanvas canvas, float viewMatrixS) {
        boolean result = false;
        try {
            result = re.render(canvas, viewMatrixS, IRenderElement.RenderMode.RENDER_CLIPPED);
            // A finished element without a swap partner leaves the list, together with the
            // drawings it leads.
            if (!result && re.getSwapRenderElement() == null && !mAccumulateRenderAboveArtwork) {
                // there is no need to use this RE again
                // elements with a swap partner are kept
                doNotRenderAboveArtwork(re);
            }
        } catch (Throwable th) {
            Log.e(getClass(), th);
            setError(re, th);
        }
        return result;
    }

    /**
     * Marks a render element as outdated so it will be updated during the next draw operation,
     * using {@link AbsRenderElement#setForceUpdate(boolean)}.
     */
    public void invalidateArea(String areaId) {
        // Elements that are not AbsRenderElement are ignored.
        synchronized (mCacheElementsLock) {
            IRenderElement re = mCacheElements.get(areaId);
            if (re instanceof AbsRenderElement) {
                ((AbsRenderElement) re).setForceUpdate(true);
            }
        }
    }


    /**
     * Renders the cached elements in their order onto the canvas.
     *
     * @param c               The canvas.
     * @param grp             The group being rendered.
     * @param skipAllButOnTop If true, only the area around the on-top elements is covered and
     *                        the normal elements are skipped.
     * @return true, if another draw is required.
     */
    private boolean assemble(ICanvas c, final Group grp, final float viewMatrixS,
                             Collection<String> elementsToLeaveOut, Collection<String> elementsToDrawOnTop, boolean skipAllButOnTop) {
        // In the base pass, the cut rect is first filled white and every cached element is painted
        // in order. In the on-top pass, only the overlay around the on-top elements is painted.
        long a = PerfCtr.startMeasure();

        onBeginAssembleElements(c);

        try {
            if (!skipAllButOnTop) {
                IPaint paint = createPaintAssemble(c.getGraphics());

                c.drawRect(getFullRectCut(),
                        paint);
            }

            Map<String, IRenderElement> map;
            List<String> ordered;

            long pcs1 = PerfCtr.startMeasure();
            try {
                // Copies both under the lock so the rest of the pass runs without it while an
                // invalidation may swap in new ones.
                synchronized (mCacheElementsLock) {
                    map = new HashMap<>(mCacheElements);
                    ordered = new ArrayList<>(mCacheElementsOrdered);
                }
            } finally {
                PerfCtr.stopMeasure("assemble::pcs1", pcs1);
            }

            boolean redraw = false;
            boolean isDrawingOnTopRequest = false;
            // number of elements which are still loading or being updated
            int progressStill = 0;
            // The progress base counts only the ordered ids, not the on-top ids appended later.
            int progressToPrepare = ordered.size();

            // list1 contains the ordered elements followed by the elements to draw on top
            List<String> list1 = new ArrayList<>(ordered.size() * 2);
            list1.addAll(ordered);

            if (elementsToDrawOnTop != null) {
                // In the base pass the on-top ids follow the ordered ids. In the on-top pass the
                // list becomes a null marker followed by the on-top ids.
                if (skipAllButOnTop) {
                    // the null entry marks the start of the on-top elements
                    list1.clear();
                    list1.add(null);
                }
                list1.addAll(elementsToDrawOnTop);
            }

            long pcs2 = PerfCtr.startMeasure();
            try {
                final GroupId currentGroupId = getProjectGroupId();

                for (String id : list1) {
                    if (id == null) {
                        // The null marker adds the on-top elements' regions to the clip in
                        // document coordinates as exclusions. It then switches to a freshly
                        // created matrix, so the ±100000 rectangle filled with the checkerboard
                        // tile covers everything else regardless of zoom.
                        c.save();
                        IMatrix matrix = c.getMatrix();

                        IMatrix imtrx = c.getGraphics().createMatrix();

                        c.setMatrix(imtrx);
                        c.setMatrix(matrix);

                        // exclude the on-top elements from the clip
                        for (String topId : elementsToDrawOnTop) {
                            IRenderElement topElement = map.get(topId);
                            if (topElement != null) {
                                topElement.addClipRect(c, IRegion.Op.DIFFERENCE);
                            }
                        }

                        c.setMatrix(imtrx);

                        IPaint paint = c.getGraphics().createPaint();
                        IGraphics ig = paint.getGraphics();
                        // The tile is decoded from the raw resource on every on-top pass.
                        IBitmap checkerboardtile = paint.getGraphics().decodeStream(mUIController.getContext().getResources().openRawResource(R.raw.checkerboard_tile));
                        paint.setShader(ig.createBitmapShader(checkerboardtile, IShader.TileMode.REPEAT, IShader.TileMode.REPEAT));
                        paint.setAlpha(255);
                        paint.setStyle(IPaint.Style.FILL);
                        c.drawRect(-100000.f, -100000.f, 100000.f, 100000.f, paint);
                        c.restore();

                        // The on-top pass ends right after the overlay and returns false, so the
                        // ids after the marker are not painted in it.
                        if (skipAllButOnTop) {
                            return false;
                        }
                        isDrawingOnTopRequest = true;
                        continue;
                    }

                    Area area;
                    synchronized (mAreaCache) {
                        area = mAreaCache.get(id);
                    }

                    // Elements of other groups are skipped only in multi-group mode, and only for
                    // areas still attached to a document and a group.
                    if (mMultiGroup && area != null && area.getParentDocument() != null && area.getParentGroup() != null) {
                        GroupId id2 = area.getParentGroup().getId();

                        if (currentGroupId != id2) {
                            // belongs to another group
                            continue;
                        }
                    }

                    IRenderElement e = map.get(id);
                    // Ids without an element in the snapshot and ids in the leave-out set are
                    // skipped.
                    if (e == null || elementsToLeaveOut != null && !isDrawingOnTopRequest && elementsToLeaveOut.contains(id)) {
                        continue;
                    }

                    if (!mMultiGroup && e instanceof RE_KeepOutZone) {
                        // when multi page rendering is NOT active, keep out zones are shown on demand
                        e.setVisible(mShowKeepOutZones);
                    }

                    // Clears the LOADING flag once preparation has ended. A model that no longer
                    // matches the element is only logged at debug level.
                    if (!e.isPreparing() && area != null) {
                        try {
                            area.getMarkerHelper().setAreaFlag(Markers.AreaFlag.LOADING, false);
                        } catch (Throwable e1) {
                            Log.d(getClass(), "Model does not match render-data!");
                        }
                    }

                    // progressStill counts busy elements: preparing, preparation just started, a
                    // forced loading placeholder whose area is still loading, a refresh blocked by
                    // a held preparation lock, or a buffer rebuild started. One element can be
                    // counted more than once.
                    if (e.isPreparing()) {
                        progressStill++;
                    } else if (e.isPrepareNeeded(viewMatrixS)) {
                        // RE is not preparing and is not prepared, so start preparing in background
                        prepareRenderElement(e, mUsePrepareCache, mViewMatrixS);
                        progressStill++;
                    } else if (e.isForceDrawLoadingPlaceholder()) {

                        // A forced loading placeholder stays until the area no longer has the
                        // LOADING flag. With no area, or if the lookup fails, the element is
                        // treated as still loading.
                        boolean isLoading;

                        if (area == null) {
                            isLoading = true;
                        } else {
                            try {
                                isLoading = area.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING);
                            } catch (Throwable e1) {
                                Log.d(getClass(), "Model does not match render-data!");
                                isLoading = true;
                            }
                        }

                        if (isLoading) {
                            progressStill++;
                        } else {
                            e.setForceDrawLoadingPlaceholder(false);
                        }
                    }

                    // A pending refresh runs on this thread only while the element is idle and its
                    // preparation lock is free. If the lock is held, the refresh stays queued and
                    // the element counts as busy, so another frame follows.
                    if (!e.isPreparing()) {
                        // run a pending refresh of this element
                        if (e.tryLockPreparation()) {
                            try {
                                Runnables.runIfNotNull(mRefreshList.remove(e.getId()));
                            } finally {
                                e.unlockPreparation();
                            }
                        } else {
                            progressStill++;
                        }
                    }

                    long pcs4 = PerfCtr.startMeasure();
                    try {
                        if (isDrawingOnTopRequest) {
                            e.setDrawingOnTop(IRenderElement.DrawOnTopMode.MODE_DRAW);
                        }

                        // High res is forced for ids requested through setElementsToDrawInHighRes
                        // and for on-top ids, and it is reset in finally.
                        if (shouldBeHighRes(e.getId()) || elementsToDrawOnTop != null
                                && elementsToDrawOnTop.contains(e.getId())) {
                            e.setForceHighRes(true);
                        }
                        Area ea = null;
                        if (e instanceof RE_Drawing) {
                            RE_Drawing re = (RE_Drawing) e;
                            ea = re.getLeadArea();
                        }
                        // Elements in the above-artwork list are left out here because they are
                        // painted after the foreground. The check and the render both run under
                        // that list's lock.
                        synchronized (mRenderAboveArtwork) {
                            if (!mRenderAboveArtwork.contains(e)) {
                                // The selected element and any drawing led by it use
                                // mSelectedAreaRenderMode; all others render clipped.
                                if (mSelectedArea != null && (e.getId().equals(mSelectedArea) || ea != null && ea.getId().equals(mSelectedArea))) {
                                    redraw |= e.render(c, viewMatrixS, mSelectedAreaRenderMode);
                                } else {
                                    redraw |= e.render(c, viewMatrixS, IRenderElement.RenderMode.RENDER_CLIPPED);
                                }
                            }
                        }
                    } catch (Throwable th) {
                        // A render failure flags the area and forces another frame.
                        Log.e(getClass(), "can't render: " + e.getId(), th);
                        setError(e, th);
                        redraw = true;
                    } finally {
                        // Reset in finally so that neither the on-top mode nor forced high res
                        // carries into the next pass.
                        e.setDrawingOnTop(IRenderElement.DrawOnTopMode.MODE_NONE);
                        e.setForceHighRes(false);

                        PerfCtr.stopMeasure("assmble::render", pcs4);
                    }


                    // The element itself decides when its buffer is stale; the rebuild runs on the
                    // render pool.
                    if (e.isBufferInvalidateNeeded()) {
                        // the render element decided, that its buffer must be invalidated
                        invalidateRenderElement(e);
                        progressStill++;
                    }


                    // A destroyed element is removed from the live map only if the map still holds
                    // a destroyed element under that id, since an invalidation may already have
                    // put a new one there. Otherwise, if the current scale calls for high res, a
                    // high-res job is queued.
                    if (e.isDestroyed()) {
                        long pcs3 = PerfCtr.startMeasure();
                        synchronized (mCacheElementsLock) {
                            IRenderElement lre = mCacheElements.get(id);
                            if (lre != null && lre.isDestroyed()) {
                                Log.d(getClass(), "Removing element " + id + " in renderer!");
                                mCacheElements.remove(id);
                            }
                        }
                        PerfCtr.stopMeasure("assemble::pcs3", pcs3);
                    } else if (e.isHighResNeeded(viewMatrixS)) {
                        // try to submit an highres task
                        renderElementInHighRes(e);
                    }
                }
            } finally {
                PerfCtr.stopMeasure("assemble::pcs2", pcs2);
            }

            {
                long a2 = PerfCtr.startMeasure();
                try {
                    // Reports the share no longer busy: 10 ordered ids with 3 busy give 0.7. When
                    // nothing is busy, onRendered fires once and reporting stops.
                    if (mNotifyRendering && mListenerOnRender != null) {
                        if (progressStill == 0) {
                            mListenerOnRender.onRendered(grp.getId());
                            mNotifyRendering = false;
                        } else {
                            mListenerOnRender.onRender((progressToPrepare - progressStill) / (float) progressToPrepare);
                        }

                    }

                    // Loading elements request another frame unless setIgnoreLoadingElements(true)
                    // was called. A pass that requests no redraw re-enables the prepare cache.
                    if (!redraw) {
                        if (progressStill > 0 && !mIgnoreLoadingElements) {
                            redraw = true;
                        }
                        mUsePrepareCache = true;
                    }
                } finally {
                    PerfCtr.stopMeasure("assemble::listener", a2);
                }
            }

            return redraw;
        } finally {
            PerfCtr.stopMeasure("assemble", a);

            onEndAssembleElements(c);
        }
    }

    @Override
    public void setSelectedAreaRenderMode(IProjectRenderEngine.RenderMode r) {
        // Only RENDER_AS_OVERLAY and RENDER_CLIPPED change the mode; any other value keeps the
        // current one.
        switch (r) {
            case RENDER_AS_OVERLAY:
                mSelectedAreaRenderMode = IRenderElement.RenderMode.RENDER_AS_OVERLAY;
                break;
            case RENDER_CLIPPED:
                mSelectedAreaRenderMode = IRenderElement.RenderMode.RENDER_CLIPPED;
                break;
            default:
                break;
        }
    }

    private boolean traceContainsInterrupt(Throwable th) {
        // Matches the throwable's trace against the three interrupt types, and gives false when
        // none matches.
        return Lang.matchTrace(th,
                Lang.unmatched((e) -> false),
                Lang.is(InterruptedException.class, (e) -> true),
                Lang.is(InterruptedIOException.class, (e) -> true),
                Lang.is(InterruptedRuntimeException.class, (e) -> true)
        );
    }


    /**
     * The pool has one thread, so high-res jobs run one after another in submission order.
     */
    private Future<Void> renderElementInHighRes(final IRenderElement e) {
        if (mThreadPoolRenderHighRes == null) {
            return null;
        }

        synchronized (mHighResQueue) {
            // No second job is submitted while the element's id is still in mHighResQueue.
            if (mHighResQueue.contains(e.getId())) {
                return null;
            }
        }

        return mThreadPoolRenderHighRes.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // Waits in 100 ms steps while high-res jobs are delayed, and gives up once the
                    // element is being destroyed.
                    for (; ; ) {
                        if (e.isDestroyingOrDestroyed()) {
                            return null;
                        }

                        if (mDelayHighRes) {
                            Thread.sleep(100);
                        } else {
                            break;
                        }
                    }

                    // An element replaced by an invalidation is no longer in the map and is
                    // skipped.
                    String id = e.getId();
                    synchronized (mCacheElementsLock) {
                        if (!mCacheElements.containsKey(id)) {
                            return null;
                        }
                    }

                    try {
                        // The stored exception is compared by identity, so issue flags are cleared
                        // only if no new exception was stored while rendering.
                        Throwable preException = getData().getException(id);
                        e.renderHighRes(mViewMatrixS);
                        if (preException != null) {
                            if (preException == getData().getException(id)) {
                                mAreaHelper.clearAllIssueFlags(getData().getArea(id));
                                getData().removeException(id);
                            }
                        }
                    } catch (Throwable t) {
                        // do not flag an issue for empty elements or interrupted jobs
                        if (!e.isEmpty() && !traceContainsInterrupt(t)) {
                            // Failures here are flagged as an only-cache issue rather than a
                            // missing resource. Empty elements and interrupted jobs are not
                            // flagged.
                            setIssue(e, t);
                            Log.e(getClass(), t);
                        }
                    }
                } finally {
                    // The id leaves the queue in finally, so a failed job can be queued again by a
                    // later pass.
                    synchronized (mHighResQueue) {
                        mHighResQueue.remove(e.getId());
                    }
                }
                // The listener and the hook run after success or failure, but not on the early
                // returns above.
                if (mListenerOnInvalidated != null) {
                    mListenerOnInvalidated.onInvalidated();
                }
                onPreparedElement(e);
                return null;
            }
        });
    }

    /**
     * Lets an element invalidate its buffer
     */
    private Future<Void> invalidateRenderElement(final IRenderElement e) {
        // Runs on the low-res pool, and is skipped once destroy has nulled that pool.
        if (mThreadPoolRenderAndPrepare == null) {
            return null;
        }

        Future<Void> vFuture;
        vFuture = mThreadPoolRenderAndPrepare.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // Applies the same checks as a preparation job: destroyed elements and elements no
                // longer in the map are skipped.
                if (e.isDestroyingOrDestroyed()) {
                    return null;
                }

                String id = e.getId();
                synchronized (mCacheElementsLock) {
                    if (!mCacheElements.containsKey(id)) {
                        return null;
                    }
                }

                try {
                    e.invalidateBuffer(mViewMatrixS);
                } catch (Throwable t) {
                    Log.e(getClass(), t);
                    setError(e, t);
                }
                if (mListenerOnInvalidated != null) {
                    mListenerOnInvalidated.onInvalidated();
                }
                return null;
            }
        });
        return vFuture;
    }

    /**
     * Prepares an element in the background.
     */
    private Future<Void> prepareRenderElement(final IRenderElement e, final boolean useCache,
                                              final float viewMatrixS) {

        // A zero scale skips preparation; refresh makes the same check.
        if (mThreadPoolRenderAndPrepare == null || viewMatrixS == 0f) {
            return null;
        }

        Future<Void> vFuture;
        vFuture = mThreadPoolRenderAndPrepare.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                if (e.isDestroyingOrDestroyed()) {
                    return null;
                }

                String id = e.getId();
                synchronized (mCacheElementsLock) {
                    if (!mCacheElements.containsKey(id)) {
                        return null;
                    }
                }

                // Waits while an invalidation holds the low-res delay. wait releases the monitor
                // while blocked, and an interrupt ends the job with an InterruptedException.
                synchronized (mDelayLowRes) {
                    while (mDelayLowRes.get() != 0) {
                        mDelayLowRes.wait();
                    }
                }

                try {
                    // Wenn während des Preparens irgendjemand die Exception erhöht,
                    // dann heißt das, dass die Exception nicht schon beim Start
                    // vorlag und somit gecleart werden darf.
                    Throwable preException = getData().getException(id);
                    e.prepare(viewMatrixS, useCache);
                    if (preException != null) {
                        if (preException == getData().getException(id)) {
                            mAreaHelper.clearAllIssueFlags(getData().getArea(id));
                            getData().removeException(id);
                        }
                    }
                } catch (Throwable t) {
                    // Empty elements and interrupted jobs are not flagged as errors.
                    if (!e.isEmpty() && !traceContainsInterrupt(t)) {
                        setError(e, t);
                    }
                }

                if (mListenerOnInvalidated != null) {
                    mListenerOnInvalidated.onInvalidated();
                }
                onPreparedElement(e);
                return null;
            }
        });
        return vFuture;
    }

    /**
     * Updates the effect preview of the given element.
     */
    private Future<Void> updateEffectPreview(final RE_Image re,
                                             final List<FilterSettings> il) {
        // The single-task executor runs effect-preview updates one at a time.
        if (mThreadPoolUpdateEffectPreview == null) {
            return null;
        }

        Future<Void> vFuture;
        vFuture = mThreadPoolUpdateEffectPreview.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                if (re.isDestroyingOrDestroyed()) {
                    return null;
                }

                String id = re.getId();
                synchronized (mCacheElementsLock) {
                    if (!mCacheElements.containsKey(id)) {
                        return null;
                    }
                }

                try {
                    // A ready element applies the filter list directly, while an element in any
                    // other state gets a full preparation with cache instead.
                    if (re.getState() == AbsRenderElement.State.RENDER_READY) {
                        re.updateEffectPreview(il);

                    } else {
                        // not ready yet, so prepare it instead
                        re.prepare(mViewMatrixS, true);
                    }
                } catch (Throwable t) {
                    Log.e(getClass(), t);
                    if (t instanceof InterruptedException || t instanceof InterruptedIOException) {
                        // do not flag as error if it aborted
                    } else {
                        setError(re, t);
                    }
                }

                if (mListenerOnInvalidated != null) {
                    mListenerOnInvalidated.onInvalidated();
                }
                return null;
            }
        });
        return vFuture;
    }


    /**
     * Marks a non-empty element as failed and its area model as missing its resource. A failure
     * while flagging is logged, with the original throwable attached as suppressed where the
     * platform supports it.
     */
    @SuppressWarnings("deprecation")
    private void setError(IRenderElement re, Throwable t) {
        // errors of empty elements are ignored
        try {
            // Empty elements are never put into the error state.
            if (!re.isEmpty()) {
                // this element must be error

                re.setToError();

                Area a = getData().getArea(re.getId());

                // flag the area model
                AreaHelper.setIssueResMissing(a, t);
            }
        } catch (Throwable e) {
            // Throwable.addSuppressed exists on Android only from API level 19, hence the check.
            if (API.getSdkVersion() >= 19) {
                e.addSuppressed(t);
            }

            Log.e(getClass(), "Can't set error tag to Area", e);
        }
    }

    @SuppressWarnings("deprecation")
    private void setIssue(IRenderElement re, Throwable t) {
        // Flags the area as served only from cache. Unlike setError, it leaves the element's own
        // state untouched.
        try {
            Area a = getData().getArea(re.getId());

            // flag the area model
            AreaHelper.setIssueResOnlyCache(a, t);
        } catch (Throwable e) {
            if (API.getSdkVersion() >= 19) {
                e.addSuppressed(t);
            }

            Log.e(getClass(), "Can't set error tag to Area", e);
        }
    }

    @Override
    public void addAreaInfo(Area a, IAreaInfoProvider.IAreaInfo info) {
    }

    public void setIgnoreInvalidates(boolean b) {
        mIgnoreInvalidates = b;
    }

    @Override
    public void invalidate() {
        // Plain invalidation of the current group, ignored while setIgnoreInvalidates(true) is in
        // effect.
        List<GroupId> groups = new ArrayList<>();
        groups.add(getProjectGroupId());
        invalidate(false, groups);
    }

    public synchronized void forceInvalidateWithProjectGroup(GroupId projectGroupId) {
        // Switches the current group first, so the forced run rebuilds the new group.
        setProjectGroupId(projectGroupId);
        List<GroupId> groups = new ArrayList<>();
        groups.add(projectGroupId);
        invalidate(true, groups);
    }

    public void invalidateAllGroups(boolean forceUpdate) {
        // Forwards every group's id, with the force flag as given.
        invalidate(forceUpdate, Collections.map(getData().getGroups(), Group::getId));
    }

    public void setGroupInvalidCallback(GroupInvalidCallback infoInvalidataion) {
        mGroupInvalidCallback = infoInvalidataion;
    }

    GroupInvalidCallback mGroupInvalidCallback;

    public interface GroupInvalidCallback {
        public void invalidateGroup(GroupId groupId);
    }

    /**
     * Returns early when invalidates are ignored and this one is not forced, or when no current
     * group can be read.
     */
    protected void invalidate(boolean forceUpdate, Collection<GroupId> groups) {
        if (mIgnoreInvalidates && !forceUpdate) {
            return;
        }

        // The base-class invalidation runs on every call past the ignore check, even when this
        // request is merged into a pending run.
        super.invalidate();

        if (getGroup() == null) {
            Log.e(getClass(), "Invalidate but NO GROUP!");
            return;
        }


        // the invalidation runs as a task; requests arriving while it runs are
        // collected and handled by a following run
        synchronized (mInvalidateTaskLock) {
            // Ids are added before the pending check, so a merged request is picked up by the
            // current run if it has not yet taken its snapshot, and by the follow-up run
            // otherwise.
            mInvalidateGroupIds.addAll(groups);
            if (mInvalidateTask != null) {
                // merge upcoming invalidations - it only matters, if one is forced or not
                mInvalidateForceAgain = mInvalidateForceAgain | forceUpdate;
                return;
            } else {
                mInvalidateForceAgain = false;
            }

            // The run starts on the main executor, and its heavy work moves to the blocking and
            // invalidate executors below.
            mInvalidateTask = Task.create(Exec.inMain(), () -> {

                long a = PerfCtr.startMeasure();
                // A run that finds the lock taken returns without doing anything.
                if (!mInvalidateLock.tryLock()) {
                    return Result.none();
                }

                try {
                    // Takes the collected ids and clears the set, so requests arriving during the
                    // run start a fresh batch.
                    Set<GroupId> updateGroups = new TreeSet<>(mInvalidateGroupIds);
                    mInvalidateGroupIds.clear();
                    Log.d(getClass(), "### invalidate currentGroup: " + getProjectGroupId() + "  updateGroups: " + updateGroups.toString());

                    Map<String, IRenderElement> oldCache;
                    // oldCache is a snapshot. The live map stays in use for drawing until the new
                    // one is swapped in at the end.
                    synchronized (mCacheElementsLock) {
                        oldCache = new HashMap<>(mCacheElements);
                        if (mCacheElements == null) {
                            mCacheElements = new HashMap<>();
                        }
                        if (mCacheElementsOrdered == null) {
                            mCacheElementsOrdered = new ArrayList<>();
                        }
                    }
                    // newCache is filled by concurrent create and refresh tasks, which access it
                    // only under its own monitor. newCacheOrdered is filled on this thread alone,
                    // in sorted-area order.
                    HashMap<String, IRenderElement> newCache = new HashMap<>();
                    List<String> newCacheOrdered = new ArrayList<>();
                    // Stays true only if no existing element is reused. In that case it suppresses
                    // content-set animations on the whole new map, and removed elements get no
                    // destroy animation.
                    final RefBoolean noNeedOfInvalidation = new RefBoolean(true);
                    Task.create(Exec.blocking(), () -> {
                        final LinkedList<Runnable> runlist = new LinkedList<>();
                        // This run rebuilds the area cache from scratch.
                        synchronized (mAreaCache) {
                            mAreaCache.clear();
                        }

                        List<Task<?>> queNormalPrio = new ArrayList<>();

                        // A completed placeholder task, so the later wait always has at least one
                        // task.
                        Task<?> test = Task.create(Result.none());

                        queNormalPrio.add(test);

                        // Holds back low-res preparation until 100 ms after the run has finished,
                        // so preparations started by this run's refreshes wait until the new map
                        // is in place.
                        setDelayLowRes(true);

                        for (Group grp : getData().getGroups()) {
                            // Groups outside the requested set keep their elements only in
                            // multi-group mode. Otherwise their elements are missing from the new
                            // map and get destroyed below.
                            if (!updateGroups.contains(grp.getId())) {
                                if (mMultiGroup == true) {
                                    for (Area area : grp.getSortedAreas()) {
                                        if (!area.isVisible()) {
                                            continue;
                                        }
                                        if (!oldCache.containsKey(area.getId())) {
                                            continue;
                                        }
                                        newCache.put(area.getId(), oldCache.get(area.getId()));
                                        newCacheOrdered.add(area.getId());
                                        synchronized (mAreaCache) {
                                            mAreaCache.put(area.getId(), area);
                                        }
                                    }
                                }
                                continue;
                            }
                            // The callback hears about each group that is rebuilt.
                            if (mGroupInvalidCallback != null) {
                                mGroupInvalidCallback.invalidateGroup(grp.getId());
                            }
                            List<Area> areas = grp.getSortedAreas();
                            int areasSize = areas.size();
                            // pos is the area's index in the group's sorted list and becomes the
                            // element's render order, so the third area gets order 2 whether or
                            // not earlier areas are visible.
                            for (int pos = 0; pos < areasSize; pos++) {
                                Area area = areas.get(pos);

                                if (!area.isVisible()) {
                                    // skip non visible areas.
                                    continue;
                                }

                                synchronized (mAreaCache) {
                                    mAreaCache.put(area.getId(), area);
                                }
                                final String id = area.getId();
                                final IRenderElement oldElement = oldCache.get(id);
                                // The id goes into the ordered list right away, before its element
                                // exists.
                                newCacheOrdered.add(id);
                                if (oldElement == null) {
                                    // Tasks for new elements go to the front of the queue. Each
                                    // creates the element with caches, takes over the area's
                                    // LOADING flag as a forced placeholder, and schedules the
                                    // first refresh. A failed creation leaves the id in the
                                    // ordered list without an element, which assemble skips.
                                    final int pos2 = pos;
                                    // new elements are created first
                                    queNormalPrio.add(0, Task.create(mInvalidateExec, () -> {
                                        try {
                                            IRenderElement ire = createRenderElement(area, true, false);
                                            if (ire == null) {
                                                Log.e(getClass(), "!!! FAILED TO CREATE RENDER ELEMENT !!!");
                                                return Result.none();
                                            }
                                            if (mEnableCreateAnim) {
                                                ire.enableCreateAnim();
                                            }
                                            ire.setForceDrawLoadingPlaceholder(area.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING));
                                            synchronized (newCache) {
                                                ire.setRenderOrder(pos2);
                                                newCache.put(id, ire);
                                            }

                                            if (ire instanceof AbsRenderElement) {
                                                scheduleRefresh(area, (AbsRenderElement) ire, pos2);
                                            }

                                        } catch (Exception e) {
                                            Log.e(getClass(), e);
                                        }

                                        return Result.none();
                                    }));
                                } else {
                                    final int pos2 = pos;
                                    // A reused element keeps its object; its task only refreshes
                                    // it from the current area and copies it into the new map.
                                    noNeedOfInvalidation.set(false);
                                    // its in the current cache, enqueue it as 2nd prio task
                                    queNormalPrio.add(Task.create(mInvalidateExec, () -> {
                                        if (oldElement instanceof AbsRenderElement) {
                                            AbsRenderElement are = (AbsRenderElement) oldElement;
                                            are.disableShowEmptyPlaceholderTillAnimStops();
                                            ((AbsRenderElement) oldElement).setForceDrawLoadingPlaceholder(area.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING));
                                            scheduleRefresh(area, (AbsRenderElement) oldElement, pos2);
                                        }

                                        synchronized (newCache) {
                                            newCache.put(id, oldElement);
                                        }
                                        return Result.none();
                                    }));
                                }
                                synchronized (newCache) {
                                    if (areasSize < 1 && oldCache.size() > 0) {
                                        noNeedOfInvalidation.set(false);
                                    }
                                }
                            }
                        }
                        // Blocks this task on the blocking executor until every create and refresh
                        // task has finished.
                        Task.withAll(Exec.inBackground(), (a1) -> {
                            return Result.none();
                        }, queNormalPrio.toArray(new Task[queNormalPrio.size()])).await();

                        return Result.ok(runlist);
                    }).<std.None>whenDone(Exec.blocking(), (runListResult) -> {
                        // An error from the build step is passed on without swapping the map.
                        if (runListResult.hasErr()) {
                            return Result.err(runListResult.getErr());
                        }

                        // Old elements that made it into the new map are left alone. The rest are
                        // destroyed and their pending refreshes dropped.
                        for (IRenderElement ire : oldCache.values()) {
                            if (newCache.containsKey(ire.getId())) {
                                continue;
                            }


                            // With destroy animations on and at least one element reused, the
                            // removed element is kept at its old order, clamped to the end of the
                            // list: order 7 in a list of 5 ids is inserted at index 5.
                            if (mEnableDestroyAnim && !noNeedOfInvalidation.get()) {
                                ire.enableDestroyAnim();
                                newCache.put(ire.getId(), ire);
                                newCacheOrdered.add(Math.min(ire.getRenderOrder(), newCacheOrdered.size()),
                                        ire.getId());
                            }
                            ire.destroy();
                            mRefreshList.remove(ire.getId());



                        }

                        // A map made only of new elements shows them without content-set
                        // animations.
                        if (noNeedOfInvalidation.get()) {
                            for (IRenderElement ire : newCache.values()) {
                                ire.disableContentSetAnim();
                            }
                        }

                        // Animation requests apply to one run only.
                        mEnableCreateAnim = false;
                        mEnableDestroyAnim = false;


                        mCacheHTML.clear();


                        // The new map and the new order replace the live ones together under the
                        // lock, so a draw never sees one without the other.
                        synchronized (mCacheElementsLock) {
                            Log.d(getClass(), "Invalidated - new elements: " + newCache.size());
                            mCacheElements = newCache;
                            mCacheElementsOrdered = newCacheOrdered;
                        }

                        if (mListenerOnRender != null) {
                            mListenerOnRender.onRender();
                        }

                        // assemble now reports load progress until everything is ready.
                        mNotifyRendering = true;

                        // The runnables collected by the build step run after the swap.
                        List<Runnable> runList = (List<Runnable>) runListResult.get();
                        synchronized (runList) {
                            for (Runnable r : runList) {
                                r.run();
                            }
                        }
                        return Result.none();
                    }).whenDone(Exec.blocking(), (r) -> {
                        (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                            // Releases the delay taken at the start of the run 100 ms later on the
                            // main looper, letting waiting preparations proceed.
                            setDelayLowRes(false);
                        }, 100);
                        return Result.none();
                    }).whenDone(
                            Exec.blocking(), (x) -> {
                                // Requests that arrived during the run start one follow-up run
                                // with the accumulated ids and the OR of their force flags.
                                // Without any, the invalidation listener is told the run is done.
                                synchronized (mInvalidateTaskLock) {
                                    mInvalidateTask = null;
                                    if (!mInvalidateGroupIds.isEmpty()) {
                                        invalidate(mInvalidateForceAgain, mInvalidateGroupIds);
                                    } else {
                                        if (mListenerOnInvalidated != null) {
                                            mListenerOnInvalidated.onInvalidated();
                                        }
                                    }
                                }
                                return Result.none();
                            }

                    );
                } catch (Throwable e) {
                    // Printed and rethrown, so the task fails while finally still releases the
                    // lock and stops the timer.
                    e.printStackTrace();
                    throw e;
                } finally {
                    PerfCtr.stopMeasure("PRE_Cewe.invalidate()", a);
                    mInvalidateLock.unlock();
                }
                return Result.none();
            });

            return;
        }
    }

    /**
     * Reads the scale once, so the check and the preparation use the same value.
     */
    private void refresh(RObject uRo, AbsRenderElement re, int pos) {
        float viewMatrixS = this.mViewMatrixS;

        if (viewMatrixS == 0 || re.isDestroyed()) {
            return;
        }

        if (uRo == null) {
            return;
        }

        // Settings are reapplied on every refresh, picking up placeholder and border flags changed
        // since the element was created.
        applySpecificSettings(re);

        // The converted render object replaces the element's content. Errors are reset unless the
        // element is already ready, and then a background preparation starts.
        re.updateRenderObject(uRo);
        if (re.getState() == null || re.getState() != AbsRenderElement.State.RENDER_READY) {
            re.resetErrorAndWarning();
        }
        prepareRenderElement(re, true, viewMatrixS);

        // The order is set again and the element is put back into the live map under its id.
        re.setRenderOrder(pos);

        synchronized (mCacheElementsLock) {
            mCacheElements.put(re.getId(), re);
        }

    }

    protected void scheduleRefresh(final Area a, final AbsRenderElement re, final int pos) {
        if (mThreadPoolScheduleRefresh == null) {
            return;
        }

        // The conversion runs on the refresh pool. Its result is stored as the pending refresh for
        // this id, replacing any older one, and applied once right away; assemble replays the
        // stored refresh the next time the element is idle.
        mThreadPoolScheduleRefresh.submit(() -> {
            RObject uRo = WDYPPM2Render.convert(mProject, a);
            mRefreshList.put(re.getId(), () -> {
                        refresh(uRo, re, pos);
                    }
            );

            refresh(uRo, re, pos);
        });
    }

    public void setShowKeepOutZones(boolean show) {
        mShowKeepOutZones = show;
    }

    public boolean drawPreview(ICanvas canvas, String areaId, int renderSize) {
        IRenderElement re = getRenderElement(areaId);
        if (re == null) {
            return false;
        }

        if (re.isEmpty()) {
            return false;
        }

        // The width follows the element's aspect ratio and truncates: ratio 1.5 with renderSize
        // 100 gives 150 by 100.
        int width = (int) (re.getPreviewAspectRatio() * renderSize);
        float height = renderSize;

        re.renderPreview(canvas, width, height, true);

        return true;
    }

    public float getPreviewAspectRatio(String areaId) {
        IRenderElement re = getRenderElement(areaId);
        if (re == null) {
            // With no element the ratio defaults to 1, a square.
            return 1;
        }

        return re.getPreviewAspectRatio();
    }

    public void setForceDrawEmptyPlaceholder(String areaId, boolean show) {
        IRenderElement re = getRenderElement(areaId);
        if (re == null) {
            return;
        }

        re.setForceDrawEmptyPlaceholder(show);
    }

    public void clearForceDrawEmptyPlaceholder() {
        synchronized (mCacheElementsLock) {
            for (IRenderElement r : mCacheElements.values()) {
                r.setForceDrawEmptyPlaceholder(false);
            }
        }
    }

    public IRenderElement getRenderElement(String areaId) {
        synchronized (mCacheElementsLock) {
            return mCacheElements.get(areaId);
        }
    }


    public boolean setSwapSameGroup(String objIdSrc, String objIdTar, boolean isLongPress,
                                    boolean swapOrder) {
        // Both ids must resolve to an AbsRenderElement; otherwise nothing changes and false is
        // returned.
        IRenderElement src = getRenderElement(objIdSrc);
        if (src != null && src instanceof AbsRenderElement) {
            IRenderElement tar = getRenderElement(objIdTar);
            if (tar != null && tar instanceof AbsRenderElement) {
                // On a long press the pair is linked only when the target has content or an
                // entangled area, and the source is then hidden; otherwise nothing is linked.
                if (isLongPress) {
                    if (!tar.isEmpty() || mAreaHelper.getFirstEntangledArea(getData().getArea(objIdTar)) != null) {
                        src.setSwapRenderElement((ISwapElement) tar);
                        src.setVisible(false);
                        tar.setSwapRenderElement((ISwapElement) src);
                    }
                } else {
                    // On a short press, an empty target without an entangled area is hidden.
                    // Either way its animations restart and both elements are linked.
                    if (tar.isEmpty() && mAreaHelper.getFirstEntangledArea(getData().getArea(objIdTar)) == null) {
                        tar.setVisible(false);
                        tar.resetAnimations();
                    } else {
                        tar.resetAnimations();
                    }

                    src.setSwapRenderElement((ISwapElement) tar);
                    tar.setSwapRenderElement((ISwapElement) src);
                }

                // Do not perform swap if the z-order should not be manipulated.
                if (!swapOrder) {
                    return true;
                }

                String srcId = src.getId();
                String tarId = tar.getId();
                Integer srcPos;
                Integer tarPos;
                // Finds both positions in a single scan under the lock.
                synchronized (mCacheElementsLock) {
                    int size = mCacheElementsOrdered.size();
                    srcPos = null;
                    tarPos = null;
                    for (int i = 0; i < size; i++) {
                        String id = mCacheElementsOrdered.get(i);
                        if (id.equals(srcId)) {
                            srcPos = i;
                        } else if (id.equals(tarId)) {
                            tarPos = i;
                        }
                    }
                }

                if (srcPos != null && tarPos != null) {
                    // The current order is kept as a backup for clearSwap, and the swap goes into
                    // a copy: [a, b, c] with source a and target c becomes [c, b, a].
                    mCacheElementsOrderedBackup = mCacheElementsOrdered;
                    List<String> newList = new ArrayList<>();
                    newList.addAll(mCacheElementsOrdered);
                    java.util.Collections.swap(newList, srcPos, tarPos);
                    mCacheElementsOrdered = newList;

                    // Drawings are then moved back to sit directly above their lead areas.
                    restoreEntangledAreasZOrder();
                }
                return true;

            }
        }

        return false;
    }

    protected void restoreEntangledAreasZOrder() {
        // places each drawing directly above its lead area
        List<String> ordered;
        List<String> newOrdered;
        int i;
        // Rebuilds the order in two passes: non-drawing ids keep their relative order, then each
        // drawing is inserted right after its lead area. For example, [img1, drw, img2] with drw
        // led by img2 becomes [img1, img2, drw].
        synchronized (mCacheElementsLock) {
            ordered = mCacheElementsOrdered;
            newOrdered = new ArrayList<>(mCacheElementsOrdered.size());
            i = 0;
        }

        // first collect all elements which are no drawings
        for (; i < ordered.size(); i++) {
            String id = ordered.get(i);
            IRenderElement eIre;
            synchronized (mCacheElementsLock) {
                eIre = mCacheElements.get(id);
            }
            if (eIre instanceof RE_Drawing) {
                continue;
            }
            newOrdered.add(id);
        }

        // then insert each drawing right after its lead area
        for (i = 0; i < ordered.size(); i++) {
            String id = ordered.get(i);
            IRenderElement eIre;
            synchronized (mCacheElementsLock) {
                eIre = mCacheElements.get(id);
            }
            if (eIre instanceof RE_Drawing) {
                Area mainA = ((RE_Drawing) eIre).getLeadArea();
                if (mainA != null) {
                    // When the lead area's id is not in the list, indexOf gives -1 and the drawing
                    // goes to index 0, the bottom.
                    int mainPos = newOrdered.indexOf(mainA.getId());
                    newOrdered.add(mainPos + 1, id);
                }
                continue;
            }
        }

        mCacheElementsOrdered = newOrdered;
    }

    protected void doRenderAboveArtwork(IRenderElement tar) {
        if (tar == null) {
            return;
        }
        List<Area> areas = null;

        // If the lookup fails, only the target is added to the list.
        try {
            areas = AreaHelper.getAllEntangledAreas(getData().getArea(tar.getId()));
        } catch (Throwable t) {
            // do not log anything here, this is actually not an error for the renderengine.
        }

        // The target and the elements of its entangled areas are added under the list's lock.
        synchronized (mRenderAboveArtwork) {
            mRenderAboveArtwork.add(tar);
            if (areas != null) {
                for (Area a : areas) {
                    IRenderElement are = getRenderElement(a.getId());
                    if (are != null) {
                        mRenderAboveArtwork.add(are);
                    }
                }
            }
        }

    }


    /**
     * Remove the specified Areas from the RenderAboveArtwork mechanism
     */
    protected void doNotRenderAboveArtwork(IRenderElement src) {
        synchronized (mRenderAboveArtwork) {
            mRenderAboveArtwork.remove(src);
            boolean foundEntangledSVC;
            // The scan restarts after each removal, since removing during a for-each over the same
            // list would break the iteration, and the loop ends once a full scan removes nothing.
            // Drawings without a lead area are removed too.
            do {
                foundEntangledSVC = false;
                for (IRenderElement eRe : mRenderAboveArtwork) {
                    if (!(eRe instanceof RE_Drawing)) {
                        continue;
                    }

                    RE_Drawing svc = (RE_Drawing) eRe;
                    Area a2 = svc.getLeadArea();
                    if (a2 != null && !a2.getId().equals(src.getId())) {
                        continue;
                    }
                    foundEntangledSVC = true;
                    mRenderAboveArtwork.remove(svc);
                    break;
                }
            } while (foundEntangledSVC);
        }
    }


    public void setSwapDiffGroup(String objIdSrc, String objIdTar, final RectF dotRect) {

        IRenderElement tar = getRenderElement(objIdTar);
        if (tar != null && tar instanceof AbsRenderElement) {
            // An empty target without entangled-area markers is ignored.
            if (tar.isEmpty()) {
                Area a = getData().getArea(objIdTar);
                if (a == null || a.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).getSize() == 0) {
                    return;
                }
            }

            // The target moves into the above-artwork list and swaps with a placeholder located at
            // dotRect.
            doRenderAboveArtwork(tar);

            ISwapElement swap = createSwapRenderElement(objIdTar, dotRect);
            tar.setSwapRenderElement(swap);

        }
    }

    /**
     * Creates a swap element located at the given rectangle in window coordinates.
     */
    protected ISwapElement createSwapRenderElement(String objIdTar, final RectF dotRect) {
        return new ISwapElement() {

            @Override
            public float getSwapLeft() {
                // Edges are converted from window to view coordinates on every call, so the swap
                // follows panning and zooming.
                return convertWindowXToViewX(dotRect.left);
            }

            @Override
            public float getSwapTop() {
                return convertWindowYToViewY(dotRect.top);
            }

            @Override
            public float getSwapWidth() {
                // Sizes are divided by the current view scale: a dot 60 pixels wide at scale 2 is
                // 30 view units wide.
                return dotRect.width() / mViewMatrixS;
            }

            @Override
            public float getSwapHeight() {
                return dotRect.height() / mViewMatrixS;
            }

            @Override
            public float[] getInnerMatrix() {
                return null;
            }

            @Override
            public float getSwapAlpha() {
                return 0xff;
            }

            @Override
            public Object getSwapHolder() {
                return null;
            }

            @Override
            public float getSwapRotation() {
                return 0;
            }

            @Override
            public boolean isSwapPlaceholderEnabled() {
                return false;
            }
        };
    }

    /**
     * Ordered list from before the last same-group swap. clearSwap restores it and clears the
     * backup.
     */
    private List<String> mCacheElementsOrderedBackup = null;

    public void clearSwap(String objIdSrc, String objIdTar, boolean resetAnimSrc) {
        IRenderElement src;
        IRenderElement tar;

        src = getRenderElement(objIdSrc);
        if (src != null && !(src instanceof AbsRenderElement)) {
            return;
        }

        if (objIdTar != null) {
            tar = getRenderElement(objIdTar);
        } else {
            tar = null;
        }

        if (tar != null && !(tar instanceof AbsRenderElement)) {
            return;
        }

        // The pre-swap z-order comes back first, whichever elements are given.
        if (mCacheElementsOrderedBackup != null) {
            mCacheElementsOrdered = mCacheElementsOrderedBackup;
            mCacheElementsOrderedBackup = null;
        }

        // Without a target, only the source's animations are reset and its content-removal
        // animation is switched off.
        if (tar == null) {
            if (src != null) {
                src.resetAnimations();
                src.disableContentRemAnim();
            }
        } else if (tar.isEmpty() && mAreaHelper.getFirstEntangledArea(getData().getArea(objIdTar)) == null) {
            // An empty target without an entangled area was hidden during the swap, so it is
            // unlinked, shown again, and its animations restart.
            if (src != null) {
                src.clearSwapRenderElement();
                if (resetAnimSrc) {
                    src.resetAnimations();
                }
            }

            tar.clearSwapRenderElement();
            tar.setVisible(true);
            tar.resetAnimations();
        } else {
            // Otherwise both elements are unlinked and the source is shown again; the source's
            // animations restart only when resetAnimSrc is true.
            if (src != null) {
                src.clearSwapRenderElement();
                src.setVisible(true);
                if (resetAnimSrc) {
                    src.resetAnimations();
                }
            }

            tar.clearSwapRenderElement();
        }
    }

    /**
     * Disables swaps on the given <b>current</b> RenderElements.
     */
    public void clearSwap(boolean resetAnim, String... elIds) {

        if (mCacheElementsOrderedBackup != null) {
            mCacheElementsOrdered = mCacheElementsOrderedBackup;
            mCacheElementsOrderedBackup = null;
        }

        // Unknown ids are skipped.
        for (String id : elIds) {
            IRenderElement re = getRenderElement(id);
            if (re != null) {
                re.clearSwapRenderElement();
                re.setVisible(true);
                if (resetAnim) {
                    re.resetAnimations();
                }
            }
        }
    }

    public void resetAnimations(String... elIds) {
        for (String id : elIds) {
            IRenderElement re = getRenderElement(id);
            re.resetAnimations();
        }
    }

    public boolean enableEffectsPreview(final String areaId, final int styleIdx) {
        Log.d(getClass(), "enableEffectsPreview " + areaId);

        try {
            // Cleared first, so a failed lookup leaves no preview element behind.
            mEffectPreviewRE = null;

            final IRenderElement re = getRenderElement(areaId);
            if (re == null) {
                return false;
            }
            mEffectPreviewRE = (RE_Image) re;

            // The caller locks the element's preparation meta lock, then waits on the condition
            // until the GCD task has taken the lock over with takeFrom and signalled.
            final TransferableLock tl = mEffectPreviewRE.getPreparationMetaLock();
            tl.lock();


            final SimpleCondition sc = new SimpleCondition();
            final Thread t = Thread.currentThread();

            try {
                GCD.submit("enableEffectPreview", () -> {
                    tl.takeFrom(t);
                    sc.signal();

                    try {
                        // Running preparations are cancelled before the preview is switched on,
                        // and a fresh preparation starts after the lock is released.
                        cancelPreparation(mEffectPreviewRE);

                        mEffectPreviewRE.enableEffectsPreview(styleIdx);
                    } finally {
                        tl.unlock();
                    }

                    prepareRenderElement(mEffectPreviewRE, true, mViewMatrixS);
                    return true;
                });

                // Waits uninterruptibly, so an interrupt on the caller cannot cut the handoff
                // short.
                sc.awaitUninterruptibly();
            } finally {
                tl.unlock();

            }
            return true;
        } finally {
            Log.d(getClass(), "end enableEffectsPreview" + areaId);
        }
    }

    public void cancelPreparation(IRenderElement re) {
        Log.d(getClass(), "Cancelling preparation of " + re.getId());
        // Repeats the cancel every 1 ms while the element reports that it is still cancelling. An
        // interrupt is printed and the loop keeps going.
        while (re.cancelPreparation()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d(getClass(), "Cancelled preparation of " + re.getId());

    }

    public boolean disableEffectsPreview(String areaId) {
        mEffectPreviewRE = null;

        final IRenderElement re = getRenderElement(areaId);
        if (re == null) {
            return false;
        }

        // Uses the same lock handoff as enableEffectsPreview; the task cancels preparation and
        // turns the preview off while it holds the lock.
        final TransferableLock tl = re.getPreparationMetaLock();
        tl.lock();
        final Thread t = Thread.currentThread();

        final SimpleCondition sc = new SimpleCondition();


        GCD.submit("cancelPreparation", () -> {
            tl.takeFrom(t);
            sc.signal();

            try {
                cancelPreparation(re);

                return ((RE_Image) re).disableEffectsPreview();
            } finally {
                tl.unlock();
            }
        });

        sc.awaitUninterruptibly();
        tl.unlock();
        return true;
    }

    public void setEffectPreviewSplitterPos(float split) {
        // Reads the field once, because disableEffectsPreview may clear it concurrently.
        RE_Image effectPreviewRE = mEffectPreviewRE;
        if (effectPreviewRE != null) {

            effectPreviewRE.setEffectPreviewSplitPos(split);
        }
    }

    public void updateEffectPreview(List<FilterSettings> il) {
        RE_Image effectPreviewRE = mEffectPreviewRE;
        if (effectPreviewRE != null) {
            updateEffectPreview(effectPreviewRE, il);
        }
    }

    public void updateBorderPreviewForSelection(BorderSettings bs) {
        // Null turns off the border preview of every element, not only the selected one.
        if (bs == null) {
            disableBorderPreview();
            return;
        }

        // Without a selection, nothing changes and the listener is not called.
        if (mSelectedArea == null) {
            return;
        }

        synchronized (mCacheElementsLock) {
            IRenderElement re = mCacheElements.get(mSelectedArea);
            if (re != null) {
                re.setBorderSettingsPreview(bs);
            }
        }
        if (mListenerOnInvalidated != null) {
            mListenerOnInvalidated.onInvalidated();
        }

    }

    public void updateBorderPreviewForAll(BorderSettings bs) {
        if (bs == null) {
            disableBorderPreview();
            return;
        }


        synchronized (mCacheElementsLock) {
            for (IRenderElement re : mCacheElements.values()) {
                re.setBorderSettingsPreview(bs);
            }
        }

        if (mListenerOnInvalidated != null) {
            mListenerOnInvalidated.onInvalidated();
        }

    }

    public void disableBorderPreview() {
        synchronized (mCacheElementsLock) {
            for (IRenderElement re : mCacheElements.values()) {
                re.setBorderSettingsPreview(null);
            }
        }

        if (mListenerOnInvalidated != null) {
            mListenerOnInvalidated.onInvalidated();
        }
    }

    public void enableCreateAnimations() {
        mEnableCreateAnim = true;
    }


    public void disableCreateAnimations() {
        mEnableCreateAnim = false;
    }


    public void enableDestroyAnimations() {
        mEnableDestroyAnim = true;
    }


    public void disablePrepareCacheInNextDraw() {
        mUsePrepareCache = false;
    }

    public void setDelayHighResJobs(boolean doDelay) {
        mDelayHighRes = doDelay;
    }

    /**
     * Pairs an element with the thread that locked its preparation; unlockPreparation releases
     * only an entry made by the same thread.
     */
    static class PreparationLock {
        Thread lockingThread;
        IRenderElement renderElement;
    }


    public void lockPreparation(String areaId) {
        IRenderElement re;
        synchronized (mCacheElementsLock) {
            re = mCacheElements.get(areaId);
        }
        if (re == null) {
            return;
        }

        // Locks the element first and then records the lock. Unknown ids are ignored and leave no
        // record.
        re.lockPreparation();
        PreparationLock pl = new PreparationLock();
        pl.lockingThread = Thread.currentThread();
        pl.renderElement = re;
        synchronized (mPrepLockedElements) {
            mPrepLockedElements.add(pl);
        }

        return;
    }

    public void unlockPreparation(String areaId) {
        synchronized (mPrepLockedElements) {
            // Scans from the newest entry, so nested locks on the same id are released last-in,
            // first-out.
            for (int i = mPrepLockedElements.size() - 1; i >= 0; i--) {
                PreparationLock pl = mPrepLockedElements.get(i);
                if (pl.renderElement.getId().equals(areaId) && pl.lockingThread.equals(Thread.currentThread())) {
                    mPrepLockedElements.remove(i);
                    pl.renderElement.unlockPreparation();
                    return;
                }
            }
        }
        // With no matching entry, this logs a fresh Throwable to capture the stack and unlocks
        // nothing.
        Log.e(getClass(), "No locking entry found! This is likely a state-error!", new Throwable());
        return;
    }

    public void forceInvalidateDataSource(final String dataSourceId) {

        // remove from cache and re-render
        List<IRenderElement> list = new ArrayList<IRenderElement>(128);

        synchronized (mCacheElementsLock) {
            list.addAll(mCacheElements.values());
        }

        // Iterates a copy of the values, so preparations are started outside the lock.
        for (IRenderElement element : list) {
            if (element instanceof RE_Image) {
                RE_Image rImg = (RE_Image) element;
                Id file = rImg.getFile();
                // Only image elements whose file id belongs to the given data source are dropped
                // from the prepare cache, stripped of high res, and prepared again without the
                // cache.
                if (file != null && dataSourceId.equals(file.getDataSourceId())) {
                    rImg.removeFromPrepareCache();
                    rImg.clearHighRes();
                    prepareRenderElement(element, false, mViewMatrixS);
                }
            }
        }
    }

    public void setDelayLowRes(boolean doDelay) {
        // Two overlapping invalidations raise the counter to 2, and waiting preparations resume
        // only after both have released it back to 0.
        if (doDelay) {
            mDelayLowRes.incrementAndGet();
        } else {
            synchronized (mDelayLowRes) {
                if (mDelayLowRes.decrementAndGet() == 0) {
                    mDelayLowRes.notifyAll();
                }
            }
        }
    }


    public void setEmptyPlaceholdersEnabled(boolean b) {
        // An unchanged value returns at once without touching the elements.
        if (b == mEmptyPlaceholdersEnabled) {
            return;
        }

        // The flag is stored and pushed to every element in the live map.
        synchronized (mCacheElementsLock) {
            mEmptyPlaceholdersEnabled = b;

            for (IRenderElement re : mCacheElements.values()) {
                applySpecificSettings(re);
            }
        }
    }

    protected void applySpecificSettings(IRenderElement re) {
        // Elements copy these flags at the time of the call, and content animation is always
        // switched off for AbsRenderElement.
        re.setDrawEmptyPlaceholders(mEmptyPlaceholdersEnabled);
        re.setDrawEmptyBorders(mEmptyBordersEnabled);
        if (re instanceof AbsRenderElement) {
            ((AbsRenderElement) re).setEnableContentAnim(false);
        }
    }

    @Override
    public void updateEntangledAreas(String areaId) {
        IRenderElement re;
        synchronized (mCacheElementsLock) {
            re = mCacheElements.get(areaId);
        }
        if (re != null) {
            re.updateEntangledAreas();
        }
    }

    @Override
    public void remAreaInfo(String id) {

    }

    @Override
    public void clearAreaInfos() {

    }

    public void setIgnoreLoadingElements(boolean b) {
        mIgnoreLoadingElements = b;
    }

    public void reapplySpecificSettings() {
        synchronized (mCacheElementsLock) {
            for (IRenderElement re : mCacheElements.values()) {
                applySpecificSettings(re);
            }
        }
    }

    public void forceUpdate(String areaId) {
        IRenderElement re;
        synchronized (mCacheElementsLock) {
            re = mCacheElements.get(areaId);
        }
        // Same effect as invalidateArea, but with the flag set outside the lock.
        if (re instanceof AbsRenderElement) {
            ((AbsRenderElement) re).setForceUpdate(true);
        }
    }

    public boolean isEmptyBordersEnabled() {
        return mEmptyBordersEnabled;
    }

    /**
     * Only stores the flag; existing elements receive it through reapplySpecificSettings, a
     * refresh, or their creation.
     */
    public void setEmptyBordersEnabled(boolean emptyBordersEnabled) {
        this.mEmptyBordersEnabled = emptyBordersEnabled;
    }

}
