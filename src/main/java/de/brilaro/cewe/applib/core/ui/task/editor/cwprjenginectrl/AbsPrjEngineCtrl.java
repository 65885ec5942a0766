/*
 * Abstract editor controller that builds the render, touch and edit engines, wires their listeners
 * to one another, and keeps the project document, its undo history and per-area info badges in
 * step with them. Gestures reported by the touch engine's tool listener are applied through the
 * edit engine, redrawn with postInvalidateView and recorded as an undo snapshot when the gesture
 * ends. Every draw pass also schedules a background scan of the cached areas of the current group;
 * the scan asks the area info providers in order and pushes each result into all three engines.
 * Undo and redo restore history versions, but first jump to the page stored in the snapshot when
 * it differs from the shown one. The engine fields stay null until a subclass calls initEngines,
 * and most methods here dereference them without checks, so that call must come before any
 * editing.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.EditorAction;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.CWInternetErrorCallback;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.IDnDAreaProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.draw.DrawController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.OutsideToolLocation;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ToolMode;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.PEE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.AIP_Emoji_Error;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.AIP_Err;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.AIP_Resolution;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.IAreaInfoProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.GPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.IRenderElement;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.PTE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.AbsProjectEngineController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IGroupPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectRenderEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectTouchEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewTools;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.IArtworkDrawer;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Vec2f;
import de.brilaro.history.History;
import de.brilaro.history.HistoryDescriptor;
import de.brilaro.html.Alignment;
import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;
import de.brilaro.lru_executor.LRUExecutor;
import de.brilaro.wdg.android.AndroidCanvas;
import de.brilaro.wdg.android.AndroidGraphics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Optional;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.concurrent.TransferableLock;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Cewe-specific project engine controller on top of {@link AbsProjectEngineController}.
 * It creates and wires the render, touch and edit engines and handles swapping, undo/redo and the area info providers.
 *
 * Only the current project group is rendered by the engines, see {@link #getCurrentPrjGrpId()}.
 */
public abstract class AbsPrjEngineCtrl<PrjDocument extends ProjectDocument> extends AbsProjectEngineController<PrjDocument, Area, GroupId> implements IDnDAreaProvider {

    /**
     * When true, the draw listener also paints the current group's preview onto the editor canvas,
     * and initEngines creates a group preview engine at 60 by 60 dip.
     */
    private static boolean DEBUG_GROUP_PREVIEW_ENGINE   = false;
    /**
     * When true, the draw listener also renders the product preview engine into a 600 by 300
     * region of the editor canvas.
     */
    private static boolean DEBUG_PRODUCT_PREVIEW_ENGINE = false;

    /**
     * Null until createPreviewEngine runs or the debug flag is set, so every use outside the debug
     * draw path is null-checked.
     */
    private IGroupPreviewEngine<ICanvas, IPaint, GroupId> mGroupPreviewEngine;
    /**
     * Extra render engine that feeds the product preview engine; dispatchPrjGrpIdIndex moves it to
     * each newly shown group.
     */
    private PRE_Cewe              mPreviewRenderEngine;
    private IProductPreviewEngine mProductPreviewEngine;
    /**
     * Fired when a design document or style has been applied, and told the new group id on every
     * page change.
     */
    public InvalidateDnDBars invalidateDnDBars = SimpleEvent.create(InvalidateDnDBars.class);

    /**
     * Read by rotate, move, scale and drag-and-drop start to decide whether the render engine
     * shows keep-out zones; every end of those actions switches them off again.
     */
    private boolean mKeepOutZonesEnabled   = true;
    // Skips the tag removal on the next page change once.
    private boolean mDontRemoveTagsDuringNextPageChange;

    /**
     * The edit, touch and render engine fields are all assigned in initEngines and stay null
     * before it.
     */
    private PEE_Cewe                               mEngineEdit;
    private PTE_Cewe                               mEngineTouch;
    protected PRE_Cewe                             mEngineRender;
    /**
     * Gets every non-empty image the edit engine reports through its content listener, after that
     * area has been selected.
     */
    private PEE_Cewe.ListenerOnContent mListenerOnContent;
    /**
     * Created from the project in the constructor, shared with every render and touch engine made
     * here, and closed in destroy.
     */
    protected final AreaHelper         mAreaHelper;
    private              ViewTools.ListenerTools   mListenerTools;
    /**
     * Id of the area currently previewed as swap target during an inner-matrix drag; kept so the
     * previous preview can be cleared when the target changes.
     */
    private              String                    mSwapSourceAreaInnerMatrix;
    /**
     * Id of the long-press swap source; while it is non-null, onMark and onRemMark draw or clear
     * swap previews against it.
     */
    private              String                    mSwapSourceAreaLongPress;
    /**
     * Gives the target rect for a swap preview between different groups; onMark calls it without a
     * null check, so it must be set before such a swap.
     */
    private SwapDiffGroupProvider mSwapDiffGrpProvider;
    /**
     * When false, plane mark callbacks from the touch engine are ignored and showPlaneMarks clears
     * any mark already drawn.
     */
    private boolean mShowPlaneMarks = true;
    /**
     * Used for keeping the original order of the projectDocument groups (scrolling and such). Can be reset, when groups are added or removed
     */
    private List<GroupId> mOrderedListOfGroupIds;
    /**
     * Only notified through dispatchOnToolModeChanged, after the edit engine has received the new
     * tool mode.
     */
    private PTE_Cewe.ListenerOnToolModeChanged mListenerOnToolModeChanged;
    /**
     * Optional observer told about start, each step and end of rotate, move, scale and
     * inner-matrix changes; every call site checks it for null.
     */
    private ListenerOnModifyArea               mListenerOnModifyArea;
    /**
     * Starts from the configuration entry SHOW_DLG_SNAP_BORDER (true if absent) and becomes false
     * once the user ticks the dialog's checkbox.
     */
    private boolean mShowSnappingMessage;
    /**
     * Run by onSwapArea after a swap preview or a long-press swap ends; may be null.
     */
    private Runnable          mOnSwapArea;
    /**
     * Order matters: getAreaInfo asks the providers front to back and takes the first one that
     * returns a present info.
     */
    private List<IAreaInfoProvider> mAreaInfoProviders = new ArrayList<>();
    /**
     * One info task per area id; an entry means a fetch has started for that area, and it goes
     * away on failure, on removeAreaInfo or on resetAreaInfoProviders.
     */
    private final ConcurrentHashMap<String, Task<Optional<IAreaInfoProvider.IAreaInfo>>> mAreaInfos = new ConcurrentHashMap<>();

    /**
     * Guards writes to the cached ordered group id list; getGroupIdsOrdered also holds the
     * document and model editor monitors around it.
     */
    private ReentrantLock mGroupIdsOrderedLock = new ReentrantLock();

    // Cached areas of the current group
    private List<Area> mAreaCache = new ArrayList<>();

    // ##################
    // ## MULTI_GROUPS ##
    // ##################
    /*
     *  multi group mode: swapping keeps the selection and every invalidate resets the area infos
     */
    protected boolean mMultigroup = false;

    // ##################
    // ## AREA LOADING ##
    // ##################

    /*
     *  lock in order to prevent duplicate creation of fetch tasks
     */
    Object mGetInfoProvidersTaskLock = new Object();
    /*
     *  the currently running fetch task
     */
    Task   mGetInfoProvidersTask     = null;
    /*
     *  indicates whether an update should be started once the running update finishes
     */
    boolean mGetInfoProvidersAgain = false;
    /*
     *  redraws when an ImageInfo has been loaded
     */
    private LRUExecutor.Dispatch<Id, ImageInfo> imageInfoDispatch = new LRUExecutor.Dispatch<Id, ImageInfo>() {
        // Each loaded ImageInfo triggers a redraw so the selected area can use the new image data.
        @Override
        public void onValue(Id key, ImageInfo value) {
            postInvalidateView();
        }

        @Override
        public void onError(Id key, Throwable error) {
            // Load failures are only logged; nothing is redrawn and no dialog is shown.
            LoggerFactory.getLogger(getClass()).warn("Failed to load ImageInfo for id "+ key.toString(), error);
        }
    };

    // ##################
    // ## GROUP UPDATE ##
    // ##################

    /**
     *  task executor for running the AreaInfo loading process one after eachother. Updates will be queued
     */
    Executor mUpdateExec             = null;
    /**
     *  This will be the updating task
     */
    Task     mUpdateTask             = null;
    /**
     *  this is the group that should be updated after the current update
     */
    GroupId  mUpdateTaskGroupId      = null;
    /**
     *  This group currently will be updated
     */
    GroupId  mUpdateTaskGroupIdCurrent = null;
    Runnable mUpdateTaskRunnable     = null;

    // #################
    // ## DI Controls ##
    // #################
    protected       IGraphics                   mGraphics = AndroidGraphics.getInstance();
    /**
     * Receives the document in dispatchProject and also serves as a monitor in getGroupIdsOrdered.
     */
    private final   ModelEditor                 mModelEditor;
    /**
     * Supplies context, configuration module, resources and the post queue used for deferred
     * selection and page changes.
     */
    protected       UIController                mController;
    /**
     * Shared by the touch and edit engines; dispatchProject gives it every restored document.
     */
    private         SnapController              mSnapController;
    /**
     *  callbacks, which will be used for image previews
     */
    protected       ImagePreviewsCallbacks      mImagePreviewsCallbacks;
    /**
     * Taken from the controller once; used for dialogs, the info providers and for looking up the
     * view.
     */
    private         Context                     mContext;
    /**
     * Used for rotated image sizes, engine creation and matrix repair of flagged areas.
     */
    private final   ImageController             mImageController;

    // ##############
    // ## SOURCES  ##
    // ##############
    final private ISourceManager.OnLoginStatusChangedListener  mOnLoginStatusChangedListener;
    final private ISourceManager.OnErrFixedListener            mOnErrFixedListener;
    final private ISourceManager.OnAlternativeDTOFoundListener mOnAlternativeDTOFound;

    /**
     * Builds the area helper, snapshot base, snap controller, image previews and info providers;
     * the engines are built later in initEngines.
     */
    public AbsPrjEngineCtrl(UIController c, IGraphics gfx, CWProject<PrjDocument> project, ImageController im, ModelEditor model) {
        super(gfx, project);

        this.mModelEditor = model;
        mController = c;
        mContext = c.getContext();
        this.mImageController = im;

        mAreaHelper = AreaHelper.CreateWithProject(project);


        // An empty history gets a LOAD entry first, so there is always a base version to undo back
        // to.
        if (getProject().getHistoryProvider(getProject()).getCurrent() == null) {
            dispatchUndoSnapshot(HistoryAction.LOAD);
        }

        // Reads whether the multi-border snap dialog may be shown, defaulting to true when the
        // entry is absent.
        mShowSnappingMessage = mController.getCEWE().getModule(CWMConfiguration.class).getConfiguration().getEntry("SHOW_DLG_SNAP_BORDER").getBoolean(true);

        // Works on the current document; dispatchProject replaces it after undo or redo.
        mSnapController = new SnapController(getData(), gfx);

        long imagePreviewsStart = PerfCtr.startMeasure();
        // Previews are kept in the project data under the path "previews", so they are there when
        // the image controller cannot answer.
        mImagePreviews = ImagePreviews.create(getProject().getData(), Path.create("previews"));
        PerfCtr.stopMeasure("imagePreviews", imagePreviewsStart);
        // The rotated-size lookup asks the image controller first and falls back to the full image
        // size stored in an existing preview; with no preview it prints the error and returns
        // null.
        mImagePreviewsCallbacks = new ImagePreviewsCallbacks() {
            @Override
            public Dimension getRotImageSize(Id uri) {

                try {
                    // Any Throwable here, not only load errors, leads to the preview fallback.
                    return mImageController.getRotImageSize(uri);
                } catch (Throwable e) {
                    // ignore, we can use stale data from previews
                    ImagePreview prev = mImagePreviews.getPreviewOf(uri);
                    // No preview for this id means there is no size at all, so callers must handle
                    // null.
                    if (prev != null) {
                        return prev.getFullImageSize();
                    } else {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            @Override
            public void queueUpdate(DataSourcePool src, Id uri) {
                // Preview refreshes are queued, not run here, so the caller does not wait for
                // them.
                mImagePreviews.queuePreviewUpdate(src, uri);
            }
        };

        // Must run after mAreaHelper is set, because two of the providers take it.
        initBitmapProviders();

        // A login change invalidates the whole controller so areas whose sources failed before can
        // be tried again.
        mOnLoginStatusChangedListener = SM.get().registerOnLoginStatusChangedListener((source, newStatus) -> AbsPrjEngineCtrl.this.invalidate());
        // When the source layer reports an error as fixed, onErrFixed runs; by default it
        // invalidates everything.
        mOnErrFixedListener = SM.get().registerOnDSErrFixed((lastId, dto, err) -> onErrFixed());

        // When a data source offers replacement items for an id, image areas and video properties
        // that still point at the old id are moved to the first alternative.
        mOnAlternativeDTOFound = SM.get().registerOnAlternativeDTOFoundListener(new ISourceManager.OnAlternativeDTOFoundListener() {
            @Override
            public void onAlternativeDTOFound(Id formerId, List<DTO> alternatives) {

                // nothing to do if the former id is among the alternatives
                for (DTO dto : alternatives) {
                    // If the former id is itself one of the alternatives, nothing is changed at
                    // all.
                    if (dto.get(DTId.class).get().equals(formerId)) {
                        return;
                    }
                }

                // change image URIs
                Iterator<Group> groups = getData().iterator();
                // Every group and every sorted area is scanned, not only the current page, so
                // areas on hidden pages are updated too.
                while (groups.hasNext()) {
                    Group grp = groups.next();
                    for (Area area : grp.getSortedAreas()) {
                        // Non-image areas cannot reference the image id and are skipped.
                        if(!area.hasAbstraction(AreaImage.class)) {
                            continue;
                        }
                        if (formerId.equals(area.getAbstraction(AreaImage.class).getImage())) {

                            // The first alternative is accepted only when it comes from the same
                            // data source as the former id, or when the area's stored exception is
                            // a DSErr of type ResourceNotFound; any other exception, or none,
                            // reaches the unmatched branch and returns false.
                            if(
                                    alternatives.get(0).getDataSourceId().equals(formerId.getDataSourceId()) ||
                                            // check if it originated from an resource_not_found error
                                            Lang.matchTrace(getProject().getModel().get().getException(area.getId()),
                                                    Lang.unmatched((o) -> {
                                                        return false;
                                                    }),
                                                    Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, err -> {
                                                        return true;
                                                    })
                                            )

                                    ) {

                                // Only the first alternative is ever used, whatever the list holds
                                // after it.
                                area.getAbstraction(AreaImage.class).setImage(alternatives.get(0).get(DTId.class).get());
                                // Issue flags, the stored exception and the cached info badge are
                                // all cleared so the area is no longer shown as broken.
                                mAreaHelper.clearAllIssueFlags(area);
                                getData().removeException(area.getId());
                                removeAreaInfo(area.getId());

                                // force update of render element and dispatch queue update to preview engines
                                getEngineRender().forceUpdate(area.getId());

                                // The old preview is dropped and a new one queued for the
                                // replacement id, so stored previews do not show the former image.
                                if (mImagePreviews != null) {
                                    mImagePreviews.queuePreviewRemoval(formerId);
                                    mImagePreviews.queuePreviewUpdate(SourceManager.getDSP(), alternatives.get(0).get(DTId.class).get());
                                }
                            }
                        }
                    }
                }

                // change video URIs
                Iterable<PropertiesVideo> videoProperties = getData().getProperties(PropertiesVideo.class);
                // Video URIs are replaced whenever they match, with none of the data source or
                // exception checks used for images.
                for (PropertiesVideo vProp : videoProperties) {
                    if (formerId.equals(vProp.getVideoURI())) {
                        vProp.setVideoURI(alternatives.get(0).get(DTId.class).get());
                    }
                }
            }
        });
    }

    /**
     * Hook for the error-fixed event; subclasses can override it to do less than a full
     * invalidate.
     */
    protected void onErrFixed() {
        this.invalidate();
    }

    public UIController getController() {
        return mController;
    }

    /**
     * Registers the default area info providers (errors, resolution, emoji errors).
     */
    private void initBitmapProviders() {
        // Order decides priority: error info first, then resolution, then emoji errors.
        List<IAreaInfoProvider> cips = new ArrayList<IAreaInfoProvider>();
        cips.add(new AIP_Err(mController, this));
        cips.add(new AIP_Resolution(mContext, mAreaHelper));
        cips.add(new AIP_Emoji_Error(mContext, mAreaHelper));
        addAreaInfoProvider(cips);
    }

    // ################
    // ## ENGINE     ##
    // ################
    protected PTE_Cewe.ListenerTools createListenerTools() {
        // Turns the touch engine's gesture callbacks into edit engine changes, redraws, undo
        // snapshots, tracking actions and group preview refreshes.
        return new PTE_Cewe.ListenerTools() {

            // Holds the area size at scale start; onScaleEnd turns it into the size change.
            private Vec2f scaleTracker = new Vec2f();
            // Captured at long-press start so the group preview can be refreshed at the end, after
            // the source id itself is cleared.
            private GroupId mSwapSourceAreaLongPressGroupId = null;

            @Override
            public void onRotateStart(String objId) {
                // Keep-out zones stay visible from gesture start until its end callback turns them
                // off.
                mEngineRender.setShowKeepOutZones(mKeepOutZonesEnabled);
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyStart(objId, ListenerOnModifyArea.ModifyType.ROTATION);
                }
            }

            @Override
            public void onRotateSet(String objId, float degAbsRel) {
                // Only updates the model through the edit engine; bound fixing and the snapshot
                // wait until onRotateEnd.
                mEngineEdit.setRotation(degAbsRel);

                postInvalidateView();
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModify(objId, ListenerOnModifyArea.ModifyType.ROTATION);
                }

            }

            @Override
            public void onRotateEnd(String objId) {
                // Bounds are corrected before the snapshot, so undo history stores the corrected
                // geometry.
                mEngineEdit.fixupAreaBounds(null, null);
                mEngineRender.setShowKeepOutZones(false);
                postInvalidateView();
                dispatchUndoSnapshot(HistoryAction.ROTATE);
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyEnd(objId, ListenerOnModifyArea.ModifyType.ROTATION);
                }

                Tracking.logAction(new TrackingAction(EditorAction.PHOTO_ROTATE.name(), ActionType.LOG_ONLY));
                if (mGroupPreviewEngine != null) {
                    // Refreshes the preview of the group that owns the rotated area, looked up
                    // from the document.
                    mGroupPreviewEngine.invalidateGroupPreview(getData().getArea(objId).getParentGroup().getId());
                }
            }

            @Override
            public void onMoveStart(String objId) {
                mEngineRender.setShowKeepOutZones(mKeepOutZonesEnabled);
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyStart(objId, ListenerOnModifyArea.ModifyType.MOVE);
                }
            }

            @Override
            public void onMoveSet(String objId, float mmLeft, float mmTop) {
                // Called for every move step; nothing is recorded in history until onMoveEnd.
                mEngineEdit.setPosition(mmLeft, mmTop);
                postInvalidateView();
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModify(objId, ListenerOnModifyArea.ModifyType.MOVE);
                }
            }

            @Override
            public void onMoveEnd(String objId) {
                mEngineRender.setShowKeepOutZones(false);
                // After a move the bounds are fixed and a QR code area may be moved again by the
                // edit engine before the snapshot is taken.
                mEngineEdit.fixupAreaBounds(null, null);
                mEngineEdit.relocateIfQRCode(objId);
                postInvalidateView();
                // One snapshot per finished move, however many move steps came before.
                dispatchUndoSnapshot(HistoryAction.MOVE);
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyEnd(objId, ListenerOnModifyArea.ModifyType.MOVE);
                }

                Tracking.logAction(new TrackingAction(EditorAction.PHOTO_MOVE.name(), ActionType.LOG_ONLY));
                if (mGroupPreviewEngine != null) {
                    mGroupPreviewEngine.invalidateGroupPreview(getData().getArea(objId).getParentGroup().getId());
                }
            }

            @Override
            public void onScaleStart(String objId) {

                // The area must still exist in the document; a null area would fail here.
                Area area = getData().getArea(objId);
                // Example: an area of 100 by 80 mm at start gives a tracker of (100, 80).
                scaleTracker = new Vec2f(area.getWidth(), area.getHeight());
                // While scaling, the selected area is drawn as an overlay; onScaleEnd switches
                // back to clipped drawing.
                mEngineRender.setSelectedAreaRenderMode(IProjectRenderEngine.RenderMode.RENDER_AS_OVERLAY);
                mEngineRender.setShowKeepOutZones(mKeepOutZonesEnabled);
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyStart(objId, ListenerOnModifyArea.ModifyType.SCALE);
                }
            }

            @Override
            public void onScale(String objId, float mmWidth, float mmHeight,
                                float mmLeft, float mmTop, float[] cdMat) {

                // Each step passes the new size, position and a float matrix straight to the edit
                // engine.
                mEngineEdit.setScale(mmWidth, mmHeight, mmLeft, mmTop, cdMat);
                postInvalidateView();
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModify(objId, ListenerOnModifyArea.ModifyType.SCALE);
                }
            }

            @Override
            public void onScaleEnd(String objId) {

                Area area = getData().getArea(objId);

                // Continuing the example, ending at 120 by 90 mm makes the tracker (20, 10), the
                // size change passed to fixupAreaBounds.
                scaleTracker.x = area.getWidth()  - scaleTracker.x;
                scaleTracker.y = area.getHeight() - scaleTracker.y;

                mEngineEdit.fixupAreaBounds(null, scaleTracker);
                mEngineRender.setSelectedAreaRenderMode(IProjectRenderEngine.RenderMode.RENDER_CLIPPED);
                mEngineRender.setShowKeepOutZones(false);

                postInvalidateView();
                dispatchUndoSnapshot(HistoryAction.SCALE);
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyEnd(objId, ListenerOnModifyArea.ModifyType.SCALE);
                }

                Tracking.logAction(new TrackingAction(EditorAction.PHOTO_ZOOM.name(), ActionType.LOG_ONLY));
                if (mGroupPreviewEngine != null) {
                    // Unlike rotate and move, the current page's group is refreshed here rather
                    // than the area's parent group.
                    mGroupPreviewEngine.invalidateGroupPreview(getCurrentPrjGrpId());
                }
            }

            @Override
            public void onInnerMatrixStart(String objId) {
                // The inner matrix is edited with the selected area drawn as an overlay until
                // onInnerMatrixEnd.
                mEngineRender.setSelectedAreaRenderMode(IProjectRenderEngine.RenderMode.RENDER_AS_OVERLAY);
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyStart(objId, ListenerOnModifyArea.ModifyType.INNER_MATRIX);
                }
            }

            @Override
            public void onInnerMatrixSet(String objId, float[] matrix) {
                mEngineEdit.setInnerMatrix(matrix);
                // Skips the render cache preparation on the next draw while the inner matrix is
                // being dragged.
                mEngineRender.disablePrepareCacheInNextDraw();
                postInvalidateView();
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModify(objId, ListenerOnModifyArea.ModifyType.INNER_MATRIX);
                }
            }

            @Override
            public void onInnerMatrixEnd(String objId, boolean multiTouch) {
                mEngineRender.setSelectedAreaRenderMode(IProjectRenderEngine.RenderMode.RENDER_CLIPPED);
                postInvalidateView();
                // One INNERMATRIX_CHANGED snapshot is taken per finished gesture.
                dispatchUndoSnapshot(HistoryAction.INNERMATRIX_CHANGED);
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyEnd(objId, ListenerOnModifyArea.ModifyType.INNER_MATRIX);
                }

                // A multi-touch gesture is logged as a zoom or rotate, a single touch as an inner
                // move.
                if (multiTouch) {
                    Tracking.logAction(new TrackingAction(EditorAction.INNER_ZOOM_ROTATE.name(), ActionType.LOG_ONLY));
                } else {
                    Tracking.logAction(new TrackingAction(EditorAction.INNER_MOVE.name(), ActionType.LOG_ONLY));
                }
                if (mGroupPreviewEngine != null) {
                    mGroupPreviewEngine.invalidateGroupPreview(getCurrentPrjGrpId());
                }
            }

            // Opens the info for a tapped area badge: it waits for the area's info task and runs
            // its click action, showing an error dialog when there is nothing to run.
            @Override
            public void onAreaInfo(String objId) {
                /*
                 *  fetch the provided info task
                 */
                Task<Optional<IAreaInfoProvider.IAreaInfo>> info = mAreaInfos.get(objId);

                /*
                 *  no info task for this area: invalidate to rebuild the infos
                 */
                if (info == null) {
                    invalidate();
                    return;
                }

                // Tool processing mode stays on until one of the callbacks below switches it off;
                // each exit path does so.
                mEngineEdit.setIsInToolProcessingMode(true);

                // Runs on the main thread because the branches may show dialogs.
                info.whenDone(Exec.inMain(), infoResult -> {
                    // A failed task means the info could not be loaded; its error is shown.
                    if (!infoResult.isOk()) {
                        // somehow data is not accessible
                        mEngineEdit.setIsInToolProcessingMode(false);
                        Dlg.fixShowError(mContext, infoResult.getErr(),  Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback()));
                        return std.Result.none();
                    }

                    // An empty result means no provider gave an info; the area's stored exception
                    // is shown instead.
                    if (!infoResult.get().isPresent()) {
                        // there was an exception
                        mEngineEdit.setIsInToolProcessingMode(false);
                        Throwable cause = getData().getException(objId);
                        Dlg.fixShowError(mContext, cause,  Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback()));
                        return std.Result.none();
                    }

                    // perform the onClickAction to obtain the final result ...
                    IAreaInfoProvider.IAreaInfo ii = infoResult.get().get();
                    // The click action's result is also handled on the main thread, and both
                    // outcomes invalidate so the infos are rebuilt.
                    ii.onClickInfo().whenDone(Exec.inMain(), result -> {
                        mEngineEdit.setIsInToolProcessingMode(false);

                        if (result.isOk()) {
                            invalidate();
                        } else {
                            invalidate();

                            // Interrupted tasks and ResourceNotFound errors end quietly; every
                            // other error opens the error dialog.
                            Lang.matchTrace(result.getErr(),
                                    Lang.unmatched(
                                            e -> Dlg.fixShowError(mContext, result.getErr(), Optional.some(new DefaultSourceNameProvider()), Optional.some(new CWInternetErrorCallback()))
                                    ),
                                    Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Interrupted, (err) -> {
                                        // interrupted: nothing to show
                                        return std.Result.none();
                                    }),
                                    Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, (err) -> {
                                        // resource not found: nothing to show
                                        return std.Result.none();
                                    }));
                        }

                        return std.Result.none();
                    });

                    return std.Result.none();
                });
            }

            @Override
            public void onSwapInnerMatrixPreviewStart(String objIdFrom, String objIdTo) {
                // The previously previewed target's swap preview is cleared before a new one is
                // set.
                if (mSwapSourceAreaInnerMatrix != null) {
                    mEngineRender.clearSwap(false, mSwapSourceAreaInnerMatrix);
                }
                mEngineRender.setSwapSameGroup(objIdFrom, objIdTo, false, true);

                // Stored so the next preview start or the end can clear it.
                mSwapSourceAreaInnerMatrix = objIdTo;
                postInvalidateView();
            }

            @Override
            public void onSwapInnerMatrixPreviewEnd(String objIdFrom, String objIdTo) {
                // Ends the preview for both areas; onSwapArea then tells any registered observer.
                mEngineRender.clearSwap(objIdFrom, objIdTo, true);

                mSwapSourceAreaInnerMatrix = null;
                onSwapArea();
                postInvalidateView();
                if (mGroupPreviewEngine != null) {
                    // Both groups are refreshed because the areas may lie on different pages.
                    mGroupPreviewEngine.invalidateGroupPreview(getData().getArea(objIdFrom).getParentGroup().getId());
                    mGroupPreviewEngine.invalidateGroupPreview(getData().getArea(objIdTo).getParentGroup().getId());
                }
            }

            @Override
            public void onSwapInnerMatrixDoIt(String objIdFrom, String objIdTo) {
                // Switches back to clipped drawing before the swap, because the inner-matrix drag
                // drew the area as an overlay.
                mEngineRender.setSelectedAreaRenderMode(IProjectRenderEngine.RenderMode.RENDER_CLIPPED);
                // The destination is taken from the touch engine's marked object inside
                // swapAreaOrContent, not from the callback.
                swapAreaOrContent(objIdFrom, EditorAction.PHOTO_SWAP_MOVE);
                Tracking.logAction(new TrackingAction(EditorAction.PHOTO_SWAP_MOVE.name(), ActionType.LOG_ONLY));
                if (mListenerOnModifyArea != null) {
                    // Ends the modify cycle started by onInnerMatrixStart, as the gesture became a
                    // swap.
                    mListenerOnModifyArea.onModifyEnd(objIdFrom, ListenerOnModifyArea.ModifyType.INNER_MATRIX);
                }
            }

            @Override
            public void onSwapInnerMatrixNotPossible(String objIdFrom) {
                // Also ends the modify cycle when the swap is refused, so observers always get an
                // end call.
                if (mListenerOnModifyArea != null) {
                    mListenerOnModifyArea.onModifyEnd(objIdFrom, ListenerOnModifyArea.ModifyType.INNER_MATRIX);
                }
            }

            @Override
            public void onSwapLongPressStart(String objId) {
                // Setting the source starts long-press swapping; onMark and getDnDObjIdSource read
                // it from now on.
                mSwapSourceAreaLongPress = objId;
                ((IViewProjectEngineCewe) getView(mContext)).startSwapContent();
                // The dragged source is drawn as an empty placeholder until the swap ends.
                mEngineRender.setForceDrawEmptyPlaceholder(objId, true);
                postInvalidateView();
                // Requires the source area to exist; the group id is kept for the preview refresh
                // at the end.
                mSwapSourceAreaLongPressGroupId = getData().getArea(mSwapSourceAreaLongPress).getParentGroup().getId();
            }

            @Override
            public void onSwapLongPressEnd() {
                ((IViewProjectEngineCewe) getView(mContext)).endSwapContent();
                // The group preview is refreshed only if a preview engine exists and the start
                // recorded a group.
                if (mGroupPreviewEngine != null && mSwapSourceAreaLongPressGroupId != null) {
                    mGroupPreviewEngine.invalidateGroupPreview(mSwapSourceAreaLongPressGroupId);
                }
                onSwapArea();
                // The placeholder is cleared with the stored id before that id is reset to null.
                mEngineRender.setForceDrawEmptyPlaceholder(mSwapSourceAreaLongPress, false);
                mSwapSourceAreaLongPress = null;
                mSwapSourceAreaLongPressGroupId = null;
                postInvalidateView();
            }
        };
    }

    /**
     * Runs the observer set by setOnSwapArea, if any.
     */
    protected void onSwapArea() {
        if (mOnSwapArea != null) {
            mOnSwapArea.run();
        }
    }

    /**
     * Creates the three engines, then connects their listeners, then registers them with the base
     * class; the render engine comes first because the edit and touch listeners call it.
     */
    protected final void initEngines() {

        mEngineRender = createProjectRenderEngine(mController, mImageController);

        // Example: the outside tool offset is 44 dip on tablets and 36 dip elsewhere, converted to
        // pixels.
        int outsideToolOffset = UIProperties.dipToPix(UIProperties.IsScreenTablet() ? 44 : 36);
        // The same 22 dip touch radius is given to both the touch and the edit engine.
        float toolRadiusTouch = UIProperties.dipToSubPix(22);

        mEngineTouch = createProjectTouchEngine(mContext, mImageController, outsideToolOffset, toolRadiusTouch, mSnapController);

        mEngineEdit = createProjectEditEngine(mController, mImageController, outsideToolOffset, toolRadiusTouch, mSnapController);
        // Applying a design or template turns on create and destroy animations so the swap of
        // areas is animated.
        mEngineEdit.setListenerOnDesignDocument(new PEE_Cewe.ListenerOnDesignDocument() {
            @Override
            public void onDesignDocument(DesignDocument dd) {
                mEngineRender.enableCreateAnimations();
                mEngineRender.enableDestroyAnimations();
            }

            @Override
            public void onDesignDocumentSet(DesignDocument dd) {
                // A design set or style applied tells the drag-and-drop bars to refresh.
                invalidateDnDBars.invalidate();
            }

            @Override
            public void onStyleApplied(String hexColor) {
                invalidateDnDBars.invalidate();
            }
        });
        mEngineEdit.setListenerOnTemplate(new PEE_Cewe.ListenerOnTemplate() {
            @Override
            public void onTemplate(Template templ) {
                mEngineRender.enableCreateAnimations();
                mEngineRender.enableDestroyAnimations();
            }

            @Override
            public void onTemplateSet(Template templ) {
            }
        });

        // Empty images are ignored; otherwise the area is selected before the content listener is
        // told.
        mEngineEdit.setListenerOnContent(image -> {
            if (image.isEmpty()) {
                return;
            }

            // Selection comes first, so the listener sees the image's area as the selection.
            select(image.getArea().getId());
            if (mListenerOnContent != null) mListenerOnContent.onSetImageEffect(image);
        });

        // Lets the edit engine pause render preparation of an area it is changing and delay low
        // resolution rendering in both render engines.
        mEngineEdit.setPreparationLocker(new PEE_Cewe.PreparationLocker() {
            @Override
            public void lockPreparation(String objId) {
                mEngineRender.lockPreparation(objId);
            }

            @Override
            public void unlockPreparation(String objId) {
                mEngineRender.unlockPreparation(objId);
            }

            @Override
            public void delayLowRes(boolean enabled) {
                // The product preview render engine may still be null here, since it is created at
                // the end of initEngines.
                if (mPreviewRenderEngine != null) {
                    mPreviewRenderEngine.setDelayLowRes(enabled);
                }
                mEngineRender.setDelayLowRes(enabled);
            }

            @Override
            public void cancelAndLockPreparation(String objId) {
                // With no render element, only the lock is taken, since there is no preparation to
                // cancel.
                IRenderElement r = mEngineRender.getRenderElement(objId);
                if (r != null) {
                    // Cancelling and locking both run while holding the element's preparation meta
                    // lock, so no other holder of that lock can step in between them.
                    TransferableLock lockedByBuilder = r.getPreparationMetaLock();
                    lockedByBuilder.lock();
                    try {
                        mEngineRender.cancelPreparation(r);
                        mEngineRender.lockPreparation(objId);
                    } finally {
                        lockedByBuilder.unlock();
                    }
                } else {
                    mEngineRender.lockPreparation(objId);
                }
            }
        });

        // Tool gestures from the touch engine go through the listener built in
        // createListenerTools.
        mEngineTouch.setListenerTools(createListenerTools());

        mEngineTouch.setListenerOnMarkPlane(new PTE_Cewe.ListenerOnMarkPlane() {
            @Override
            public void onMarkPlane(Plane plane) {
                // Plane marks are only forwarded while showPlaneMarks allows them.
                if (mShowPlaneMarks) {
                    mEngineEdit.markPlane(plane);
                    postInvalidateView();
                }
            }

            @Override
            public void onClearPlaneMark() {
                if (mShowPlaneMarks) {
                    mEngineEdit.clearPlaneMark();
                    postInvalidateView();
                }
            }
        });


        // A new tool mode goes to the edit engine first, then to the external listener, then the
        // view is redrawn.
        mEngineTouch.setListenerOnToolModeChanged(tm -> {
            mEngineEdit.setToolMode(tm);
            dispatchOnToolModeChanged(tm);
            postInvalidateView();
        });

        mEngineTouch.setListenerSnapping(new PTE_Cewe.ListenerSnapping() {
            @Override
            public void onSnappedBorder(int borderCount) {
                // The dialog appears only when more than one border snapped at once and the user
                // has not turned it off.
                if (borderCount > 1 && mShowSnappingMessage) {
                    DialogBorderSnapped.show(mContext, new DialogBorderSnapped.IDialogBorderSnapped() {
                        @Override
                        public void onCloseDialog(boolean cbxChecked) {
                            // if no longer show info message..
                            if (cbxChecked) {
                                // Ticking the checkbox stores false in the configuration and
                                // commits it, so the dialog stays off after restart.
                                mController.getCEWE().getModule(CWMConfiguration.class).getConfiguration().getEntry("SHOW_DLG_SNAP_BORDER").setBoolean(false);
                                mController.getCEWE().getModule(CWMConfiguration.class).getConfiguration().commit();

                                mShowSnappingMessage = false;
                            }
                        }
                    });
                }
            }

            @Override
            public void onSnapBorder() {
            }
        });

        mEngineTouch.setListenerOnChangedLocTool(new PTE_Cewe.ListenerOnChangedLocTool() {
            @Override
            public void onChangeToolLocRotate(OutsideToolLocation newLoc) {
                // Rotate and move tool positions chosen by the touch engine are mirrored into the
                // edit engine, which draws the tools.
                mEngineEdit.setToolLocRotate(newLoc);
            }

            @Override
            public void onChangeToolLocMove(OutsideToolLocation newLoc) {
                mEngineEdit.setToolLocMove(newLoc);
            }
        });


        mEngineTouch.setListenerOnEditingMode(inEditMode -> {
            // Edit mode reported by the touch engine is passed straight to the edit engine.
            mEngineEdit.setIsInEditMode(inEditMode);
        });

        // Registration failures are only logged; initEngines continues with listener setup.
        try {
            setEngines(mEngineRender, mEngineTouch, mEngineEdit);
        } catch (ExecutionException | InterruptedException e) {
            Log.e(getClass(), e);
        }

        // The same configuration flag drives both the touch engine and the edit engine, so hit
        // testing and drawing agree.
        boolean outsideToolRotateEnabled = mController.getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().isOutsideToolRotateEnabled();
        mEngineTouch.setOutsideToolRotateEnabled(outsideToolRotateEnabled);
        mEngineEdit.setOutsideToolRotateEnabled(outsideToolRotateEnabled);

        // Each draw paints the page, then external tools, then debug previews, and finally
        // schedules an area info scan.
        setListenerOnDraw(mContext, (Canvas androidCanvas) -> {
            AndroidCanvas canvas = new AndroidCanvas(androidCanvas);
            // The render engine's return value is passed on and tells whether another draw is
            // wanted.
            boolean newDrawRequested = mEngineRender.draw(canvas);

            if (mListenerTools != null) {
                mListenerTools.drawTools();
            }

            if (DEBUG_GROUP_PREVIEW_ENGINE) {
                mGroupPreviewEngine.draw(canvas, null, getCurrentPrjGrpId());
            }

            if (DEBUG_PRODUCT_PREVIEW_ENGINE) {
                mProductPreviewEngine.render(canvas, 600, 300);
            }

            // Called on every frame; getInfoProvidersIfNeeded merges overlapping calls so at most
            // one scan runs at a time.
            getInfoProvidersIfNeeded();

            return newDrawRequested;
        });

        /*
         *  group preview engine
         */
        if (DEBUG_GROUP_PREVIEW_ENGINE) {

            // Debug-only group preview with its own render engine, sized 60 by 60 dip.
            mGroupPreviewEngine =
                    new GPE_Cewe<>(
                            mController,
                            createProjectRenderEngine(mController, mImageController),
                            getProject(),
                            3,
                            getController().getResources().getColor(R.color.editor_tools_dark)
                    );
            mGroupPreviewEngine.createGroupPreviews(
                    UIProperties.dipToPix(60),
                    UIProperties.dipToPix(60)
            );
        }

        // Built after the main engines; the product preview engine below renders through it.
        mPreviewRenderEngine = createProjectRenderEngine(mController, mImageController);
        mPreviewRenderEngine.setProject(getProject());

        // Subclasses choose the product preview engine; the default ignores the arguments.
        mProductPreviewEngine = createProductPreviewEngine(mController, mPreviewRenderEngine, getProject());
    }

    /**
     * Delegates the tool drawing to the edit engine.
     */
    public boolean drawTools(Canvas ca) {
        // Draws the edit engine's tools on the given canvas and returns its result.
        return mEngineEdit.draw(ca);
    }

    public void setListenerTools(ViewTools.ListenerTools listenerTools) {
        this.mListenerTools = listenerTools;
    }

    /**
     * Replaces any existing group preview engine with a new one of the given size; its render
     * engine is kept in mStoryboardRenderEngine so destroy can release it.
     */
    public IGroupPreviewEngine createPreviewEngine(int width, int height) {
        final PRE_Cewe engine = createProjectRenderEngine(getController(), mImageController);

        mStoryboardRenderEngine = engine;
        engine.setProject(getProject());
        // The render engine is set to the page shown at creation time.
        engine.setProjectGroupId(getCurrentPrjGrpId());

        mGroupPreviewEngine = new GPE_Cewe<>(
                mController,
                engine,
                getProject(),
                3,
                getController().getResources().getColor(R.color.editor_tools_dark)
        );
        mGroupPreviewEngine.createGroupPreviews(width, height);
        return mGroupPreviewEngine;
    }

    /**
     * Default returns a new PPE_Cewe and ignores all three arguments; subclasses can override.
     */
    protected IProductPreviewEngine createProductPreviewEngine(UIController ctrl, PRE_Cewe pre, CWProject<PrjDocument> project) {
        return new PPE_Cewe();
    }

    /**
     * Selection hooks do nothing at this level.
     */
    @Override
    protected void onSelect(String selFrom) {

    }

    @Override
    protected void onRemSelect(String remSelFrom) {

    }
    /**
     * Returns the long-press swap source id if that area still exists in the document, else null;
     * a failing lookup also gives null.
     */
    protected String validateAreaId(String id) {
        String checkedAreaId = null;
        try {
            if (mSwapSourceAreaLongPress == null) {
                return null;
            }
            Area checkedArea = getData().getArea(mSwapSourceAreaLongPress);
            if (checkedArea != null) {
                checkedAreaId = mSwapSourceAreaLongPress;
            }
        } catch (Throwable t) {}

        return checkedAreaId;
    }

    /**
     * Drag-and-drop asks for the current long-press source, already checked against the document.
     */
    @Override
    public String getDnDObjIdSource() {
        return validateAreaId(mSwapSourceAreaLongPress);
    }


    /**
     * While a long-press swap is running and another area is marked, draws a swap preview: in
     * place for the same group, or at the provider's rect for another group.
     */
    @Override
    protected void onMark(String marked) {
        try {
            super.onMark(marked);
            if (mSwapSourceAreaLongPress != null && !mSwapSourceAreaLongPress.equals(marked)) {
                if (isAreaInSameGroup(mSwapSourceAreaLongPress, marked)) {
                    // A white background is forced when both areas share a subgroup, or when the
                    // target is a filled image area.
                    boolean forceIntermatrixWhiteBackground = isAreaInSameSubGroup(mSwapSourceAreaLongPress, marked);

                    // a filled image area in another subgroup is treated like one in the same subgroup
                    if (!forceIntermatrixWhiteBackground) {
                        Area area = getData().getArea(marked);
                        forceIntermatrixWhiteBackground = (area.hasAbstraction(AreaImage.class) && !area.getAbstraction(AreaImage.class).isEmpty());
                    }

                    mEngineRender.setSwapSameGroup(mSwapSourceAreaLongPress, marked, true, forceIntermatrixWhiteBackground);
                } else {
                    // Cross-group previews need mSwapDiffGrpProvider to compute the rect for the
                    // source area.
                    RectF rect = mSwapDiffGrpProvider.getSwapRect(getData().getArea(mSwapSourceAreaLongPress));
                    mEngineRender.setSwapDiffGroup(mSwapSourceAreaLongPress, marked, rect);
                }

                postInvalidateView();
            }
        } catch (ProjectDocument.ValidationException e) {
            Log.e(getClass(), "Caught ProjectDocument.ValidationException in onMark(). Area not valid anymore?! ", e);
            Log.e(getClass(), "Can it be? May it be?");
        }
    }

    @Override
    protected void onRemMark(String unmarked) {
        // Unmarking a target during a long-press swap clears its preview and invalidates the
        // unmarked area's group.
        super.onRemMark(unmarked);
        if (mSwapSourceAreaLongPress != null && !mSwapSourceAreaLongPress.equals(unmarked)) {
            mEngineRender.clearSwap(false, mSwapSourceAreaLongPress, unmarked);
            invalidate(getData().getArea(unmarked).getParentGroup().getId());
            postInvalidateView();
        }
    }

    /**
     * Every render engine made here shares the area helper and the image previews.
     */
    public PRE_Cewe createProjectRenderEngine(UIController ctrl, ImageController im) {
        return new PRE_Cewe(ctrl, im, mAreaHelper, mImagePreviews);
    }

    /**
     * Subclasses supply the edit engine; it receives the same offset, radius and snap controller
     * as the touch engine.
     */
    protected abstract PEE_Cewe createProjectEditEngine(UIController ctrl, ImageController im, int outsideToolOffset, float toolRadius, SnapController snapController);

    protected PTE_Cewe createProjectTouchEngine(
            Context c,
            ImageController im,
            int outsideToolOffset,
            float vRimPadding,
            SnapController snapController
    ) {
        createProjectEditEngine(mController, im, outsideToolOffset, vRimPadding, snapController);
        // The touch engine gets the toolRadiusTouch value from initEngines as vRimPadding,
        // together with the shared area helper, snap controller and preview callbacks.
        PTE_Cewe te = new PTE_Cewe(c, mGraphics, outsideToolOffset, vRimPadding, mAreaHelper, snapController, mImagePreviewsCallbacks);
        return te;
    }

    /**
     * Takes effect at the next gesture or drag-and-drop start, not while keep-out zones are
     * already shown.
     */
    public void setKeepOutZonesEnabled(boolean keepOutZonesEnabled) {
        this.mKeepOutZonesEnabled = keepOutZonesEnabled;
    }

    @Override
    protected void onEnableDnDMode() {
        // Drag-and-drop mode shows keep-out zones if enabled; leaving it always hides them.
        mEngineRender.setShowKeepOutZones(mKeepOutZonesEnabled);
        postInvalidateView();
    }

    @Override
    protected void onDisableDnDMode() {
        mEngineRender.setShowKeepOutZones(false);
        postInvalidateView();
    }

    /**
     * Finds the id in the ordered list by identity (==) and returns the next one, wrapping at the
     * end.
     */
    @Override
    protected final GroupId getGroupIdNext(GroupId prjGrpId, PrjDocument prjDoc) {

        List<GroupId> grpIds = getGroupIdsOrdered();
        int index;
        for (index = 0; index < grpIds.size(); index++) {
            if (grpIds.get(index) == prjGrpId) {
                break;
            }
        }
        // Example: with ids [a, b, c] and c at index 2, the index becomes 3, equals the size and
        // wraps to 0, giving a.
        if (++index == grpIds.size()) {
            index = 0;
        }
        return grpIds.get(index);
    }

    @Override
    protected final GroupId getGroupIdPrev(GroupId prjGrpId, PrjDocument prjDoc) {

        // Finds the id by identity and returns the previous one, wrapping at the start.
        List<GroupId> grpIds = getGroupIdsOrdered();
        int index;
        for (index = 0; index < grpIds.size(); index++) {
            if (grpIds.get(index) == prjGrpId) {
                break;
            }
        }
        // Example: with ids [a, b, c] and a at index 0, the index becomes -1 and wraps to 2,
        // giving c.
        if (--index < 0) {
            index = grpIds.size() - 1;
        }
        return grpIds.get(index);
    }

    @Override
    protected boolean isGroupIdPresent(GroupId prjGrpId) {
        // Identity search over the ordered id list, building it first if it was cleared.
        final List<GroupId> grpIds = getGroupIdsOrdered();
        for (int i = 0; i < grpIds.size(); i++) {
            if (grpIds.get(i) == prjGrpId) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void createUndoSnapshot(HistoryAction msg) {
        // Before the engines exist (such as the constructor's LOAD snapshot) the active group is
        // not written; afterwards it records the page where the edit happened, which undo and redo
        // read back.
        if (mEngineRender != null) {
            ((ProjectDocument) getData()).getEditorSettings().setActiveGroup(getCurrentPrjGrpId());

        }

        long startMeasureSnapshot = PerfCtr.startMeasure();
        // The message is the HistoryAction name, so doUndo and doRedo can turn it back with
        // valueOf.
        getProject().getHistoryProvider(this.getProject()).pushVersion(getProject().getModel().get(), msg.name());
        PerfCtr.stopMeasure("snapshot", startMeasureSnapshot);
    }

    public boolean removeErrorTagsFromActiveGroup() {
        // Uses the group the edit engine currently works on.
        return removeAllTags(mEngineEdit.getProjectGroupId());
    }

    protected boolean removeAllTags(GroupId grpId) {
        // A pending skip is used up by the next call with any group id, and that call then returns
        // false.
        if (mDontRemoveTagsDuringNextPageChange) {
            mDontRemoveTagsDuringNextPageChange = false;
            return false;
        }

        // Clears issue flags, the LOADING flag and the stored exception of every area in the
        // group.
        for (Area area : getData().getGroup(grpId).getSortedAreas()) {
            mAreaHelper.clearAllIssueFlags(area);
            area.getMarkerHelper().removeAreaFlag(Markers.AreaFlag.LOADING);
            getData().removeException(area.getId());
        }
        return true;
    }

    public boolean removeAllTags() {
        return removeAllTags(getCurrentPrjGrpId());
    }

    public void dontRemoveTagsDuringNextPageChange() {
        mDontRemoveTagsDuringNextPageChange = true;
    }

    /**
     * On a page change the area cache is reloaded first, then tags are removed, then all area info
     * tasks are reset.
     */
    @Override
    protected void dispatchOnChangedPrjGrpId(GroupId prjGrpIdNew) {
        invalidateDnDBars.setProjectGroupId(prjGrpIdNew);
        invalidateAreaCache();
        removeAllTags(prjGrpIdNew);
        resetAreaInfoProviders();
    }

    ///////////////////////////////////////////////////////////////////////////

    public void setText(Area area, String text) {
        // Null areas and areas without HTML text are ignored silently.
        if (area == null || !area.hasAbstraction(AreaHtml.class)) {
            return;
        }
        AreaHtml ppm = area.getAbstraction(AreaHtml.class);
        IHtmlTextEditorPPM htmlPPM = IHtmlTextEditorPPM.editHTML(ppm);

        // Applying project rotation to empty text is off unless a subclass enables
        // isApplyProjectRotationOnEmptyTextEnabled.
        if (ppm.isEmpty()) {
            if (isApplyProjectRotationOnEmptyTextEnabled()) {
                mEngineEdit.applyProjectRotation(area);
            }
        }

        // A first color of 0 is treated as unset and becomes black.
        int oldColor = htmlPPM.getFirstColor();
        if (oldColor == 0) {
            oldColor = Color.BLACK;
        }

        // The alignment of the first paragraph is kept; with no alignments the text is aligned
        // left.
        BlockElement.InlineElementLayouter.Mode oldMode = BlockElement.InlineElementLayouter.Mode.LEFT;
        if (htmlPPM.getAlignments() != null) {
            List<Alignment> alignments = htmlPPM.getAlignments();
            if (!alignments.isEmpty()) {
                oldMode = alignments.get(0).getMode();
            }
        }
        ITypeface oldFont;
        // Without any font in the text, Arial in normal weight and upright slant is used.
        if (htmlPPM.getFonttypes(mGraphics.getFontManager()).isEmpty()) {
            oldFont = mGraphics.getFontManager().getFontFamily("Arial").getTypeface(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT);
        } else {
            oldFont = htmlPPM.getFonttypes(mGraphics.getFontManager()).get(0);
        }

        Unit unit = Unit.POINT;
        float sizeDp;
        // Sizes are read in points; with no size present, 18 points is used.
        if (htmlPPM.getSizes(Unit.POINT).isEmpty()) {
            sizeDp = 18;
        } else {
            sizeDp = htmlPPM.getSizes(Unit.POINT).get(0);
        }

        // check for new Text
        htmlPPM.resetWithText(text);
        // The color, font, size and alignment captured above are written again after
        // resetWithText.
        htmlPPM.setColor(oldColor);
        htmlPPM.setFont(oldFont);
        htmlPPM.setTextSize(sizeDp, unit);
        htmlPPM.setAlignment(oldMode);
        htmlPPM.invalidate();

        postInvalidateView();
        // One TEXT_CHANGED snapshot per call, taken after the view redraw is requested.
        dispatchUndoSnapshot(HistoryAction.TEXT_CHANGED);
    }

    ///////////////////////////////////////////////////////////////////////////

    public void setText(String text) {
        // Works on the current selection; a null selection is ignored by the overload.
        Area selected = getSelArea();

        setText(selected, text);
    }

    public void setTextColor(int color) {
        Area selected = getSelArea();
        // Only areas with HTML text are changed; other selections leave the document untouched.
        if (!selected.hasAbstraction(AreaHtml.class)) {
            return;
        }

        AreaHtml ppm = selected.getAbstraction(AreaHtml.class);
        IHtmlTextEditorPPM htmlPPM = IHtmlTextEditorPPM.editHTML(ppm);
        // The color is set on the whole text, followed by a snapshot.
        htmlPPM.setColor(color);
        htmlPPM.invalidate();

        postInvalidateView();
        dispatchUndoSnapshot(HistoryAction.COLOR_CHANGED);
    }

    public void setTextFontSettings(FontSettings fontSettings) {
        Area selected = getSelArea();
        if (!selected.hasAbstraction(AreaHtml.class)) {
            return;
        }

        AreaHtml ppm = selected.getAbstraction(AreaHtml.class);
        IHtmlTextEditorPPM htmlPPM = IHtmlTextEditorPPM.editHTML(ppm);
        // Font, size in points and alignment come from one settings object and share one
        // FONT_CHANGED snapshot.
        htmlPPM.setFont(fontSettings.typeface);
        htmlPPM.setTextSize(fontSettings.size, Unit.POINT);
        htmlPPM.setAlignment(fontSettings.modeAlignment);
        htmlPPM.invalidate();

        postInvalidateView();
        dispatchUndoSnapshot(HistoryAction.FONT_CHANGED);
    }

    public void setVideoStorageOption(AddonCategory cat, Group grp, PropertiesVideo propVideo) {

        try {

            // Video storage is set through the resources module's factory and may return a QR code
            // area to place.
            Area qrArea = UtilArea.setVideoStorage(this.getController().getCEWE().getModule(CWMResources.class).getFactory(), grp, propVideo, cat);

            // A returned QR area may be moved by the edit engine to a suitable spot.
            if (qrArea != null) {
                mEngineEdit.moveQRAreaIfNeeded(qrArea);
            }
        } catch (EntityNotFoundException e) {
            // A missing entity is rethrown unchecked, so the selection is not cleared.
            throw new RuntimeException(e);
        }

        // Clearing the selection and redrawing happen on the main thread.
        main.run(() -> {
            clearSelection();
            mEngineRender.invalidate();
        });
    }

    /**
     * Optional external listener for tool mode changes.
     */
    private void dispatchOnToolModeChanged(ToolMode tm) {
        if (mListenerOnToolModeChanged != null) {
            mListenerOnToolModeChanged.onToolModeChanged(tm);
        }
    }

    public void setListenerOnToolModeChanged(PTE_Cewe.ListenerOnToolModeChanged l) {
        this.mListenerOnToolModeChanged = l;
    }

    // ######################
    // ## UNDO/REDO        ##
    // ######################


    private PageChangeResult doUndoPageChange() {

        // Decides whether an undo should first only switch the page.
        History h = getProject().getHistoryProvider(this.getProject());
        // Nothing to undo means no page change.
        if (!h.canUndo()) {
            return PageChangeResult.PAGE_UNCHANGED;
        }

        HistoryDescriptor current = h.getCurrent();
        // Entries that add or remove pages never cause a page jump.
        if (current.getMsg().equals(HistoryAction.ADD_PAGES.name()) ||
                current.getMsg().equals(HistoryAction.REMOVE_PAGES.name())) {
            return PageChangeResult.PAGE_UNCHANGED;
        }

        // Reads the stored document of the entry about to be undone and compares its active group
        // with the shown one by identity.
        ProjectDocument prevPrj = (ProjectDocument) h.readVersion(current);
        GroupId prevPrjGrpId = prevPrj.getEditorSettings().getActiveGroupUnchecked();
        if (prevPrjGrpId != getCurrentPrjGrpId()) {
            PrjDocument doc = getData();
            // If that group no longer exists, the result is PAGE_NONEXISTENT and doUndo goes on to
            // undo without jumping.
            if (doc.hasGroup(prevPrjGrpId)) {
                gotoPrjGrpId(prevPrjGrpId, false);
                return PageChangeResult.PAGE_CHANGED;
            }

            return PageChangeResult.PAGE_NONEXISTENT;
        }
        return PageChangeResult.PAGE_UNCHANGED;
    }

    private PageChangeResult doRedoPageChange() {

        // Same as the undo case, but reads the version after the current one.
        History h = getProject().getHistoryProvider(this.getProject());
        if (!h.canRedo()) {
            return PageChangeResult.PAGE_UNCHANGED;
        }

        HistoryDescriptor current = h.getCurrent();
        if (current.getMsg().equals(HistoryAction.ADD_PAGES.name()) ||
                current.getMsg().equals(HistoryAction.REMOVE_PAGES.name())) {
            return PageChangeResult.PAGE_UNCHANGED;
        }

        List<HistoryDescriptor> history = h.getVersions();

        int i;
        // Searches the version list for the current descriptor by identity.
        for (i = 0; i < history.size(); ++i) {
            if (history.get(i) == current) {
                break;
            }
        }
        // Example: with versions [v0, v1, v2] and current v1, the index becomes 2 and v2 is read.
        ++i; // we have to read redo entry

        HistoryDescriptor undoDescriptor = history.get(i);
        ProjectDocument undoDoc = (ProjectDocument) h.readVersion(undoDescriptor);
        GroupId prevPrjGrpId = undoDoc.getEditorSettings().getActiveGroupUnchecked();
        if (prevPrjGrpId != getCurrentPrjGrpId()) {
            PrjDocument doc = getData();
            if (doc.hasGroup(prevPrjGrpId)) {
                gotoPrjGrpId(prevPrjGrpId, false);
                return PageChangeResult.PAGE_CHANGED;
            }

            return PageChangeResult.PAGE_NONEXISTENT;
        }
        return PageChangeResult.PAGE_UNCHANGED;
    }

    /**
     * An undo whose change was made on another page only switches to that page and returns null; a
     * second undo then restores the data.
     */
    @Override
    protected final HistoryAction doUndo() {

        // Locks the document so restoring and switching groups are not interleaved with other code
        // holding that monitor.
        synchronized (getData()) {
            if (this.doUndoPageChange() == PageChangeResult.PAGE_CHANGED) {
                return null;
            }

            CWProject<PrjDocument> p = getProject();
            History h = p.getHistoryProvider(this.getProject());
            // Kept because that entry's stored active group is where the view should stay after
            // undoing.
            HistoryDescriptor preUndoDescriptor = h.getCurrent(); // for the history redo entry
            // The history steps back and returns the version to restore, or null when there is
            // none.
            HistoryDescriptor undoDescriptor = h.undo();

            if (undoDescriptor != null) {
                Tracking.logAction(new TrackingAction(EditorAction.UNDO.name(), ActionType.LOG_ONLY));
                // Create and destroy animations are enabled so areas added or removed by the undo
                // are animated.
                mEngineRender.enableCreateAnimations();
                mEngineRender.enableDestroyAnimations();

                if (preUndoDescriptor != null) {
                    // so we can get the current project group id
                    p.restoreFromHistory(preUndoDescriptor);
                    // Restoring the pre-undo version first exposes its active group; the next
                    // restore replaces the data with the undo target.
                    GroupId newPrjGrpId = getData().getEditorSettings().getActiveGroupUnchecked();

                    // restore data
                    p.restoreFromHistory(undoDescriptor);

                    // because data might change the prjGrpId
                    if (!getData().hasGroup(newPrjGrpId)) {
                        // If the undone data lacks that group, the restored document's own active
                        // group is used.
                        newPrjGrpId = getData().getEditorSettings().getActiveGroup();
                    }
                    // The chosen group is written back, the cached order is dropped and the edit
                    // engine is moved to it before the engines receive the new document.
                    getData().getEditorSettings().setActiveGroup(newPrjGrpId);
                    clearGroupIdsOrdered();
                    mEngineEdit.setProjectGroupId(newPrjGrpId);

                    // onUndone hands the restored document to the model editor, snap controller
                    // and engines.
                    onUndone();
                    postGotoActiveGroup();

                    // Returns the action of the entry that was undone, parsed from its stored
                    // message.
                    return HistoryAction.valueOf(preUndoDescriptor.getMsg());
                } else {
                    // With no pre-undo entry the target is restored directly and nothing is
                    // returned.
                    p.restoreFromHistory(undoDescriptor);
                    postGotoActiveGroup();
                }
            } else {
                LoggerFactory.getLogger(getClass()).warn("history has no data to undo");
            }
            return null;
        }
    }

    /**
     * Subclasses can extend this; by default it clears the group order and redistributes the
     * document.
     */
    protected void onUndone() {
        clearGroupIdsOrdered();
        dispatchProject();
    }

    /**
     * Gives the current document to every consumer; each is null-checked because this may run
     * before initEngines.
     */
    public void dispatchProject() {
        if (mModelEditor != null) {
            mModelEditor.setModel(getData());
        }

        if (mSnapController != null) {
            mSnapController.setProject(getData());
        }

        if (mEngineEdit != null) {
            mEngineEdit.setProject(getProject());
        }

        if (mEngineRender != null) {
            mEngineRender.setProject(getProject());
        }

        if (mEngineTouch != null) {
            mEngineTouch.setProject(getProject());
        }
    }

    /**
     * Redo works like undo: a page jump alone consumes the first call and returns null.
     */
    @Override
    protected final HistoryAction doRedo() {
        synchronized (getData()) {
            if (this.doRedoPageChange() == PageChangeResult.PAGE_CHANGED) {
                return null;
            }

            CWProject<PrjDocument> p = getProject();
            History h = p.getHistoryProvider(this.getProject());
            // Steps the history forward; null means there is nothing to redo.
            HistoryDescriptor redoDescriptor = h.redo();

            if (redoDescriptor != null) {
                Tracking.logAction(new TrackingAction(EditorAction.REDO.name(), ActionType.LOG_ONLY));
                mEngineRender.enableCreateAnimations();
                mEngineRender.enableDestroyAnimations();

                p.restoreFromHistory(redoDescriptor);
                // The active group is taken from the restored document itself.
                GroupId newPrjGrpId = getData().getEditorSettings().getActiveGroup();
                // because data might change the prjGrpId
                if (!getData().hasGroup(newPrjGrpId)) {
                    newPrjGrpId = getData().getEditorSettings().getActiveGroup();
                }
                getData().getEditorSettings().setActiveGroup(newPrjGrpId);
                clearGroupIdsOrdered();
                mEngineEdit.setProjectGroupId(newPrjGrpId);

                onRedone();
                postGotoActiveGroup();

                // Returns the action of the redone entry, parsed from its stored message.
                return HistoryAction.valueOf(redoDescriptor.getMsg());
            } else {
                LoggerFactory.getLogger(getClass()).warn("history has no data to redo");
                return null;
            }
        }
    }

    /**
     * Same as onUndone by default.
     */
    protected void onRedone() {
        clearGroupIdsOrdered();
        dispatchProject();
    }

    private void postGotoActiveGroup() {
        // Posted to the controller so the page switch happens later, after the synchronized
        // restore has returned.
        mController.post(() -> gotoActiveGroup(false));
    }

    private void gotoActiveGroup(boolean clearSelection) {
        GroupId activeGroupId = getData().getEditorSettings().getActiveGroup();
        // If gotoPrjGrpId returns false, a full invalidate still brings the view up to date.
        if (!gotoPrjGrpId(activeGroupId, clearSelection)) {
            invalidate();
        }
    }

    ///////////////////////////////////////////////////////////////////////////


    public final List<GroupId> getGroupIdsOrdered() {

        List<GroupId> groupIdsOrdered;
        // Fast path without locks once the list is built; it remains valid until
        // clearGroupIdsOrdered.
        if (mOrderedListOfGroupIds != null) {
            return mOrderedListOfGroupIds;
        }

        // keep order
        synchronized (getProject().getModel().get()) {
            // Locks are taken as document model, model editor, then the ReentrantLock;
            // clearGroupIdsOrdered takes only the ReentrantLock.
            synchronized (mModelEditor) {
                mGroupIdsOrderedLock.lock();
                try {
                    // Checked again under the locks so only one caller builds the list.
                    if (mOrderedListOfGroupIds == null) {
                        mOrderedListOfGroupIds = new ArrayList<>();
                        // The order comes from the subclass's getGroupsOrdered; only the ids are
                        // kept.
                        final List<Group> groups = getGroupsOrdered();
                        for (Group group : groups) {
                            mOrderedListOfGroupIds.add(group.getId());
                        }
                    }
                    groupIdsOrdered = mOrderedListOfGroupIds;
                } finally {
                    mGroupIdsOrderedLock.unlock();
                }
            }
            return groupIdsOrdered;
        }
    }

    /**
     * Drops the cache so the next getGroupIdsOrdered rebuilds it from the document.
     */
    public void clearGroupIdsOrdered() {
        mGroupIdsOrderedLock.lock();
        mOrderedListOfGroupIds = null;
        mGroupIdsOrderedLock.unlock();
    }

    /**
     * Subclasses define the page order used for next, previous and presence checks.
     */
    protected abstract List<Group> getGroupsOrdered();

    protected List<Group> getGroupsNotOrdered() {
        return getData().getGroups();
    }

    ///////////////////////////////////////////////////////////////////////////

    /*
     * Reloads the cached areas of the current group, which are used when fetching the area infos.
     */
    protected void invalidateAreaCache() {
        /*
         *  reset the cached area list
         */
        mAreaCache = new ArrayList<>();
        // If the current group cannot be read, the cache stays empty and the next info scan finds
        // no areas.
        try {
            mAreaCache = getData().getGroup(mCurrentPrjGrpId).getSortedAreas();
        } catch (Exception e) {
            // ignore
        }
    }

    public void select(GroupId grpId, Area area) {
        // A null area selects nothing inside the given group.
        super.select(grpId, area == null ? null : area.getId());
    }

    /**
     * Tools are not placed inside the given rect.
     */
    public void setRectToAvoidPlacingTools(RectF toolRect) {
        // Passed to the touch engine, which chooses tool positions.
        mEngineTouch.setRectToAvoidPlacingTools(toolRect);
    }

    @Override
    protected void onSetViewport(int viewportWidth, int viewportHeight) {
        // The base class handles the viewport first, so the touch engine's scale is up to date
        // when read below.
        super.onSetViewport(viewportWidth, viewportHeight);

        // the artwork drawer is created with the viewport scale, which is known once the viewport is set
        mEngineRender.setArtworkDrawer(createArtworkDrawer(mEngineTouch.getFullViewportScale(false)));

    }

    /**
     * Subclasses build the artwork drawer for the given full viewport scale.
     */
    protected abstract IArtworkDrawer createArtworkDrawer(float scale);

    public void setListenerOnModifyArea(ListenerOnModifyArea listenerOnModifyArea) {
        this.mListenerOnModifyArea = listenerOnModifyArea;
    }

    @Override
    public View getView(Context c) {
        return super.getView(c);
    }

    @Override
    protected AbsViewPrjEngineCewe createView(Context context, IProjectRenderEngine engineRender, IProjectTouchEngine engineTouch, IProjectEditEngine engineEdit) {
        // The view is built with the three engines and the project's data source pool.
        return new ViewPrjEngineCewe(context, engineRender, engineTouch, engineEdit, getProject().getDSPool());
    }

    public boolean isSwappingContent() {
        // True while the touch engine is in the swap-content tool mode.
        return mEngineTouch.getToolMode() == ToolMode.SEL_AREA_SWAP_CONTENT;
    }

    public boolean isTouchOnSelected(MotionEvent e, int sliceViewMyLeft) {
        return mEngineTouch.isTouchOnSelected(e, sliceViewMyLeft);
    }

    /**
     * Subgroup switching is not supported here; both methods return false.
     */
    public boolean trySwitchToPrevSubgroup(boolean doAnimate, boolean showSameArea) {
        return false;
    }

    public boolean trySwitchToNextSubgroup(boolean doAnimate, boolean showSameArea) {
        return false;
    }

    /**
     * Subclasses decide whether storyboard hints are shown.
     */
    public abstract boolean shouldShowStoryboardHints();

    /**
     * True if the point lies outside the full rect with bleed; points on its edge count as inside.
     */
    private boolean isOutsideProduct(Vec2f projectPos) {

        float mmX = projectPos.x;
        float mmY = projectPos.y;
        RectF rect = mEngineEdit.getFullRectBleed();

        // Example: with a bleed rect from 0 to 300 horizontally, x = -1 or x = 301 is outside,
        // while x = 0 or x = 300 is inside.
        if (mmX < rect.left) return true;
        if (mmY < rect.top) return true;
        if (mmX > rect.right) return true;
        if (mmY > rect.bottom) return true;

        return false;
    }

    /**
     * Returns true if you are allowed to swap with nothing
     */
    protected boolean isSwapWithoutTargetAllowed() {
        // Subclasses can forbid dropping a swapped area onto empty space.
        return true;
    }

    /**
     * Ends a swap: with no marked target a new area is created at the drop point, an identical
     * target does nothing, same group and subgroup swaps areas, and anything else swaps content.
     */
    public boolean swapAreaOrContent(final String objIdSource, EditorAction action) {

        // Placeholders drawn during the drag are removed in every case.
        mEngineRender.clearForceDrawEmptyPlaceholder();

        // Let's try with marked area
        String objIdDest;
        // The touch engine's marked object is the destination when there is one.
        if (mEngineTouch.getObjMarked() != null) {
            objIdDest = mEngineTouch.getObjMarked().getId();
        } else {

            if (!isSwapWithoutTargetAllowed()) {
                // Swapping without target is forbidden
                return false;
            }

            // A drop with no target outside the product rect with bleed is refused.
            boolean outsideProduct = isOutsideProduct(new Vec2f(mEngineTouch.getLastXView(), mEngineTouch.getLastYView()));
            if (outsideProduct) {
                return false;
            }

            objIdDest = null;
        }

        if (objIdDest == null) {
            /*
             * We don't have a destination area, so a new area is created.
             * If the source area is a fixed removal area, only the content gets moved,
             * otherwise the whole area (+content) is removed.
             */
            String areaId = mEngineEdit.createAreaFrom(objIdSource, new Vec2f(mEngineTouch.getLastXView(), mEngineTouch.getLastYView()),
                    new RunnableOnce() {
                        // The cleanup runs at most once; it removes the source content and, unless
                        // the source is a fixed removal area, the source area itself.
                        @Override
                        protected void runOnce() {
                            removeContent(objIdSource, false);
                            // A source already gone from the document is also passed to
                            // removeArea.
                            if (getData().getArea(objIdSource) == null || !getData().getArea(objIdSource).getMarkerHelper().isFixedRemovalArea()) {
                                getData().removeArea(objIdSource);
                            }

                            // The snapshot is taken inside the cleanup, after the source has been
                            // emptied or removed.
                            dispatchUndoSnapshot(HistoryAction.SWAP_CONTENT);
                            mEngineRender.invalidate();
                        }
                    });
            // The swap preview of the source is cleared with no destination.
            mEngineRender.clearSwap(objIdSource, null, true);

            // Tracking
            Tracking.logAction(new TrackingAction(action.name(), ActionType.LOG_ONLY));

            if (areaId != null) {
                final String areaIdSelect = areaId;
                // The new area is selected later through the controller's post queue.
                mController.post(() -> select(areaIdSelect));
            }
            return true;
        }

        // Dropping on the source itself only redraws and returns false, with no snapshot.
        if (objIdSource.equals(objIdDest)) {
            postInvalidateView();
            return false;
        }

        if (isAreaInSameGroup(objIdSource, objIdDest) && isAreaInSameSubGroup(objIdSource, objIdDest)) {

            // Areas in the same group and subgroup swap places; both then get their entangled
            // z-order back.
            mEngineEdit.swapAreas(objIdSource, objIdDest);
            mEngineEdit.restoreZOrderForEntangledAreas(getData().getArea(objIdSource));
            mEngineEdit.restoreZOrderForEntangledAreas(getData().getArea(objIdDest));
            mEngineRender.clearSwap(objIdSource, objIdDest, true);

            if (!mMultigroup) {
                // Outside multi group mode the source stays selected after the swap, set later
                // through the post queue.
                mController.post(() -> select(objIdSource));
            }
        } else {
            Area objSource = getData().getArea(objIdSource);
            Area objDest = getData().getArea(objIdDest);
            // Between different groups or subgroups only the content is swapped, and only if the
            // touch engine does not forbid it for this product.
            boolean forbidden = mEngineTouch.isSwappingForbiddenForProductSpecificReasons(objSource, objDest);
            if (!forbidden) {
                mEngineEdit.swapContent(objIdSource, objIdDest);
                // invalidates the whole group of the source area
                onInvalidate(getData().getArea(objIdSource).getParentGroup().getId());

                // Reset in case
                if (mSwapSourceAreaLongPress != null) {
                    // A completed content swap ends the long-press state so onMark stops drawing
                    // previews.
                    mSwapSourceAreaLongPress = null;
                }
            }

            // The preview is cleared even when the swap was forbidden, and the snapshot below is
            // taken either way.
            mEngineRender.clearSwap(true, objIdSource, objIdDest);

            if (!mMultigroup) {
                // Outside multi group mode the destination becomes the selection.
                select(objIdDest);
            }
        }

        // All swaps with a target end with one SWAP_CONTENT snapshot and a full invalidate.
        dispatchUndoSnapshot(HistoryAction.SWAP_CONTENT);
        invalidate();

        // Tracking
        Tracking.logAction(new TrackingAction(action.name(), ActionType.LOG_ONLY));

        return true;
    }

    public void endDnDSwapping() {
        // Removes drag placeholders when a drag-and-drop swap is cancelled.
        mEngineRender.clearForceDrawEmptyPlaceholder();
    }

    private boolean isAreaInSameGroup(String areaIdFrom, String areaIdTo) {
        Area areaFrom = getData().getArea(areaIdFrom);
        Area areaTo = getData().getArea(areaIdTo);
        // Group ids are compared by identity, as in the group navigation methods.
        return areaFrom.getParentGroup().getId() == areaTo.getParentGroup().getId();
    }

    private boolean isAreaInSameSubGroup(String areaIdFrom, String areaIdTo) {
        Area areaFrom = getData().getArea(areaIdFrom);
        Area areaTo = getData().getArea(areaIdTo);
        // Subgroups are compared by identity.
        return areaFrom.getParentSubGroup() == areaTo.getParentSubGroup();
    }

    public void setListenerOnImage(PEE_Cewe.ListenerOnFile listenerOnImage) {
        mEngineEdit.setListenerOnImage(listenerOnImage);
    }

    public void setListenerOnVideo(PEE_Cewe.ListenerOnVideo listenerOnVideo) {
        mEngineEdit.setListenerOnVideo(listenerOnVideo);
    }

    public void setImageEffects(List<FilterSettings> filterSettings) {

        // The effects of the selected image area are replaced, a snapshot is taken, and the last
        // effect is previewed.
        long startMeasureSetImageEffect = PerfCtr.startMeasure();
        Area selectedArea = getSelArea();
        selectedArea.getAbstraction(AreaImage.class).setImageEffects(filterSettings);
        dispatchUndoSnapshot(HistoryAction.EFFECTS_CHANGED);

        // Enable preview for the last effect
        int index = selectedArea.getAbstraction(AreaImage.class).getImageEffects().size() - 1;
        // The preview index is the last effect's position; an empty list gives -1.
        mEngineRender.enableEffectsPreview(
                selectedArea.getId(),
                index
        );
        mEngineRender.invalidate();
        postInvalidateView();
        PerfCtr.stopMeasure("setImageEffects", startMeasureSetImageEffect);
    }

    public ListenableFuture<Void> enableEffectsPreview() {
        final Area selectedArea = getSelArea();
        // The returned future is already completed; the preview is set up before it is returned.
        SettableFuture<Void> future = SettableFuture.create();
        // The index is the last effect of the selected image area.
        int index = selectedArea.getAbstraction(AreaImage.class).getImageEffects().size() - 1;
        mEngineRender.enableEffectsPreview(
                getSelArea().getId(),
                index
        );
        postInvalidateView();
        future.set(null);
        return future;
    }

    public boolean enableEffectsPreview(String selectedId, Integer index) {
        // Returns false without changes if the area is gone from the document.
        if (getData().getArea(selectedId) == null) {
            return false;
        }
        mEngineRender.enableEffectsPreview(selectedId, index);
        postInvalidateView();

        return true;
    }

    public boolean disableEffectsPreview(String selectedId) {

        // Returns false if the area no longer exists; otherwise the preview is turned off and the
        // page is rebuilt.
        if (getData().getArea(selectedId) == null) {
            return false;
        }

        mEngineRender.disableEffectsPreview(selectedId);
        mEngineRender.invalidate();
        postInvalidateView();
        return true;
    }

    public float getViewScale() {
        return mEngineTouch.getViewScale();
    }

    @Override
    protected GroupId getFirstPrjGrpId() {
        // The first page shown is the active group stored in the document's editor settings.
        return getData().getEditorSettings().getActiveGroup();
    }

    public void setSwapDiffGroupProvider(SwapDiffGroupProvider provider) {
        mSwapDiffGrpProvider = provider;
    }

    public void setEffectPreviewSplitterPos(float splitterPos) {
        // Moves the split between original and effect preview and redraws.
        mEngineRender.setEffectPreviewSplitterPos(splitterPos);
        postInvalidateView();
    }

    public void updateEffectPreview(List<FilterSettings> filters) {
        mEngineRender.updateEffectPreview(filters);
    }

    public void updateBorderPreviewForSelection(BorderSettings borderSettings) {
        mEngineRender.updateBorderPreviewForSelection(borderSettings);
    }

    public void updateBorderPreviewForAll(BorderSettings borderSettings) {
        mEngineRender.updateBorderPreviewForAll(borderSettings);
    }

    public void disableBorderPreview() {
        mEngineRender.disableBorderPreview();
    }

    public IProductPreviewEngine getProductPreviewEngine() {
        return mProductPreviewEngine;
    }

    public void disableAnimations() {
        mEngineRender.disableAnimations();
    }

    public void enableAnimations() {
        mEngineRender.enableAnimations();
    }

    @Override
    protected void onInvalidate(GroupId prjGrpId) {
        // Invalidating a group also starts a background matrix repair and refreshes its preview;
        // in multi group mode area infos are reset here instead of in onInvalidated.
        super.onInvalidate(prjGrpId);
        repairGroupIfNeeded(prjGrpId);
        if (mGroupPreviewEngine != null) {
            mGroupPreviewEngine.invalidateGroupPreview(prjGrpId);
        }
        if (mMultigroup) {
            resetAreaInfoProviders();
        }
    }

    @Override
    protected void onInvalidated(GroupId prjGrpId) {
        super.onInvalidated(prjGrpId);
        // In single group mode area infos are reset once invalidation has finished.
        if (!mMultigroup) {
            resetAreaInfoProviders();
        }
    }

    /**
     * Resets the image matrix of image areas in the group that are flagged with IMAGE_MATRIX_WRONG, in the background.
     */
    private void repairGroupIfNeeded(GroupId prjGrpId) {
        // Runs in the background while holding the document monitor, so the repair does not
        // overlap other code synchronized on the document.
        Task.create(Exec.inBackground(), () -> {
            synchronized (getData()) {
                final List<Area> areas = getData().getGroup(prjGrpId).getSortedAreas();
                for (Area area : areas) {
                    if (area.hasAbstraction(AreaImage.class) && area.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.IMAGE_MATRIX_WRONG)) {
                        AreaImage i = area.getAbstraction(AreaImage.class);
                        // Empty image areas keep the flag, since there is no image to fit.
                        if (!i.isEmpty()) {
                            // The flag is removed only when the reset reports success.
                            if (UtilWDYPPM.resetMatrixSafely(i, mImageController)) {
                                area.getMarkerHelper().removeAreaFlag(Markers.AreaFlag.IMAGE_MATRIX_WRONG);
                            }
                        }
                    }
                }

            }
            return std.Result.none();
        });
    }

    public void setListenerOnContent(PEE_Cewe.ListenerOnContent listenerOnContent) {
        this.mListenerOnContent = listenerOnContent;
    }

    public PEE_Cewe getEngineEdit() {
        return mEngineEdit;
    }

    public PTE_Cewe getEngineTouch() {
        return mEngineTouch;
    }

    public PRE_Cewe getEngineRender() {
        return mEngineRender;
    }

    public void setupDesignStyles() {
        // just some default style
        DrawController.DefaultForegroundColor = Color.BLACK;
    }

    public boolean isSnappingEnabled() {
        return mSnapController.isEnabled();
    }

    public void showPlaneMarks(boolean doShow) {
        mShowPlaneMarks = doShow;
        // Turning marks off also clears a mark already drawn.
        if (!doShow) {
            mEngineEdit.clearPlaneMark();
            postInvalidateView();
        }
    }

    public void setSnappingEnabled(boolean enabled) {
        mSnapController.setEnabled(enabled);
    }

    @Override
    protected void dispatchPrjGrpIdIndex(GroupId prjGrpId, boolean clearSelection) {
        if (mPreviewRenderEngine != null) {
            // The product preview render engine follows the shown group before the base class
            // switches it.
            mPreviewRenderEngine.setProjectGroupId(prjGrpId);
        }

        super.dispatchPrjGrpIdIndex(prjGrpId, clearSelection);
    }

    /**
     * Releases the preview engines, the area helper and the source listeners before the base class
     * teardown; each preview field is set to null after release.
     */
    @Override
    public void destroy() {
        if (mProductPreviewEngine != null) {
            mProductPreviewEngine.destroy();
            mProductPreviewEngine = null;
        }

        if (mGroupPreviewEngine != null) {
            mGroupPreviewEngine.destroy();
            mGroupPreviewEngine = null;
        }

        if (mPreviewRenderEngine != null) {
            mPreviewRenderEngine.destroy();
            mPreviewRenderEngine = null;
        }

        if (mStoryboardRenderEngine != null) {
            mStoryboardRenderEngine.destroy();
            mStoryboardRenderEngine = null;
        }

        // The area helper is closed while render engines created from it may still exist in the
        // base class.
        mAreaHelper.close();

        // All three source manager listeners are unregistered here.
        SM.get().unregisterListener(mOnLoginStatusChangedListener);
        // Unregistering stops source events from reaching this controller after destroy.
        SM.get().unregisterListener(mOnErrFixedListener);
        SM.get().unregisterListener(mOnAlternativeDTOFound);

        super.destroy();
    }

    // ####################
    // ## area info api  ##
    // ####################
    private final IAreaInfoProvider addAreaInfoProvider(IAreaInfoProvider provider) {
        // Providers added later are asked after the default ones.
        mAreaInfoProviders.add(provider);
        return provider;
    }

    private final void addAreaInfoProvider(List<IAreaInfoProvider> providers) {
        mAreaInfoProviders.addAll(providers);
    }

    private final boolean removeAreaInfoProvider(IAreaInfoProvider provider) {
        return mAreaInfoProviders.remove(provider);
    }

    private final boolean removeAllAreaInfoProviders() {
        // Returns false if there was nothing to remove.
        if (mAreaInfoProviders.isEmpty()) return false;
        mAreaInfoProviders.clear();
        return true;
    }

    public final Task<Optional<IAreaInfoProvider.IAreaInfo>> getAreaInfo(String id) {
        // Looks up the area by id and starts the provider chain for it.
        return getAreaInfo(getData().getArea(id));
    }

    private final Task<Optional<IAreaInfoProvider.IAreaInfo>> getAreaInfo(Area area) {
        // The returned task completes once a provider gives an info or all of them have been
        // asked.
        Task.SettableTask<Optional<IAreaInfoProvider.IAreaInfo>> res = Task.SettableTask.create();
        getAreaInfo(res, mAreaInfoProviders.iterator(), area);
        return res;
    }

    // Asks the providers one after another until one delivers an info.
    private void getAreaInfo(Task.SettableTask<Optional<IAreaInfoProvider.IAreaInfo>> res, Iterator<IAreaInfoProvider> itCIP, Area area) {
        // Needs at least one provider in the iterator; the constructor registers three.
        IAreaInfoProvider cip = itCIP.next();
        cip.getInfo(area).whenDone(Exec.inBackground(), (infoResult) -> {
            // Only a successful, present result stops the chain; errors and empty results move on
            // to the next provider.
            boolean isOk = infoResult.isOk() && infoResult.get().isPresent();
            if (isOk) {
                res.set(infoResult);
            } else {
                if (itCIP.hasNext()) {
                    getAreaInfo(res, itCIP, area);
                } else {
                    // Example: if error and resolution providers give nothing and the emoji
                    // provider fails, the task ends as ok with an empty Optional.
                    res.set(std.Result.ok(Optional.none()));
                }
            }
            return std.Result.none();
        });
    }

    public void resetAreaInfoProviders() {
        // All running info tasks are interrupted and forgotten, then each engine drops its
        // displayed infos.
        synchronized (mAreaInfos) {
            for (Map.Entry<String, Task<Optional<IAreaInfoProvider.IAreaInfo>>> entry : mAreaInfos.entrySet()) {
                entry.getValue().interrupt();
            }
            mAreaInfos.clear();
        }
        mEngineEdit.clearAreaInfos();
        mEngineTouch.clearAreaInfos();
        mEngineRender.clearAreaInfos();
    }

    private void getInfoProvidersIfNeeded() {
        synchronized (mGetInfoProvidersTaskLock) {
            // A scan is already running, so only a repeat is requested; the finish handler starts
            // it.
            if (mGetInfoProvidersTask != null) {
                mGetInfoProvidersAgain = true;
                return;
            }
            mGetInfoProvidersTask = Task.create(Exec.inBackground(), () -> {
                // Collects areas without issues so their infos are removed when the scan ends.
                ArrayList<String> ids = new ArrayList<>(12);
                final Map<String, Throwable> exceptions = new HashMap<>();
                final List<Area> areas;
                // Reads the cached areas and their stored exceptions under the document monitor;
                // the rest of the scan runs without it.
                synchronized (getData()) {
                    areas = mAreaCache;
                    for (Area area : areas) {
                        exceptions.put(area.getId(), getData().getException(area.getId()));
                    }
                }
                for (Area area : areas) {
                    boolean hasIssues = mAreaHelper.hasIssues(area);
                    // An area with no issue flags and no stored exception needs no badge.
                    if (!hasIssues && exceptions.get(area.getId()) == null) {
                        ids.add(area.getId());
                        continue;
                    }
                    Task<Optional<IAreaInfoProvider.IAreaInfo>> info = mAreaInfos.get(area.getId());
                    if (info == null) {
                        // A new fetch is started only if none exists for this area; the task is
                        // stored before its completion handler is added.
                        info = getAreaInfo(area);
                        mAreaInfos.put(area.getId(), info);
                        info.whenDone(Exec.inBackground(), result -> {
                            if (result.isOk()) {
                                if (result.get().isPresent()) {
                                    // Results for areas no longer on the current page are dropped
                                    // without being shown.
                                    if (area.getParentGroup().getId() != getCurrentPrjGrpId()) {
                                        return std.Result.none();
                                    }
                                    IAreaInfoProvider.IAreaInfo ii = result.get().get();
                                    // The same info goes to the edit, touch and render engines so
                                    // drawing and hit testing match.
                                    mEngineEdit.addAreaInfo(area, ii);
                                    mEngineTouch.addAreaInfo(area, ii);
                                    mEngineRender.addAreaInfo(area, ii);
                                    postInvalidateView();
                                }

                            } else {
                                // On failure the entry is removed so the next scan can try again.
                                final String id = area.getId();
                                mAreaInfos.remove(id);
                                mEngineEdit.remAreaInfo(id);
                                mEngineTouch.remAreaInfo(id);
                                mEngineRender.remAreaInfo(id);
                                postInvalidateView();
                            }
                            return std.Result.none();
                        });
                    } else {
                        info.whenDone(Exec.inBackground(), result -> {
                            if (result.isOk()) {
                                // A finished warning is dropped once the area has errors, so a
                                // later scan can fetch the error info.
                                if (result.get().isPresent() && result.get().get().isWarning() && mAreaHelper.hasErrors(area)) {
                                    removeAreaInfo(area.getId());
                                    postInvalidateView();
                                }
                            }
                            return std.Result.none();
                        });
                    }
                }
                return std.Result.ok(ids);
            }).whenDone(Exec.inBackground(), idsResult -> {
                // Infos of issue-free areas are removed once the scan has finished.
                if (idsResult.isOk()) {
                    final ArrayList<String> ids = idsResult.get();
                    for (String id : ids) {
                        removeAreaInfo(id);
                    }
                }

                // The running marker is cleared under the lock; if a repeat was requested, a new
                // scan starts right away.
                synchronized (mGetInfoProvidersTaskLock) {
                    mGetInfoProvidersTask = null;
                    boolean again = mGetInfoProvidersAgain;
                    mGetInfoProvidersAgain = false;
                    if (again) {
                        getInfoProvidersIfNeeded();
                    }
                    return std.Result.none();
                }
            });
        }
    }

    /**
     * Does for one group what the background scan does, and can also show infos for groups other
     * than the current one.
     */
    public void updataAreaInfosSync(GroupId groupId, boolean onlyCurrentPrjGrp) {
        final List<Area> areas = getData().getGroup(groupId).getSortedAreas();
        for (Area area : areas) {
            boolean hasIssues = mAreaHelper.hasIssues(area);
            // Only issue flags are checked here; stored exceptions alone do not keep an info.
            if (!hasIssues) {
                removeAreaInfo(area.getId());
                continue;
            }
            Task<Optional<IAreaInfoProvider.IAreaInfo>> info = mAreaInfos.get(area.getId());
            if (info == null) {
                info = getAreaInfo(area);
                mAreaInfos.put(area.getId(), info);
                info.whenDone(Exec.inBackground(), result -> {
                    if (result.isOk()) {
                        if (result.get().isPresent()) {
                            // When onlyCurrentPrjGrp is true, results for groups other than the
                            // shown page are dropped.
                            if (onlyCurrentPrjGrp && area.getParentGroup().getId() != getCurrentPrjGrpId()) {
                                return std.Result.none();
                            }
                            IAreaInfoProvider.IAreaInfo ii = result.get().get();
                            mEngineEdit.addAreaInfo(area, ii);
                            mEngineTouch.addAreaInfo(area, ii);
                            mEngineRender.addAreaInfo(area, ii);
                            postInvalidateView();
                        }
                    } else {
                        final String id = area.getId();
                        mAreaInfos.remove(id);
                        mEngineEdit.remAreaInfo(id);
                        mEngineTouch.remAreaInfo(id);
                        mEngineRender.remAreaInfo(id);
                        postInvalidateView();
                    }
                    return std.Result.none();
                });
            } else {
                info.whenDone(Exec.inBackground(), result -> {
                    if (result.isOk()) {
                        // An existing warning or empty result is replaced when the area now has a
                        // stored exception: the info is removed and the group update is requested
                        // again.
                        boolean warningOrEmpty = (result.get().isPresent() && result.get().get().isWarning()) || !result.get().isPresent();
                        if (warningOrEmpty) {
                            if (getData().getException(area.getId()) != null) {
                                removeAreaInfo(area.getId());
                                updateAreaInfos(groupId);
                                postInvalidateView();
                            }
                        }
                    }
                    return std.Result.none();
                });
            }
        }
    }

    @Override
    protected void prepareSelectedObject(String objIdSel) {
        Area objsel = getData().getArea(objIdSel);
        // ImageInfo for the selected area is requested; the dispatch is passed by weak reference
        // and redraws when the info arrives.
        mAreaHelper.requestImageInfo(objsel, new WeakReference<>(imageInfoDispatch));
    }

    /**
     * Updates the area infos of the given group on a single worker; a call during a running update is queued.
     */
    public void updateAreaInfos(final GroupId groupId) {

        // The single-thread executor is created lazily, checked again inside the lock so only one
        // is made.
        if (mUpdateExec == null) {
            synchronized (this) {
                if (mUpdateExec == null) {
                    mUpdateExec = Exec.newFixedThreadPool(1, "updateAreaInfos", 5);
                }
            }
        }

        // The executor object also serves as the lock for the task and group fields.
        synchronized (mUpdateExec) {
            if (mUpdateTask != null) {
                // While an update runs, the group id is stored as pending unless the pending id
                // already equals the running one, in which case the call is dropped.
                if (mUpdateTaskGroupIdCurrent != mUpdateTaskGroupId) {
                    mUpdateTaskGroupId = groupId;
                }
                return;
            }

            // The running group is recorded and the pending slot emptied before the task starts.
            mUpdateTaskGroupIdCurrent = groupId;
            mUpdateTaskGroupId = null;
            mUpdateTaskRunnable = null;

            // The update runs on the one-thread executor, so updates never overlap each other.
            mUpdateTask = Task.create(mUpdateExec, () -> {
                this.updataAreaInfosSync(groupId, true);
                return std.Result.none();
            });

            mUpdateTask.whenDone(Exec.inBackground(), r -> {
                synchronized (mUpdateExec) {
                    mUpdateTask = null;
                    mUpdateTaskGroupIdCurrent = null;
                    // After finishing, a pending group starts the next update; the lock is
                    // reentrant, so the nested call can take it again.
                    if (mUpdateTaskGroupId != null) {
                        updateAreaInfos(mUpdateTaskGroupId);
                    }
                }
                return std.Result.none();
            });
        }
    }

    public void updateAllAreaInfos() {
        // All groups are processed in one job on the update executor, and infos are shown for
        // every group, not only the current one; the executor exists only after updateAreaInfos
        // has run once.
        mUpdateExec.submit(() -> {
            Collection<Group> grps = getData().getGroups();
            Iterator<Group> it = grps.iterator();
            while (it.hasNext()) {
                Group g = it.next();
                updataAreaInfosSync(g.getId(), false);
            }
        });
    }

    @Override
    protected void invalidateStoryboardEngine() {
        super.invalidateStoryboardEngine();
        if (mGroupPreviewEngine != null) {
            // The storyboard invalidation also refreshes the current page's group preview.
            mGroupPreviewEngine.invalidateGroupPreview(getCurrentPrjGrpId());
        }
    }

    @Override
    protected void onContentRemoved(String areaId) {
        super.onContentRemoved(areaId);
        // A cleared area keeps no stored exception and no info badge.
        getData().removeException(areaId);
        removeAreaInfo(areaId);
    }

    protected void removeAreaInfo(String id) {
        // The task is interrupted and removed under the same monitor resetAreaInfoProviders uses,
        // so a reset and a removal do not interleave.
        synchronized (mAreaInfos) {
            final Task<Optional<IAreaInfoProvider.IAreaInfo>> c = mAreaInfos.get(id);
            if (c != null) {
                c.interrupt();
            }

            mAreaInfos.remove(id);
        }
        // Each engine drops the info too, even if there was no task.
        mEngineEdit.remAreaInfo(id);
        mEngineTouch.remAreaInfo(id);
        mEngineRender.remAreaInfo(id);
    }

    @Override
    protected void onContentSet(Optional<String> areaId) {
        super.onContentSet(areaId);
        // Setting new content drops the old info, so the next scan works from the new content.
        if (areaId.isPresent()) {
            removeAreaInfo(areaId.get());
        }
    }

    protected void invalidate(GroupId groupId) {
        // Invalidates one group through onInvalidate, including the matrix repair and preview
        // refresh.
        onInvalidate(groupId);
    }

    @Override
    public void invalidate() {
        // A full invalidate also reloads the cached areas used by the info scan.
        super.invalidate();
        invalidateAreaCache();
    }

    @Override
    public void select(String objId) {
        // Selects the area within its own parent group; the id must exist in the document.
        select(getData().getArea(objId).getParentGroup().getId(), objId);
    }

    public void setOnSwapArea(Runnable onSwapArea) {
        mOnSwapArea = onSwapArea;
    }

    public boolean isApplyProjectRotationOnEmptyTextEnabled() {
        // Off by default; subclasses can enable project rotation for empty text in setText.
        return false;
    }

    /**
     * Defaults to false; subclasses can override it.
     */
    public boolean isEmptyDoublePageAppendedAfterPageDelete() {
        return false;
    }

    /**
     * Supplies the rect where a cross-group swap preview is drawn for a given source area.
     */
    public interface SwapDiffGroupProvider {

        RectF getSwapRect(Area area);
    }

    /**
     * Observer for area geometry changes; each gesture gives one start, any number of modify calls
     * and one end.
     */
    public interface ListenerOnModifyArea {

        void onModify(String objId, ModifyType modifyType);

        void onModifyEnd(String objId, ModifyType modifyType);

        void onModifyStart(String objId, ModifyType modifyType);

        /**
         * ROTATION, SCALE, INNER_MATRIX and MOVE match the gesture kinds in createListenerTools.
         */
        enum ModifyType {
            ROTATION,
            SCALE,
            INNER_MATRIX,
            MOVE
        }
    }

    /**
     * PAGE_CHANGED makes undo or redo stop after switching pages; the other two let it go on to
     * restore data.
     */
    enum PageChangeResult {
        PAGE_UNCHANGED,
        PAGE_CHANGED,
        PAGE_NONEXISTENT
    }

        /**
         * Event interface for the drag-and-drop bars: a refresh request and the new group id.
         */
        public interface InvalidateDnDBars {

            public void invalidate();

            public void setProjectGroupId(GroupId groupId);
        }
}
