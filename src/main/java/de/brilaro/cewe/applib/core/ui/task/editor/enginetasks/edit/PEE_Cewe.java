/*
 * Editing engine for one group of a project document. It keeps a selected area, a marked area and
 * a marked plane, and draws their frames, tool handles, guide lines and snap lines on an Android
 * Canvas in screen pixels. It also turns dropped or chosen content (image and video ids, font
 * settings, templates, backgrounds, image effects) into new areas or fills existing ones. Heavy
 * work such as template layout, image loading and video frame extraction runs on background
 * executors and reports back through posts to the controller and through the listener interfaces
 * declared here. Document changes lock the object returned by getData(), then the group, then the
 * area. Layout, matrix resizing and z-order work is delegated to the PEE_Logic instance, which
 * setProject keeps in step with the engine's project.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.TextStyle;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.ds.DTFaces;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.effects.FilmStrip;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dnd.DnDTransferableImage;
import de.brilaro.android.core.ui.dnd.DnDTransferableVideo;
import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.RefListenableFuture;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.EffectAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.PhotoSource;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterEffects;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.SnapController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AbsEngineTask;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ImagePreviewsCallbacks;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.OutsideToolLocation;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.ToolMode;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.infoproviders.IAreaInfoProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterArea;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects.EffectsFactory;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewDragTargets;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilAreaInnerMatrixKt;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.BackgroundProvider;
import de.brilaro.cewe.resources.CWColor;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.EffectType;
import de.brilaro.cewe.wdyppm.v1.FormattedText;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.SubGroupCategory;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.concurrent.SingleTaskExecutor;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.lang.Predicate;
import de.brilaro.core.lang.RefInt;
import de.brilaro.core.lang.RefObject;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Vec2f;
import de.brilaro.html.Unit;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

import std.ExceptionalSupplier;
import std.Functions;
import std.Optional;
import std.Panic;
import std.Procedure;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.DataSourceCache;

/**
 * Abstract edit engine: subclasses must implement setBackground and may override the empty hooks
 * (onSelectionChanged, onSetTemplate, drawToolCustom, drawViewToolCustom, moveQRAreaIfNeeded and
 * others) to add tools and post-processing. The selection in mObjSelected is read both by draw and
 * by editing methods such as delete, setRotation, setPosition and setScale, so those methods need
 * a selected area.
 */
public abstract class PEE_Cewe extends AbsEngineTask implements IProjectEditEngine<Canvas, GroupId> {
    /**
     * Implement to get informed on content changes in areas, like filters are applied
     */
    public interface ListenerOnContent {
        /**
         * Notifies that the given area was changed
         *
         * @param area instance affected by changes
         */
        void onSetImageEffect(AreaImage area);
    }

    /**
     * Implement to get informed on video area changes
     */
    public interface ListenerOnVideo {
        /**
         * Notifies, that a new video was added to a given area
         *
         * @param area       instance affected by changes
         * @param properties the properties the newly added/changed video has
         * @param finished   Reference to the finished Runnable that needs to be called to finish the changes
         */
        void onVideoAreaAdd(AreaImage area, PropertiesVideo properties, RunnableOnce finished);
    }

    /**
     * Implement to get informed when files are added to or removed from areas
     */
    public interface ListenerOnFile {
        /**
         * Called when an image or video id is placed into an area, from setContent,
         * createAreaImage and getPropertiesVideo.
         */
        void onFileAdd(Id did);

        /**
         * Called when an area gives up its image, SVG or video id, for example before a new image
         * replaces an old one or when content is removed.
         */
        void onFileRemove(Id did);
    }

    /**
     * Implement to get informed when a template is changed
     */
    public interface ListenerOnTemplate {
        /**
         * Called on the calling thread before the template layout job is submitted, so the
         * listener sees the template before any area changes.
         */
        void onTemplate(Template template);

        /**
         * Called from the delayed main-thread runnable after the layout job has applied the
         * template and the dirty-objects dispatch has run.
         */
        void onTemplateSet(Template template);
    }

    /**
     * Handles request for preparation locks
     */
    public interface PreparationLocker {
        /**
         * swapContent locks both area ids before exchanging content and unlocks them in a finally
         * block, so each lock is paired with an unlock even when the swap throws.
         */
        void lockPreparation(String objId);

        /**
         * Must balance every lockPreparation call made for the same id.
         */
        void unlockPreparation(String objId);

        void cancelAndLockPreparation(String objId);

        /**
         * Set to true before a template layout job starts and back to false when that job's
         * main-thread callback runs or when the future reports failure.
         */
        void delayLowRes(boolean delay);
    }

    /**
     * Notifies about design documents
     */
    public interface ListenerOnDesignDocument {
        void onDesignDocument(DesignDocument designDocument);

        void onDesignDocumentSet(DesignDocument designDocument);

        /**
         * Notifies that a creative template is going to be applied
         *
         * @param name name of the creative template
         */
        void onStyleApplied(String name);
    }

    /**
     * Pairs a group with a plane type for applyToEach and applyToEachWithDependency, which switch
     * the engine to each entry's group and run the procedure only when the group has an editable
     * sub-group and the first plane of this type lies in the spawn plane.
     */
    public static class ToApply {
        public GroupId group;
        public PlaneType plane;

        public ToApply(GroupId group, PlaneType plane) {
            this.group = group;
            this.plane = plane;
        }
    }


    /**
     * Addon categories requested from the article provider in getPropertiesVideo. The preference
     * there is 1 year, then 3 years, then whatever category the returned set yields first.
     */
    public static final AddonCategory[]
            ADDONS_VIDEO_STORAGE = {AddonCategory.VideoStorage1Year, AddonCategory.VideoStorage3Years, AddonCategory.VideoStorage5Years, AddonCategory.VideoStorage10Years, AddonCategory.VideoStorage30Years};
    /**
     * Colour of the dashed guide circle while rotating with the outside rotate tool disabled.
     */
    private static final int HELP_CIRCLE_COLOR_ACTIVE = 0xFF000000;
    /**
     * Colour of the dashed guide circle drawn during corner scaling when the outside rotate tool
     * is disabled.
     */
    private static final int HELP_CIRCLE_COLOR_INACTIVE = 0xFF5F5F5F;
    /**
     * Videos whose decoded length exceeds this many minutes get a hint dialog instead of a
     * notification to the video listener. For example, a 5.5 minute clip takes the length-exceeded
     * path in the info callback.
     */
    public static final int MAX_VIDEO_LENGTH_MINUTES = 5;

    /**
     * The field has the same name as its type. Java resolves the ambiguous name to the variable,
     * so every PEE_Logic.x expression in this class goes to this instance.
     */
    protected final PEE_Logic PEE_Logic = new PEE_Logic();

    /**
     * Selection frame paint: 3dp stroke in the selected-area colour, used for the selected area
     * while editing or when nothing special is active.
     */
    private Paint mPaintSelect;
    /**
     * Mark frame paint: 3dp stroke in the selection colour, used for the marked area, the marked
     * plane and as the alternate selected-area frame.
     */
    private Paint mPaintMark;
    /**
     * Thinner 2dp counterparts of the select and mark paints, used for other areas that share an
     * area-set marker with the selected area.
     */
    private Paint mPaintLooseSelect;
    private Paint mPaintLooseMark;

    /**
     * When true, draw skips all mark and selection frames and view tools, and clearAreaInfos keeps
     * the infos.
     */
    protected boolean mMultiGroup = false;
    protected final UIController mController;
    protected final ImageController mImageController;
    /**
     * Currently selected area, or null. select, remSelect, clearSelection and delete change it and
     * call onSelectionChanged only when it actually changes.
     */
    private Area mObjSelected;
    /**
     * Marked area, or null. A marked area takes precedence over the marked plane in draw and over
     * the drop position in setContent.
     */
    protected Area mObjMarked;
    /**
     * Marked plane rectangle in document units. It is scaled by mViewMatrixS only when drawn.
     */
    private RectF mPlaneMarked;
    /**
     * Current tool mode. Its type decides which guides draw, which handles draw and whether area
     * infos are drawn in full.
     */
    private ToolMode mToolMode = ToolMode.NONE;
    /**
     * mInToolEditMode is true while a tool is being dragged; mInToolProcessingMode is passed to
     * the area info drawing and is reset whenever the project group changes.
     */
    private boolean mInToolEditMode, mInToolProcessingMode;

    /**
     * Editor reused by setScale for HTML areas; it is retargeted to the current area on each later
     * call instead of being recreated.
     */
    private IHtmlTextEditorPPM mHtmlEditor;

    /**
     * Cached answers for canChangeZUp and canChangeZDown. Null means stale, and the next query
     * recomputes them. select and onDirtyExtrinsic reset both to null because moving, rotating or
     * reselecting changes which areas intersect.
     */
    private Boolean mObjSelCanZUp = null;
    private Boolean mObjSelCanZDown = null;

    /**
     * Handle icons; get() gives the idle bitmap and getActive() the highlighted one used while
     * that handle is being dragged.
     */
    private BmpIcon mIcoScale, mIcoScaleProp;
    private BmpIcon mIcoMove;
    private BmpIcon mIcoRotate;
    /**
     * Edge of the selected area where the move and rotate tools are drawn, connected to the frame
     * by a line in idle mode.
     */
    private OutsideToolLocation mToolLocMove = OutsideToolLocation.RIGHT;
    private OutsideToolLocation mToolLocRotate = OutsideToolLocation.BOTTOM;
    /**
     * Toggled by hideEditTools and showEditTools; when false the handles of the selected area are
     * not drawn.
     */
    private boolean mIsEditToolsVisible = true;
    /**
     * Toggled by hideSelection and showSelection; when false the selection frame is not drawn,
     * though handles still can be.
     */
    private boolean mIsSelectionVisible = true;
    private boolean mOutsideToolRotateEnabled = true;

    /**
     * Custom guide positions in document units. Each list is drawn only when non-null.
     */
    private List<Float> mHelpLinesSolidV, mHelpLinesSolidH, mHelpLinesDashedV,
            mHelpLinesDashedH;
    /**
     * Optional labels, parallel by index to the guide lists. The two-argument setters reject lists
     * whose lengths differ.
     */
    private List<String> mHelpLinesSolidVText, mHelpLinesSolidHText, mHelpLinesDashedVText,
            mHelpLinesDashedHText;

    /**
     * Holds the per-area info overlays (for example issue markers) and draws them after the
     * frames.
     */
    private final AreaInfosEdit mAreaInfos;

    /**
     * Viewport size in pixels, used only to size the diagonal hatch drawn during corner scaling.
     */
    private int mViewportWidth, mViewportHeight;

    protected ImagePreviewsCallbacks mImagePreviewsCallbacks;

    /**
     * Supplies the active horizontal and vertical snaps, which drawCustomHelpLines draws as fading
     * lines.
     */
    private final SnapController mSnapController;

    private ListenerOnDirtyObjects mListenerOnDirtyObjects;
    private ListenerOnFile mListenerOnImage;
    protected ListenerOnTemplate mListenerOnTemplate;
    protected ListenerOnDesignDocument mListenerOnDesignDocument;
    private ListenerOnVideo mListenerOnVideo;
    private ListenerOnContent mListenerOnContent;
    private PreparationLocker mPreparationLocker;

    protected ViewDragTargets.DropSection mSetContentSection;
    private BackgroundProvider mBackgroundProvider;

    protected boolean mSideButtonsDisabled = false;

    /**
     * Length of one dash, and half the period of the dash pattern, in pixels (10dp).
     */
    private final int mHelpLinesGap;
    /**
     * Distance in pixels from an area edge to the centre of an outside tool icon.
     */
    private final int mOutsideToolOffset;
    /**
     * Default size of new image and text areas in screen pixels. It is divided by the view scale
     * to get document units.
     */
    private int mSizeOfNewAreaImage;
    private int mSizeOfNewAreaText;

    private Paint mHelpLinesPaintSolid, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, mHelpLinesPaintText, mHelpLineCirclePaint;
    private Paint mHelpLinesPaintWeakTransient;
    private boolean mDrawViewToolsActive = false;

    /**
     * Executor for template layout and applyToEach jobs. It is shut down and set to null in
     * destroy.
     */
    protected ExecutorService mThreadPoolSetLayout;
    /**
     * Restricts getEmptyArea to areas in sub-groups that carry the EDITABLE category.
     */
    private Predicate<SubGroupId> mSubGroupFilter = id -> id.getCategories().contains(SubGroupCategory.EDITABLE);
    /**
     * Offsets in pixels for guide labels: distance from the canvas edge and distance from the
     * line.
     */
    private int mCustomHelpLinesMargin;
    private int mCustomHelpLinesMarginToLine;
    /**
     * Extra length in pixels that guide lines extend beyond the bleed on both ends.
     */
    private int mHelpLineOverdrawLength;
    private VideoCreatorQueue<?> mVideoCreatorQueue;
    /**
     * Thread group for the threads forked by fixupAreaBounds, so destroy can stop them all at
     * once.
     */
    private final ThreadGroup mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), getClass().getName());

    /**
     * Builds every paint and icon up front so draw allocates no paints. The controller supplies
     * the context, resources and module factory. radiusTool sizes both the handle icons and the
     * area info overlays.
     */
    public PEE_Cewe(UIController controller, IGraphics graphics, ImageController ic, int outsideToolOffset, float radiusTool,
                    AreaHelper areaHelper, SnapController snapController, ImagePreviewsCallbacks imagePreviewsCallbacks) {
        super(graphics);

        mController = controller;
        mImageController = ic;

        mImagePreviewsCallbacks = imagePreviewsCallbacks;
        mSnapController = snapController;

        // Background provider used by setFontColorBasedOnBackground to check whether a background
        // colour is dark.
        CWResourcesFactory modBkg = controller.getCEWE().getModule(CWMResources.class).getFactory();
        mBackgroundProvider = modBkg.getBackgroundProvider();

        mAreaInfos = new AreaInfosEdit(this, radiusTool);
        mHelpLinesGap = UIProperties.dipToPix(10);

        mPaintMark = new Paint();
        mPaintMark.setAntiAlias(true);
        mPaintMark.setDither(true);
        mPaintMark.setFilterBitmap(true);
        mPaintMark.setStrokeWidth(UIProperties.dipToPix(3));
        mPaintMark.setStyle(Paint.Style.STROKE);
        mPaintMark.setColor(controller.getContext().getResources().getColor(R.color.cd_selection));

        mPaintLooseMark = new Paint();
        mPaintLooseMark.setAntiAlias(true);
        mPaintLooseMark.setDither(true);
        mPaintLooseMark.setFilterBitmap(true);
        mPaintLooseMark.setStrokeWidth(UIProperties.dipToPix(2));
        mPaintLooseMark.setStyle(Paint.Style.STROKE);
        mPaintLooseMark.setColor(controller.getContext().getResources().getColor(R.color.cd_selection));

        mPaintSelect = new Paint();
        mPaintSelect.setAntiAlias(true);
        mPaintSelect.setDither(true);
        mPaintSelect.setFilterBitmap(true);
        mPaintSelect.setStrokeWidth(UIProperties.dipToPix(3));
        mPaintSelect.setStyle(Paint.Style.STROKE);
        mPaintSelect.setColor(controller.getContext().getResources().getColor(R.color.selected_area_color));

        mPaintLooseSelect = new Paint();
        mPaintLooseSelect.setAntiAlias(true);
        mPaintLooseSelect.setDither(true);
        mPaintLooseSelect.setFilterBitmap(true);
        mPaintLooseSelect.setStrokeWidth(UIProperties.dipToPix(2));
        mPaintLooseSelect.setStyle(Paint.Style.STROKE);
        mPaintLooseSelect.setColor(controller.getContext().getResources().getColor(R.color.selected_area_color));

        mOutsideToolOffset = outsideToolOffset;

        // Icons are loaded once here; their bitmap sizes set the handle offsets used in
        // drawToolScale and drawToolOutside.
        initBitmaps(controller.getContext(), radiusTool);

        mSizeOfNewAreaImage = UIProperties.dipToPix(150);
        mSizeOfNewAreaText = UIProperties.dipToPix(80);

        mHelpLinesPaintSolid = new Paint();
        mHelpLinesPaintSolid.setColor(0xff000000);
        mHelpLinesPaintSolid.setStyle(Paint.Style.STROKE);
        mHelpLinesPaintSolid.setStrokeWidth(UIProperties.dipToPix(1));
        mHelpLinesPaintSolid.setAntiAlias(true);

        mHelpLinesPaintWeakA = new Paint();
        mHelpLinesPaintWeakA.setColor(0x44000000);
        mHelpLinesPaintWeakA.setStyle(Paint.Style.STROKE);
        mHelpLinesPaintWeakA.setStrokeWidth(UIProperties.dipToPix(1, 0.75f));
        mHelpLinesPaintWeakA.setAntiAlias(true);

        mHelpLinesPaintWeakB = new Paint();
        mHelpLinesPaintWeakB.setColor(0x44ffffff);
        mHelpLinesPaintWeakB.setStyle(Paint.Style.STROKE);
        mHelpLinesPaintWeakB.setStrokeWidth(UIProperties.dipToPix(1, 0.75f));
        mHelpLinesPaintWeakB.setAntiAlias(true);

        mHelpLinesPaintWeakTransient = new Paint();
        // Paint for snap lines. draw changes its alpha and stroke width on every frame, so each
        // user sets both before drawing.
        mHelpLinesPaintWeakTransient.setColor(0xff4affff);
        mHelpLinesPaintWeakTransient.setStyle(Paint.Style.STROKE);
        mHelpLinesPaintWeakTransient.setStrokeWidth(UIProperties.dipToPix(2));
        mHelpLinesPaintWeakTransient.setAntiAlias(true);

        mHelpLinesPaintText = new Paint();
        mHelpLinesPaintText.setColor(0x44000000);
        mHelpLinesPaintText.setTypeface(Typeface.DEFAULT_BOLD);
        mHelpLinesPaintText.setTextSize(UIProperties.dipToPix(16));
        mHelpLinesPaintText.setAntiAlias(true);

        mHelpLineCirclePaint = new Paint();
        mHelpLineCirclePaint.setColor(HELP_CIRCLE_COLOR_INACTIVE);
        mHelpLineCirclePaint.setStyle(Paint.Style.STROKE);
        mHelpLineCirclePaint.setStrokeWidth(UIProperties.dipToPix(1));
        mHelpLineCirclePaint.setAntiAlias(true);
        // Dash pattern for the rotation guide circle: one gap length drawn, then two gap lengths
        // blank.
        mHelpLineCirclePaint.setPathEffect(new DashPathEffect(new float[]{mHelpLinesGap, mHelpLinesGap * 2}, 0));

        mCustomHelpLinesMargin = UIProperties.dipToPix(16);
        mCustomHelpLinesMarginToLine = UIProperties.dipToPix(2);
        mHelpLineOverdrawLength = UIProperties.dipToPix(60);

        mVideoCreatorQueue = new VideoCreatorQueue<>(mGraphics);
        // The layout executor is wrapped in a listening decorator so that submit returns futures
        // that DefaultFutureManager can attach callbacks to.
        mThreadPoolSetLayout = MoreExecutors.listeningDecorator(new SingleTaskExecutor(new NamedThreadFactory("set layout", 5)));
    }

    @Override
    public void destroy() {
        // Releases the base task first, then stops background work owned here.
        super.destroy();

        if (mThreadPoolSetLayout != null) {
            // shutdownNow interrupts a running layout job; the field is nulled so the executor is
            // not reused.
            mThreadPoolSetLayout.shutdownNow();
        }
        mThreadPoolSetLayout = null;
        try {
            // Interrupts and stops the threads forked into mThreads. An interruption of this
            // thread while waiting is ignored.
            Interrupt.killThreadGroup(mThreads);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Passing false will disable the round outer tool for rotation and shows a simple circle instead
     */
    public void setOutsideToolRotateEnabled(boolean enabled) {
        mOutsideToolRotateEnabled = enabled;
    }

    /**
     * Each icon pairs an idle and an active drawable; the active one is shown while that tool is
     * in use.
     */
    private void initBitmaps(Context c, float radiusTool) {
        mIcoScale = new BmpIcon(c, radiusTool,
                R.drawable.uis_editor_ico_tool_scale,
                R.drawable.uis_editor_ico_tool_scale_active);
        mIcoScaleProp = new BmpIcon(c, radiusTool,
                R.drawable.uis_editor_ico_tool_prop_scale,
                R.drawable.uis_editor_ico_tool_scale_prop_active);
        mIcoMove = new BmpIcon(c, radiusTool,
                R.drawable.uis_editor_ico_tool_move,
                R.drawable.uis_editor_ico_tool_move_active);
        mIcoRotate = new BmpIcon(c, radiusTool,
                R.drawable.uis_editor_ico_tool_rotate,
                R.drawable.uis_editor_ico_tool_rotate_active);
    }

    /**
     * Fires onSelectionChanged only if something was selected. The area mark and the plane mark
     * are cleared in every case.
     */
    @Override
    public void clearSelection() {
        if (mObjSelected != null) {
            mObjSelected = null;
            onSelectionChanged(mObjSelected);
        }
        mObjMarked = null;
        clearPlaneMark();
    }

    @Override
    public void mark(String objId) {
        // Replaces any previous mark. Marking does not change the selection.
        mObjMarked = getData().getArea(objId);
    }

    @Override
    public void remMark(String objId) {
        // The id is ignored: whatever area is marked is unmarked.
        mObjMarked = null;
    }

    @Override
    public void select(String objId) {
        Area a = getData().getArea(objId);
        // Selecting the same area again returns early, so listeners are not notified twice and the
        // z-order cache is kept.
        if (a == mObjSelected) return;
        mObjSelected = a;
        // Z-order capability depends on the area, so the cache is invalidated for the new
        // selection.
        mObjSelCanZUp = null;
        mObjSelCanZDown = null;
        onSelectionChanged(a);
    }

    @Override
    public void remSelect(String objId) {
        // The id is ignored: any current selection is cleared and listeners are told with null.
        if (mObjSelected != null) {
            mObjSelected = null;
            onSelectionChanged(mObjSelected);
        }
    }

    public void markPlane(Plane plane) {
        // Stores the plane's inset rectangle in document units; draw scales it on every frame.
        mPlaneMarked = plane.getInset().asRectF();
    }

    public void clearPlaneMark() {
        mPlaneMarked = null;
    }

    @Override
    public void setProject(CWProject p) {
        super.setProject(p);
        // The cast requires the project to be a CWProjectPPM; other project types fail here with a
        // ClassCastException.
        PEE_Logic.setProject((CWProjectPPM) p);
    }

    /**
     * Paints the overlay in a fixed order: bounds guides, custom and snap guides, marked area or
     * plane, frames of areas sharing a set marker, the selection frame and handles, area infos,
     * then view tools. The return value is true when any overlay reports areas with missing
     * properties. Here only mAreaInfos.drawAreaInfos and overridden drawViewToolCustom can make it
     * true, since drawCustomHelpLines and drawToolsSelectedArea return false.
     */
    @Override
    public boolean draw(Canvas c) {
        c.save();

        // Moves the origin to the view offset; all later coordinates are document units multiplied
        // by mViewMatrixS.
        c.translate(mViewMatrixX, mViewMatrixY);

        if (hasProjectRotation()) {
            // Rotates the whole overlay about the centre of the cut rectangle in screen pixels, so
            // guides and frames follow a rotated project view.
            c.rotate(getProjectRotation(),
                    getFullRectCut().centerX()
                            * mViewMatrixS,
                    getFullRectCut().centerY() * mViewMatrixS);
        }

        drawBounds(c);
        boolean hasAreasWithMissingProperties = drawCustomHelpLines(c);

        if (!mMultiGroup) {


            // An area mark takes precedence over a plane mark; only one of the two is drawn.
            if (mObjMarked != null) {
                drawLooseAreas(c, mObjMarked);
                c.save();
                // Moves to the area's top-left and rotates about the area centre, so drawObjRect
                // can draw an axis-aligned rectangle from (0,0).
                c.translate(mObjMarked.getLeft() * mViewMatrixS,
                        mObjMarked.getTop() * mViewMatrixS);
                c.rotate(mObjMarked.getRotation(), mObjMarked.getWidth() / 2f
                                * mViewMatrixS,
                        mObjMarked.getHeight() / 2f * mViewMatrixS);

                drawObjRect(c, mObjMarked, mPaintMark);

                c.restore();
            } else if (mPlaneMarked != null) {
                c.drawRect(mPlaneMarked.left * mViewMatrixS, mPlaneMarked.top
                                * mViewMatrixS,
                        (mPlaneMarked.left + mPlaneMarked.width()) * mViewMatrixS,
                        (mPlaneMarked.top + mPlaneMarked.height()) * mViewMatrixS,
                        mPaintMark);
            }

            // Equivalent to a non-null selection that is not also the marked area; when they are
            // the same, the mark frame already covers it.
            if ((mObjMarked == null && mObjSelected != null)
                    || (mObjMarked != null && mObjSelected != null && mObjMarked != mObjSelected)) {
                drawLooseAreas(c, mObjSelected);
                c.save();
                c.translate(mObjSelected.getLeft() * mViewMatrixS,
                        mObjSelected.getTop() * mViewMatrixS);
                c.rotate(mObjSelected.getRotation(), mObjSelected.getWidth() / 2f
                                * mViewMatrixS,
                        mObjSelected.getHeight() / 2f * mViewMatrixS);
                if (mIsSelectionVisible && mObjMarked != mObjSelected) {
                    // Hides the frame while the area is actively being moved, rotated or scaled in
                    // edit mode. Outside edit mode the frame is always drawn.
                    if (mToolMode != ToolMode.SEL_AREA_MOVE && mToolMode != ToolMode.SEL_AREA_ROTATE
                            && !mToolMode.isAreaScale()
                            || !mInToolEditMode) {
                        // The select paint is used in edit mode, with no tool, or while something
                        // is marked; otherwise the mark colour signals that a tool is armed but
                        // not dragging.
                        drawObjRect(c, mObjSelected, (mInToolEditMode || mToolMode == ToolMode.NONE || mObjMarked != null) ? mPaintSelect : mPaintMark);
                    }
                }


                if (mIsEditToolsVisible) {

                    // Handles are drawn in the same translated and rotated space as the frame, so
                    // their coordinates are local to the area.
                    hasAreasWithMissingProperties = drawToolsSelectedArea(mObjSelected, c) || hasAreasWithMissingProperties;
                }
                c.restore();
            }
        }


        // Area infos are drawn outside the area transform, after the area branch restored the
        // canvas.
        Area areaSelected = mObjSelected;

        // The flag tells the info drawer whether the current tool mode is the one that shows full
        // area infos.
        hasAreasWithMissingProperties = mAreaInfos.drawAreaInfos(areaSelected, c, mViewMatrixS, getProjectRotation(), mToolMode.type == ToolMode.TMType.ANY_AREA_INFO, getProjectGroupId()) || hasAreasWithMissingProperties;
        if (!mMultiGroup)
            hasAreasWithMissingProperties = drawToolsView(c) || hasAreasWithMissingProperties;
        c.restore();
        return hasAreasWithMissingProperties;
    }

    /**
     * Every area-set marker of the given area names a set. All other areas carrying the same
     * marker are outlined with the thinner paints. An area that belongs to two sets with common
     * members has those members outlined twice.
     */
    private void drawLooseAreas(Canvas c, Area objSelected) {
        if (objSelected == null)
            return;
        for (String setName : objSelected.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
            for (Area areaFromSet : getData().collectAreasByMarker(Markers.Namespace.AREA_SET_META, setName)) {
                // The area itself is skipped because draw outlines it with the full-width paint.
                if (areaFromSet == objSelected)
                    continue;
                drawObjectMarkings(c, areaFromSet, mPaintLooseMark, mPaintLooseSelect);
            }
        }

    }

    /**
     * Applies the same rules as draw uses for the main area, but to a set member: a mark outline
     * whenever something is marked, then a selection outline under the same condition draw uses
     * for the selected area.
     */
    private void drawObjectMarkings(Canvas c, Area areaFromSet, Paint paintMark, Paint paintLooseSelect) {
        if (mObjMarked != null) {
            c.save();
            c.translate(areaFromSet.getLeft() * mViewMatrixS,
                    areaFromSet.getTop() * mViewMatrixS);
            c.rotate(areaFromSet.getRotation(), areaFromSet.getWidth() / 2f
                            * mViewMatrixS,
                    areaFromSet.getHeight() / 2f * mViewMatrixS);

            drawObjRect(c, areaFromSet, paintMark);

            c.restore();
        }

        if ((mObjMarked == null && mObjSelected != null)
                || (mObjMarked != null && mObjSelected != null && mObjMarked != mObjSelected)) {

            c.save();
            c.translate(areaFromSet.getLeft() * mViewMatrixS,
                    areaFromSet.getTop() * mViewMatrixS);
            c.rotate(areaFromSet.getRotation(), areaFromSet.getWidth() / 2f
                            * mViewMatrixS,
                    areaFromSet.getHeight() / 2f * mViewMatrixS);
            // Unlike draw, only move and rotate in edit mode hide the member outline; scaling
            // keeps it.
            if (mObjMarked != mObjSelected && (!mInToolEditMode || (mToolMode != ToolMode.SEL_AREA_MOVE && mToolMode != ToolMode.SEL_AREA_ROTATE)))
                drawObjRect(c, areaFromSet, (mInToolEditMode || mToolMode == ToolMode.NONE || mObjMarked != null) ? paintLooseSelect : paintMark);


            c.restore();
        }
    }

    /**
     * In the listed modes nothing is drawn. In every other mode, such as move, rotate and the
     * scale modes, the safe and bleed rectangles are drawn as double lines: one dark and one
     * light, so they stay visible on any background.
     */
    private void drawBounds(Canvas c) {

        switch (mToolMode.type) {
            case SEL_AREA_CUSTOM:
            case ANY_AREA_INFO:
            case NONE:
            case SEL_AREA_INNER_MATRIX:
            case SEL_AREA_SWAP_CONTENT:
            case VIEW_CUSTOM:
            case VIEW_VIEW:
                break;
            default:
                RectF safeRect = new RectF(getFullRectSafe());
                drawHelpLineSolidV(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, safeRect.left);
                drawHelpLineSolidV(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, safeRect.right);
                drawHelpLineSolidH(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, safeRect.top);
                drawHelpLineSolidH(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, safeRect.bottom);

                RectF bleedRect = new RectF(getFullRectBleed());
                drawHelpLineSolidV(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, bleedRect.left);
                drawHelpLineSolidV(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, bleedRect.right);
                drawHelpLineSolidH(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, bleedRect.top);
                drawHelpLineSolidH(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, bleedRect.bottom);
                break;
        }


    }

    /**
     * Draws each non-null guide list, with labels when a parallel text list is set. Snap guides
     * from the snap controller are drawn after them with alpha taken from the snap's progress.
     * Always returns false.
     */
    private boolean drawCustomHelpLines(Canvas c) {
        if (mHelpLinesSolidV != null) {
            if (mHelpLinesSolidVText != null) {
                // Indexes the text list in parallel, relying on the setters having checked that
                // both lists have the same size.
                for (int i = 0; i < mHelpLinesSolidV.size(); i++) {
                    drawHelpLineSolidV(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, mHelpLinesSolidV.get(i), mHelpLinesSolidVText.get(i));
                }
            } else {
                for (Float pos : mHelpLinesSolidV) {
                    drawHelpLineSolidV(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, pos);
                }
            }
        }

        if (mHelpLinesSolidH != null) {
            if (mHelpLinesSolidHText != null) {
                for (int i = 0; i < mHelpLinesSolidH.size(); i++) {
                    drawHelpLineSolidH(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, mHelpLinesSolidH.get(i), mHelpLinesSolidHText.get(i));
                }
            } else {
                for (Float pos : mHelpLinesSolidH) {
                    drawHelpLineSolidH(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, pos);
                }
            }
        }

        if (mHelpLinesDashedV != null) {
            if (mHelpLinesDashedVText != null) {
                for (int i = 0; i < mHelpLinesDashedV.size(); i++) {
                    drawHelpLineDashedV(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, mHelpLinesDashedV.get(i), mHelpLinesDashedVText.get(i));
                }
            } else {
                for (Float pos : mHelpLinesDashedV) {
                    drawHelpLineDashedV(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, pos);
                }
            }
        }

        if (mHelpLinesDashedH != null) {
            if (mHelpLinesDashedHText != null) {
                for (int i = 0; i < mHelpLinesDashedH.size(); i++) {
                    drawHelpLineDashedH(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, mHelpLinesDashedH.get(i), mHelpLinesDashedHText.get(i));
                }
            } else {
                for (Float pos : mHelpLinesDashedH) {
                    drawHelpLineDashedH(c, mHelpLinesPaintWeakA, mHelpLinesPaintWeakB, pos);
                }
            }
        }

        // Snap lines are drawn 2dp wide at an alpha of progress times 255. For example, a progress
        // of 0.5 gives alpha 127.
        SnapController.ActiveSnap xSnap = mSnapController.getActiveSnapX();
        List<Vec2f> marks = new ArrayList<>();
        mHelpLinesPaintWeakTransient.setStrokeWidth(UIProperties.dipToPix(2));

        if (xSnap != null) {
            // Each active snap contributes start and end points of the dashed connector segments
            // that show which edges aligned.
            marks.addAll(xSnap.getMark());
            int argb = (int) (xSnap.getProgress() * 255f);
            mHelpLinesPaintWeakTransient.setAlpha(argb);
            drawHelpLineSolidV(c, mHelpLinesPaintWeakTransient, xSnap.getPosSnap());
        }

        SnapController.ActiveSnap ySnap = mSnapController.getActiveSnapY();
        if (ySnap != null) {
            marks.addAll(ySnap.getMark());
            int argb = (int) (ySnap.getProgress() * 255f);
            mHelpLinesPaintWeakTransient.setAlpha(argb);
            drawHelpLineSolidH(c, mHelpLinesPaintWeakTransient, ySnap.getPosSnap());
        }

        // The connector dashes are drawn thinner than the snap lines themselves.
        mHelpLinesPaintWeakTransient.setStrokeWidth(UIProperties.dipToPix(1));

        // marks come in pairs of start and end point
        for (int i = 0; i < marks.size(); i += 2) {
            Vec2f start = marks.get(i);
            Vec2f end = marks.get(i + 1);
            drawHelpLineDashed(c, mHelpLinesPaintWeakTransient, start, end);
        }


        return false;
    }

    /**
     * Requires a listener set through setListenerOnDirtyObjects; it is called without a null
     * check.
     */
    protected void dispatchOnDirtyObjectsAll() {
        mListenerOnDirtyObjects.onDirtyObjectsAll();
    }

    protected void onPreviewInvalidated(GroupId id) {
        mListenerOnDirtyObjects.onPreviewInvalidated(id);
    }

    final void dispatchOnRedraw() {
        mListenerOnDirtyObjects.onRedraw();
    }

    /**
     * Position or rotation changed, so the set of intersecting areas and the z-order options may
     * have changed.
     */
    private void onDirtyExtrinsic() {
        mObjSelCanZUp = null;
        mObjSelCanZDown = null;
    }

    private void onDirtyIntrinsic() {

    }

    /**
     * Swaps the z-order, then either the content (SVG areas) or the placement of the two areas.
     * For non-SVG areas, left, top, size and rotation are exchanged through temporaries. Image
     * crops are recomputed for the new sizes, attached drawings are re-fitted, and video QR
     * storage is re-set for the content now in each area. Identical ids do nothing.
     */
    @Override
    public void swapAreas(String sourceAreaId, String targetAreaId) {
        if (sourceAreaId.equals(targetAreaId)) {
            return;
        }
        Area sourceArea = getData().getArea(sourceAreaId);
        Area targetArea = getData().getArea(targetAreaId);

        /* swap zorder */
        getData().swapAreasZ(sourceAreaId, targetAreaId);

        if (sourceArea.hasAbstraction(AreaSVG.class)) {
            swapContent(sourceAreaId, targetAreaId);
            return;
        }

        /* swap location, size, rotation */
        float left_ = sourceArea.getLeft();
        float top_ = sourceArea.getTop();
        float w_ = sourceArea.getWidth();
        float h_ = sourceArea.getHeight();
        int r_ = sourceArea.getRotation();
        sourceArea.setLeft(targetArea.getLeft());
        sourceArea.setTop(targetArea.getTop());
        sourceArea.setWidth(targetArea.getWidth());
        sourceArea.setHeight(targetArea.getHeight());
        sourceArea.setRotation(targetArea.getRotation());

        targetArea.setLeft(left_);
        targetArea.setTop(top_);
        targetArea.setWidth(w_);
        targetArea.setHeight(h_);
        targetArea.setRotation(r_);

        // inner matrix
        if (sourceArea.hasAbstraction(AreaImage.class)) {
            resetMatrixIntrinsic(sourceArea.getAbstraction(AreaImage.class));
        }
        // Drawings entangled with an area follow its new placement, and drawings attached to it
        // get their matrices reset.
        PEE_Logic.mAreaHelper.updateEntangledDrawingMatrices(sourceArea);
        PEE_Logic.mAreaHelper.resetAttachedDrawingMatrices(sourceArea);
        if (targetArea.hasAbstraction(AreaImage.class)) {
            resetMatrixIntrinsic(targetArea.getAbstraction(AreaImage.class));
        }
        PEE_Logic.mAreaHelper.updateEntangledDrawingMatrices(targetArea);
        PEE_Logic.mAreaHelper.resetAttachedDrawingMatrices(targetArea);
        // The target area now sits where the source was, so the QR video storage is re-set across
        // the two areas.
        reInitializeQRCodeInNewArea(targetArea, sourceArea);
    }

    /* also exchange content, svg settings, text properties, issues */
    @Override
    public void swapContent(String source_area_id, String target_area_id) {
        if (source_area_id.equals(target_area_id)) {
            return;
        }
        mPreparationLocker.lockPreparation(source_area_id);
        mPreparationLocker.lockPreparation(target_area_id);

        try {
            // A fresh helper bound to the current project is used for the swap operations.
            AreaHelper aHelper = AreaHelper.CreateWithProject(mProject);

            Area sourceArea = getData().getArea(source_area_id);
            Area targetArea = getData().getArea(target_area_id);

            // swap areas
            aHelper.swapBorders(sourceArea, targetArea);

            switch (sourceArea.getType()) {
                // The target area must also be an image area, since its AreaImage abstraction is
                // used without a check.
                case Image:
                    AreaImage sourceAreaImage = sourceArea
                            .getAbstraction(AreaImage.class);
                    AreaImage targetAreaImage = targetArea
                            .getAbstraction(AreaImage.class);
                    // cache_key holds the target's image id while the source's id is written into
                    // the target.
                    Id cache_key = targetAreaImage.getImage();
                    targetAreaImage.setImage(sourceAreaImage.getImage());
                    sourceAreaImage.setImage(cache_key);
                    // clear issue flags
                    aHelper.clearAllIssueFlags(sourceArea);
                    // Issue flags describe the old content, so both areas start clean; the stored
                    // exceptions are swapped next so each error stays with its content.
                    aHelper.clearAllIssueFlags(targetArea);
                    // swap issue exceptions
                    Throwable exception = ((ProjectDocument) mProject.getModel().get()).getException(source_area_id);
                    ((ProjectDocument) mProject.getModel().get()).putException(source_area_id,
                            ((ProjectDocument) mProject.getModel().get()).getException(target_area_id));
                    ((ProjectDocument) mProject.getModel().get()).putException(target_area_id, exception);

                    // effects
                    List<FilterSettings> source_effects = targetAreaImage.getImageEffects();
                    targetAreaImage.setImageEffects(sourceAreaImage.getImageEffects());
                    sourceAreaImage.setImageEffects(source_effects);

                    // reset matrix if image has changed, cause
                    // of crop
                    if (!sourceAreaImage.isEmpty()) {
                        resetMatrixIntrinsic(sourceAreaImage);
                    }
                    if (!targetAreaImage.isEmpty()) {
                        resetMatrixIntrinsic(targetAreaImage);
                    }
                    // Drawings and meta tags follow the content into the other area.
                    aHelper.swapDrawingAreas(sourceArea, targetArea);
                    // meta data
                    aHelper.swapMetaTags(sourceAreaImage.getArea(), targetAreaImage.getArea());

                    // Entangled areas are re-stacked around each area after the meta tag swap
                    // changed which areas belong together.
                    PEE_Logic.restoreZOrderForEntangledAreas(targetAreaImage.getArea());
                    PEE_Logic.restoreZOrderForEntangledAreas(sourceAreaImage.getArea());
                    // Re-sets video QR storage for the content that moved between the two areas.
                    reInitializeQRCodeInNewArea(sourceAreaImage.getArea(), targetAreaImage.getArea());

                    // An area that is now empty has its attached drawings reset; one with content
                    // keeps them and only updates the entangled ones.
                    if (sourceAreaImage.isEmpty())
                        aHelper.resetAttachedDrawingMatrices(sourceAreaImage.getArea());
                    if (targetAreaImage.isEmpty())
                        aHelper.resetAttachedDrawingMatrices(targetAreaImage.getArea());
                    PEE_Logic.mAreaHelper.updateEntangledDrawingMatrices(sourceAreaImage.getArea());
                    PEE_Logic.mAreaHelper.updateEntangledDrawingMatrices(targetAreaImage.getArea());
                    // area decorations
                    AreaHelper.swapAreaDecorations(sourceArea, targetArea);
                    break;
                case Html:
                    AreaHtml sourceAreaHTML = sourceArea.getAbstraction(AreaHtml.class);
                    AreaHtml targetAreaHtml = targetArea.getAbstraction(AreaHtml.class);
                    // source_text holds the target's text while the source text moves in.
                    FormattedText source_text = targetAreaHtml.getFormattedText();
                    targetAreaHtml.setFormattedText(sourceAreaHTML.getFormattedText());
                    sourceAreaHTML.setFormattedText(source_text);
                    // swap issue exceptions
                    Throwable exception1 = ((ProjectDocument) mProject.getModel().get()).getException(source_area_id);
                    ((ProjectDocument) mProject.getModel().get()).putException(source_area_id,
                            ((ProjectDocument) mProject.getModel().get()).getException(target_area_id));
                    ((ProjectDocument) mProject.getModel().get()).putException(target_area_id, exception1);
                    aHelper.swapDrawingAreas(sourceArea, targetArea);
                    aHelper.swapMetaTags(sourceAreaHTML.getArea(), targetAreaHtml.getArea());

                    PEE_Logic.restoreZOrderForEntangledAreas(targetAreaHtml.getArea());
                    PEE_Logic.restoreZOrderForEntangledAreas(sourceAreaHTML.getArea());

                    // Unlike the image case, attached drawing matrices of both HTML areas are
                    // reset whether or not they are empty.
                    aHelper.resetAttachedDrawingMatrices(sourceAreaHTML.getArea());
                    aHelper.resetAttachedDrawingMatrices(targetAreaHtml.getArea());
                    PEE_Logic.mAreaHelper.updateEntangledDrawingMatrices(sourceAreaHTML.getArea());
                    PEE_Logic.mAreaHelper.updateEntangledDrawingMatrices(targetAreaHtml.getArea());
                    break;
                case SVG:
                    // SVG swap exchanges SVG content and meta tags and swaps exceptions through
                    // getData(); borders were already exchanged above.
                    AreaHelper.swapSVGs(sourceArea.getAbstraction(AreaSVG.class),
                            targetArea.getAbstraction(AreaSVG.class));
                    /* swap internal area meta tags */
                    aHelper.swapMetaTags(sourceArea, targetArea);

                    // swap issue exceptions
                    Throwable exception2 = getData().getException(sourceArea.getId());
                    getData().putException(sourceArea.getId(), getData().getException(targetArea.getId()));
                    getData().putException(targetArea.getId(), exception2);
                    break;
                case SVGCalendarium:
                case HtmlWithAddress:
                case ProductionBackground:
                    throw new UnsupportedOperationException("Unsupported area type: "
                            + sourceArea.getType().toString());
                default:
                    // Other area types only get their borders swapped.
                    break;
            }

        } finally {
            // Unlock runs even if the swap threw, so preparation of both areas can resume.
            mPreparationLocker.unlockPreparation(source_area_id);
            mPreparationLocker.unlockPreparation(target_area_id);
        }
    }

    /**
     * Creates a new area of the same type as objId, centred at pos, with the source's size and
     * content. Image effects move from the source to the new area, and borders, drawings and meta
     * tags are exchanged so they end up on the new area. onModifyDone runs once the area is
     * created, or when the default branch returns null; the unsupported types throw before it
     * runs.
     */
    @Override
    public String createAreaFrom(String objId, Vec2f pos,
                                 RunnableOnce onModifyDone) {
        Id dcid = null;
        Area srcArea = getData().getArea(objId);
        String createdAreaId = null;
        switch (srcArea.getType()) {
            case Image:
                AreaImage areaImage = srcArea.getAbstraction(AreaImage.class);
                dcid = areaImage.getImage();
                // Passing the source size as the dragged size keeps that size, so the new area's
                // width is not recomputed from the image aspect.
                Area area = createAreaImage(dcid, pos, true, null, true, new Vec2f(srcArea.getWidth(), srcArea.getHeight()));
                area.getAbstraction(AreaImage.class).setImageEffects(areaImage.getImageEffects());
                // The source keeps its image but gets a fresh empty effect list, so the effects
                // exist only on the new area.
                areaImage.setImageEffects(new ArrayList<FilterSettings>());


                // Meta tags, including a video set tag, move to the new area; the QR storage is
                // then re-set across both.
                PEE_Logic.mAreaHelper.swapMetaTags(areaImage.getArea(), area);
                reInitializeQRCodeInNewArea(areaImage.getArea(), area);

                if (srcArea.hasAbstraction(AreaDecoration.class)) {
                    AreaHelper.copyAreaDecorations(srcArea.getAbstraction(AreaDecoration.class), area.getAbstraction(AreaDecoration.class));
                }
                dispatchOnDirtyObjectsAll();
                createdAreaId = area.getId();

                break;
            case Html:
                AreaHtml areaHtml = srcArea.getAbstraction(AreaHtml.class);
                AreaHtml areaHtml2 = createAreaHtml(pos);
                // Copies the text transform, background and auto-size settings along with the
                // formatted text, then applies the source size, which overrides the default text
                // area size.
                float[] m = new float[9];
                areaHtml.getInnerMatrix(m);
                areaHtml2.setInnerMatrix(m);
                areaHtml2.setBackgroundColor(areaHtml.getBackgroundColor());
                areaHtml2.setAutomaticallyManagedTextSize(areaHtml.isAutomaticallyManagedTextSize());
                areaHtml2.setMaxAutoTextSize(areaHtml.getMaxAutoTextSize());
                areaHtml2.setCeweTag(areaHtml.getCeweTag());

                areaHtml2.setFormattedText(areaHtml.getFormattedText());
                areaHtml2.setWidth(srcArea.getWidth());
                areaHtml2.setHeight(srcArea.getHeight());

                createdAreaId = areaHtml2.getArea().getId();
                break;
            case SVG:
                AreaSVG areaSvg = srcArea.getAbstraction(AreaSVG.class);
                AreaSVG areaSvg2 = createAreaSvg(pos);
                float[] m2 = new float[9];
                areaSvg.getInnerMatrix(m2);
                areaSvg2.setInnerMatrix(m2);
                areaSvg2.setSVG(areaSvg.getSVG());
                areaSvg2.setWidth(srcArea.getWidth());
                areaSvg2.setHeight(srcArea.getHeight());
                // Removal and aspect ratio restrictions are carried over so the copy keeps the
                // same editing limits.
                if (srcArea.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_REMOVAL_CONTENT))
                    areaSvg2.getArea().getMarkerHelper().getRestrictions().put(Markers.AreaRestrictionFlag.FIXED_REMOVAL_CONTENT);

                if (srcArea.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO))
                    areaSvg2.getArea().getMarkerHelper().getRestrictions().put(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO);

                createdAreaId = areaSvg2.getArea().getId();
                break;
            case SVGCalendarium:
            case HtmlWithAddress:
            case ProductionBackground:
                throw new UnsupportedOperationException(
                        "Unsupported area type: " + srcArea.getType().toString());
            default:
                createdAreaId = null;
                break;
        }


        if (createdAreaId != null) {
            Area createdArea = getData().getArea(createdAreaId);
            // Borders and drawings go to the created area; attached drawings are reset and
            // entangled ones re-fitted to it, then z-order is restored.
            PEE_Logic.mAreaHelper.swapBorders(srcArea, createdArea);

            PEE_Logic.mAreaHelper.swapDrawingAreas(srcArea, createdArea);
            PEE_Logic.mAreaHelper.resetAttachedDrawingMatrices(createdArea);
            PEE_Logic.mAreaHelper.updateEntangledDrawingMatrices(getData().getArea(createdAreaId));
            PEE_Logic.restoreZOrderForEntangledAreas(getData().getArea(createdAreaId));
        }
        if (onModifyDone != null)
            onModifyDone.run();

        return createdAreaId;
    }

    /**
     * Fills the first empty area that matches the filter. If none exists, the content is placed at
     * a random point inside the spawn plane, or inside the safe rectangle when the group has no
     * spawn plane. The region is inset by half the new-area size on each side. For example, with a
     * safe rectangle starting at 0 and 3000 wide, a new-area size of 300 pixels and view scale
     * 0.5, minSize is 600, so x lies between 300 and 2700.
     */
    @Override
    public boolean setContent(Object content, ISelectionFilter selFilter,
                              OnSetContentListener done) {
        // The whole decision runs under the document lock, so the chosen empty area cannot be
        // filled by another thread in between.
        synchronized (getData()) {
            Area areaEmpty = getEmptyArea((SelectionFilterArea) selFilter);
            if (areaEmpty == null) {
                float minSize = mSizeOfNewAreaImage / mViewMatrixS;
                float left;
                float top;
                float w;
                float h;

                if (getGroup().hasPlane(PlaneType.Spawn)) { // Region Spawn
                    RectF rr = getGroup().getPlane(PlaneType.Spawn).getInset().asRectF();
                    left = rr.left + minSize / 2f;
                    top = rr.top + minSize / 2f;
                    w = rr.width() - minSize;
                    h = rr.height() - minSize;
                } else {
                    w = getFullRectSafe().width() - minSize;
                    h = getFullRectSafe().height() - minSize;
                    left = getFullRectSafe().left + minSize / 2f;
                    top = getFullRectSafe().top + minSize / 2f;
                }

                setContent(content, new Vec2f((float) (left + Math.random() * w),
                        (float) (top + Math.random() * h)), done);
                return true;
            }
            return setContent(areaEmpty, content, done);
        }
    }

    /**
     * Applies a template to this group under the document lock. Centres of drawing areas are
     * recorded before and restored after, so drawings keep their place. A failure while restoring
     * is only printed. Refined areas are fixed at the end. Returns the ids of the areas the
     * template produced.
     */
    protected String[] setLayout(Template template, RectF rectRegion) {
        synchronized (getData()) {
            AreaHelper.DrawingAreasCenterInfos infos = PEE_Logic.mAreaHelper.gatherDrawingAreaCenterInfos(getGroup());
            String[] ids = UtilEditor.setTemplate(getData(), getProjectGroupId(),
                    mImagePreviewsCallbacks, template,
                    getTemplateFontConfig(),
                    (area, rect) -> isAreaInPlane(area, rect),
                    rectRegion, getFullRectSafe(), getFullRectBleed(),
                    getProjectOrientation(), true, getMatrixOperations());
            try {
                PEE_Logic.mAreaHelper.restoreDrawingAreaCenters(infos);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PEE_Logic.updateDrawingAreas(getGroup());

            AreaHelper.fixRefinedAreas(getData(), getProjectGroupId());
            return ids;
        }
    }

    /**
     * Matrix operations used by template layout to fit image crops, built around the preview
     * callbacks.
     */
    public UtilEditor.MatrixOperations getMatrixOperations() {
        return PEE_Logic.mAreaHelper.createMatrixOperations(mImagePreviewsCallbacks);
    }

    public void updateDrawingAreas() {
        PEE_Logic.updateDrawingAreas(getGroup());
    }

    public void updateDrawingAreas(Group group) {
        PEE_Logic.updateDrawingAreas(group);
    }

    /**
     * Replaces all effects of the area with a single film strip. Landscape areas get a top-bottom
     * strip, while portrait and square areas get a left-right strip. For example, 400 by 300 gives
     * TopBottom and 300 by 300 gives LeftRight.
     */
    protected void addFilmStripEffect(AreaImage area_img) {
        FilmStrip.SettingsFilmStrip filmStripSettings = ImageFilterFactory.modifiableTemplate(FilmStrip.SettingsFilmStrip.class);

        // depending on the format, we decide, whether we have a left-right or a top-bottom filmstrip
        if (area_img.getArea().getWidth() > area_img.getArea().getHeight()) {
            filmStripSettings.orientation().set(FilmStrip.StripOrientation.TopBottom);
        } else {
            filmStripSettings.orientation().set(FilmStrip.StripOrientation.LeftRight);
        }
        area_img.setImageEffects(new ArrayList<FilterSettings>());
        area_img.getImageEffects().add(filmStripSettings);
    }

    /**
     * Handles a drop at a document position, in order of precedence: a marked area, then a marked
     * plane (templates and backgrounds only), then image or video objects, font settings and video
     * properties. Returns true when the content was accepted. The done listener is given the
     * created area id or none. For asynchronous paths it is called when the work ends, so a true
     * result does not mean the work is finished.
     */
    @Override
    public boolean setContent(final Object content, Vec2f pos,
                              final OnSetContentListener done) {
        synchronized (getData()) {
            if (mObjMarked != null) {
                // A marked area receives the content directly, wherever the drop happened.
                return setContent(mObjMarked, content, done);
            }
            if (mPlaneMarked != null) {
                if (content instanceof Template) {
                    if (mListenerOnTemplate != null) {
                        mListenerOnTemplate.onTemplate((Template) content);
                    }
                    // The plane rectangle is copied because the job runs later and the mark can
                    // change or be cleared in the meantime.
                    RectF planeRect1 = new RectF(mPlaneMarked);

                    // Local copy so the job and its callbacks use the locker that was current when
                    // the job was submitted.
                    final PreparationLocker pl = mPreparationLocker;

                    if (pl != null)
                        pl.delayLowRes(true);

                    // The layout runs on the layout executor. The UI update is posted with a 750
                    // ms delay, and the job then waits on the condition until that runnable has
                    // run. This keeps the returned future incomplete until listeners and done were
                    // called.
                    Future<?> result = this.mThreadPoolSetLayout.submit(() -> {
                        String[] ids = setLayout((Template) content, planeRect1);
                        getProjectOrientation().getRotationDegree();
                        // Subclass hooks run on the layout thread right after the template is
                        // applied and before the UI is notified.
                        setAreaPropertiesAfterSetTemplate(ids);
                        onSetTemplate(ids);
                        SimpleCondition condition = new SimpleCondition();
                        mController.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dispatchOnDirtyObjectsAll();
                                    if (pl != null)
                                        pl.delayLowRes(false);
                                    if (mListenerOnTemplate != null)
                                        mListenerOnTemplate
                                                .onTemplateSet((Template) content);
                                    if (done != null) {
                                        done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                                    }
                                } finally {
                                    // Signalled in finally so the waiting job ends even if a
                                    // listener throws.
                                    condition.signal();
                                }
                            }
                        }, 750);
                        try {
                            condition.await();
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    });

                    // The future manager shows progress at once. The failure path reports done and
                    // lifts the low-resolution delay, which the main-thread runnable would
                    // otherwise have lifted.
                    DefaultFutureManager.getInstance(mController.getContext())
                            .prepare(result).setProgressDelay(0).attach()
                            .addCallback(new PostFutureCallback<Object>() {

                                @Override
                                protected void onCompleted(Object result) {

                                }

                                @Override
                                protected void onFailed(Throwable t) {

                                    super.onFailed(t);
                                    if (done != null) {
                                        done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                                    }
                                    if (pl != null)
                                        pl.delayLowRes(false);
                                }
                            });

                    return true;
                }

                // Background changes run asynchronously through the subclass's setBackground for
                // the marked plane's rectangle.
                if (content instanceof AbsAdapterBackgrounds.IBackground) {
                    DefaultFutureManager
                            .getInstance(mController.getContext())
                            .prepare(setBackground(content, mPlaneMarked)).attach()
                            .addCallback(
                                    new PostFutureCallback<List<String>>() {

                                        @Override
                                        protected void onCompleted(List<String> areaIds) {
                                            // A null id list means nothing changed, so no redraw
                                            // is dispatched.
                                            if (areaIds != null) {
                                                dispatchOnDirtyObjectsAll();
                                            }

                                            if (done != null) {
                                                // More than one changed area is recorded as a
                                                // multiple-backgrounds history action.
                                                if (areaIds != null && areaIds.size() > 1)
                                                    done.onSetContent(Optional.none(), HistoryAction.MULTIPLE_BACKGROUNDS_CHANGED);
                                                else
                                                    done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                                            }
                                        }

                                        @Override
                                        protected void onFailed(Throwable t) {
                                            Log.e(getClass(), t);
                                        }
                                    });

                    return true;
                }
                // Any other content dropped on a plane is refused, but done is still called so the
                // caller can close its history step.
                if (done != null)
                    done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                return false;
            }

            // Drag-and-drop objects carry a content type that selects the image or video path. The
            // photo source is logged for either path.
            if (content instanceof IProjectEditEngine.VirtualDataObjectWithType) {
                final VirtualDataObjectWithType vdo = (VirtualDataObjectWithType) content;
                logPhotoSource(vdo.getId());


                if (vdo.getContentType().equals(DnDTransferableImage.PICTURE_FLAVOR)) {
                    Id uri = vdo.getId();
                    // Receives the image-loading future from createAreaImage, so done is called
                    // only after the image has been set up.
                    RefListenableFuture rlfResult = new RefListenableFuture();
                    final Area createdArea = createAreaImage(uri, pos,
                            true, rlfResult, true);

                    rlfResult.get().addCallback(new PostFutureCallback<Void>() {
                        @Override
                        public void onFinished() {
                            super.onFinished();
                            if (done != null)
                                done.onSetContent(Optional.some(createdArea.getId()), HistoryAction.SET_CONTENT);
                        }
                    });
                    dispatchOnDirtyObjectsAll();
                    return true;
                } else if (vdo.getContentType().equals(DnDTransferableVideo.VIDEO_FLAVOR)) {
                    createOrFillAreaVideo(pos, done, null, vdo, true);
                    return true;
                } else {
                    // Content types other than picture and video are not handled and raise an
                    // InternalError.
                    throw new InternalError("implement me: " + vdo.getContentType());
                }
            }

            if (content instanceof FontSettings) {
                // When the template defines a text style, its colour replaces the colour in the
                // passed FontSettings object, which the caller therefore sees changed.
                TextStyle ts = getTemplateFontConfig();
                if (ts != null) {
                    ((FontSettings) content).color = ts.getColor();
                }
                AreaHtml areaHtml = createAreaHtml(pos);
                // New text areas take alignment, size and colour as well as the font.
                setFontSettings(areaHtml, (FontSettings) content, true);
                dispatchOnDirtyObjectsAll();

                if (done != null) {
                    done.onSetContent(Optional.some(areaHtml.getArea().getId()), HistoryAction.SET_CONTENT);
                }
                return true;
            }

            if (content instanceof PropertiesVideo) {
                // Accepted only when exactly one area carries the video's set tag. A new preview
                // area is added only when that area is a QR code for video storage. Any other
                // count falls through to the final refusal.
                final List<Area> areaList = PEE_Logic.mAreaHelper.findAreasWithSameMeta(null, ((PropertiesVideo) content).getAreaSetMeta());
                if (areaList.size() == 1) {
                    if (areaList.get(0).getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {


                        Id previewId = ((PropertiesVideo) content).getPreviewURI();
                        // The preview image is shown when the properties have one; otherwise the
                        // video id itself is used as the image.
                        Area videoArea = createAreaImage(
                                previewId == null ? ((PropertiesVideo) content).getVideoURI() : previewId, pos, false, null, true);


                        // The new area joins the video's set, gets a film strip effect and becomes
                        // the selection.
                        videoArea.getMarkers().get(Markers.Namespace.AREA_SET_META).put(((PropertiesVideo) content).getAreaSetMeta());
                        addFilmStripEffect(videoArea.getAbstraction(AreaImage.class));
                        select(videoArea.getId());

                        dispatchOnDirtyObjectsAll();
                    }
                    if (done != null) {
                        done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                    }

                    return true;
                }
            }

            if (done != null) {
                done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
            }
            return false;
        }
    }

    /**
     * Logs a tracking action only for ids that PhotoSource recognises; null ids and unknown
     * sources are ignored.
     */
    private void logPhotoSource(Id vdo) {
        if (vdo == null)
            return;
        PhotoSource ps = PhotoSource.getById(vdo);

        if (ps != null) {

            Tracking.logAction(new TrackingAction(ps.name(), ActionType.LOG_ONLY));
        }

    }

    /**
     * Hook run on the layout thread with the ids of the areas created by a template; the default
     * does nothing.
     */
    protected void setAreaPropertiesAfterSetTemplate(String[] sceneAreaIds) {

    }

    /**
     * Hook run under the document and area locks before a new image area's width and crop are
     * computed; the default does nothing.
     */
    protected void setAreaPropertiesForNewArea(Area a) {

    }

    /**
     * Moves the area into the safe rect and afterwards into the spawn plane of the group, if any.
     *
     * @param a area to move
     */
    private void moveAreaIntoSafeRectIfNeeded(Area a) {
        // Clamps left and top first, then the right and bottom edges. An area larger than the safe
        // rectangle therefore ends aligned to the right or bottom edge. For example, with a safe
        // range of 0 to 1000, left -50 and width 200 becomes left 0, and left 900 with width 200
        // becomes left 800.
        RectF safeRect = getFullRectSafe();

        if (a.getLeft() < safeRect.left) {
            a.setLeft(safeRect.left);
        }

        if (a.getTop() < safeRect.top) {
            a.setTop(safeRect.top);
        }

        if (a.getLeft() + a.getWidth() > safeRect.right) {
            a.setLeft(safeRect.right - a.getWidth());
        }

        if (a.getTop() + a.getHeight() > safeRect.bottom) {
            a.setTop(safeRect.bottom - a.getHeight());
        }

        checkForSpawnPlanes(a);
    }

    /**
     * Scales the area down proportionally until it fits the spawn plane, then clamps it inside
     * like the safe-rectangle step. For example, a spawn plane 500 wide and an area 1000 by 400
     * give a factor of 0.5, so the area becomes 500 by 200. Groups without a spawn plane are left
     * untouched.
     */
    private void checkForSpawnPlanes(Area a) {
        if (getGroup().hasPlane(PlaneType.Spawn)) { // Region Spawn
            RectF spawnRect = getGroup().getPlane(PlaneType.Spawn).getInset().asRectF();

            if (a.getWidth() > spawnRect.width()) {
                float diff = (spawnRect.width() / a.getWidth());
                a.setWidth(a.getWidth() * diff);
                a.setHeight(a.getHeight() * diff);
            }

            if (a.getHeight() > spawnRect.height()) {
                float diff = (spawnRect.height() / a.getHeight());
                a.setWidth(a.getWidth() * diff);
                a.setHeight(a.getHeight() * diff);
            }

            if (a.getLeft() < spawnRect.left) {
                a.setLeft(spawnRect.left);
            }

            if (a.getTop() < spawnRect.top) {
                a.setTop(spawnRect.top);
            }

            if (a.getLeft() + a.getWidth() > spawnRect.right) {
                a.setLeft(spawnRect.right - a.getWidth());
            }

            if (a.getTop() + a.getHeight() > spawnRect.bottom) {
                a.setTop(spawnRect.bottom - a.getHeight());
            }
        }
    }

    /**
     * Moves an area whose rotated bounds end in the right-hand strip between the safe edge and the
     * bleed edge. For example, with safe right 1000, bleed right 1030 and bounds right 1015, left
     * is reduced by 15. An area that starts inside that strip is shifted so its left edge sits on
     * the safe right edge. Only the right side is checked. Returns whether the area moved.
     */
    private boolean avoidBleedRect(Area a) {
        RectF safeBoundaries = getFullRectSafe();
        RectF fullBoundaries = getFullRectBleed();

        RectF aBounds = getBounds(a);

        boolean isMoved = false;
        if (aBounds.right > safeBoundaries.right && aBounds.right < fullBoundaries.right) {
            a.setLeft(a.getLeft() - aBounds.right + safeBoundaries.right);
            isMoved = true;
        }

        if (aBounds.left > safeBoundaries.right && aBounds.left < fullBoundaries.right) {
            a.setLeft(a.getLeft() - aBounds.left + safeBoundaries.right);
            isMoved = true;
        }

        return isMoved;
    }

    /**
     * Checks every area of the group in sorted order. A moved area is checked once more and a
     * redraw is dispatched.
     */
    public void avoidBleedRect() {
        List<Area> areas = getGroup().getSortedAreas();

        for (Area area : areas) {
            if (avoidBleedRect(area)) {
                avoidBleedRect(area);
                dispatchOnRedraw();
            }
        }
    }

    /**
     * Fills a given area under the document lock. Image areas first lose their flags and stored
     * exception, then accept an image id, a picture object, an effect or a video. HTML areas
     * accept font settings, applying only the font. Anything else is refused: done still gets the
     * area id and the result is false.
     */
    protected boolean setContent(final Area area, Object content,
                                 final OnSetContentListener runDone) {
        synchronized (getData()) {
            if (area.hasAbstraction(AreaImage.class)) {
                // The old content's flags and exception are cleared before any new content type is
                // checked.
                area.getMarkerHelper().clearAreaFlags();

                getData().removeException(area.getId());
                final AreaImage areaImg = area.getAbstraction(AreaImage.class);
                if (content instanceof VirtualDataObjectWithType) {
                    logPhotoSource(((VirtualDataObjectWithType) content).getId());
                }
                if (content instanceof Id
                        || ((content instanceof VirtualDataObjectWithType)
                        && ((VirtualDataObjectWithType) content).getContentType()
                        .equals(DnDTransferableImage.PICTURE_FLAVOR))) {

                    final Id dcidImage = content instanceof Id ? (Id) content
                            : ((VirtualDataObjectWithType) content).getId();
                    // The listener first learns that the old image leaves, then that the new one
                    // arrives.
                    if (mListenerOnImage != null) {


                        if (areaImg.getImage() != null) {
                            mListenerOnImage.onFileRemove(areaImg.getImage());
                        }

                        mListenerOnImage.onFileAdd(dcidImage);
                    }
                    // The loading flag is shown until the background part of setImageToArea
                    // finishes or fails.
                    area.getMarkerHelper().putAreaFlag(Markers.AreaFlag.LOADING);
                    dispatchOnRedraw();
                    setImageToArea(area, new RunnableOnce() {
                        @Override
                        protected void runOnce() {
                            if (runDone != null)
                                runDone.onSetContent(Optional.some(area.getId()), HistoryAction.SET_CONTENT);
                        }
                    }, areaImg, dcidImage);
                    return true;
                } else if (content instanceof AdapterEffects.Effect) {
                    setEffectImage(areaImg, (AdapterEffects.Effect) content, new RunnableOnce() {
                        @Override
                        protected void runOnce() {
                            if (runDone != null)
                                runDone.onSetContent(Optional.some(area.getId()), HistoryAction.SET_CONTENT);
                        }
                    });
                    return true;
                } else if ((content instanceof VirtualDataObjectWithType) && ((VirtualDataObjectWithType) content).getContentType().equals(DnDTransferableVideo.VIDEO_FLAVOR)) {
                    createOrFillAreaVideo(new Vec2f(), runDone, area, (VirtualDataObjectWithType) content, true);
                    return true;
                }
            } else if (area.getType() == AreaType.Html) {
                AreaHtml areaHtml = area.getAbstraction(AreaHtml.class);
                if (content instanceof FontSettings) {
                    setFontSettings(areaHtml, (FontSettings) content, false);
                    dispatchOnRedraw();
                    if (runDone != null)
                        runDone.onSetContent(Optional.some(area.getId()), HistoryAction.SET_CONTENT);
                    return true;
                }
            }

            if (runDone != null)
                runDone.onSetContent(Optional.some(area.getId()), HistoryAction.SET_CONTENT);
            return false;
        }
    }

    /**
     * Sets the image id at once, after dropping video tags and effects. The loading work runs
     * through GCD: the preview is queued, the data object is cached, and then, under the document,
     * group and area locks, issue flags are cleared, the crop is reset and project rotation
     * applied. Entangled drawing matrices are preserved, z-order restored and the loading flag
     * removed. Redraw and runDone are posted to the controller afterwards.
     */
    private void setImageToArea(final Area area, final RunnableOnce runDone, final AreaImage areaImg, final Id dcidImage) {

        removeVideoAreaTags(areaImg.getArea());
        areaImg.setImageEffects(new ArrayList<FilterSettings>());
        areaImg.setImage(dcidImage);

        ListenableFuture<Void> future = GCD.submit("setting photo", () ->
        {


            mImagePreviewsCallbacks.queueUpdate(getVFSPool(), dcidImage);

            Id cachedDcIdImage = dcidImage;
            // The data object is put into the VFS cache because resetMatrixIntrinsic reads the
            // image from that cache.
            DataSourceCache.putDTO(VFS.getCache(), DS.get(getVFSPool(), cachedDcIdImage).get());

            synchronized (getData()) {
                synchronized (areaImg.getArea().getParentGroup()) {
                    synchronized (areaImg.getArea()) {
                        PEE_Logic.mAreaHelper.clearAllIssueFlags(area);

                    }
                    // Drawing matrices are captured before the crop reset and rotation and written
                    // back afterwards, so attached drawings keep their placement.
                    Map<AreaDrawing, float[]> drawingMatrices = PEE_Logic.mAreaHelper.getEntangledDrawingMatrices(areaImg.getArea());

                    resetMatrixIntrinsic(areaImg);
                    applyProjectRotation(area);
                    PEE_Logic.mAreaHelper.preserveEntangledDrawingMatrices(areaImg.getArea(), drawingMatrices);

                    PEE_Logic.restoreZOrderForEntangledAreas(areaImg.getArea());
                    synchronized (area) {
                        area.getMarkerHelper().removeAreaFlag(Markers.AreaFlag.LOADING);
                    }
                }

            }

            mController.post(() -> {
                dispatchOnDirtyObjectsAll();
                if (runDone != null) {
                    runDone.run();
                }
            });

            return null;

        });

        future.addCallback(new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void result) {

            }

            // On failure the area is marked with a missing-resource issue and the loading flag
            // removed. runDone is not called on this path.
            @Override
            public void onFailure(Throwable t) {
                LoggerFactory.getLogger(getClass()).warn("failed to setContent", t);
                AreaHelper.setIssueResMissing(areaImg, t);
                area.getMarkerHelper().removeAreaFlag(Markers.AreaFlag.LOADING);
                dispatchOnRedraw();
            }
        });

    }

    /**
     * Uses only the first area type of the filter. Candidates come from editable sub-groups and
     * skip ids the filter blocks. Returns the first image or HTML area that is empty and has no
     * entangled areas. Other types never match, so the caller falls back to a new area.
     */
    protected Area getEmptyArea(SelectionFilterArea selFilter) {

        AreaType aType = selFilter.getAreaTypes()[0];
        List<Area> emptyAreas = getGroup().filterAreasBySubGroupId(mSubGroupFilter);
        // now find that area that has this area type and is empty

        for (Area area : emptyAreas) {
            if (area.getType() != aType || selFilter.isIdBlocked(area.getId())) {
                // skip areas of other types and areas blocked by the filter
                continue;
            }


            switch (aType) {
                case Image:
                    AreaImage img = area.getAbstraction(AreaImage.class);
                    if (img.isEmpty() && PEE_Logic.mAreaHelper.getAllEntangledAreas(area).size() == 0)
                        return area;
                    break;
                case Html:
                    AreaHtml area_html = area.getAbstraction(AreaHtml.class);
                    if (area_html.isEmpty() && PEE_Logic.mAreaHelper.getAllEntangledAreas(area).size() == 0)
                        return area;
                    break;
            }


        }
        return null;

    }

    public void setListenerOnImage(ListenerOnFile l) {
        mListenerOnImage = l;
    }

    @Override
    public String removeContent() {
        // Works on the current selection, which must be set.
        return removeContent(mObjSelected);
    }

    @Override
    public void removeContent(String objId) {
        Area a = getData().getArea(objId);
        removeContent(a);
    }

    /**
     * When the area carries a set tag that matches stored video properties, the tag is removed
     * from the area. The properties are removed from the document once no area still carries that
     * tag. The image listener is told the video file is gone.
     */
    protected void removeVideoAreaTags(Area area) {
        AreaHelper aHelper = AreaHelper.CreateWithProject(mProject);
        final String metaTag;
        metaTag = getVideoMetaTag(area);
        PropertiesVideo props = getVideoFromQR(area);
        if (metaTag != null) {
            area.getMarkers().get(Markers.Namespace.AREA_SET_META).remove(metaTag);
            List<Area> areas_video = aHelper.findAreasWithSameMeta(null, metaTag);
            if (areas_video.size() == 0)
                getData().propertiesRemove(props);
            if (mListenerOnImage != null)
                mListenerOnImage.onFileRemove(props.getVideoURI());
        }
    }

    /**
     * Empties an area and returns its id when something changed, or null when nothing did. Areas
     * with fixed removal content are left alone. Entangled areas are removed first. An empty image
     * or HTML area still returns its id when a removed entangled area was a drawing, so the
     * removal gets redrawn.
     */
    private String removeContent(Area a) {
        if (a.getMarkerHelper().isFixedRemovalContent())
            return null;
        // Clears a loading flag that could still be set from an unfinished content load.
        a.getMarkerHelper().removeAreaFlag(Markers.AreaFlag.LOADING);

        boolean needDispatch = false;
        for (Area area : PEE_Logic.mAreaHelper.getAllEntangledAreas(a)) {
            if (area.hasAbstraction(AreaDrawing.class))
                needDispatch = true;
            a.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).remove(a.getId());
            getData().removeArea(area.getId());
        }

        switch (a.getType()) {
            case Image:
                AreaImage aImg = a.getAbstraction(AreaImage.class);
                if (aImg.isEmpty())
                    return (needDispatch) ? a.getId() : null;
                if (mListenerOnImage != null)
                    mListenerOnImage.onFileRemove(aImg.getImage());

                // Drawing matrices are preserved across clearing the image, so attached drawings
                // stay put.
                Map<AreaDrawing, float[]> drawingMatrices = PEE_Logic.mAreaHelper.getEntangledDrawingMatrices(aImg.getArea());

                aImg.setImageEffects(null);
                aImg.setImage(null);

                PEE_Logic.mAreaHelper.preserveEntangledDrawingMatrices(aImg.getArea(), drawingMatrices);
                PEE_Logic.mAreaHelper.clearAllIssueFlags(a);
                removeVideoAreaTags(a);
                return a.getId();
            case Html:
                AreaHtml aHtml = a.getAbstraction(AreaHtml.class);
                if (aHtml.isEmpty())
                    return (needDispatch) ? a.getId() : null;
                IHtmlTextEditorPPM.editHTML(aHtml).resetWithText("");
                // Background colour 0 is fully transparent in ARGB.
                aHtml.setBackgroundColor(0);
                PEE_Logic.mAreaHelper.clearAllIssueFlags(a);
                return a.getId();
            case SVG:
                AreaSVG aSvg = a.getAbstraction(AreaSVG.class);
                if (aSvg.isEmpty())
                    return null;
                if (mListenerOnImage != null)
                    mListenerOnImage.onFileRemove(aSvg.getSVG());
                aSvg.setSVG(null);
                PEE_Logic.mAreaHelper.clearAllIssueFlags(a);
                return a.getId();
            default:
                throw new UnsupportedOperationException("Unsupported area type: " + a.getType().toString());
        }
    }

    /**
     * Removes the selected area together with its entangled areas and video tags, clears the
     * selection and notifies listeners. Returns the removed id. Needs a selected area.
     */
    @Override
    public String delete() {
        List<Area> entangledAreas = PEE_Logic.mAreaHelper.getAllEntangledAreas(mObjSelected);
        for (Area area : entangledAreas) {
            getData().removeArea(area.getId());
        }
        removeVideoAreaTags(mObjSelected);

        String deletedAreaId = mObjSelected.getId();
        getData().removeArea(deletedAreaId);
        if (mObjSelected != null) {
            mObjSelected = null;
            onSelectionChanged(mObjSelected);
        }
        return deletedAreaId;
    }

    /**
     * Restores the position recorded before clamping and sets only the width; the height stays.
     * The area is then clamped again into the safe rectangle and spawn plane. Restoring first
     * matters because the earlier clamp was done for a different width and may have shifted the
     * area. Locks go document, group, area, matching the order used elsewhere.
     */
    private void setCorrectAreaWidth(Area area, float left_before, float top_before, float widthOfNewArea) {
        synchronized (area.getParentDocument()) {
            synchronized (area.getParentGroup()) {
                synchronized (area) {
                    //set correct aspect ratio
                    area.setLeft(left_before);
                    area.setTop(top_before);
                    area.setWidth(widthOfNewArea);
                }

                moveAreaIntoSafeRectIfNeeded(area);
            }
        }
    }

    /**
     * Converts the default size from screen pixels to document units, with a floor of 360. For
     * example, 300 pixels at scale 0.5 gives 600, while at scale 2 it gives 150, which is raised
     * to 360.
     */
    private float getSizeOfNewArea() {
        return Math.max(mSizeOfNewAreaImage / mViewMatrixS, 360f);
    }

    private float getSizeOfNewAreaText() {
        return Math.max(mSizeOfNewAreaText / mViewMatrixS, 360f);
    }


    private Area createAreaImage(final Id uri, Vec2f position,
                                 boolean center, RefListenableFuture resultFuture, final boolean removeLoadingFlag) {
        return createAreaImage(uri, position, center, resultFuture, removeLoadingFlag, null);
    }

    /* if center==true, center point will be set to position */
    private Area createAreaImage(final Id uri, Vec2f position,
                                 boolean center, RefListenableFuture fResult, final boolean removeLoadingFlag, final Vec2f sizeOfDraggedItem) {
        try {
            // New image areas are always added to the user sub-group of the current group.
            Area a = getData().addArea(getProjectGroupId(), SubGroupId.USER(), AreaType.Image);
            float sizeOfNewArea = getSizeOfNewArea();

            // Without a dragged size the area starts as a square, which the background job later
            // widens or narrows to the image aspect ratio.
            Vec2f aSize = (sizeOfDraggedItem == null) ? new Vec2f(sizeOfNewArea, sizeOfNewArea) : sizeOfDraggedItem;

            if (center) {
                a.setLeft(position.x - aSize.getX() / 2f);
                a.setTop(position.y - aSize.getY() / 2f);
            } else {
                a.setLeft(position.x);
                a.setTop(position.y);
            }

            a.setWidth(aSize.getX());
            a.setHeight(aSize.getY());

            // The position before clamping is kept so the later width correction can start again
            // from the intended spot.
            final float left_before = a.getLeft();
            final float top_before = a.getTop();

            moveAreaIntoSafeRectIfNeeded(a);

            // Counter-rotates by the project rotation so the area appears upright in the rotated
            // view.
            a.setRotation(-getProjectRotation());

            final AreaImage img = a.getAbstraction(AreaImage.class);
            if (mListenerOnImage != null)
                mListenerOnImage.onFileAdd(uri);

            a.getMarkerHelper().putAreaFlag(Markers.AreaFlag.LOADING);
            // The id is set at once; its preview and crop are computed in the background.
            img.setImage(uri);

            ListenableFuture<Void> fEffect = GCD.submit("setting effect", new Callable<Void>() {

                @Override
                public Void call() throws Exception {

                    // The height is read before the locks are taken. The width is derived from it,
                    // so the square height stays.
                    final float height_to_check = a.getHeight();
                    synchronized (getData()) {

                        synchronized (a) {
                            setAreaPropertiesForNewArea(a);

                            mImagePreviewsCallbacks.queueUpdate(getVFSPool(), uri);

                            Dimension idim = null;
                            // The aspect ratio uses the rotated image size. For example, an image
                            // of 4000 by 3000 gives 1.333, so a height of 600 becomes a width of
                            // 800 before clamping. Errors here are logged and the square size is
                            // kept.
                            if (sizeOfDraggedItem == null) { //we have not resized by user, so we can try to compute preferable width
                                try {

                                    idim = mImageController.getRotImageSize(
                                            uri);
                                    if (idim != null) {
                                        float aspect_ratio;
                                        aspect_ratio = idim.getWidth() / (float) idim.getHeight();

                                        float width_to_check = height_to_check * aspect_ratio;
                                        setCorrectAreaWidth(a, left_before, top_before, width_to_check);
                                    }
                                } catch (Throwable iie) {
                                    Log.e(getClass(), iie);
                                }
                            }
                            // The crop is computed after the final width is set, so it fits the
                            // corrected area.
                            resetMatrixIntrinsic(img);
                            PEE_Logic.mAreaHelper.clearAllIssueFlags(a);
                        }

                    }
                    return null;
                }
            });

            fEffect.addCallback(new PostFutureCallback<Void>() {

                @Override
                protected void onCompleted(Void result) {
                    // The video path passes false and clears the loading flag itself once a frame
                    // has been set or decoding failed.
                    if (removeLoadingFlag)
                        a.getMarkerHelper().removeAreaFlag(Markers.AreaFlag.LOADING);
                    dispatchOnRedraw();
                }

                @Override
                protected void onFailed(Throwable t) {
                    Log.e(getClass(), t);
                    // A failed load leaves a missing-resource issue on the image area.
                    AreaHelper.setIssueResMissing(img, t);
                    if (removeLoadingFlag)
                        a.getMarkerHelper().removeAreaFlag(Markers.AreaFlag.LOADING);
                    dispatchOnRedraw();
                }
            });

            if (fResult != null)
                fResult.set(fEffect);
            return a;
        } catch (ProjectDocument.ValidationException e) {
            // Area creation can fail validation; the caller then receives null.
            LoggerFactory.getLogger(getClass()).error("failed to createAreaImage", e);
            return null;
        }
    }

    /**
     * Creates an image area for a video, or reuses opt_vec_area and its old video properties. One
     * frame is requested from the video queue. The info callback builds the video properties,
     * handling length limits and stamp areas. The result callback saves the frame as a JPEG in the
     * project data and shows it as the area image. The load job runs through GCD under a
     * non-cancelable progress future. Returns the area, or null after a validation failure.
     */
    private Area createOrFillAreaVideo(Vec2f position,
                                       final OnSetContentListener done, final Area opt_vec_area, final VirtualDataObjectWithType vdo,
                                       final boolean callVideoListener) {
        try {
            ProjectDocument ppm = getData();
            final RefListenableFuture fResult = new RefListenableFuture();

            final Area area;
            final PropertiesVideo oldProperties;
            final boolean isNewArea;
            if (opt_vec_area == null) {
                // A new area starts without an image and keeps its loading flag until the frame
                // path removes it.
                area = createAreaImage(null, position,
                        true, fResult, false);
                oldProperties = null;
                isNewArea = true;
            } else {
                area = opt_vec_area;
                oldProperties = getVideoFromQR(opt_vec_area);
                isNewArea = false;
            }
            // The loading flag is also set on a reused area while the frame is being decoded.
            area.getMarkerHelper().putAreaFlag(Markers.AreaFlag.LOADING);
            CWResourcesFactory resFac = mController.getCEWE().getModule(CWMResources.class).getFactory();

            // The frame is picked by its fractional position in the video.
            VideoCreatorQueue.VideoFrameIndex frameIndex = VideoCreatorQueue.VideoFrameIndex.fromFraction(vdo.getFrameToShow());
            ArrayList<VideoCreatorQueue.VideoFrameIndex> toShow = new ArrayList<>();
            toShow.add(frameIndex);
            // Holds the properties built by the info callback for the result callback, which
            // checks for null before using them.
            final RefObject<PropertiesVideo> refThumb = new RefObject<>();
            Procedure<Result<VideoInfo, DecErr>> onInfoCallback = result -> {
                try {
                    // Waits for the new area's setup future first, so its size and crop are
                    // settled before the properties are written.
                    if (fResult.get() != null) {
                        fResult.get().get();
                    }
                    // A decode error shows an error dialog on the main thread and leaves no
                    // properties.
                    if (result.hasErr()) {
                        mController.post(() -> {
                            Dlg.buildMessage(mController.getContext())
                                    .setTitle(R.string.say_error).setMessage(String.format(mController.getResources().getString(R.string.error_player), mController.getResources().getString(R.string.error_decoding_image)))
                                    .addButtonOk(dialog -> {
                                        dialog.dismiss();
                                    }).create().show();
                        });
                        return;
                    }

                    // Length is compared in minutes. Long videos still get properties and storage
                    // with no category, but the file listener is not told of the video and a hint
                    // names the limit.
                    if (result.get().getLength().getAs(
                            Scalar.UnitTime.MINUTES)
                            .doubleValue() > MAX_VIDEO_LENGTH_MINUTES) {
                        PropertiesVideo propertiesVideo = getPropertiesVideo(resFac,
                                ppm, oldProperties, vdo, area, true);
                        refThumb.set(propertiesVideo);

                        final Area qrArea = UtilArea.setVideoStorage(
                                resFac, ppm.getGroup(getProjectGroupId()),
                                propertiesVideo, null);
                        if (qrArea != null)
                            moveQRAreaIfNeeded(qrArea);
                        mController.post(() -> {
                            String text = mController.getResources().getString(R.string.assetloader_error_video_length_exceeded, String.valueOf(MAX_VIDEO_LENGTH_MINUTES));
                            DialogBuilderFactory.showMessageDialog(mController.getContext(), TextRes.from(R.string.message_title_hint), TextRes.from(text));
                        });
                    } else if (area.getId().equals(UID.STAMP_USERAREA)) {
                        PropertiesVideo propertiesVideo = getPropertiesVideo(resFac,
                                ppm, oldProperties, vdo, area, true);
                        refThumb.set(propertiesVideo);

                        final Area qrArea = UtilArea.setVideoStorage(
                                resFac, ppm.getGroup(getProjectGroupId()),
                                propertiesVideo, null);
                        if (qrArea != null)
                            moveQRAreaIfNeeded(qrArea);
                        mController.post(() -> {
                            String text = mController.getResources().getString(R.string.video_not_available_on_stamp);
                            DialogBuilderFactory.showMessageDialog(mController.getContext(), TextRes.from(R.string.message_title_hint), TextRes.from(text));
                        });
                    } else {
                        refThumb.set(getPropertiesVideo(resFac, ppm,
                                oldProperties, vdo, area, false));
                    }
                } catch (Exception | Panic e) {
                    LoggerFactory.getLogger(getClass()).warn("todo: fixme i was used wrong: ", e);
                    if (done != null) { //someting went wrong, we tell the editor, that we are done, because something went completly wrong
                        done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
                    }
                }
            };

            Procedure<Result<VideoCreatorQueue.VideoFrame, DecErr>> onResultCallback = result -> {

                result.match(value -> {
                    // Reports the area to the done listener at most once.
                    RunnableOnce finishedCallback = new RunnableOnce() {
                        @Override
                        protected void runOnce() {
                            if (done != null)
                                done.onSetContent(Optional.some(area.getId()), HistoryAction.SET_CONTENT);
                        }
                    };
                    Log.d(getClass(), "### onResultCallback, is VideoInfo null: " + (value.getInfo() == null));
                    boolean notifyVideoListener;
                    // The video listener is told only for videos within the length limit and not
                    // on the stamp. In the other cases the finished callback is dropped, so done
                    // is not called on the success path.
                    if (callVideoListener && mListenerOnVideo != null) {
                        if (value.getInfo().getLength().getAs(Scalar.UnitTime.MINUTES).doubleValue() <= MAX_VIDEO_LENGTH_MINUTES && !area.getId().equals(UID.STAMP_USERAREA)) {
                            notifyVideoListener = true;
                        } else {
                            finishedCallback = null;
                            notifyVideoListener = false;
                        }
                    } else {
                        notifyVideoListener = false;
                    }
                    // A random name keeps previews from overwriting each other in the project's
                    // video preview folder.
                    Path data = Path.create("videopreviews", UUID.randomUUID().toString() + ".jpg");

                    try {
                        // Writes the decoded frame as a JPEG at quality 100 into the project data
                        // source; a write error is turned into an exception and handled by the
                        // fallback below.
                        Result result2 = DS.write(getProject().getData(), data, out ->
                        {
                            ((AndroidBitmap) value.getBuffer()).getDelegate().compress(Bitmap.CompressFormat.JPEG, 100, out);
                            return Result.none();
                        });

                        if (result2.hasErr()) {
                            throw new Exception(((DSErr) result2.getErr()).asException());
                        }

                        // Reads back the id of the written file so it can be used as the area
                        // image and as the preview uri.
                        Id ref_id = DS.get(getProject().getData(), data).get().get(DTId.class).get();

                        // A new area's width follows the frame's aspect ratio. For example, a
                        // height of 600 and a 1920 by 1080 frame give about 1066.7.
                        if (isNewArea)
                            setCorrectAreaWidth(area, area.getLeft(), area.getTop(), area.getHeight() * ((float) value.getBuffer().getWidth() / value.getBuffer().getHeight()));

                        setImageToArea(area, null, area.getAbstraction(AreaImage.class), ref_id);

                        AreaHelper.setVideoProperties(area, refThumb.get());
                        if (refThumb.get() != null)
                            refThumb.get().setPreviewURI(ref_id);
                    } catch (Exception e) {
                        if (isNewArea)
                            setCorrectAreaWidth(area, area.getLeft(), area.getTop(), area.getHeight() * ((float) value.getBuffer().getWidth() / value.getBuffer().getHeight()));
                        setImageToArea(area, finishedCallback, area.getAbstraction(AreaImage.class), vdo.getId());
                        if (refThumb.get() != null)
                            refThumb.get().setPreviewURI(vdo.getId());
                        e.printStackTrace();
                    }

                    Log.d(getClass(), "### onResultCallback, is PropertiesVideo null: " + (refThumb.get() == null));

                    if (notifyVideoListener) {
                        PropertiesVideo t = refThumb.get();
                        Objects.requireNonNull(t, "video can't be null here!");
                        final RunnableOnce onAreaAdded = finishedCallback;
                        // The listener runs on the main thread and must run onAreaAdded to
                        // complete the done notification.
                        mController.post(() -> mListenerOnVideo.onVideoAreaAdd(area.getAbstraction(AreaImage.class), t, onAreaAdded));
                    }
                    return Result.noValue();
                }, err -> {
                    // A frame that cannot be decoded leaves the area as it is, re-clamped for a
                    // new area, with the loading flag removed.
                    LoggerFactory.getLogger(getClass()).warn("failed to decode videoframe: {}", err);
                    /* we got a faulty startup image, we have to ensure the area has the correct size */
                    if (isNewArea)
                        setCorrectAreaWidth(area, area.getLeft(), area.getTop(), area.getWidth());
                    area.getMarkerHelper().removeAreaFlag(Markers.AreaFlag.LOADING);
                    dispatchOnRedraw();
                    return Result.noValue();
                });
            };

            DefaultFutureManager
                    .getInstance(mController.getContext())
                    .prepare(GCD.submit("load video", () -> {
                        // The video comes from the global VFS pool. It is made available as a
                        // local file in a pool merged from the project's pools and using the
                        // shared VFS cache before frames are extracted.
                        DTO dto = DS.get(mController.getGlobalVFSPool(), vdo.getId()).get();
                        DataSourcePool local = DataSourcePool.merge(getProject().getDSPool());
                        local.setCache(VFS.getCache());
                        DS.provideLocalFile(local, dto.get(DTId.class).get());
                        mVideoCreatorQueue.getFrames(
                                local, dto, toShow, Scale.none(),
                                onInfoCallback, onResultCallback);
                        return Result.none();
                    })).setCancelable(false)
                    .setProgressDelay(100).attach();
            dispatchOnDirtyObjectsAll();

            return area;
        } catch (ProjectDocument.ValidationException e) {
            LoggerFactory.getLogger(getClass()).error("failed to createAreaImage", e);
            if (done != null) { //someting went wrong, we tell the editor that we never started this action
                done.onSetContent(Optional.none(), HistoryAction.SET_CONTENT);
            }
        }
        return null;
    }

    /**
     * After content moved from oldArea to newArea, re-creates the video QR storage for each side's
     * video properties. For each side it calls setVideoStorage without a category on one group and
     * setVideoStorageWithId with the addon id found beforehand on the other group. Every resulting
     * QR area goes through moveQRAreaIfNeeded. A missing entity is only printed.
     */
    private void reInitializeQRCodeInNewArea(Area oldArea, Area newArea) {
        PropertiesVideo newVideoProperties = getVideoFromQR(newArea);
        PropertiesVideo oldVideoProperties = getVideoFromQR(oldArea);
        ProjectDocument mPpm = getData();
        Group sourceGroup = mPpm.getGroup(oldArea.getParentGroup().getId());
        Group targetGroup = mPpm.getGroup(newArea.getParentGroup().getId());
        CWResourcesFactory resFac = mController.getCEWE().getModule(CWMResources.class).getFactory();
        // Addon ids are read before any storage is changed, because the calls below may alter the
        // QR areas they are read from.
        String newCategory = (newVideoProperties != null) ? getVideoAddonIdFromArea(sourceGroup.collectAreasByMarker(Markers.Namespace.AREA_SET_META, newVideoProperties.getAreaSetMeta())) : null;
        String oldCategory = (oldVideoProperties != null) ? getVideoAddonIdFromArea(targetGroup.collectAreasByMarker(Markers.Namespace.AREA_SET_META, oldVideoProperties.getAreaSetMeta())) : null;

        try {

            if (oldVideoProperties != null) {
                Area qrArea;

                qrArea = UtilArea.setVideoStorage(resFac, targetGroup, oldVideoProperties, null);
                if (qrArea != null)
                    moveQRAreaIfNeeded(qrArea);
                qrArea = UtilArea.setVideoStorageWithId(resFac, sourceGroup, oldVideoProperties, oldCategory);
                if (qrArea != null)
                    moveQRAreaIfNeeded(qrArea);
            }
            if (newVideoProperties != null) {
                Area qrArea;

                qrArea = UtilArea.setVideoStorage(resFac, sourceGroup, newVideoProperties, null);
                if (qrArea != null)
                    moveQRAreaIfNeeded(qrArea);
                qrArea = UtilArea.setVideoStorageWithId(resFac, targetGroup, newVideoProperties, newCategory);
                if (qrArea != null)
                    moveQRAreaIfNeeded(qrArea);
            }

        } catch (EntityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hook for subclasses to reposition a QR code area after video storage changed; the default
     * leaves it where it is.
     */
    public void moveQRAreaIfNeeded(Area qrArea) {

    }

    /**
     * Returns the first addon marker of the last QR storage area in the list, or null when the
     * list has no such area.
     */
    private String getVideoAddonIdFromArea(List<Area> areas) {
        Area qrCodeArea = null;
        for (Area a : areas) {
            if (a.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
                qrCodeArea = a;
            }
        }
        if (qrCodeArea == null)
            return null;
        return qrCodeArea.getMarkers().get(Markers.Namespace.ADDONS).iterator().next();
    }

    /**
     * Reuses the given properties if they already refer to the same video, otherwise
     * creates new video properties for the area.
     */
    private PropertiesVideo getPropertiesVideo(CWResourcesFactory resFac,
                                               ProjectDocument ppm,
                                               PropertiesVideo propertiesVideo,
                                               VirtualDataObjectWithType video,
                                               Area qrAreaRef,
                                               boolean isLengthExceeded) throws EntityNotFoundException {
        // The storage size prefers the 1-year addon, then the 3-year addon, then any other offered
        // category. When the article offers none, or lookup fails, there is no size.
        AddonCategory size;
        boolean writeNewProperties = true;
        try {
            Set<AddonCategory> addonCategories = resFac.getArticleProvider().getAddonCategories(ppm.getArticleIdAsInt(), ADDONS_VIDEO_STORAGE);
            if (addonCategories.contains(AddonCategory.VideoStorage1Year)) {
                size = AddonCategory.VideoStorage1Year;
            } else if (addonCategories.contains(AddonCategory.VideoStorage3Years)) {
                size = AddonCategory.VideoStorage3Years;
            } else if (addonCategories.size() > 0) {
                size = addonCategories.iterator().next();
            } else {
                size = null;
            }
        } catch (EntityNotFoundException e) {
            size = null;
        }

        PropertiesVideo result;
        // Old properties exist when an area with a video is refilled. The listener hears the old
        // video removed once per area in the group that carries the old tag.
        if (propertiesVideo != null) {
            if (this.mListenerOnImage != null) {
                Group group = qrAreaRef.getParentGroup();
                for (Area aoldVideo : group.collectAreasByMarker(Markers.Namespace.AREA_SET_META, propertiesVideo.getAreaSetMeta())) {
                    this.mListenerOnImage.onFileRemove(propertiesVideo.getVideoURI());
                }
            }
            // The same video keeps its properties object. A different video re-sets storage for
            // the old properties and gets new ones.
            if (video.getId().equals(propertiesVideo.getVideoURI())) {

                result = propertiesVideo;
                writeNewProperties = false;
            } else {
                result = null;
                Group group = ppm.getGroup(getProjectGroupId());
                final Area qrArea = UtilArea.setVideoStorage(resFac,
                        group, propertiesVideo, null);
                if (qrArea != null)
                    moveQRAreaIfNeeded(qrArea);
            }
            // The area leaves the old video set; it joins the set of the resulting properties
            // below.
            qrAreaRef.getMarkers().get(Markers.Namespace.AREA_SET_META).remove(propertiesVideo.getAreaSetMeta());
        } else {
            result = null;
        }
        if (writeNewProperties) {
            result = ppm.createProperties(PropertiesVideo.class);

            // New properties get a set tag of "qr_" followed by the document's next UUID; that tag
            // links the media area, the QR area and the properties.
            result.setAreaSetMeta("qr_" + ppm.nextUUID());

        }
        result.setVideoURI(video.getId());

        qrAreaRef.getMarkers().get(Markers.Namespace.AREA_SET_META).put(result.getAreaSetMeta());
        if (qrAreaRef.getId().equals(UID.STAMP_USERAREA)) // Stamp shouldnt have Video storage addons
            size = null;
        // Creates or updates the QR storage area for these properties in the current group.
        final Area qrArea = UtilArea.setVideoStorage(resFac, ppm.getGroup(getProjectGroupId()), result, size);
        if (qrArea != null)
            moveQRAreaIfNeeded(qrArea);

        if (mListenerOnImage != null && !isLengthExceeded) {
            mListenerOnImage.onFileAdd(video.getId());
            if (size != null)
                mListenerOnImage.onFileAdd(video.getId());
        }
        return result;
    }

    /**
     * Returns the first set tag of the area, in marker order, that matches stored video
     * properties, or null.
     */
    private String getVideoMetaTag(Area a) {
        for (String areaSetMeta : a.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
            for (PropertiesVideo properties : a.getParentDocument().getProperties(PropertiesVideo.class)) {
                if (properties.getAreaSetMeta().equals(areaSetMeta)) {
                    return areaSetMeta;
                }
            }
        }
        return null;
    }

    /**
     * Like getVideoMetaTag, but returns the matching properties object.
     */
    private PropertiesVideo getVideoFromQR(Area a) {

        for (String areaSetMeta : a.getMarkers().get(Markers.Namespace.AREA_SET_META)) {
            for (PropertiesVideo properties : a.getParentDocument().getProperties(PropertiesVideo.class)) {
                if (properties.getAreaSetMeta().equals(areaSetMeta)) {
                    return properties;
                }
            }
        }
        return null;
    }

    @Override
    public RectF getBoundsWnd() {
        return getBoundsWnd(mObjSelected);
    }


    private List<Area> getIntersectingAreasSorted(Area obj, RefInt input_output_objIdx, AreaType... filterTypes) {
        return PEE_Logic.getIntersectingAreasSorted(obj, input_output_objIdx, filterTypes);
    }

    private List<Area> getIntersectingAreasSortedFiltered(Area obj, RefInt input_output_objIdx) {
        return PEE_Logic.getIntersectingAreasSortedFiltered(obj, input_output_objIdx);
    }

    /**
     * Finds the selected area's index among the intersecting areas sorted by z-order. For example,
     * with 4 areas and index 1 both directions are possible, while with index 3 only moving down
     * is.
     */
    private void checkChangeZOrder() {
        RefInt areaIdx = new RefInt();
        List<Area> list = PEE_Logic.getIntersectingAreasSortedFiltered(mObjSelected, areaIdx);
        mObjSelCanZUp = (areaIdx.get() < list.size() - 1) ? true : false;
        mObjSelCanZDown = (areaIdx.get() > 0) ? true : false;
    }

    /**
     * Recomputes the cache from the current intersections, then moves the selection in front of
     * the next area up. The cache is then updated to the new index. For example, index 2 of 4
     * becomes 3, so moving up is no longer possible. Entangled areas are re-stacked and listeners
     * told.
     */
    @Override
    public boolean changeZUp() {
        RefInt areaIdx = new RefInt();
        List<Area> list = PEE_Logic.getIntersectingAreasSortedFiltered(mObjSelected, areaIdx);
        mObjSelCanZUp = areaIdx.get() < list.size() - 1;
        mObjSelCanZDown = areaIdx.get() > 0;
        if (!canChangeZUp())
            return false;

        String objIdA = mObjSelected.getId();
        String objIdB = list.get(areaIdx.get() + 1).getId();
        getData().areaInFrontOf(objIdA, objIdB);

        mObjSelCanZUp = areaIdx.get() + 1 < list.size() - 1 ? true : false;
        mObjSelCanZDown = true;
        PEE_Logic.restoreZOrderForEntangledAreas(mObjSelected);
        dispatchOnDirtyObjectsAll();
        return true;
    }

    /**
     * Mirror of changeZUp: moves the selection behind the next area down. For example, index 1
     * becomes 0, so moving down is no longer possible.
     */
    @Override
    public boolean changeZDown() {
        RefInt areaIdx = new RefInt();
        List<Area> list = PEE_Logic.getIntersectingAreasSortedFiltered(mObjSelected, areaIdx);
        mObjSelCanZUp = areaIdx.get() < list.size() - 1;
        mObjSelCanZDown = areaIdx.get() > 0;
        if (!canChangeZDown())
            return false;

        String objIdA = mObjSelected.getId();
        String objIdB = list.get(areaIdx.get() - 1).getId();
        getData().areaBehindOf(objIdA, objIdB);

        mObjSelCanZUp = true;
        mObjSelCanZDown = areaIdx.get() - 1 > 0;
        PEE_Logic.restoreZOrderForEntangledAreas(mObjSelected);
        dispatchOnDirtyObjectsAll();
        return true;
    }

    @Override
    public boolean canChangeZUp() {
        // A null cache means it is stale; it is filled lazily from the current selection.
        if (mObjSelCanZUp == null) {
            checkChangeZOrder();
        }
        return mObjSelCanZUp;
    }

    @Override
    public boolean canChangeZDown() {
        if (mObjSelCanZDown == null) {
            checkChangeZOrder();
        }
        return mObjSelCanZDown;
    }

    @Override
    public void hideEditTools() {
        mIsEditToolsVisible = false;
    }

    @Override
    public void showEditTools() {
        mIsEditToolsVisible = true;
    }

    @Override
    public void hideSelection() {
        mIsSelectionVisible = false;
    }

    @Override
    public void showSelection() {
        mIsSelectionVisible = true;
    }

    @Override
    public boolean isEditToolsVisible() {
        return mIsEditToolsVisible;
    }

    @Override
    public void setListenerOnDirtyObjects(ListenerOnDirtyObjects l) {
        mListenerOnDirtyObjects = l;
    }

    /**
     * Resets the image matrix to a crop that fills the area and preserves detected faces.
     */
    protected final void resetMatrixIntrinsic(AreaImage areaImage) {
        // Empty image areas keep their matrix.
        if (areaImage.isEmpty()) {
            return;
        }
        try {
            // Reads the data object from the VFS cache, so the image must have been cached before,
            // as setImageToArea does. Any failure is logged and the previous matrix stays.
            DTO dto = DataSourceCache.getDTO(VFS.getCache(), areaImage.getImage()).get();
            IMatrix matrix = DTFaces.faceRectPreservingCropMatrix(AndroidGraphics.getInstance(), getVFSPool(), dto, new float[]{areaImage.getArea().getWidth(), areaImage.getArea().getHeight()});
            Log.d(getClass(), "resetMatrixIntrinsic: m=" + matrix.toString());
            float[] imageMat = new float[9];
            matrix.getValues(imageMat);
            areaImage.setImageMatrix(imageMat);
        } catch (Exception e) {
            Log.e(getClass(), e);
        }
    }

    /**
     * Hook deciding whether new content is rotated to the project rotation; by default this is
     * skipped only for areas marked fixed auto rotation.
     */
    protected boolean isApplyProjectRotationEnabled(Area a) {
        return !a.getMarkerHelper().isFixedAutoRotation();
    }

    /**
     * Rotates the area so that, together with the project rotation, it ends upright. For example,
     * project rotation 90 and area rotation -90 give orientation 0. Image crops are recomputed
     * afterwards. Returns false when rotation is disabled for the area.
     */
    public boolean applyProjectRotation(Area a) {
        if (!isApplyProjectRotationEnabled(a))
            return false;
        UtilWDYPPM.rotateArea(a, UtilWDYPPM.Orientation.getOrientation(-getProjectRotation() - a.getRotation()));
        if (a.hasAbstraction(AreaImage.class)) {
            resetMatrixIntrinsic(a.getAbstraction(AreaImage.class));
        }
        return true;
    }

    /**
     * Places the icon so that a point one or two thirds into it lies on the handle, pushing the
     * icon outwards from the area. For example, a 60 pixel icon at the top-left handle is offset
     * by 40, so it spans -40 to 20 and sits mostly outside the corner.
     */
    private void drawToolScale(Canvas c, Bitmap icoScale, float vecX,
                               float vecY, ToolMode.TMType mTMType) {
        // offset of the icon relative to the handle position
        float offsetX;
        float offsetY;
        switch (mTMType) {
            case SEL_AREA_SCALE_TOPLEFT:
                offsetX = mIcoScaleProp.get().getWidth() * 0.6666667f;
                offsetY = 0.6666667f * mIcoScaleProp.get().getHeight();
                break;
            case SEL_AREA_SCALE_TOP:
                offsetX = mIcoScaleProp.get().getWidth() / 2;
                offsetY = 0.6666667f * mIcoScaleProp.get().getHeight();
                break;
            case SEL_AREA_SCALE_TOPRIGHT:
                offsetX = mIcoScaleProp.get().getWidth() * 0.33333334f;
                offsetY = 0.6666667f * mIcoScaleProp.get().getHeight();
                break;
            case SEL_AREA_SCALE_LEFT:
                offsetX = mIcoScaleProp.get().getWidth() * 0.6666667f;
                offsetY = mIcoScaleProp.get().getHeight() / 2;
                break;
            case SEL_AREA_SCALE_RIGHT:
                offsetX = mIcoScaleProp.get().getWidth() * 0.33333334f;
                offsetY = mIcoScaleProp.get().getHeight() / 2;
                break;
            case SEL_AREA_SCALE_BOTTOMLEFT:
                offsetX = mIcoScaleProp.get().getWidth() * 0.6666667f;
                offsetY = mIcoScaleProp.get().getHeight() * 0.33333334f;
                break;
            case SEL_AREA_SCALE_BOTTOM:
                offsetX = mIcoScaleProp.get().getWidth() / 2;
                offsetY = mIcoScaleProp.get().getHeight() * 0.33333334f;
                break;
            case SEL_AREA_SCALE_BOTTOMRIGHT:
                offsetX = mIcoScaleProp.get().getWidth() * 0.33333334f;
                offsetY = mIcoScaleProp.get().getHeight() * 0.33333334f;
                break;
            default:
                offsetX = mIcoScaleProp.get().getWidth() / 2;
                offsetY = mIcoScaleProp.get().getHeight() / 2;
                break;
        }
        c.drawBitmap(icoScale, vecX - offsetX, vecY - offsetY, null);
    }

    public void setDrawViewToolsActive(boolean active) {
        mDrawViewToolsActive = active;
    }

    /**
     * The custom view tool is always drawn highlighted in VIEW_CUSTOM mode; in other modes
     * mDrawViewToolsActive decides.
     */
    private boolean drawToolsView(Canvas c) {
        switch (mToolMode.type) {
            case VIEW_CUSTOM:
                return drawViewToolCustom(c, true);
            default:
                return drawViewToolCustom(c, mDrawViewToolsActive);
        }
    }

    /**
     * Draws handles in the area's local space in screen pixels, since the canvas is already moved
     * and rotated to the area. In idle mode, move and rotate tools, scale handles and the custom
     * tool are drawn. While a handle is dragged, only its active icon and helper guides are drawn,
     * plus issue infos. Always returns false.
     */
    private boolean drawToolsSelectedArea(Area objSelected, Canvas c) {

        final float mAreaWidth = objSelected.getWidth() * mViewMatrixS;
        final float mAreaHeight = objSelected.getHeight() * mViewMatrixS;


        switch (mToolMode.type) {
            case SEL_AREA_ROTATE:
                if (mOutsideToolRotateEnabled) {
                    if (!objSelected.getMarkerHelper().isFixedRotation()) {
                        drawToolOutside(c, mIcoRotate.getActive(), mAreaWidth,
                                mAreaHeight, mToolLocRotate);
                    }
                } else {
                    // Without the outside rotate tool, a circle around the centre through the
                    // corners is drawn. For example, an area of 400 by 300 gives a radius of 250.
                    drawHelpLineCircle(c, mAreaWidth / 2f, mAreaHeight / 2f, 0, 0, true);
                }
                break;
            case SEL_AREA_MOVE:
                if (!objSelected.getMarkerHelper().isFixedTopLeft()) {
                    drawToolOutside(c, mIcoMove.getActive(), mAreaWidth,
                            mAreaHeight, mToolLocMove);
                }
                break;
            case SEL_AREA_CUSTOM:
                drawToolCustom(c, mAreaWidth, mAreaHeight, true);
                break;
            case ANY_AREA_INFO:
                mAreaInfos
                        .drawAreaInfo(objSelected, c, true, mAreaWidth, mAreaHeight,
                                getProjectRotation(), mInToolProcessingMode);
                break;
            case SEL_AREA_INNER_MATRIX:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }
                break;
            case NONE:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }

                // Idle handles respect the area's restrictions: no rotate tool for fixed rotation
                // and no move tool for a fixed position.
                if (mOutsideToolRotateEnabled && !objSelected.getMarkerHelper().isFixedRotation()) {
                    drawToolLine(c, mAreaWidth, mAreaHeight, mToolLocRotate);
                    drawToolOutside(c, mIcoRotate.get(), mAreaWidth,
                            mAreaHeight, mToolLocRotate);
                }
                if (!objSelected.getMarkerHelper().isFixedTopLeft()) {
                    drawToolLine(c, mAreaWidth, mAreaHeight, mToolLocMove);
                    drawToolOutside(c, mIcoMove.get(), mAreaWidth, mAreaHeight, mToolLocMove);
                }

                // Scale handles are hidden for fixed-size areas and while content is still
                // loading.
                if (!objSelected.getMarkerHelper().isFixedWidthHeight() && !objSelected.getMarkerHelper().hasAreaFlag(Markers.AreaFlag.LOADING)) {
                    // proportional scale handles at the corners
                    drawToolScale(c, mIcoScaleProp.get(), 0, 0, ToolMode.TMType.SEL_AREA_SCALE_TOPLEFT);
                    drawToolScale(c, mIcoScaleProp.get(), mAreaWidth, 0, ToolMode.TMType.SEL_AREA_SCALE_TOPRIGHT);

                    // non-proportional scale handles at the edges
                    if (!objSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO)) {
                        drawToolScale(c, mIcoScale.get(), mAreaWidth / 2, 0, ToolMode.TMType.SEL_AREA_SCALE_TOP);
                        drawToolScale(c, mIcoScale.get(), 0, mAreaHeight / 2, ToolMode.TMType.SEL_AREA_SCALE_LEFT);
                        drawToolScale(c, mIcoScale.get(), mAreaWidth, mAreaHeight / 2, ToolMode.TMType.SEL_AREA_SCALE_RIGHT);
                        drawToolScale(c, mIcoScale.get(), mAreaWidth / 2, mAreaHeight, ToolMode.TMType.SEL_AREA_SCALE_BOTTOM);
                    }

                    drawToolScale(c, mIcoScaleProp.get(), 0, mAreaHeight, ToolMode.TMType.SEL_AREA_SCALE_BOTTOMLEFT);
                    drawToolScale(c, mIcoScaleProp.get(), mAreaWidth, mAreaHeight, ToolMode.TMType.SEL_AREA_SCALE_BOTTOMRIGHT);
                }
                drawToolCustom(c, mAreaWidth, mAreaHeight, false);
                break;
            case SEL_AREA_SCALE_TOPLEFT:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }

                if (!mOutsideToolRotateEnabled) drawHelpLineCircle(c, mAreaWidth / 2f, mAreaHeight / 2f, 0, 0, false);

                // The diagonal hatch runs through the dragged corner and the opposite corner to
                // show the proportional scale direction.
                drawHelpLineDiag(c, 0, 0, mAreaWidth, mAreaHeight);
                drawToolScale(c, mIcoScaleProp.getActive(), 0, 0, ToolMode.TMType.SEL_AREA_SCALE_TOPLEFT);
                break;
            case SEL_AREA_SCALE_TOP:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }
                if (!objSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO))
                    drawToolScale(c, mIcoScale.getActive(), mAreaWidth / 2, 0, ToolMode.TMType.SEL_AREA_SCALE_TOP);
                break;
            case SEL_AREA_SCALE_TOPRIGHT:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }

                if (!mOutsideToolRotateEnabled)
                    drawHelpLineCircle(c, mAreaWidth / 2, mAreaHeight / 2, 0, 0, false);

                drawHelpLineDiag(c, mAreaWidth, 0, 0, mAreaHeight);
                drawToolScale(c, mIcoScaleProp.getActive(), mAreaWidth, 0, ToolMode.TMType.SEL_AREA_SCALE_TOPRIGHT);
                break;
            case SEL_AREA_SCALE_LEFT:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }
                if (!objSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO))
                    drawToolScale(c, mIcoScale.getActive(), 0, mAreaHeight / 2, ToolMode.TMType.SEL_AREA_SCALE_LEFT);
                break;
            case SEL_AREA_SCALE_RIGHT:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }
                if (!objSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO))
                    drawToolScale(c, mIcoScale.getActive(), mAreaWidth, mAreaHeight / 2, ToolMode.TMType.SEL_AREA_SCALE_RIGHT);
                break;
            case SEL_AREA_SCALE_BOTTOM:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }
                if (!objSelected.getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ASPECT_RATIO))
                    drawToolScale(c, mIcoScale.getActive(), mAreaWidth / 2, mAreaHeight, ToolMode.TMType.SEL_AREA_SCALE_BOTTOM);
                break;
            case SEL_AREA_SCALE_BOTTOMLEFT:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }

                if (!mOutsideToolRotateEnabled)
                    drawHelpLineCircle(c, mAreaWidth / 2, mAreaHeight / 2, 0, 0, false);

                drawHelpLineDiag(c, 0, mAreaHeight, mAreaWidth, 0);
                drawToolScale(c, mIcoScaleProp.getActive(), 0, mAreaHeight, ToolMode.TMType.SEL_AREA_SCALE_BOTTOMLEFT);
                break;
            case SEL_AREA_SCALE_BOTTOMRIGHT:
                if (PEE_Logic.mAreaHelper.hasIssues(objSelected)) {
                    mAreaInfos.drawAreaInfo(objSelected, c, false, mAreaWidth, mAreaHeight,
                            getProjectRotation(), mInToolProcessingMode);
                }

                if (!mOutsideToolRotateEnabled)
                    drawHelpLineCircle(c, mAreaWidth / 2, mAreaHeight / 2, 0, 0, false);

                drawHelpLineDiag(c, mAreaWidth, mAreaHeight, 0, 0);
                drawToolScale(c, mIcoScaleProp.getActive(), mAreaWidth, mAreaHeight, ToolMode.TMType.SEL_AREA_SCALE_BOTTOMRIGHT);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Hook for a tool drawn in viewport space after the area overlays; returning true marks areas
     * with missing properties in draw's result.
     */
    protected boolean drawViewToolCustom(Canvas c, boolean hovered) {
        // dummy method, override for a tool that shall be drawn on the viewport
        return false;
    }

    /**
     * Hook for an area-local custom tool; active is true in the custom tool mode and false in idle
     * mode.
     */
    protected boolean drawToolCustom(Canvas c, float w, float h, boolean active) {
        // dummy method, override for a custom tool
        return false;
    }

    /**
     * Draws the connector from the middle of an area edge to the outside tool, one offset long.
     * The inside variants point inwards from the edge.
     */
    private final void drawToolLine(Canvas c, float areaWidth, float areaHeight,
                                    OutsideToolLocation toolLoc) {
        switch (toolLoc) {
            case BOTTOM:
                c.drawLine(areaWidth / 2, areaHeight, areaWidth / 2, areaHeight
                        + mOutsideToolOffset, mPaintSelect);
                break;
            case BOTTOM_INSIDE:
                c.drawLine(areaWidth / 2, areaHeight - mOutsideToolOffset, areaWidth / 2, areaHeight, mPaintSelect);
                break;
            case RIGHT:
                c.drawLine(areaWidth, areaHeight / 2, areaWidth +
                        mOutsideToolOffset, areaHeight / 2, mPaintSelect);
                break;
            case RIGHT_INSIDE:
                c.drawLine(areaWidth - mOutsideToolOffset, areaHeight / 2, areaWidth, areaHeight / 2, mPaintSelect);
                break;
            case LEFT:
                c.drawLine(-mOutsideToolOffset, areaHeight / 2, 0, areaHeight / 2, mPaintSelect);
                break;
            case TOP:
                c.drawLine(areaWidth / 2, -mOutsideToolOffset, areaWidth / 2, 0, mPaintSelect);
                break;
            default:
                break;
        }
    }

    /**
     * Centres the icon at the outer end of the connector. For example, BOTTOM with an area of 400
     * by 300, offset 50 and a 60 pixel icon draws it at (170, 320), centred on (200, 350).
     */
    private void drawToolOutside(Canvas c, Bitmap ico, float areaWidth,
                                 float areaHeight, OutsideToolLocation toolLoc) {
        switch (toolLoc) {
            case BOTTOM:
                c.drawBitmap(ico, areaWidth / 2 - ico.getWidth() / 2,
                        areaHeight + mOutsideToolOffset - ico.getHeight() / 2,
                        null);
                break;
            case BOTTOM_INSIDE:
                c.drawBitmap(ico, areaWidth / 2 - ico.getWidth() / 2, areaHeight - ico.getHeight() / 2 - mOutsideToolOffset, null);
                break;
            case RIGHT:
                c.drawBitmap(ico, areaWidth + mOutsideToolOffset
                                - ico.getWidth() / 2,
                        areaHeight / 2 - ico.getHeight() / 2, null);
                break;
            case RIGHT_INSIDE:
                c.drawBitmap(ico, areaWidth - mOutsideToolOffset - ico.getWidth() / 2, areaHeight / 2 - ico.getHeight() / 2, null);
                break;
            case LEFT:
                c.drawBitmap(ico, -ico.getWidth() / 2 - mOutsideToolOffset,
                        areaHeight / 2 - ico.getHeight() / 2, null);
                break;
            case TOP:
                c.drawBitmap(ico, areaWidth / 2 - ico.getWidth() / 2,
                        -ico.getHeight() / 2 - mOutsideToolOffset, null);
                break;
            default:
                break;
        }
    }

    /**
     * Draws from the local origin, so the caller must have moved and rotated the canvas to the
     * area.
     */
    private final void drawObjRect(Canvas c, Area obj, Paint paintRect) {
        c.drawRect(0, 0, obj.getWidth() * mViewMatrixS, obj.getHeight()
                * mViewMatrixS, paintRect);
    }

    /**
     * Adds a square HTML area in the user sub-group, centred at pos, clamped into the safe
     * rectangle and spawn plane, and counter-rotated to the project rotation.
     */
    protected AreaHtml createAreaHtml(Vec2f pos) {
        Area a = getData().addArea(getProjectGroupId(), SubGroupId.USER(), AreaType.Html);
        float sizeOfNewArea = getSizeOfNewAreaText();

        Vec2f aSize = new Vec2f(sizeOfNewArea, sizeOfNewArea);

        a.setLeft(pos.x - aSize.getX() / 2f);
        a.setTop(pos.y - aSize.getY() / 2f);

        a.setWidth(aSize.getX());
        a.setHeight(aSize.getY());

        moveAreaIntoSafeRectIfNeeded(a);

        a.setRotation(-getProjectRotation());

        AreaHtml area = a.getAbstraction(AreaHtml.class);
        return area;
    }

    /**
     * Same placement as createAreaHtml, using the text default size for a new SVG area.
     */
    protected AreaSVG createAreaSvg(Vec2f pos) {
        Area a = getData().addArea(getProjectGroupId(), SubGroupId.USER(), AreaType.SVG);

        float sizeOfNewArea = getSizeOfNewAreaText();

        Vec2f aSize = new Vec2f(sizeOfNewArea, sizeOfNewArea);

        a.setLeft(pos.x - aSize.getX() / 2f);
        a.setTop(pos.y - aSize.getY() / 2f);

        a.setWidth(aSize.getX());
        a.setHeight(aSize.getY());

        moveAreaIntoSafeRectIfNeeded(a);

        a.setRotation(-getProjectRotation());
        AreaSVG area = a.getAbstraction(AreaSVG.class);
        return area;
    }

    /* if overwriteAll==true, overwrites alignment, fontSize and color */
    private void setFontSettings(AreaHtml area, FontSettings fs, boolean overwriteAll) {
        try {
            IHtmlTextEditorPPM htmlEditor = IHtmlTextEditorPPM.editHTML(area);
            // Empty areas are first reset to empty text so the editor has a document to style.
            if (area.isEmpty()) {
                htmlEditor.resetWithText("");
            }

            RectF areaRect = new RectF();
            area.getArea().get(areaRect);

            if (overwriteAll) {

                // A colour marked final is always used. Otherwise the background decides, and the
                // settings colour is a fallback when no background colour is known.
                if (fs.isColorFinal || !setFontColorBasedOnBackground(areaRect, htmlEditor)) {
                    htmlEditor.setColor(fs.color);
                }

                htmlEditor.setAlignment(fs.modeAlignment);
                htmlEditor.setTextSize(fs.size, Unit.POINT);
            }
            // The font is applied in both modes; only the full mode also sets colour, alignment
            // and size in points.
            htmlEditor.setFont(fs.typeface);
            htmlEditor.invalidate();
        } catch (ProjectDocument.ValidationException e) {
            Log.e(getClass(), e);
        }
    }


    /**
     * Picks white text on a dark background and black text on a light one. The background id is
     * cut at its first dot and looked up as a multi-colour background. Returns false, leaving the
     * colour unset, when no id or colour is known; the default getCurrentBackgroundId always
     * yields null.
     */
    protected boolean setFontColorBasedOnBackground(RectF areaRect, IHtmlTextEditorPPM htmlEditor) {
        int bkgCol;

        // determine the color of the background
        String backgroundId = getCurrentBackgroundId(areaRect);
        if (backgroundId != null) {

            String[] splt = backgroundId.split(Pattern.quote("."));
            CWColor cwCol = mBackgroundProvider.getMultiColorBackground(splt[0]);
            if (cwCol != null) {

                if (cwCol.isColorDark()) {
                    bkgCol = 0xFFFFFFFF;
                } else {
                    bkgCol = 0xFF000000;
                }
                htmlEditor.setColor(bkgCol);
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a double horizontal guide across the cut width, extended on both sides by half the
     * bleed margin plus the overdraw length. The second line is offset by 1.5 stroke widths in the
     * contrasting paint. A label sits just above the line at the left margin.
     */
    private final void drawHelpLineSolidH(Canvas c, Paint painTop,
                                          Paint painBottom, float pos, String customText) {

        RectF rr = getFullRectCut();
        float overDraw = (getFullRectBleed().width() - rr.width()) / 2 + mHelpLineOverdrawLength;
        float y = pos * mViewMatrixS;
        c.drawLine(-overDraw * mViewMatrixS, y, (rr.width() + overDraw) * mViewMatrixS, y,
                painTop); // TOP
        c.drawLine(-overDraw * mViewMatrixS, y + painTop.getStrokeWidth() * 1.5f, (rr.width() + overDraw) * mViewMatrixS, y + painTop.getStrokeWidth() * 1.5f,
                painBottom); // BOTTOM
        if (customText != null) {
            c.drawText(customText, mCustomHelpLinesMargin, y - mCustomHelpLinesMarginToLine, mHelpLinesPaintText);
        }
    }

    private final void drawHelpLineSolidH(Canvas c, Paint painTop, Paint painBottom, float pos) {
        drawHelpLineSolidH(c, painTop, painBottom, pos, null);
    }

    /**
     * Vertical version of the double guide; a label is drawn just right of the line near the top.
     */
    private final void drawHelpLineSolidV(Canvas c, Paint painLeft,
                                          Paint painRight, float pos, String customText) {
        RectF rr = getFullRectCut();
        float overDraw = (getFullRectBleed().height() - rr.height()) / 2
                + mHelpLineOverdrawLength;
        float x = pos * mViewMatrixS;
        c.drawLine(x, -overDraw * mViewMatrixS, x, (rr.height() + overDraw) * mViewMatrixS,
                painLeft);
        c.drawLine(x + painLeft.getStrokeWidth() * 1.5f, -overDraw * mViewMatrixS, x + painLeft.getStrokeWidth() * 1.5f, (rr.height() + overDraw) * mViewMatrixS,
                painRight);
        if (customText != null) {
            c.drawText(customText, x + mCustomHelpLinesMarginToLine, mCustomHelpLinesMargin + painLeft.getTextSize(), mHelpLinesPaintText);
        }
    }


    /**
     * Single-paint guide used for snap lines, with the same extent as the double guide.
     */
    private final void drawHelpLineSolidV(Canvas c, Paint paint, float pos) {
        RectF rr = getFullRectCut();
        float overDraw = (getFullRectBleed().height() - rr.height()) / 2
                + mHelpLineOverdrawLength;
        float x = pos * mViewMatrixS;
        c.drawLine(x, -overDraw * mViewMatrixS, x, (rr.height() + overDraw) * mViewMatrixS,
                paint);
    }


    private final void drawHelpLineSolidH(Canvas c, Paint paint, float pos) {
        RectF rr = getFullRectCut();
        float overDraw = (getFullRectBleed().width() - rr.width()) / 2 + mHelpLineOverdrawLength;
        float y = pos * mViewMatrixS;
        c.drawLine(-overDraw * mViewMatrixS, y, (rr.width() + overDraw) * mViewMatrixS, y,
                paint);
    }


    private final void drawHelpLineSolidV(Canvas c, Paint painLeft, Paint painRight, float pos) {
        drawHelpLineSolidV(c, painLeft, painRight, pos, null);
    }

    /**
     * Draws dash pairs across the full extended width. The count is the screen length divided by
     * twice the gap, rounded. For example, 1200 pixels with a 20 pixel gap gives 30 dashes, each
     * 20 long with 20 blank.
     */
    private final void drawHelpLineDashedH(Canvas c, Paint painTop,
                                           Paint painBottom, float pos, String customText) {

        RectF rr = getFullRectCut();
        float overDraw = (getFullRectBleed().width() - rr.width()) / 2 + mHelpLineOverdrawLength;
        float y = pos * mViewMatrixS;
        float repeat = Math.round((rr.width() + overDraw * 2) * mViewMatrixS / mHelpLinesGap
                / 2f);
        float x = -overDraw * mViewMatrixS;
        for (int i = 0; i < repeat; i++) {
            c.drawLine(x, y, x + mHelpLinesGap, y, painTop);
            c.drawLine(x, y + painTop.getStrokeWidth() * 1.5f, x + mHelpLinesGap, y + painTop.getStrokeWidth() * 1.5f,
                    painBottom);
            x += mHelpLinesGap * 2;
        }
        if (customText != null) {
            c.drawText(customText, mCustomHelpLinesMargin, y - mCustomHelpLinesMarginToLine, mHelpLinesPaintText);
        }
    }

    /**
     * Draws a dashed segment between two document points in steps of one gap length along the
     * direction. The last dash is shortened to end at the end point. For example, 100 pixels at a
     * 20 pixel gap give repeat 2.5, so the loop runs for i = 0, 1 and 2, advancing 40 pixels each
     * time.
     */
    private final void drawHelpLineDashed(Canvas c, Paint paint, Vec2f sP, Vec2f eP) {
        sP = new Vec2f(sP.x * mViewMatrixS, sP.y * mViewMatrixS);
        eP = new Vec2f(eP.x * mViewMatrixS, eP.y * mViewMatrixS);

        Vec2f diff = eP.sub(sP);
        float length = diff.length();
        Vec2f step = diff.mul(mHelpLinesGap / length);

        float repeat = length / mHelpLinesGap / 2f;
        Vec2f currentPos = sP.clone();
        for (int i = 0; i < repeat; i++) {
            if (currentPos.add(step).sub(sP).length() > length) {
                // shorten the last dash so it ends at the end point
                step = eP.sub(currentPos);

                c.drawLine(currentPos.getX(), currentPos.getY(), currentPos.getX() + step.getX(), currentPos.getY() + step.getY(), paint);
            } else {
                c.drawLine(currentPos.getX(), currentPos.getY(), currentPos.getX() + step.getX(), currentPos.getY() + step.getY(), paint);
            }
            currentPos.x += step.getX() * 2;
            currentPos.y += step.getY() * 2;
        }
    }

    private final void drawHelpLineDashedH(Canvas c, Paint painTop,
                                           Paint painBottom, float pos) {
        drawHelpLineDashedH(c, painTop, painBottom, pos, null);
    }


    /**
     * Vertical dashed double guide; dashes run from above the cut rectangle downwards, with the
     * count computed like the horizontal version.
     */
    private final void drawHelpLineDashedV(Canvas c, Paint painLeft, Paint painRight, float pos,
                                           String customText) {
        RectF rr = getFullRectCut();

        float overdraw = (getFullRectBleed().width() - rr.width()) / 2 + mHelpLineOverdrawLength;
        float x = pos * mViewMatrixS;
        float repeat = Math.round((rr.height() + overdraw * 2) * mViewMatrixS / mHelpLinesGap / 2f);
        float y = -overdraw * mViewMatrixS;
        for (int i = 0; i < repeat; i++) {
            c.drawLine(x, y, x, y + mHelpLinesGap, painLeft);
            c.drawLine(x + painLeft.getStrokeWidth() * 1.5f, y, x + painLeft.getStrokeWidth() * 1.5f, y + mHelpLinesGap,
                    painRight);
            y += mHelpLinesGap * 2;
        }
        if (customText != null) {
            c.drawText(customText, x + mCustomHelpLinesMarginToLine, mCustomHelpLinesMargin + painLeft.getTextSize(), mHelpLinesPaintText);
        }
    }

    private final void drawHelpLineDashedV(Canvas c, Paint painLeft,
                                           Paint painRight, float pos) {
        drawHelpLineDashedV(c, painLeft, painRight, pos, null);
    }

    /**
     * Draws a dashed hatch along the line through the dragged corner and the opposite corner. The
     * count is the viewport diagonal times 1.2 divided by the gap, made even. For example, 1080 by
     * 1920 gives about 2203, times 1.2 is about 2644, divided by 20 rounds to 132. The start is
     * moved back by that many steps so the dashes extend in both directions, and the modulo aligns
     * the dash phase with the opposite corner.
     */
    private final void drawHelpLineDiag(Canvas c, float diagX, float diagY,
                                        float crossX, float crossY) {

        int hlCount = Math.round((float) Math.sqrt(mViewportHeight
                * mViewportHeight + mViewportWidth * mViewportWidth) * 1.2f
                / mHelpLinesGap);

        hlCount = hlCount + hlCount % 2;

        float dx = diagX - crossX;
        float dy = diagY - crossY;

        float distC = (float) Math.sqrt(dx * dx + dy * dy);

        float xs = dx / distC * mHelpLinesGap;
        float ys = dy / distC * mHelpLinesGap;

        float revS = 2f;

        float xstart = diagX
                + ((crossX - diagX) % (revS * xs)) - hlCount * xs;
        float ystart = diagY
                + ((crossY - diagY) % (revS * ys)) - hlCount * ys;

        for (int i = 0; i < hlCount; i++) {
            c.drawLine(xstart, ystart, xstart + xs, ystart + ys,
                    mHelpLinesPaintSolid);
            xstart += revS * xs;
            ystart += revS * ys;
        }
    }

    /**
     * The radius is the distance from the centre to the offset point; with offset (0,0) in area
     * space that is half the area diagonal.
     */
    private final void drawHelpLineCircle(Canvas c, float cX, float cY,
                                          float offsX, float offsY, boolean active) {

        float dx = cX - offsX;
        float dy = cY - offsY;

        float radius = (float) Math.sqrt(dx * dx + dy * dy);

        mHelpLineCirclePaint.setColor(active ? HELP_CIRCLE_COLOR_ACTIVE : HELP_CIRCLE_COLOR_INACTIVE);

        c.drawCircle(cX, cY, radius, mHelpLineCirclePaint);
    }

    public void setToolMode(ToolMode tm) {
        mToolMode = tm;
    }

    public void setIsInEditMode(boolean isInEditMode) {
        mInToolEditMode = isInEditMode;
    }

    public void setToolLocMove(OutsideToolLocation toolLocMove) {
        mToolLocMove = toolLocMove;
    }

    public void setToolLocRotate(OutsideToolLocation toolLocRotate) {
        mToolLocRotate = toolLocRotate;
    }

    private boolean isMinSize(float aWidth, float aHeight) {
        float minSize = getAreaMinSize();
        return aWidth > minSize && aHeight > minSize;
    }

    @Override
    public void setViewPort(int width, int height) {
        mViewportWidth = width;
        mViewportHeight = height;
    }

    /**
     * Stores the list itself, not a copy, and clears labels for this direction.
     */
    public void setCustomHelpLinesSolidV(List<Float> lines) {
        mHelpLinesSolidV = lines;
        mHelpLinesSolidVText = null;
    }

    /**
     * Labels must match the lines one to one; a size mismatch throws before any field changes.
     */
    public void setCustomHelpLinesSolidV(List<Float> lines, List<String> texts) {
        if (lines.size() != texts.size()) {
            throw new IllegalStateException("lines and texts have to have the same length");
        }
        mHelpLinesSolidV = lines;
        mHelpLinesSolidVText = texts;
    }

    public void setCustomHelpLinesSolidH(List<Float> lines) {
        mHelpLinesSolidH = lines;
        mHelpLinesSolidHText = null;
    }

    public void setCustomHelpLinesSolidH(List<Float> lines, List<String> texts) {
        if (lines.size() != texts.size()) {
            throw new IllegalStateException("lines and texts have to have the same length");
        }
        mHelpLinesSolidH = lines;
        mHelpLinesSolidHText = texts;
    }

    public void setCustomHelpLinesDashedV(List<Float> lines) {
        mHelpLinesDashedV = lines;
        mHelpLinesDashedVText = null;
    }

    public void setCustomHelpLinesDashedV(List<Float> lines, List<String> texts) {
        if (lines.size() != texts.size()) {
            throw new IllegalStateException("lines and texts have to have the same length");
        }
        mHelpLinesDashedV = lines;
        mHelpLinesDashedVText = texts;
    }

    public void setCustomHelpLinesDashedH(List<Float> lines) {
        mHelpLinesDashedH = lines;
        mHelpLinesDashedHText = null;
    }

    public void setCustomHelpLinesDashedH(List<Float> lines, List<String> texts) {
        if (lines.size() != texts.size()) {
            throw new IllegalStateException("lines and texts have to have the same length");
        }
        mHelpLinesDashedH = lines;
        mHelpLinesDashedHText = texts;
    }

    public Area getObjSelected() {
        return mObjSelected;
    }

    public Area getObjMarked() {
        return mObjMarked;
    }

    public void setListenerOnTemplate(ListenerOnTemplate l) {
        mListenerOnTemplate = l;
    }

    public void setListenerOnVideo(ListenerOnVideo l) {
        mListenerOnVideo = l;
    }

    public void setListenerOnContent(ListenerOnContent l) {
        mListenerOnContent = l;
    }

    public void disableSideButtons() {
        mSideButtonsDisabled = true;
    }

    public void enableSideButtons() {
        mSideButtonsDisabled = false;
    }

    public void saveMatrices() {
        PEE_Logic.saveMatrices(getGroup());
    }

    public void saveMatrices(Group group) {
        PEE_Logic.saveMatrices(group);
    }

    public void resizeContentIfNeeded(float newWidth, float newHeight, boolean useSavedMatrices) {
        PEE_Logic.resizeContentIfNeeded(newWidth, newHeight, useSavedMatrices, getGroup());
    }

    public void resizeContentIfNeeded(float newWidth, float newHeight, boolean useSavedMatrices, Group group) {
        PEE_Logic.resizeContentIfNeeded(newWidth, newHeight, useSavedMatrices, group);
    }

    /**
     * Scales an inner matrix uniformly by the smaller of (areaW+2)/oldWidth and
     * (areaH+2)/oldHeight. For example, oldWidth 398 with areaW 598 gives about 1.508, and
     * oldHeight 298 with areaH 448 gives about 1.510, so 1.508 is used. Without saved matrices a
     * new array is returned; half of each shift is added to its translation when the scale is 0 or
     * within 3.5 of the matrix's own scale. With saved matrices the result is written into the
     * passed array, which is returned.
     */
    public static float[] scaleMatrix_cropMove(float imgW, float imgH, float areaW, float areaH, float[] matrix,
                                               float xShift, float yShift, boolean useSavedMatrices, float oldHeight, float oldWidth) {
        float[] values = new float[9];
        float scaleX = matrix[0];
        float scaleY = matrix[4];
        double scale = (double) (areaW + 2f) / oldWidth;
        double scaleH = (double) (areaH + 2f) / oldHeight;
        if (!(scale < scaleH)) {
            scale = scaleH;
        }
        IMatrix m = AndroidGraphics.getInstance().createMatrix();
        m.setValues(matrix);
        float s = (float) scale;
        m.postScale(s, s);
        m.getValues(values);
        if (!useSavedMatrices) {
            if (scale == 0.0 || Math.abs(scaleX - scale) < 3.5) {
                values[2] += xShift / 2f;
            }
            if (scale == 0.0 || Math.abs(scaleY - scale) < 3.5) {
                values[5] += yShift / 2f;
            }
            return values;
        }
        m.getValues(matrix);
        return matrix;
    }

    public void computeAreaPositions(float widthTotal, float heightTotal) {
        PEE_Logic.computeAreaPositions(widthTotal, heightTotal, getGroup());
    }

    public void computeAreaPositions(float widthTotal, float heightTotal, Group group) {
        PEE_Logic.computeAreaPositions(widthTotal, heightTotal, group);
    }

    private Dimension getImgSize(Area area) {
        return PEE_Logic.getImgSize(area);
    }

    public ListenerOnFile getListenerOnImage() {
        return mListenerOnImage;
    }

    protected void nullifyAreaPositions() {
        PEE_Logic.nullifyAreaPositions(getGroup());
    }

    protected void nullifyAreaPositions(Group group) {
        PEE_Logic.nullifyAreaPositions(group);
    }

    public void restoreZOrderForEntangledAreas(Area parentArea) {
        PEE_Logic.restoreZOrderForEntangledAreas(parentArea);
    }

    /**
     * Filter for existing areas during setLayout; the default accepts every area.
     */
    protected boolean isAreaInPlane(Area a, RectF plane) {
        return true; // Should be overridden
    }

    /**
     * Applies a background to the given plane rectangle. The future yields the ids of changed
     * areas. setContent treats null as no change and more than one id as a multiple-background
     * change.
     */
    protected abstract ListenableFuture<List<String>> setBackground(Object item, RectF plane);

    /**
     * Hook run on the layout thread after a template was applied and area properties were set; the
     * default does nothing.
     */
    protected void onSetTemplate(String[] ids) {
        // null implementation
    }

    /**
     * Hook called with the new selection, or null when the selection was cleared.
     */
    protected void onSelectionChanged(Area area) {
        // null implementation
    }

    public void markAreaAsRefined(Area area, RefinementType rt) {

    }

    /**
     * Returns 0 if the given area qualifies for refinement. This default implementation returns -1.
     *
     * @param area area to compute refinement requirements for
     */
    public int areaRefinementRequirements(Area area) {
        return -1;
    }

    /**
     * Convenience form that discards the requirement code.
     */
    public boolean areaQualifiesForRefinement(Area area) {
        return areaQualifiesForRefinement(area, null);
    }

    /**
     * Checks whether the area qualifies for refinement and stores the result of
     * areaRefinementRequirements(area) in errorOut, if given.
     *
     * @param area     area to compute refinement requirements for
     * @param errorOut receives the value of areaRefinementRequirements(area)
     * @return true if given area qualifies for refinement, false otherwise.
     */
    public boolean areaQualifiesForRefinement(Area area, RefInt errorOut) {
        int r = areaRefinementRequirements(area);
        if (errorOut != null) {
            errorOut.set(r);
        }
        return r == 0;
    }

    /**
     * Default supplies no background id, which turns off background-based text colour.
     */
    protected String getCurrentBackgroundId(RectF areaRect) {
        return null;
    }

    /**
     * Default supplies no template text style, so dropped font settings keep their own colour.
     */
    public TextStyle getTemplateFontConfig() {
        return null;
    }

    public String getTitleFont() {
        return null;
    }

    public void setPreparationLocker(PreparationLocker l) {
        mPreparationLocker = l;
    }

    /**
     * Adds an effect to the image on the main thread unless an equivalent effect is already
     * present. In that case the action returns early: done is not run, no tracking is logged and
     * no redraw happens. For the three WelraNo effect types, file access for the image is resolved
     * first, and the action is posted only after that succeeds.
     */
    private void setEffectImage(final AreaImage img, final AdapterEffects.Effect effect, final RunnableOnce done) {
        Log.d(getClass(), "setEffectImage " + img.getId());
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                final EffectType effectType = effect.getType();

                List<FilterSettings> effects = img.getImageEffects();
                if (effects == null) {
                    effects = new ArrayList<>();
                } else {
                    for (FilterSettings e : effects) {
                        if (EffectType.isSameEffect(effectType, e.filterId().get())) {
                            return;
                        }
                    }
                }

                FilterSettings effectProperties = EffectsFactory.createEffectProperties(effectType);

                EffectAction byType = EffectAction.getByType(effectType);

                try {
                    // The effect is appended and the list set back, so a newly created list is
                    // stored too.
                    effects.add(effectProperties);
                    img.setImageEffects(effects);
                    if (done != null)
                        done.run();
                    if (mListenerOnContent != null)
                        mListenerOnContent.onSetImageEffect(img);
                } finally {
                    Log.d(getClass(), "setEffectImage postLock " + img.getArea().getId());
                    // Tracking and redraw happen in finally, so they also run if done or the
                    // content listener throws.
                    if (byType != null) {
                        Tracking.logAction(new TrackingAction(byType.name(), ActionType.LOG_ONLY));
                    }
                    dispatchOnRedraw();
                }
            }
        };

        boolean welraNo = effect.getType() == EffectType.WelraNoDefault ||
                effect.getType() == EffectType.WelraNoFixDark ||
                effect.getType() == EffectType.WelraNoFixTint;
        if (welraNo) {
            /* Perfectly Clear needs a file access, ensure we have access to it */
            String deniedErrorText = mController.getContext().getResources().getQuantityString(R.plurals.pb_check_files_could_not_access, 1);
            DefaultFutureManager.getInstance(mController.getContext())
                    .prepare(mController.resolveDoAuth(getVFSPool(), img.getImage(), deniedErrorText))
                    .setProgressDelay(0)
                    .attach()
                    .addCallback(new PostFutureCallback() {
                        @Override
                        protected void onCompleted(Object result) {
                            mController.post(action);
                        }
                    });
        } else {
            mController.post(action);
        }
    }

    /**
     * Normalises with %, which keeps the sign: 370 becomes 10 and -30 stays -30. The value is cast
     * to int, so 10.7 becomes 10. Non-drawing entangled areas take the same rotation first.
     * Drawing matrices are updated after the selected area has rotated.
     */
    public void setRotation(float rotation) {
        rotation = rotation % 360;
        List<Area> entangledAreas = PEE_Logic.mAreaHelper.getAllEntangledAreas(mObjSelected);
        if (entangledAreas.size() > 0) {
            for (Area area : entangledAreas) {
                if (area.hasAbstraction(AreaDrawing.class))
                    continue;
                area.setRotation((int) rotation);
            }
        }
        mObjSelected.setRotation((int) rotation);
        if (entangledAreas.size() > 0) {
            for (Area area : entangledAreas) {
                if (area.hasAbstraction(AreaDrawing.class))
                    AreaHelper.updateDrawingMatrix(area.getAbstraction(AreaDrawing.class).getArea(), mObjSelected);
            }
        }
        onDirtyExtrinsic();
    }

    /**
     * Uses the selected area when a is null and does nothing without one. The work runs on a
     * thread forked into mThreads while the caller blocks until it signals. Interrupting the
     * caller raises InterruptedRuntimeException. The area is snapped to the safe or bleed plane,
     * and an image is refitted only when the snap changed something and its size is known.
     */
    public void fixupAreaBounds(Area a, Vec2f viewPortSize) {
        if (a == null)
            a = mObjSelected;
        if (a == null)
            return;
        SimpleCondition sc = new SimpleCondition();

        final Area fixedArea = a;
        Forked.forkInto(mThreads, () -> {
                    DataSourcePool pool = DataSourcePool.merge(getVFSPool());
                    pool.setCache(VFS.getCache());
                    Dimension imageSize = null;
                    try {
                        AreaHelper.fixRefinedArea(fixedArea, viewPortSize, null);
                        Id image = fixedArea.hasAbstraction(AreaImage.class) ? fixedArea.getAbstraction(AreaImage.class).getImage() : null;
                        if (image != null) {
                            try {
                                // Failing to read the image size is ignored; the area is still
                                // snapped but not refitted.
                                imageSize = UtilBitmap.getImageInfo(SkiaGraphics.getInstance(), pool, image, false).get().getRotatedSize();
                            } catch (Panic panic) {
                            }
                        }
                        synchronized (fixedArea.getParentDocument()) {
                            synchronized (fixedArea) {
                                // refit the image after the area was snapped
                                if (AreaHelper.snapToSafeOrBleedPlane(fixedArea))
                                    if (imageSize != null)
                                        UtilAreaInnerMatrixKt.fitMatrix(fixedArea.getAbstraction(AreaImage.class), imageSize);
                            }
                        }
                    } finally {
                        sc.signal();
                    }
                }
        );

        try {
            sc.await();
        } catch (InterruptedException e) {
            throw new InterruptedRuntimeException(e);
        }
    }

    /**
     * Entangled non-drawing areas move by the same amount as the selection. For example, moving
     * left from 100 to 130 gives an offset of -30, so each entangled area's left grows by 30.
     * Drawing matrices are updated from the final position.
     */
    public void setPosition(float left, float top) {
        float oldLeft = mObjSelected.getLeft();
        float oldTop = mObjSelected.getTop();
        mObjSelected.setLeft(left);
        mObjSelected.setTop(top);
        List<Area> entangledAreas = PEE_Logic.mAreaHelper.getAllEntangledAreas(mObjSelected);
        if (entangledAreas.size() > 0) {
            float offsetLeft = (oldLeft - mObjSelected.getLeft());
            float offsetTop = (oldTop - mObjSelected.getTop());
            for (Area area : entangledAreas) {
                if (area.hasAbstraction(AreaDrawing.class))
                    continue;
                area.setLeft(area.getLeft() - offsetLeft);
                area.setTop(area.getTop() - offsetTop);
            }
        }
        mObjSelected.setLeft(left);
        mObjSelected.setTop(top);
        if (entangledAreas.size() > 0) {
            for (Area area : entangledAreas) {
                AreaHelper.updateDrawingMatrix(area, mObjSelected);
            }
        }
        onDirtyExtrinsic();
    }

    /**
     * Moves entangled non-drawing areas by the position change, then sets the selection's geometry
     * and inner matrix. For HTML areas the shared editor is created once and retargeted
     * afterwards, then invalidated so the text layout follows the new size. Drawings are re-fitted
     * from a freshly fetched entangled list.
     */
    public void setScale(float width, float height, float left, float top, float[] inner_matrix_values) {
        List<Area> entangledAreas = PEE_Logic.mAreaHelper.getAllEntangledAreas(mObjSelected);
        if (entangledAreas.size() > 0) {
            float offsetLeft = mObjSelected.getLeft() - left;
            float offsetTop = mObjSelected.getTop() - top;
            for (Area area : entangledAreas) {
                if (area.hasAbstraction(AreaDrawing.class))
                    continue;
                area.setLeft(area.getLeft() - offsetLeft);
                area.setTop(area.getTop() - offsetTop);
            }
        }
        mObjSelected.setLeft(left);
        mObjSelected.setTop(top);
        mObjSelected.setWidth(width);
        mObjSelected.setHeight(height);
        if (mObjSelected.hasAbstraction(AreaImage.class)) {
            AreaImage img = mObjSelected.getAbstraction(AreaImage.class);
            img.setImageMatrix(inner_matrix_values);
        } else if (mObjSelected.hasAbstraction(AreaHtml.class)) {
            AreaHtml aHtml = mObjSelected.getAbstraction(AreaHtml.class);
            aHtml.setInnerMatrix(inner_matrix_values);
            if (mHtmlEditor == null)
                mHtmlEditor = IHtmlTextEditorPPM.editHTML(aHtml);
            else
                mHtmlEditor.setTextArea(aHtml);
            mHtmlEditor.invalidate();
        }
        entangledAreas = PEE_Logic.mAreaHelper.getAllEntangledAreas(mObjSelected);
        for (Area area : entangledAreas) {
            if (area.hasAbstraction(AreaDrawing.class))
                AreaHelper.updateDrawingMatrix(area, mObjSelected);
        }
        onDirtyExtrinsic();
        onDirtyIntrinsic();
    }

    /**
     * Sets the imatrix of the selected area without any transformation.
     */
    public void setInnerMatrix(float[] imatrix) {
        if (mObjSelected == null)
            return;
        if (mObjSelected.hasAbstraction(AreaImage.class)) {
            AreaImage img = mObjSelected.getAbstraction(AreaImage.class);
            img.setImageMatrix(imatrix);
        } else if (mObjSelected.hasAbstraction(AreaHtml.class)) {
            AreaHtml aHtml = mObjSelected.getAbstraction(AreaHtml.class);
            aHtml.setInnerMatrix(imatrix);
        }
        List<Area> entangledAreas = PEE_Logic.mAreaHelper.getAllEntangledAreas(mObjSelected);
        for (Area area : entangledAreas) {
            if (area.hasAbstraction(AreaDrawing.class))
                AreaHelper.updateDrawingMatrix(area.getAbstraction(AreaDrawing.class).getArea(), mObjSelected);
        }
        onDirtyIntrinsic();
    }

    @Override
    public void setContentSection(ViewDragTargets.DropSection section) {
        mSetContentSection = section;
    }

    public OutsideToolLocation getToolLocMove() {
        return mToolLocMove;
    }

    public OutsideToolLocation getToolLocRotate() {
        return mToolLocRotate;
    }

    public float getOutsideToolOffset() {
        return mOutsideToolOffset;
    }

    @Override
    public void addAreaInfo(Area area, IAreaInfoProvider.IAreaInfo value) {
        mAreaInfos.add(area,
                value);
    }

    @Override
    public void remAreaInfo(String objId) {
        mAreaInfos.rem(objId);
    }

    /**
     * In multi-group mode the infos are kept.
     */
    @Override
    public void clearAreaInfos() {
        if (!mMultiGroup) {
            mAreaInfos.clear();
        }
    }

    public void setIsInToolProcessingMode(boolean b) {
        mInToolProcessingMode = b;
    }

    public boolean isInToolProcessingMode() {
        return mInToolProcessingMode;
    }

    @Override
    protected void onSetProjectGroupId(GroupId oldId, GroupId newId) {
        super.onSetProjectGroupId(oldId, newId);
        // A group switch ends tool processing mode.
        mInToolProcessingMode = false;
    }

    /**
     * Like applyToEach, but first runs producer on the layout thread, before the document lock,
     * and passes its single result to every procedure call. The result is true only if every
     * procedure that ran returned true; skipped entries do not count. The original group is
     * restored in finally.
     */
    protected <Dependency> Future<Boolean> applyToEachWithDependency(final ExceptionalSupplier<Dependency, InterruptedException> producer, final Functions.Function2<Boolean, Dependency, ToApply> procedure, final List<ToApply> toApply) {
        return mThreadPoolSetLayout.submit(() -> {
            Dependency producerResult = producer.supply();
            synchronized (getData()) {

                GroupId oldGroupId = mPrjGroupId;
                boolean success = true;
                try {
                    for (ToApply c : toApply) {
                        // Switches the engine's current group so group-based helpers such as
                        // getGroup work on this entry's group during the procedure.
                        setProjectGroupId(mPrjGroupId = c.group);
                        // Check if project contains editable groups
                        boolean projectContainsEditableGroups = false;
                        synchronized (getData().getGroup(mPrjGroupId)) {
                            for (SubGroupId subGroupId : getData().getGroup(mPrjGroupId).getSubGroupIds()) {
                                if (subGroupId.getCategories().contains(SubGroupCategory.EDITABLE)) {
                                    projectContainsEditableGroups = true;
                                    break;
                                }
                            }
                        }
                        // Groups without any editable sub-group are skipped.
                        if (!projectContainsEditableGroups)
                            continue;

                        // only apply to planes inside the spawn plane
                        List<Plane> editablePlane = getData().getGroup(c.group).filterPlanes(type -> type == c.plane);
                        // Only the first plane of the requested type is checked against the spawn
                        // plane; groups without such a plane are skipped.
                        if (!editablePlane.isEmpty() && planeIsInSpawnPlane(c.group, editablePlane.get(0)))
                            success &= procedure.apply(producerResult, c);
                    }
                } finally {
                    setProjectGroupId(oldGroupId);
                }
                return success;
            }

        });
    }

    /**
     * Runs the procedure once per entry on the layout thread under the document lock. The engine
     * switches to each entry's group, skipping groups without editable sub-groups and planes
     * outside the spawn plane. The result is the AND of all results, true when nothing ran. The
     * original group is restored in finally.
     */
    protected Future<Boolean> applyToEach(final de.brilaro.core.lang.Function<ToApply, Boolean> procedure, final List<ToApply> toApply) {
        return mThreadPoolSetLayout.submit(() -> {
            synchronized (getData()) {

                GroupId oldGroupId = mPrjGroupId;
                boolean success = true;
                try {
                    for (ToApply c : toApply) {
                        setProjectGroupId(mPrjGroupId = c.group);
                        // Check if project contains editable groups
                        boolean projectContainsEditableGroups = false;
                        synchronized (getData().getGroup(mPrjGroupId)) {
                            for (SubGroupId subGroupId : getData().getGroup(mPrjGroupId).getSubGroupIds()) {
                                if (subGroupId.getCategories().contains(SubGroupCategory.EDITABLE)) {
                                    projectContainsEditableGroups = true;
                                    break;
                                }
                            }
                        }
                        if (!projectContainsEditableGroups)
                            continue;

                        // only apply to planes inside the spawn plane
                        List<Plane> editablePlane = getData().getGroup(c.group).filterPlanes(type -> type == c.plane);
                        if (!editablePlane.isEmpty() && planeIsInSpawnPlane(c.group, editablePlane.get(0))) {
                            success &= procedure.apply(c);
                        }
                    }
                } finally {
                    setProjectGroupId(oldGroupId);
                }
                return success;
            }

        });
    }

    private Plane getSpawnPlane(GroupId gid) {
        if (getData().getGroup(gid).hasPlane(PlaneType.Spawn)) {
            return getData().getGroup(gid).getPlane(PlaneType.Spawn);
        } else {
            return null;
        }

    }

    /**
     * Containment is inclusive, so planes that share an edge still count as contained.
     */
    private boolean planeContainsPlane(Plane p1, Plane p2) {
        Rect r1 = p1.getInset();
        Rect r2 = p2.getInset();
        return r1.getLeft() <= r2.getLeft() &&
                r1.getTop() <= r2.getTop() &&
                r1.getBottom() >= r2.getBottom() &&
                r1.getRight() >= r2.getRight();
    }

    /**
     * Returns true if the group has no spawn plane or the given plane lies inside it.
     */
    protected boolean planeIsInSpawnPlane(GroupId gid, Plane planeToCompare) {
        Plane spawnPlane = getSpawnPlane(gid);
        return spawnPlane == null || planeContainsPlane(spawnPlane, planeToCompare);
    }

    /**
     * Only QR code areas for video storage on the cover are handled. While the area, with its
     * rotation, intersects the spine bleed plane, it moves one unit at a time towards the side its
     * centre is on. For example, a spine centre at 1500 and a QR centre at 1450 push the area left
     * until it is clear.
     */
    public void relocateIfQRCode(String qrCodeAreaId) {
        Area qrCodeArea = getData().getArea(qrCodeAreaId);
        if (!qrCodeArea.getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class).has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
            return;
        }
        GroupId groupId = qrCodeArea.getParentGroup().getId();
        if (groupId == GroupId.Cover) {
            RectF cover = getData().getPlaneBounds(groupId, PlaneType.CoverSpineBleed);
            RectF qrCodeRect;
            boolean hasIntersection;
            // push the qr code area off the spine towards the nearer side
            do {
                qrCodeRect = new RectF(qrCodeArea.getLeft(), qrCodeArea.getTop(),
                        qrCodeArea.getLeft() + qrCodeArea.getWidth(), qrCodeArea.getTop() + qrCodeArea.getHeight());
                hasIntersection = AreaHelper.rectsIntersect(cover, 0, qrCodeRect, qrCodeArea.getRotation());
                if (hasIntersection) {
                    if (qrCodeRect.left + qrCodeRect.width() / 2 < cover.left + cover.width() / 2) {
                        qrCodeArea.setLeft(qrCodeArea.getLeft() - 1);
                    } else {
                        qrCodeArea.setLeft(qrCodeArea.getLeft() + 1);
                    }
                }
            } while (hasIntersection);

        }
    }

    public void setListenerOnDesignDocument(ListenerOnDesignDocument l) {
        mListenerOnDesignDocument = l;
    }
}
