/*
 * Builds the editor's sliding tool bars and coordinates them: photo file picker, text boxes,
 * layouts, backgrounds, effects, plus bars supplied by subclass hooks. Each bar also becomes a
 * drag source into the project engine view. The constructor creates the requested bars through
 * initBar, which registers each bar in mBarList and adds a tool bar menu item for it. It also
 * installs a slide listener that records the last opened bar, closes the others and starts lazy
 * initialisation once a bar has fully opened. Drags run through DnDListenerDnDBarToPhotobook,
 * which closes the source bar while the pointer is over the page and forwards touches to the
 * engine view. The current page group lives in mPrjGrpId; setProjectGroupId pushes it to the
 * adapters and reloads layouts through a LayoutCtl that is created on a forked thread and handed
 * out by getLayoutCtl.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.animation.ASlidable;
import de.brilaro.android.core.ui.animation.ASlide;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dnd.DnDAbleView;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.DnDEvent;
import de.brilaro.android.core.ui.dnd.DnDTransferableImage;
import de.brilaro.android.core.ui.dnd.DnDTransferableVideo;
import de.brilaro.android.core.ui.dnd.DnDViewLayer;
import de.brilaro.android.core.ui.dnd.DnDViewWrapper;
import de.brilaro.android.core.ui.dnd.DragSourceAdapter;
import de.brilaro.android.core.ui.dnd.ExportHandler;
import de.brilaro.android.core.ui.dnd.ImportHandler;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.core.utils.Destroyables;
import de.brilaro.android.filepicker.DnD_EH_FilePicker;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.sources.DataSourceHashResources;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AbsAdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterEffects;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterTextboxes;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.ProviderEffectsDefault;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.ProviderEffectsReduced;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.AbsPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewBackgroundBar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewEffectbar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewLayoutbar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandlerViewTextbar;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerBackgrounds;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerLayouts;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDIHandlerPrjEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.LayoutCtl;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.LayoutFilterDataProvider;
import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.layout_filter.LayoutFilterLayoutFilterDataProviderBase;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.touch.SelectionFilterPlane;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.AbsProjectEngineController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProjectEditEngine;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.ISelectionFilter;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarInfo;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools.ToolType;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.colorpicker.ViewColorTable;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.CWColor;
import de.brilaro.cewe.resources.layout.Layout;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.EditorSettings;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.lang.InterruptedRuntimeException;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.Predicate;
import de.brilaro.core.lang.RefObject;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.ExecutorService;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

/**
 * Subclasses must supply getSelectionFilter, and may fill the empty hooks for design, stylesheet
 * and refinement bars. The hosting view has to forward onMeasure, onLayout and bringToFront here.
 * setViewProjectEngine has to be called before drops onto the page are accepted.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class AbsBarController
{
    // Shared by all instances and filled on the first call to getDefaultBarTypes, under a lock on
    // the set itself.
    private static final Set<DnDBarType> DEFAULT_BAR_TYPES = new HashSet<DnDBarType>();
    private static Logger log = LoggerFactory.getLogger(AbsBarController.class);
    protected Destroyables mDestroyables;
    // Fixed bar height in pixels, converted from 96 dip. onMeasure measures every bar to exactly
    // this height, and getBarHeightCurrent adds slide positions to it.
    protected int mBarHeight;
    protected DnDContext mDnDContext;
    // Page group the bars currently serve. setProjectGroupId writes it; aspect ratio, text box
    // adapter and drag listeners read it.
    protected GroupId mPrjGrpId;
    // Holds the previous group after setProjectGroupId, and the group whose layouts were last
    // loaded after mRunOnOpenLayouts.
    protected GroupId mLastPrjGrpId;
    protected UIS_Editor<?, ?, ? extends ProjectDocument, ?> mEditor = null;
    // Holds the thread that creates the LayoutCtl and the threads that apply layout filter
    // choices; destroy kills the whole group.
    protected ThreadGroup mThreads;
    protected ViewBarTools mViewBarTools;
    // A single worker, so file picker navigation and selection tasks run strictly one after
    // another and never overlap.
    private ExecutorService mSelectionExec;
    private ListenerBar mListenerBar;
    // Bars keyed by their ToolType class. Measuring, layout, closing and the open checks all
    // iterate this map, and a second bar of the same type would replace the first.
    private HashMap<Class<? extends ToolType>, IBarDnD> mBarList;
    @SuppressWarnings("FieldCanBeLocal") private ViewBarFilePicker mBarFilePicker;
    // Type of the bar that was last opened or is opening. It becomes null when that bar closes,
    // unless the close is the temporary one during a drag. The drop-target checks in setupDnD and
    // canImportIntoPrjEditor decide on this value.
    private Class<? extends ToolType> mLastOpenedOrOpeningBar;
    private DnDViewLayer mViewDnDLayer;
    // Set while a drag has closed its source bar because the pointer is over the page. Close
    // callbacks then keep mLastOpenedOrOpeningBar, and mRunOnOpenLayouts skips exactly one reload
    // when the bar reopens.
    private boolean mClosedBarTemporarily;
    // volatile because the lazy init of the layouts bar creates it, and other threads read it, for
    // example getAdapterLayouts, which polls it.
    private volatile AdapterLayouts mAdapterLayouts;
    private ViewBarDnD mBarLayouts;
    // Set exactly once by the thread forked at the end of the constructor; getLayoutCtl waits on
    // this object until a value is present.
    private final AtomicReference<LayoutCtl> mLayoutCtl = new AtomicReference<>();
    // Runs on each opening of the layouts bar after its first initialisation, and from
    // refreshOpenBars. It refreshes orientation and aspect ratio on the adapter, hands the bar to
    // the LayoutCtl and reloads the layouts.
    private final Runnable mRunOnOpenLayouts = () ->
    {
        // Nothing to refresh until the lazy init of the layouts bar has created the adapter.
        if (mAdapterLayouts == null)
        {
            return;
        }

        // The bar is reopening after a drag closed it only temporarily, so the loaded layouts are
        // still current; the flag is consumed and the reload is skipped once.
        if (mClosedBarTemporarily)
        {
            mClosedBarTemporarily = false;
            return;
        }
        mAdapterLayouts.setProjectOrientation(mEditor.getPrjEngineCtrl().getProjectOrientation());
        if (mBarLayouts != null && mAdapterLayouts != null)
        {
            mAdapterLayouts.setPageAspectRatio(getAspectRatio(mPrjGrpId));
        }

        final LayoutCtl layoutCtl;

        try
        {
            // May block until the forked constructor thread has created the controller; an
            // interrupt abandons the refresh without loading.
            layoutCtl = getLayoutCtl();
            if (mBarLayouts != null)
            {
                layoutCtl.setBar(mBarLayouts);
            }
        }
        catch (InterruptedException e)
        {
            return;
        }
        layoutCtl.loadLayouts();
        // Records which page group the freshly requested layouts belong to.
        mLastPrjGrpId = mPrjGrpId;
    };
    private AdapterTextboxes mAdapterTextboxes;
    protected ViewBarDnD mBarRefinements;
    protected ViewBarDnD mBarBackgrounds;
    protected ViewBarDnD mBarTextboxes;
    protected ViewBarDnD mBarDesignDocuments;
    protected ViewBarDnD mBarDesignStylesheets;
    private AbsAdapterBackgrounds mAdapterBackground;
    // Thread that applies the last pressed filter choice. Each press replaces it through
    // ThreadUtils.switchThread under the controller's lock.
    Thread mSetFilterOption;

    // Returns the six default bars: photos, text, layout, backgrounds, effects and refinements.
    // DESIGN and DESIGN_STYLESHEETS are not included, so the short constructor never calls the
    // design hooks. Repeated calls return the same set instance.
    static protected
    Set<DnDBarType> getDefaultBarTypes()
    {
        synchronized (DEFAULT_BAR_TYPES)
        {
            if (!DEFAULT_BAR_TYPES.isEmpty()) return DEFAULT_BAR_TYPES;
            DEFAULT_BAR_TYPES.add(DnDBarType.PHOTOS);
            DEFAULT_BAR_TYPES.add(DnDBarType.TEXT);
            DEFAULT_BAR_TYPES.add(DnDBarType.LAYOUT);
            DEFAULT_BAR_TYPES.add(DnDBarType.BACKGROUNDS);
            DEFAULT_BAR_TYPES.add(DnDBarType.EFFECTS);
            DEFAULT_BAR_TYPES.add(DnDBarType.REFINEMENTS);
            return DEFAULT_BAR_TYPES;
        }

    }

    // Creates only the bars named in bardTypes, in a fixed order: photos, text, design,
    // stylesheets, layouts, backgrounds, effects, refinements. The layout placeholder bitmaps are
    // decoded on a background task in parallel. The constructor blocks after the photo and text
    // bars until both bitmaps exist, because initLayoutDnDBar captures them. Last, the LayoutCtl
    // is created on a thread of mThreads, so anything calling getLayoutCtl before then waits.
    public
    AbsBarController(final UIS_Editor<?, ?, ? extends ProjectDocument, ?> editor,
                     DnDViewLayer viewDndLayer,
                     ViewBarTools viewBarTools,
                     DnDContext dnDContext,
                     EditorSettings es,
                     Set<DnDBarType> bardTypes)
    {
        mDestroyables = new Destroyables();
        mEditor = editor;
        mBarHeight = UIProperties.dipToPix(96f);
        mBarList = new HashMap<>();
        mDnDContext = dnDContext;
        mThreads = new ThreadGroup("BarController");
        // One worker thread named selectionExecutor; the openImageSource, selection and
        // updateFilePickerSelection tasks all run on it in submission order.
        mSelectionExec = Exec.newFixedThreadPool(1, "selectionExecutor", 5);
        mViewDnDLayer = viewDndLayer;
        mViewBarTools = viewBarTools;
        final Context context = editor.getContext();

        // Handshake with the decode task: the task sets the flag and notifies while holding the
        // flag's lock, and the loop further down waits on the same lock until the flag is true.
        final AtomicBoolean ready = new AtomicBoolean(false);
        final RefObject<Bitmap> imageRef = new RefObject<>();
        final RefObject<Bitmap> textRef = new RefObject<>();

        // decode the placeholder bitmaps in the background while the first bars are set up
        mDestroyables
                .addTask(Task.create(
                        Exec.inLimitedBackground(),
                        () ->
                        {
                            imageRef.set(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.placedholder_image));
                            textRef.set(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.uis_editor_textbox));
                            // Setting and notifying under the lock means the constructor cannot
                            // miss the signal between testing the flag and calling wait.
                            synchronized (ready)
                            {
                                ready.set(true);
                                ready.notify();
                            }

                            return Result.none();
                        }));

        // Registered so that destroying mDestroyables also takes care of the selection executor.
        mDestroyables.addExecutorService(mSelectionExec);

        //Start Initialisierungen
        log.debug(Collections.toString(bardTypes));

        // The photo and text bars do not need the bitmaps, so they are built while decoding is
        // still running.
        if (bardTypes.contains(DnDBarType.PHOTOS))
        {
            initFilePickerBar(editor, es, context);
        }

        if (bardTypes.contains(DnDBarType.TEXT))
        {
            setupTextBar(context);
        }

        // Interrupts are swallowed and the loop keeps waiting, so only the flag set by the decode
        // task ends the wait.
        synchronized (ready)
        {
            while (!ready.get())
            {
                try
                {
                    ready.wait();
                }
                catch (InterruptedException ignore)
                {
                }
            }
        }
        // These two hooks are empty in this class; only subclasses build design bars.
        if (bardTypes.contains(DnDBarType.DESIGN))
        {
            initDesignDocumentsBar(context);
        }

        if (bardTypes.contains(DnDBarType.DESIGN_STYLESHEETS))
        {
            initDesignStylesheetsBar(context);
        }

        if (bardTypes.contains(DnDBarType.LAYOUT))
        {
            initLayoutDnDBar(context,editor,imageRef.get(),textRef.get());
        }


        if (bardTypes.contains(DnDBarType.BACKGROUNDS))
        {
            log.debug("init background bar");
            initBackgroundDnDBar(context);
        }

        // Tests the field instead of bardTypes, so a bar created by an overriding
        // initBackgroundDnDBar is wired up the same way.
        if (mBarBackgrounds != null)
        {
            log.debug("init DndExport background bar");
            initDnDExport(TT_Backgrounds.class,
                    mBarBackgrounds.getDraggableView(),
                    mBarBackgrounds,
                    new DnDEHandlerViewBackgroundBar(mBarBackgrounds));

            // A click on the colour picker item opens a colour table dialog. Clicks on other
            // items, or with an adapter that is not an AdapterBackgrounds, do nothing here.
            mBarBackgrounds.getScrollList().getClickedHandler().registerListner((view, itemid) ->
            {
                AbsAdapterBackgrounds abstractAdapter = (AbsAdapterBackgrounds) mBarBackgrounds.getScrollList()
                        .getModview()
                        .getAdapter();

                if (!(abstractAdapter instanceof AdapterBackgrounds))
                {
                    log.debug("adapter is not a AdapterBackgrounds");
                    return;
                }
                AdapterBackgrounds adapter = (AdapterBackgrounds) abstractAdapter;

                // The dialog starts from the colour currently stored in the picker item, and
                // offers the recent background colours.
                if (adapter.isItemIdColorPicker(itemid))
                {
                    final ViewColorTable colorTable = new ViewColorTable(
                            mEditor.getController(),
                            adapter.getColorPickerColor().getColor(),
                            mEditor.getRecentBackgroundColorController()
                    );

                    Dlg.buildContent(mEditor.getContext())
                            .setContent(colorTable)
                            .disableScrollView()
                            .setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxWidthHeight(UIProperties.dipToPix(600f),
                                    UIProperties.dipToPix(600f)))
                            .setTitle(R.string.pb_choose_color)
                            .addButtonCancel(dialog ->
                            {
                                dialog.dismiss();
                            })
                            .addButtonOk(dialog ->
                            {
                                // OK stores the chosen colour on the picker item and adds it to
                                // both the general and the background recent-colour lists; Cancel
                                // only dismisses the dialog.
                                final CWColor color = colorTable.getColor();
                                adapter.setColorPickerColor(color);
                                mEditor.getRecentColorController().addColor(color.getColor());
                                mEditor.getRecentBackgroundColorController().addColor(color.getColor());

                                dialog.dismiss();
                            })
                            .create()
                            .show();
                }
            });
        }

        if (bardTypes.contains(DnDBarType.EFFECTS))
        {
            // A boolean resource decides whether the effects adapter gets the reduced provider or
            // the default one.
            boolean enableReducedEffects = context.getResources().getBoolean(R.bool.enable_reduced_effects);

            ViewBarDnD barEffects = initBar(
                    new ViewBarDnD(context, TT_Effects.class, false, TT_Effects.getTitleResId()),
                    dndBar ->
                            dndBar.setAdapter(
                                    new AdapterEffects(
                                            mEditor.getController(),
                                            enableReducedEffects
                                                    ? new ProviderEffectsReduced()
                                                    : new ProviderEffectsDefault()
                                    )
                            ),
                    null
            );

            // After a successful drop from the effects bar, the bar listener's onDropEffect runs.
            // The effects bar is also the only bar that dragDropEnd does not reopen.
            initDnDExport(TT_Effects.class,
                    barEffects.getDraggableView(),
                    barEffects,
                    new DnDEHandlerViewEffectbar(barEffects),
                    () -> mListenerBar.onDropEffect());

        }


        if (bardTypes.contains(DnDBarType.REFINEMENTS))
        {
            initRefinementsDnDBar(context, editor);
        }

        // Runs off the constructor thread, because callers may block in getLayoutCtl until this
        // point. notifyAll wakes every caller that is already waiting.
        Forked.forkInto(mThreads, () ->
        {
            synchronized (mLayoutCtl)
            {
                mLayoutCtl.set(createLayoutCtl());
                mLayoutCtl.notifyAll();
            }
        });
    }

    // Same as the full constructor, with the set returned by getDefaultBarTypes.
    public
    AbsBarController(final UIS_Editor<?, ?, ? extends ProjectDocument, ?> editor,
                     DnDViewLayer viewDndLayer,
                     ViewBarTools viewBarTools,
                     DnDContext dnDContext,
                     EditorSettings es)
    {
        this(editor, viewDndLayer, viewBarTools, dnDContext, es, getDefaultBarTypes());
    }

    // Builds the photo bar, restores its last location from the editor settings, and makes a tap
    // on a file insert that file into an empty area of the current page.
    private
    void initFilePickerBar(UIS_Editor<?, ?, ? extends ProjectDocument, ?> editor, EditorSettings es, Context context)
    {
        mBarFilePicker = new ViewBarFilePicker(editor.getController(),
                editor.getController().getServicePermissions(),
                null);

        // Without a stored source id the picker is loaded with null settings. The directory and
        // first visible file are only used when a source id exists.
        IFilePicker.LocationSettings locationSettings = null;
        if (es.getFilePickerSourceId() != null)
        {
            locationSettings = new IFilePicker.LocationSettings(
                    es.getFilePickerSourceId(),
                    es.getFilePickerDirectory(),
                    es.getFilePickerFirstVisibleFile(),
                    Optional.none());
        }
        mBarFilePicker.load(locationSettings);

        // The picker needs no real lazy init. Passing a non-null empty action still sends it
        // through the background init path in onOpened, which marks it initialised afterwards.
        mBarFilePicker = mDestroyables.addDestroyable(initBar(mBarFilePicker, dndBar ->
        {
        }, () ->
        {
        }));
        mBarFilePicker
                .getFilePicker()
                .registerOnClickListener((fp, imageDto, view) ->
                {

                    // The filter depends on the photo bar and the page currently shown; no
                    // transferable is passed for a tap.
                    final ISelectionFilter selectionFilter = getSelectionFilter(
                            TT_FilePicker.class,
                            mEditor.getPrjEngineCtrl().getCurrentPrjGrpId(),
                            null);

                    // A tapped ViewVideo with a current frame DTO is inserted with the video
                    // flavor; every other tap inserts the tapped DTO as a picture.
                    DTO videoDTO = null;
                    if (view instanceof ViewVideo)
                    {
                        videoDTO = ((ViewVideo) view).getCurrentFrameDTO();
                    }
                    if (videoDTO != null)
                    {
                        editor.getPrjEngineCtrl().setContentIntoEmptyArea(
                                new IProjectEditEngine.VirtualDataObjectWithType(videoDTO,
                                        DnDTransferableVideo.VIDEO_FLAVOR),
                                selectionFilter
                        );
                    } else
                    {
                        editor.getPrjEngineCtrl().setContentIntoEmptyArea(
                                new IProjectEditEngine.VirtualDataObjectWithType(imageDto,
                                        DnDTransferableImage.PICTURE_FLAVOR),
                                selectionFilter);
                    }
                });

        // The MIME filter follows the controller's video switch: images and videos, or images
        // only.
        if (editor.getController().isVideoEnabled())
        {
            // Show Image and Video
            mBarFilePicker
                    .getFilePicker()
                    .setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image)
                            .or(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Video)));
        } else
        {
            // Show Image only
            mBarFilePicker
                    .getFilePicker()
                    .setFilterMimeType(DTMimeType.MimeType.Filter.is(DTMimeType.MimeType.Image));
        }

        // Each time the picker switches to another location, touch forwarding and the drag export
        // are registered again on the picker's current scroll list.
        mBarFilePicker
                .getFilePicker()
                .registerOnChangeIdListener((source, idOpen) -> initFilePickerDnd(context));
        initFilePickerDnd(context);
    }

    // Forwards touches of the picker's scroll list to the DnD context and registers the picker as
    // a drag source with its own export handler and pressed handler.
    private
    void initFilePickerDnd(Context context)
    {
        //Register global listeners
        mBarFilePicker.getFilePicker().getScrollListForDnD().getThis().setOnTouchListener((v, event) ->
        {
            // Converts y from bar coordinates to parent coordinates by adding the bar's top. For
            // example, a touch at y 30 in a bar whose top is 600 reaches the DnD context at y 630.
            int y = (int) (event.getY() + mBarFilePicker.getView().getTop());
            event.setLocation(event.getX(), y);
            mDnDContext.onTouch(event);
            // Consumes every event so the DnD context sees the whole gesture.
            return true;
        });

        //and registers its one DnDEX
        initDnDExport(TT_FilePicker.class,
                mBarFilePicker.getScrollList().getThis(),
                mBarFilePicker,
                new DnD_EH_FilePicker(context, mBarFilePicker.getFilePicker()),
                () -> {
                    View view = mBarFilePicker.getPressedView();
                    // A drag may start only when the pressed view is a DnDAbleView that reports
                    // itself draggable.
                    return view != null && view instanceof DnDAbleView && ((DnDAbleView) view).isDragable();
                },
                mBarFilePicker.getPressedHandler(),
                null);
    }

    // Text box bar: its adapter is created on the first full opening, and every later opening
    // points the adapter at the page currently shown in the project engine.
    protected
    void setupTextBar(Context context)
    {
        mBarTextboxes = initBar(
                new ViewBarDnD(context, TT_Texts.class, false, TT_Texts.getTitleResId()),
                d ->
                {
                    if (d.getAdapter() == null)
                    {
                        initAdapterTextboxes();
                    }
                },
                () ->
                {
                    // Either the engine controller or the adapter may not exist yet; in both cases
                    // the opening leaves everything unchanged.
                    if (mEditor.getPrjEngineCtrl() == null)
                    {
                        return;
                    }
                    final AdapterTextboxes adapter = mAdapterTextboxes;
                    if (adapter == null)
                    {
                        return;
                    }


                    adapter
                            .setGroupId(mEditor.getPrjEngineCtrl().getCurrentPrjGrpId());
                }
        );

        initDnDExport(TT_Texts.class,
                mBarTextboxes.getDraggableView(),
                mBarTextboxes,
                new DnDEHandlerViewTextbar(mBarTextboxes));
    }


    // Blocks until the constructor's forked thread has stored the controller. wait releases the
    // monitor so that thread can enter, set and notify. The loop also covers spurious wake-ups.
    protected LayoutCtl getLayoutCtl() throws InterruptedException
    {
        synchronized (mLayoutCtl)
        {
            while (mLayoutCtl.get() == null)
            {
                mLayoutCtl.wait();
            }
            return mLayoutCtl.get();
        }
    }


    // Overridable factory; it runs on the thread forked by the constructor, not on the caller of
    // getLayoutCtl.
    protected LayoutCtl createLayoutCtl()
    {
        return new LayoutCtl(mThreads, this);
    }


    // Backgrounds bar: the adapter is created on the first full opening. Each later opening pushes
    // the aspect ratio of mPrjGrpId to the adapter.
    protected void initBackgroundDnDBar(Context context)
    {
        mBarBackgrounds = initBar(
                new ViewBarDnD(context, TT_Backgrounds.class, false,
                        getResIdTitleBackgrounds()),
                d ->
                {
                    if (d.getAdapter() == null)
                    {
                        initAdapterBackground();
                    }
                },
                () ->
                {
                    if (mBarBackgrounds != null &&
                            mAdapterBackground != null)
                    {
                        mAdapterBackground.setPageAspectRatio(getAspectRatio(mPrjGrpId));
                    }
                }
        );
    }


    // Creates the adapter through the overridable factory and attaches it; setProjectGroupId and
    // the on-open action of the text bar read the field afterwards.
    private void initAdapterTextboxes()
    {
        mAdapterTextboxes = createAdapterTextboxes();
        mBarTextboxes.setAdapter(mAdapterTextboxes);
    }

    protected AdapterTextboxes createAdapterTextboxes()
    {
        return new AdapterTextboxes(mEditor);
    }


    // Overridable title resource for the backgrounds bar and its menu item.
    protected int getResIdTitleBackgrounds()
    {
        return TT_Backgrounds.getTitleResId();
    }

    protected int getResIdTitleRefinements()
    {
        return TT_Refinements.getTitleRedId();
    }


    // Does nothing without a background bar, so getAdapterBackground can still return null then.
    private void initAdapterBackground()
    {
        if (mBarBackgrounds != null)
        {
            mAdapterBackground = createAdapterBackground();
            mAdapterBackground.setPageAspectRatio(getAspectRatio(mPrjGrpId));
            mAdapterBackground.setBackgroundOrientation(
                    mEditor.getPrjEngineCtrl().getProjectOrientation()
            );
            mBarBackgrounds.setAdapter(mAdapterBackground);
        }
    }

    // Pushes a known ratio to whichever of the layout and background adapters exist; missing bars
    // or adapters are skipped.
    public
    void updateAspectRatio(float aspectRatio)
    {
        if (mBarLayouts != null && mAdapterLayouts != null)
        {
            mAdapterLayouts.setPageAspectRatio(aspectRatio);
        }

        if (mBarBackgrounds != null && mAdapterBackground != null)
        {
            mAdapterBackground.setPageAspectRatio(aspectRatio);
        }
    }

    // Only the layouts bar is refreshed, and only while it is open or opening.
    public
    void refreshOpenBars()
    {
        if (mBarLayouts != null && mBarLayouts.isOpenOrOpening())
        {
            mRunOnOpenLayouts.run();
        }
    }


    // Overridable factory for the options that the layout filter runnables pick by index.
    public LayoutFilterDataProvider createLayoutFilterDataProvider()
    {
        return new LayoutFilterLayoutFilterDataProviderBase(this);
    }


    // Layouts bar. The lazy init creates the adapter from the placeholder bitmaps, waits for the
    // LayoutCtl and, if that controller has a filter, builds the two filter runnables and the
    // filter button handler. mRunOnOpenLayouts handles every later opening.
    protected
    void initLayoutDnDBar(final Context context, final UIS_Editor editor, Bitmap bmpAreaImage, Bitmap bmpAreaText)
    {
        final ViewBarDnD d = new ViewBarDnD(context, TT_Layouts.class, false, TT_Layouts.getTitleResId());

        mBarLayouts = initBar(
                d,
                dndBar ->
                {
                    // Shows the loading state through main before the slower steps below.
                    main.runNow(() -> mBarLayouts.setLoading(true));

                    // Created only once; later runs of the lazy init reuse the adapter.
                    if (mAdapterLayouts == null)
                    {
                        mAdapterLayouts =
                                createAdapterLayouts(

                                        mEditor.getContext(),
                                        bmpAreaImage,
                                        bmpAreaText,
                                        getAspectRatio(mPrjGrpId));
                    }
                    mAdapterLayouts.setProjectOrientation(mEditor.getPrjEngineCtrl().getProjectOrientation());
                    final LayoutCtl layoutCtl;
                    try
                    {
                        layoutCtl = getLayoutCtl();
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt while waiting is rethrown unchecked. The init task then
                        // reaches onFailed, which marks the bar initialised without running the
                        // on-open action.
                        throw new InterruptedRuntimeException(e);
                    }

                    // The filter runnables, the filter button handler and attaching the adapter in
                    // this block happen only when the LayoutCtl has a filter.
                    if (layoutCtl.hasFilter())
                    {
                        final LayoutFilterDataProvider filterDataProvider = createLayoutFilterDataProvider();
                        // Local holder so both runnables share the cache fields. The filter-off
                        // callback uses them to avoid scrolling again for the same page and
                        // template count.
                        class Runnables
                        {
                            GroupId lastGroupId;
                            int lastTemplateCount = -1;
                            Runnable doFilterOptions;
                            Runnable dontFilterOptions;

                            Runnables()
                            {
                                // Filter on: applies option 0 with count -1, and clears the cache
                                // so the next filter-off run scrolls again. Then it shows the
                                // button with the crossed filter icon.
                                doFilterOptions = () ->
                                {
                                    try
                                    {
                                        //apply filter to remove all items
                                        layoutCtl.setCurrent(
                                                filterDataProvider.getOptions().get(0),
                                                -1,
                                                templates ->
                                                {
                                                    //reset cache that maximum need to be recalculated
                                                    lastGroupId = null;
                                                    lastTemplateCount = -1;
                                                }
                                        );
                                        final Drawable filterBtnRes = getContext().getResources()
                                                .getDrawable(R.drawable.ic_action_filter_bright_crossed);

                                        main.run(() ->
                                        {
                                            //show filter button
                                            d.showFilterButtonIfPresent();

                                            //toggle filter bitmaps
                                            ((ViewBarDnD) dndBar).setFilterButtonRes(filterBtnRes);
                                        });
                                    }
                                    catch (InterruptedException ignored)
                                    {

                                    }
                                };

                                // Filter off: applies option 1 with count -2, scrolls to a layout
                                // matching the page's image-area count, and shows the plain filter
                                // icon unless the button is always hidden.
                                dontFilterOptions = () ->
                                {
                                    try
                                    {
                                        //apply filter 2 to show all layouts
                                        layoutCtl.setCurrent(
                                                filterDataProvider.getOptions().get(1),
                                                -2,
                                                templates ->
                                                {

                                                    // A null template list is ignored and the cache
                                                    // stays as it was.
                                                    if (templates != null)
                                                    {
                                                        // Same group, compared by reference, and same
                                                        // template count means the list has already been
                                                        // scrolled for this state.
                                                        if (lastGroupId == getPrjGrpId() && lastTemplateCount == templates.size())
                                                        {
                                                            //uninteresting update
                                                            return;
                                                        }

                                                        //update last update status variables
                                                        lastGroupId = getPrjGrpId();
                                                        lastTemplateCount = templates.size();

                                                        //calculate the smallest image area count of the page
                                                        int maxVal = Integer.MAX_VALUE;
                                                        // getCountAreaImage returns a single count, so
                                                        // maxVal ends equal to it. For example, a page with
                                                        // 3 image areas gives maxVal 3.
                                                        for (Integer count :
                                                                getCountAreaImage(getPrjGrpId()))
                                                        {
                                                            maxVal = Math.min(maxVal, count);
                                                        }

                                                        //search the first displayable layout with maxVal images
                                                        int maxPos = -1;
                                                        // Picks the first template whose layout has exactly
                                                        // maxVal image areas and skips layouts without image
                                                        // areas. If nothing matches, maxPos stays -1 and the
                                                        // list does not scroll.
                                                        for (int i = 0; i < templates.size(); i++)
                                                        {
                                                            Layout l = templates.get(i).getLayout();
                                                            if (l.getImageAreas() != null && l.getImageAreas().size() == maxVal)
                                                            {
                                                                //scroll to this maximum layout
                                                                maxPos = i;
                                                                break;
                                                            }
                                                        }

                                                        if (maxPos >= 0)
                                                        {

                                                            final int scrollTo = maxPos;
                                                            main.run(() ->
                                                            {
                                                                ((ViewBarDnD) dndBar)
                                                                        .getScrollList()
                                                                        .scrollToItemByPosition(scrollTo, true);
                                                            });
                                                        }
                                                    }


                                                }
                                        );

                                        //toggle filter bitmaps
                                        final Drawable filterBtnRes = getContext().getResources()
                                                .getDrawable(R.drawable.ic_action_filter_bright);

                                        // The resource flag always_hide_layout_filter keeps the
                                        // filter button hidden.
                                        if (!getContext().getResources().getBoolean(R.bool.always_hide_layout_filter))
                                        {
                                            main.run(() ->
                                            {
                                                //show filter button
                                                d.showFilterButtonIfPresent();

                                                //toggle filter bitmaps
                                                ((ViewBarDnD) dndBar).setFilterButtonRes(filterBtnRes);
                                            });
                                        }

                                    }
                                    catch (InterruptedException ignored)
                                    {

                                    }
                                };
                            }
                        }
                        final Runnables r = new Runnables();

                        // With the flag set, the filter-on option is not applied by default
                        // either.
                        if (!getContext().getResources().getBoolean(R.bool.always_hide_layout_filter))
                        {
                            //apply default layout filter
                            r.doFilterOptions.run();
                        }

                        //Add the layout adapter in itself
                        main.runNow(() -> dndBar.setAdapter(mAdapterLayouts));


                        // init runnable to toggle filter status
                        ((ViewBarDnD) dndBar).setListenerBtnFilter(v ->
                        {
                            // A current count of -2 means filter-off was applied last, so this
                            // press turns the filter on; any other count turns it off. The lock
                            // keeps two quick presses from racing on mSetFilterOption.
                            synchronized (AbsBarController.this)
                            {
                                mBarLayouts.setLoading(true);
                                if (layoutCtl.getCurrentCount() == -2)
                                {
                                    //filter on
                                    mSetFilterOption = ThreadUtils.switchThread(mThreads, mSetFilterOption, r.doFilterOptions);
                                }
                                else
                                {
                                    //filter off
                                    mSetFilterOption = ThreadUtils.switchThread(mThreads, mSetFilterOption, r.dontFilterOptions);
                                }

                            }
                        });


                    }

                },
                mRunOnOpenLayouts);
        // After an orientation change this bar may be initialised again, which reruns the lazy
        // init above; the adapter is kept.
        mBarLayouts.setReinitAfterOrientationChangedEnabled(true);

        initDnDExport(TT_Layouts.class,
                mBarLayouts.getDraggableView(),
                mBarLayouts,
                new DnDEHandlerViewLayoutbar(mBarLayouts));
    }


    // Closes every bar first, then reloads the layouts; an interrupt while waiting for the
    // LayoutCtl skips the reload.
    public void resetLayouts()
    {
        close();

        try
        {
            getLayoutCtl().loadLayouts();
        }
        catch (InterruptedException e)
        {
            return;
        }
    }


    // The starting ratio is 1. When the filter is a SelectionFilterPlane, it becomes width divided
    // by height of the current page's plane of the first plane type; mBarHeight is passed to the
    // adapter as well.
    protected
    AbsAdapterBackgrounds createAdapterBackground()
    {
        final ISelectionFilter selectionFilter = getSelectionFilter(TT_Backgrounds.class,
                mEditor.getPrjEngineCtrl()
                        .getCurrentPrjGrpId(),
                null);

        float aspectRatio = 1.f;
        if (selectionFilter instanceof SelectionFilterPlane)
        {
            final SelectionFilterPlane selectionFilterPlane = (SelectionFilterPlane) selectionFilter;
            final PlaneType planeType = selectionFilterPlane.getPlaneTypes()[0];
            final Plane plane = getData().getPlane(mEditor.getPrjEngineCtrl().getCurrentPrjGrpId(), planeType);
            aspectRatio = plane.getWidth() / plane.getHeight();
        }

        return new AdapterBackgrounds(
                mEditor.getController(),
                aspectRatio, mBarHeight);
    }


    // Counts the areas of the group that carry an AreaImage abstraction and returns that count as
    // a one-element list. If reading the document throws a ValidationException, the count reached
    // so far is returned, which is 0 when the model itself could not be read.
    public List<Integer> getCountAreaImage(GroupId grpId)
    {
        int count = 0;

        final ProjectDocument doc;
        try
        {
            doc = getEditor().getProject().getModel().get();
            final Group group = doc.getGroup(grpId);
            final List<Area> areas = group.getSortedAreas();
            for (final Area area : areas)
            {
                if (area.hasAbstraction(AreaImage.class))
                {
                    count++;
                }
            }
        }
        catch (ProjectDocument.ValidationException ignore)
        {
            /*NOP*/
        }
        // Arrays.asList gives a fixed-size list, so callers cannot add to it.
        List<Integer> list = Arrays.asList(count);
        return list;
    }

    // Overridable factory; pageRatio is the adapter's starting page aspect ratio.
    protected
    AdapterLayouts createAdapterLayouts(Context context, Bitmap areaImage, Bitmap areaText, float pageRatio)
    {
        return new AdapterLayouts(mEditor.getContext(),
                areaImage, areaText, pageRatio);
    }

    // Opens the bar registered for the type; a type without a bar yields null from the map and the
    // call throws a NullPointerException.
    public
    void open(Class<? extends ToolType> type)
    {
        ((ASlidable) mBarList.get(type)).open();
    }

    public
    void setProject(CWProject<ProjectDocument> project)
    {
        project.getModel().get().getEditorSettings();
    }

    // Makes the engine view a drop target through canImportIntoPrjEditor, so drops are refused
    // while the layouts, design documents or backgrounds bar is the recorded bar.
    protected
    void setupDefaultDnd(View viewProjectEngine)
    {
        initDnDImport(viewProjectEngine,
                new DnDIHandlerPrjEngine(mEditor.getPrjEngineCtrl()),
                this::canImportIntoPrjEditor);
    }

    // Adds two more import wrappers on the same view, one accepting only while layouts is the
    // recorded bar and one only while backgrounds is. Each drop therefore has one accepting
    // handler.
    protected
    void setupDnD(View viewProjectEngine)
    {
        setupDefaultDnd(viewProjectEngine);

        initDnDImport(viewProjectEngine,
                new DnDIHandlerLayouts(mEditor.getPrjEngineCtrl()),
                () -> getLastOpenedOrOpeningBarType() == TT_Layouts.class);

        initDnDImport(viewProjectEngine,
                new DnDIHandlerBackgrounds(mEditor.getPrjEngineCtrl()),
                () -> getLastOpenedOrOpeningBarType() == TT_Backgrounds.class);
    }

    // Every call creates new wrappers for the given view, so it is meant to be called once the
    // engine view exists.
    public
    void setViewProjectEngine(View v)
    {
        setupDnD(v);
    }

    // True also when no bar is recorded, because null differs from all three excluded types.
    protected
    boolean canImportIntoPrjEditor()
    {
        if (getLastOpenedOrOpeningBarType() == TT_Layouts.class) return false;
        if (getLastOpenedOrOpeningBarType() == TT_DesignDocuments.class) return false;
        return getLastOpenedOrOpeningBarType() != TT_Backgrounds.class;
    }

    protected
    void initDesignStylesheetsBar(Context context)
    {

    }

    protected
    void initDesignDocumentsBar(Context context)
    {

    }

    protected
    void initRefinementsDnDBar(Context context, UIS_Editor<?, ?, ? extends ProjectDocument, ?> editor)
    {
    }

    // Reads the model through the editor on every call; it throws a NullPointerException once
    // destroy has cleared mEditor.
    protected final
    ProjectDocument getData()
    {
        return mEditor.getProject().getModel().get();
    }

    private
    void resetLastOpenedOrOpeningBar()
    {
        mLastOpenedOrOpeningBar = null;
    }

    // Re-applies the current group: updates the adapters' ratios and group, and reloads the
    // layouts.
    public
    void invalidate()
    {
        setProjectGroupId(mPrjGrpId);
    }

    // Wraps receiver as an import-only target. A null canImport accepts every offered drop.
    protected
    DnDViewWrapper initDnDImport(View receiver,
                                 final ImportHandler importer,
                                 final CanDo canImport)
    {
        final DnDViewWrapper wrapper = new DnDViewWrapper(receiver, mDnDContext, false, 0)
        {
            public
            ImportHandler getImportHandler()
            {
                return importer;
            }


            public
            boolean canImport()
            {
                if (canImport != null) return canImport.canDo();
                return true;
            }


            public
            boolean movedOver(MotionEvent ev)
            {
                return super.movedOver(ev);
            }


            public
            boolean canExport()
            {
                return false;
            }


            public
            ExportHandler getExportHandler()
            {
                return null;
            }
        };
        return wrapper;
    }

    protected
    DnDViewWrapper initDnDExport(Class<? extends ToolType> barType,
                                 View dndSender,
                                 ASlidable slidable,
                                 final ExportHandler exporter)
    {
        return initDnDExport(barType, dndSender, slidable, exporter, null, null, null);
    }

    protected
    DnDViewWrapper initDnDExport(Class<? extends ToolType> barType,
                                 View dndSender,
                                 ASlidable slidable,
                                 final ExportHandler exporter,
                                 Runnable afterDrop)
    {
        return initDnDExport(barType, dndSender, slidable, exporter, null, null, afterDrop);
    }

    // Export-only wrapper. A null canExport allows every drag. The drag listener gets the given
    // pressed handler, or else the sender's own when the sender is an MVW_BasicScrollList; other
    // senders get no drag listener.
    protected
    DnDViewWrapper initDnDExport(Class<? extends ToolType> barType, View dndSender,
                                 ASlidable slidable,
                                 final ExportHandler exporter,
                                 final CanDo canExport,
                                 MCSHPressed pressedHandler,
                                 Runnable runAfterDrop)
    {
        DnDViewWrapper o = new DnDViewWrapper(dndSender, mDnDContext, false, 0)
        {
            public
            ExportHandler getExportHandler()
            {
                return exporter;
            }


            public
            boolean canExport()
            {
                if (canExport != null) return canExport.canDo();
                return true;
            }


            public
            boolean canImport()
            {
                return false;
            }


            public
            ImportHandler getImportHandler()
            {
                return null;
            }
        };

        if (pressedHandler != null)
        {
            o.setDragSourceListener(
                    new DnDListenerDnDBarToPhotobook(pressedHandler, slidable, barType, runAfterDrop));
        }
        else
        {
            if (dndSender instanceof MVW_BasicScrollList)
            {
                o.setDragSourceListener(
                        new DnDListenerDnDBarToPhotobook(
                                ((MVW_BasicScrollList) dndSender).getPressedHandler(),
                                slidable,
                                barType,
                                runAfterDrop));
            }
        }

        return o;
    }

    // Closes every registered bar except the one identical to but, compared by reference.
    protected
    void closeBars(View but)
    {
        for (IBarDnD bar : mBarList.values())
        {
            if (bar != but)
            {
                ((ASlidable) bar).close();
            }
        }
    }

    private
    <T extends IBarDnD> T initBar(final T bar)
    {
        return initBar(bar, null, null);
    }

    // Registers a bar: touch forwarding to the DnD context, the slide listener, initial hiding,
    // the map entry and a tool bar menu item whose click toggles the bar. runOnOpen runs on each
    // opening once the bar is initialised, and once more right after the first lazy init.
    protected
    <T extends IBarDnD> T initBar(final T bar, final OnInitDnDBar initLazy, final Runnable runOnOpen)
    {
        final ASlidable slidable = (ASlidable) bar;
        final ViewBarTools viewBarTools = mViewBarTools;
        bar.setOnTouchListener((v, event) ->
        {
            // Same coordinate shift as in the file picker: the bar's top is added to y before the
            // DnD context sees the event.
            int y = (int) (event.getY() + bar.getView().getTop());
            event.setLocation(event.getX(), y);
            mDnDContext.onTouch(event);
            return true;
        });
        slidable.setSlideListener(new ASlide.SlideListener()
        {
            @Override
            public
            void onOpen()
            {
                // Start of an opening: records the bar, closes all other bars, moves the tool bar
                // selection to it and posts clearing of the page selection to the controller.
                mLastOpenedOrOpeningBar = bar.getBarType();
                AbsBarController.this.closeBars(bar.getView());
                viewBarTools.unselectAll(bar.getBarType());
                viewBarTools.select(bar.getBarType());

                mEditor.getController().post(() -> mEditor.getPrjEngineCtrl().clearSelection());
                // Skipped before the first lazy init finishes; the init callback runs the action
                // at that point instead.
                if (runOnOpen != null && bar.isInitialized())
                {
                    runOnOpen.run();
                }
                if (mListenerBar != null)
                {
                    mListenerBar.onBarOpen(bar);
                }
            }


            @Override
            public
            void onClose()
            {
                // A temporary close during a drag keeps the record, so drop-target checks still
                // see the source bar while the pointer is over the page.
                if (!mClosedBarTemporarily)
                {
                    if (bar.getBarType() == mLastOpenedOrOpeningBar)
                    {
                        resetLastOpenedOrOpeningBar();
                    }
                }
                if (mListenerBar != null)
                {
                    mListenerBar.onBarClose(bar);
                }
            }


            @Override
            public
            void onOpened()
            {
                mLastOpenedOrOpeningBar = bar.getBarType();

                if (initLazy != null)
                {
                    // Starts the lazy init when the bar is neither initialised nor initialising. A
                    // bar with runOnOpen submits a task even while it is initialising; the task
                    // returns early if init has meanwhile finished.
                    if (!bar.isInitialized() && (!bar.isInitializing() || bar.isInitializing() && runOnOpen != null))
                    {
                        bar.setToInitializing();
                        GCD.submit("initializing dndbar", new Callable<Void>()
                        {
                            @Override
                            public
                            Void call() throws Exception
                            {
                                // Another task may already have finished the init.
                                if (bar.isInitialized())
                                {
                                    return null;
                                }

                                initLazy.onInitLazy(bar);
                                return null;
                            }
                        }).addCallback(new PostFutureCallback<Void>()
                        {
                            @Override
                            public
                            void onFinished()
                            {
                                // runOnOpen runs before the bar is marked initialised; later
                                // openings then call runOnOpen directly from onOpen.
                                super.onFinished();

                                if (runOnOpen != null)
                                {
                                    runOnOpen.run();
                                }

                                bar.setToInitialized();
                            }


                            @Override
                            protected
                            void onFailed(Throwable t)
                            {
                                // A failed init is logged and still marks the bar initialised, so
                                // later openings neither retry nor run runOnOpen through this
                                // path.
                                super.onFailed(t);

                                Log.e(getClass(), t);

                                bar.setToInitialized();
                            }
                        });
                    }
                }
                else
                {
                    // Without a lazy init, a bar counts as initialised on its first full opening.
                    bar.setToInitialized();
                }

                if (mListenerBar != null)
                {
                    mListenerBar.onBarOpened(bar);
                }
            }


            @Override
            public
            void onClosed()
            {
                if (!mClosedBarTemporarily)
                {
                    if (bar.getBarType() == mLastOpenedOrOpeningBar)
                    {
                        resetLastOpenedOrOpeningBar();
                    }
                }
                // Unlike onClose, the tool bar item is unselected even for a temporary close.
                viewBarTools.unselect(bar.getBarType());
                if (mListenerBar != null)
                {
                    mListenerBar.onBarClosed(bar);
                }
            }
        });
        // Bars start hidden; the slide animation makes them visible.
        bar.getView().setVisibility(View.GONE);
        mBarList.put(bar.getBarType(), bar);
        mViewBarTools
                .addMenuItem(bar.getBarType(),
                        bar.getTitleResId())
                .setOnClickListener(
                        view -> ((ASlidable) bar).openClose());
        return bar;
    }

    // Lays out each visible bar at t plus its slide position and returns the lowest bar bottom, at
    // least t. For example, t 100, slide position -40 and height 192 place a bar from 60 to 252,
    // and 252 is returned. The picker's expanded image view covers the whole controller.
    public
    int onLayout(int t)
    {
        int bottom = t;
        for (IBarDnD b : mBarList.values())
        {
            ASlidable bar = (ASlidable) b;
            if (b.getView().getVisibility() == View.VISIBLE)
            {
                int idx = t + bar.getSlidePosition();
                b.getView().layout(0, idx, b.getView().getMeasuredWidth(), idx + b.getView().getMeasuredHeight());
                bottom = Math.max(bottom, b.getView().getBottom());
            }
            else
            {
                if (!bar.slidingHadEnded())
                {
                    bar.getSlidePosition();
                }
            }
        }
        mBarFilePicker.getExpandedImageView().layout(
                0,
                0,
                mEditor.getController().getWidth(), mEditor.getController().getHeight());
        return bottom;
    }

    // Each bar gets the full width and exactly mBarHeight; the expanded image view gets the
    // parent's specs unchanged.
    public
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(mBarHeight, View.MeasureSpec.EXACTLY);

        for (IBarDnD v : mBarList.values())
        {
            v.getView().measure(w, h);
        }
        mBarFilePicker.getExpandedImageView().measure(widthMeasureSpec, heightMeasureSpec);
    }

    public
    ExpandedImageView getExpandedImageView()
    {
        return mBarFilePicker.getExpandedImageView();
    }

    // The map's live values view: later additions and the clear in destroy show through it.
    public
    Collection<IBarDnD> getBarViews()
    {
        return mBarList.values();
    }

    // Raises each bar, then the picker's expanded image view, so that view ends above all bars.
    public
    void bringToFront()
    {
        for (IBarDnD bar : mBarList.values())
        {
            bar.getView().bringToFront();
        }
        mBarFilePicker.getExpandedImageView().bringToFront();
    }

    // True while the slide of any bar has not ended; false when every slide has finished or no bar
    // exists.
    public
    boolean needMoreLayout()
    {
        for (IBarDnD bar : mBarList.values())
        {
            if (!((ASlidable) bar).slidingHadEnded())
            {
                return true;
            }
        }
        return false;
    }

    // True if any registered bar is open or still opening.
    public
    boolean isOpen()
    {
        for (IBarDnD bar : mBarList.values())
        {
            if (((ASlidable) bar).isOpenOrOpening())
            {
                return true;
            }
        }
        return false;
    }

    public
    void close()
    {
        for (IBarDnD bar : mBarList.values())
        {
            ((ASlidable) bar).close();
        }
    }

    // Shifts the event up by the tool bar's bottom to match the engine view's coordinates,
    // dispatches it, then restores the original y. For example, y 900 with a tool bar bottom of
    // 200 reaches the engine at 700, and the caller sees 900 again.
    private
    void dispatchTouchEventViewPrjEngine(MotionEvent me)
    {
        float y = me.getY();

        me.setLocation(me.getX(), me.getY() - mViewBarTools.getBottom());
        mEditor
                .getPrjEngineCtrl()
                .getView(mEditor.getContext())
                .dispatchTouchEvent(me);
        me.setLocation(me.getX(), y);
    }

    // Runs on the selection executor: finds the source owning the id's data source, walks the
    // picker up to its root, then loads the picker at the file's parent directory with the file as
    // the first visible entry. Fails with ResourceNotFound when no source matches.
    public
    void openImageSource(final Id id)
    {
        mDestroyables
                .addTask(Task
                        .create(mSelectionExec, () ->
                        {

                            // Owning ISource
                            final Optional<ISourceManager.ISource> optionalISourceForDataSourceId = SourceManager
                                    .get()
                                    .guessSourceByDataSourceId(id.getDataSourceId());
                            // asNullable turns an absent source into null, which leads to the
                            // ResourceNotFound result below.
                            final ISourceManager.ISource iSourceForDataSourceId = optionalISourceForDataSourceId.asNullable();

                            // parent directory of the file
                            final Result<Id, DSErr> result = DS
                                    .getParent(SourceManager.getDSP(), id);

                            // Applying information to file picker
                            if (iSourceForDataSourceId != null)
                            {
                                // Resetting FilePicker to root directory

                                while (mBarFilePicker.getFilePicker().canGoUp())
                                {
                                    // Each step up waits for its result. An error stops the climb,
                                    // and loading then proceeds from wherever the picker stands.
                                    final Result<None, AsyncErr> reset = mBarFilePicker.getFilePicker().goUp().await();
                                    if (reset.hasErr())
                                    {
                                        Log.d(AbsBarController.class, "Unable to navigate up", reset.asException());
                                        break;
                                    }
                                }

                                // A failed parent lookup gives a null directory.
                                final IFilePicker.LocationSettings locationSettings = new IFilePicker.LocationSettings(
                                        iSourceForDataSourceId,
                                        result.isOk() ? result.get() : null,
                                        id,
                                        null);


                                try
                                {
                                    // Waits until main has run the load; an interrupt becomes an
                                    // error result.
                                    main.ran(() -> mBarFilePicker.load(locationSettings));
                                }
                                catch (InterruptedException e)
                                {
                                    return Result.err(DSErr.auto(e));
                                }

                                return Result.ok(iSourceForDataSourceId);
                            }

                            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
                        })).logErr();
    }

    // Selects a file in the picker from the selection executor. Ids whose data source id is "hr"
    // are first converted with DataSourceHashResources.getLocalId.
    public
    void addImageToSelection(final Id __uri)
    {
        mDestroyables
                .addTask(Task
                        .create(mSelectionExec, () ->
                        {
                            final Id currentSelectedImageId;
                            if (__uri.getDataSourceId().equals("hr"))
                            {
                                currentSelectedImageId = (DataSourceHashResources.getLocalId(__uri));
                            }
                            else
                            {
                                currentSelectedImageId = __uri;
                            }

                            return Result
                                    .ok(
                                            mBarFilePicker
                                                    .getFilePicker()
                                                    .getSelection()
                                                    .select(currentSelectedImageId));
                        })).logErr();
    }

    public
    List<Id> getSelectedFiles()
    {
        throw new NotYetImplementedException("unused yet");
    }

    // Mirror of addImageToSelection: the same id conversion, then deselect instead of select.
    public
    void remImageToSelection(final Id __uri)
    {
        mDestroyables
                .addTask(Task
                        .create(mSelectionExec, () ->
                        {
                            final Id currentSelectedImageId;
                            if (__uri.getDataSourceId().equals("hr"))
                            {
                                currentSelectedImageId = (DataSourceHashResources.getLocalId(__uri));
                            }
                            else
                            {
                                currentSelectedImageId = __uri;
                            }

                            return Result
                                    .ok(mBarFilePicker
                                            .getFilePicker()
                                            .getSelection()
                                            .deselect(currentSelectedImageId));
                        })).logErr();
    }

    // Copies the picker's location into the document's editor settings, or sets all three fields
    // to null when the picker has none. initFilePickerBar reads these fields back. Any Throwable
    // is only printed.
    public
    void onSave()
    {
        try
        {
            final Optional<IFilePicker.LocationSettings> locationSettings =
                    mBarFilePicker
                            .getFilePicker()
                            .getLocationSettings();

            if (locationSettings.isPresent())
            {
                final EditorSettings editorSettings = ((ProjectDocument) mEditor.getPrjEngineCtrl().getData()).getEditorSettings();

                editorSettings.setFilePickerSourceId(locationSettings
                        .get()
                        .getSourceId());
                editorSettings.setFilePickerDirectory(locationSettings
                        .get()
                        .getDirectory()
                        .asNullable());
                editorSettings.setFilePickerFirstVisibleFile(locationSettings
                        .get()
                        .getFirstVisibleFile()
                        .asNullable());
            }
            else
            {
                final EditorSettings editorSettings = ((ProjectDocument) mEditor.getPrjEngineCtrl().getData()).getEditorSettings();
                editorSettings.setFilePickerSourceId(null);
                editorSettings.setFilePickerDirectory(null);
                editorSettings.setFilePickerFirstVisibleFile(null);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    // Rebuilds the picker selection from the document: clears it, gathers one id per image area of
    // every group, converts "hr" ids, selects them all and refreshes the picker. Returns at once
    // when there is no editor or project.
    public
    void updateFilePickerSelection(final boolean silently)
    {
        if (mEditor == null || mEditor.getProject() == null) return;
        mDestroyables
                .addTask(Task
                        .create(
                                mSelectionExec,
                                () ->
                                {
                                    final IFileSelection selection = mBarFilePicker.getFilePicker().getSelection();
                                    selection.deselectAll();

                                    final ProjectDocument doc = mEditor.getProject().getModel().get();

                                    final List<Id> ids = new ArrayList<Id>();

                                    // Holds the document's lock only while reading groups and
                                    // areas; the id conversion below runs without it.
                                    synchronized (doc)
                                    {
                                        // Taking all images of all project pages
                                        for (final Group group : doc.getGroups())
                                        {

                                            for (final Area area : group.getSortedAreas())
                                            {
                                                if (area.hasAbstraction(AreaImage.class))
                                                {
                                                    // In case of video, collect the video id instead of the picture id
                                                    PropertiesVideo pv = AreaHelper.getVideoProperties(area);
                                                    // A video area contributes its video URI instead of
                                                    // its image id; null ids are skipped.
                                                    Id rId;
                                                    // Obtaining image id of current area, or video id if it holds a video
                                                    if (pv == null)
                                                    {
                                                        rId = area.getAbstraction(AreaImage.class).getImage();
                                                    }
                                                    else
                                                    {
                                                        rId = pv.getVideoURI();
                                                    }
                                                    if (rId != null)
                                                    {
                                                        ids.add(rId);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    final List<Id> currentSelectedImageIds = new ArrayList<>();
                                    for (final Id id : ids)
                                    {
                                        // An interrupt between ids ends the task with an
                                        // Interrupted error and leaves the selection cleared.
                                        if (Thread.currentThread().isInterrupted())
                                        {
                                            return Result
                                                    .err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
                                        }

                                        if (id.getDataSourceId().equals("hr"))
                                        {
                                            currentSelectedImageIds.add(DataSourceHashResources
                                                    .getLocalId(id));
                                        }
                                        else
                                        {
                                            currentSelectedImageIds.add(id);
                                        }
                                    }

                                    selection.select(currentSelectedImageIds);
                                    mBarFilePicker
                                            .getFilePicker()
                                            .notifyDataSetChanged();
                                    return Result.none();
                                }))

                .logErr();
    }

    public
    int getBarHeight()
    {
        return mBarHeight;
    }

    // Largest mBarHeight plus slide position among visible bars, or 0 when none is visible. For
    // example, height 192 at slide position -50 gives 142.
    public
    int getBarHeightCurrent()
    {
        int max = 0;
        for (IBarDnD bar : mBarList.values())
        {
            ASlidable slidable = (ASlidable) bar;
            if (bar.getView().getVisibility() == View.VISIBLE)
            {
                max = Math.max(max, mBarHeight + slidable.getSlidePosition());
            }
        }
        return max;
    }

    // Casts the layouts selection filter to SelectionFilterPlane and reads the page's plane of its
    // first plane type. The result is width over height, inverted when the orientation swaps them;
    // for example, a 400 by 200 plane gives 2.
    protected
    float getAspectRatio(GroupId grpId)
    {
        final SelectionFilterPlane selectionFilter = (SelectionFilterPlane) getSelectionFilter(
                TT_Layouts.class,
                grpId ,
                null);

        PlaneType type = selectionFilter.getPlaneTypes()[0];
        Plane plane = getData().getPlane(grpId, type);
        float pageRatio;
        if (UtilWDYPPM.Orientation.isWidthHeightSwapped(mEditor.getPrjEngineCtrl().getProjectOrientation()))
        {
            pageRatio = plane.getHeight() / plane.getWidth();
        }
        else
        {
            pageRatio = plane.getWidth() / plane.getHeight(); // aspect ratio of page with a correct area
        }
        return pageRatio;
    }


    // Order matters: the old id is saved, the new one is set, and then the adapters are updated.
    // The layouts are reloaded on every call, which may block until the LayoutCtl exists; an
    // interrupt skips only the reload.
    public
    void setProjectGroupId(GroupId grpId)
    {
        mLastPrjGrpId = mPrjGrpId;
        mPrjGrpId = grpId;

        if (mAdapterLayouts != null)
        {
            mAdapterLayouts.setPageAspectRatio(getAspectRatio(grpId));
        }


        try
        {
            getLayoutCtl().loadLayouts();
        }
        catch (InterruptedException e)
        {
        }

        if (mAdapterBackground != null)
        {
            mAdapterBackground.setPageAspectRatio(getAspectRatio(grpId));
        }

        if (mAdapterTextboxes != null)
        {
            mAdapterTextboxes.setGroupId(grpId);
        }
    }

    // Creates the adapter on demand when the background bar exists; without that bar it returns
    // null.
    public
    AbsAdapterBackgrounds getAdapterBackground()
    {
        if (mAdapterBackground == null)
        {
            initAdapterBackground();
        }

        return mAdapterBackground;
    }


    public
    void updateBars()
    {

    }


    final
    public GroupId getPrjGrpId()
    {
        return mPrjGrpId;
    }


    public
    void setListenerBar(ListenerBar l)
    {
        mListenerBar = l;
    }


    // When close is true, all bars are closed first; then every bar is told about the change.
    public
    void notifyOrientationChanged(UtilWDYPPM.Orientation orientation, boolean close)
    {
        if (close)
        {
            close();
        }
        for (IBarDnD b : mBarList.values())
        {
            b.notifyOrientationChanged();
        }
    }

    // Hook called at the start of every bar drag, before the ListenerBar is told.
    protected
    void onDragStart(Class<? extends ToolType> barType,
                     GroupId prjGrpId,
                     boolean inTarget)
    {
    }


    // Hook called at the end of every bar drag, before the ListenerBar is told.
    protected
    void onDragEnd(Class<? extends ToolType> barType, GroupId prjGrpId, boolean inTarget)
    {
    }

    // Decides which targets a drag or tap from barType may reach on page prjGrpId; t is null for
    // taps and adapter setup. getAspectRatio casts the result for the layouts bar to
    // SelectionFilterPlane, while createAdapterBackground checks the type first.
    abstract
    protected ISelectionFilter getSelectionFilter(Class<? extends ToolType> barType,
                                                  GroupId prjGrpId,
                                                  Transferable t);


    // Teardown runs on a forked thread, in this order: destroy the LayoutCtl after waiting for it,
    // kill mThreads, release the registered destroyables, clear the bars, drop the editor and
    // destroy the tool bar. An interrupt while waiting skips only the first two steps.
    public
    void destroy()
    {
        Forked.fork(() ->
        {
            try
            {
                getLayoutCtl().destroy();
                Interrupt.killThreadGroup(mThreads);
            }
            catch (InterruptedException e)
            {
            }
            mDestroyables.destroy();
            mBarList.clear();
            mEditor = null;
            mViewBarTools.destroy();
        });
    }

    public
    void unselectViewBarToolsItems()
    {
        mViewBarTools.unselectAll(null);
    }


    public
    void showToolInfos(AbsPrjEngineCtrl.ListenerOnModifyArea.ModifyType type)
    {
        mViewBarTools.showInfo(type);
    }


    public
    void showToolInfos(ViewBarInfo.ViewsInfo... vi)
    {
        mViewBarTools.showInfo(vi);
    }


    public
    void hideToolInfos()
    {
        mViewBarTools.hideInfo();
    }


    public
    boolean onBackButtonPress()
    {
        return false;
    }


    public
    ViewBarInfo getInfoBar()
    {
        return mViewBarTools.getInfobar();
    }

    final
    protected Class<? extends ToolType> getLastOpenedOrOpeningBarType()
    {
        return mLastOpenedOrOpeningBar;
    }

    // Gets the slide events from initBar's listener and the drag events from
    // DnDListenerDnDBarToPhotobook; onDropEffect fires only after a successful drop from the
    // effects bar.
    public static
    interface ListenerBar
    {
        void onBarOpen(IBarDnD bar);

        void onBarOpened(IBarDnD bar);

        void onBarClose(IBarDnD bar);

        void onBarClosed(IBarDnD bar);

        void onDragStart(Class<? extends ToolType> barType, GroupId prjGrpId, boolean inTarget);

        void onDragEnd(Class<? extends ToolType> barType, GroupId prjGrpId, boolean inTarget);

        void onDropEffect();
    }

    // Marker types used as keys in mBarList and for the bar checks. Their private constructors
    // mean only the class objects are used, each with a static title resource getter.
    public static
    class TT_Draw extends ToolType
    {
        private
        TT_Draw()
        {
        }

        static public
        int getTitleResId()
        {
            return R.string.pb_button_paint;
        }
    }

    public static
    class TT_Texts extends ToolType
    {
        private
        TT_Texts()
        {
        }

        static public
        int getTitleResId()
        {
            return R.string.pb_button_text_boxes;
        }
    }

    public static
    class TT_Effects extends ToolType
    {
        private
        TT_Effects()
        {
        }

        static public
        int getTitleResId()
        {
            return R.string.pb_button_effects;
        }
    }

    public static
    class TT_Refinements extends ToolType
    {
        private
        TT_Refinements()
        {
        }

        static public
        int getTitleRedId()
        {
            return R.string.refinement;
        }

    }

    public static
    class TT_Backgrounds extends ToolType
    {
        private
        TT_Backgrounds()
        {
        }

        static public
        int getTitleResId()
        {
            return R.string.pb_button_background;
        }
    }

    public static
    class TT_DesignStyles extends ToolType
    {
        private
        TT_DesignStyles()
        {
        }

        static public
        int getTitleResId()
        {
            return R.string.pb_button_background;
        }
    }

    public static
    class TT_DesignDocuments extends ToolType
    {
        private
        TT_DesignDocuments()
        {
        }

        static public
        int getTitleResId()
        {
            return R.string.pb_button_design_documents;
        }
    }

    public static
    class TT_Layouts extends ToolType
    {
        private
        TT_Layouts()
        {
        }

        static public
        int getTitleResId()
        {
            return R.string.pb_button_layouts;
        }
    }

    public static
    class TT_FilePicker extends ToolType
    {
        private
        TT_FilePicker()
        {
        }

        static public
        int getTitleResId()
        {
            return R.string.fp_fotos;
        }
    }


    // Condition asked when a drag could start or a drop is offered; the DnD wrappers treat a null
    // CanDo as always true.
    public
    interface CanDo
    {
        boolean canDo();
    }

    // Handles one bar's drags. While the pointer is above the editor's loading bar bottom, the
    // drag stays with the bar. Below it, the bar closes temporarily and touches go to the project
    // engine. mInTarget records which side the pointer is on.
    private class DnDListenerDnDBarToPhotobook extends DragSourceAdapter
    {
        private final ASlidable mDnDBar;
        private final Class<? extends ToolType> mBarType;
        private MCSHPressed mPressedHandler;
        private boolean mInTarget;
        private Runnable mRunAfterDrop;

        public
        DnDListenerDnDBarToPhotobook(MCSHPressed pressedHandler,
                                     ASlidable dndBar,
                                     Class<? extends ToolType> barType,
                                     Runnable runAfterDrop)
        {
            mPressedHandler = pressedHandler;
            this.mDnDBar = dndBar;
            this.mBarType = barType;
            mRunAfterDrop = runAfterDrop;
        }


        public
        void dragStart(DnDEvent dragAndDropEvent)
        {
            // mInTarget is still false here, since it starts false and dragDropEnd resets it, so
            // hook and listener always get false at drag start.
            onDragStart(mBarType, mPrjGrpId, mInTarget);
            if (mListenerBar != null)
            {
                mListenerBar.onDragStart(mBarType, mPrjGrpId, mInTarget);
            }
            mViewDnDLayer.setOffset(0, -mViewBarTools.getTop());
            mViewDnDLayer.dragStart(dragAndDropEvent);
            final AbsProjectEngineController prjEngineCtrl = mEditor.getPrjEngineCtrl();

            // Switches the engine into DnD mode with the filter for this bar, the current page and
            // the dragged transferable.
            prjEngineCtrl
                    .enableDnDMode(getSelectionFilter(mBarType, mEditor.getPrjEngineCtrl().getCurrentPrjGrpId(), dragAndDropEvent.getTransferable()));
            View pressedView = mPressedHandler.getPressedView();
            if (pressedView != null)
            {
                // Grows the pressed item from zero to full size around its centre over 300 ms,
                // starting after 150 ms.
                ScaleAnimation a = new ScaleAnimation(
                        0, 1, 0, 1, pressedView.getWidth() / 2, pressedView.getHeight() / 2);
                a.setDuration(300);
                a.setInterpolator(new DecelerateInterpolator());
                a.setStartOffset(150);
                pressedView.startAnimation(a);
            }
            MotionEvent me = dragAndDropEvent.getMotionEvent();
            // A drag that starts already below the bar enters the target immediately.
            if ((mInTarget = isOutsideDnDBar(me)))
            {
                dispatchTouchEventViewPrjEngine(me);
                mViewDnDLayer.dragEnter(dragAndDropEvent);
                // Sets the temporary-close flag so the slide listener keeps the recorded bar and
                // the layouts refresh skips the next reopening.
                mClosedBarTemporarily = true;
                mDnDBar.setIsChangeVisibility(false);
                mDnDBar.close();
            }
        }

        private
        boolean isOutsideDnDBar(MotionEvent me)
        {
            // A y below the editor's loading bar bottom counts as over the page.
            return me.getY() > mEditor.getBottomOfLoadingBar();
        }

        private
        boolean isOutsideEditor(MotionEvent me)
        {
            // The exact negation of isOutsideDnDBar, so a y equal to the loading bar bottom counts
            // as over the bar.
            return !isOutsideDnDBar(me);
        }

        public
        void onDrag(final DnDEvent dragAndDropEvent)
        {
            final MotionEvent me = dragAndDropEvent.getMotionEvent();
            mViewDnDLayer.onDrag(dragAndDropEvent);
            if (!mInTarget)
            {
                // First crossing onto the page: the drag layer enters, the bar closes temporarily
                // and the engine gets the touch.
                if ((mInTarget = isOutsideDnDBar(me)))
                {
                    mViewDnDLayer.dragEnter(dragAndDropEvent);
                    mClosedBarTemporarily = true;
                    mDnDBar.setIsChangeVisibility(false);
                    mDnDBar.close();
                    dispatchTouchEventViewPrjEngine(me);
                }
            }
            else
            {
                // Moving back over the bar counts only once the bar's closing slide has finished.
                // Then the engine mark is removed, the bar reopens and the drag is rejected
                // through a post to the controller.
                if (!mDnDBar.isClosing() && isOutsideEditor(me))
                {
                    mInTarget = false;
                    mEditor.getPrjEngineCtrl().remMark();
                    mViewDnDLayer.dragExit(dragAndDropEvent);
                    mDnDBar.open();
                    mDnDBar.setIsChangeVisibility(true);
                    mEditor.getController().post(new Runnable()
                    {
                        public
                        void run()
                        {
                            dragAndDropEvent.rejectDrag();
                        }
                    });

                }
                else
                {
                    dispatchTouchEventViewPrjEngine(me);
                }
            }
        }


        public
        void dragDropEnd(DnDEvent dragAndDropEvent)
        {
            // Order: hooks, then drag layer end, then reopening the bar, then the final touch to
            // the engine, then leaving DnD mode, and last the after-drop action if the drop
            // succeeded.
            onDragEnd(mBarType, mPrjGrpId, mInTarget);
            mClosedBarTemporarily = false;
            if (mListenerBar != null)
            {
                mListenerBar.onDragEnd(mBarType, mPrjGrpId, mInTarget);
            }

            final MotionEvent me = dragAndDropEvent.getMotionEvent();
            mViewDnDLayer.dragDropEnd(dragAndDropEvent);
            // Every bar except effects reopens after its drag if it is closed or closing.
            if (mDnDBar.isCloseOrClosing() && mBarType != TT_Effects.class)
            {
                mDnDBar.open();
            }
            mDnDBar.setIsChangeVisibility(true);
            dispatchTouchEventViewPrjEngine(me);
            mInTarget = false;
            mEditor.getPrjEngineCtrl().disableDnDMode();

            if (mRunAfterDrop != null && dragAndDropEvent.wasDropSuccessful())
            {
                mRunAfterDrop.run();
            }
        }
    }

    public
    interface OnInitDnDBar
    {
        void onInitLazy(IBarDnD sender);
    }

    // Polls every 20 ms until the layouts lazy init has created the adapter; it returns only then
    // or throws when interrupted.
    public
    AdapterLayouts getAdapterLayouts() throws InterruptedException
    {
        while (mAdapterLayouts == null)
        {
            Thread.sleep(20);
        }
        return mAdapterLayouts;
    }


    public
    UIS_Editor<?, ?, ? extends ProjectDocument, ?> getEditor()
    {
        return mEditor;
    }


    public
    Context getContext()
    {
        return mEditor.getContext();
    }

    /**
     * Used to enable and disable bars for DnD
     */
    public static
    enum DnDBarType
    {
        PHOTOS,
        TEXT,
        LAYOUT,
        /**
         * DESIGN and DESIGN_STYLESHEETS lead the constructor to call the design hooks, which are
         * empty in this class.
         */
        DESIGN,
        BACKGROUNDS,
        DESIGN_STYLESHEETS,
        EFFECTS,
        REFINEMENTS
    }

    // Accepts a plane type only when it belongs to both categories. A null category in the
    // constructor or a null plane type in apply throws a NullPointerException.
    public static
    class CategoryAndCond implements Predicate<PlaneType>
    {

        private final PlaneCategory firstCategory;
        private final PlaneCategory secondCategory;

        public
        CategoryAndCond(PlaneCategory firstCategory, PlaneCategory secondCategory)
        {

            Objects.requireNonNull(firstCategory, "plane category a can't be null");
            Objects.requireNonNull(secondCategory, "plane category b can't be null");
            this.firstCategory = firstCategory;
            this.secondCategory = secondCategory;
        }


        @Override
        public
        boolean apply(PlaneType planeType)
        {
            Objects.requireNonNull(planeType, "plane can't be null");
            return planeType.is(firstCategory) && planeType.is(secondCategory);
        }

    }
}
