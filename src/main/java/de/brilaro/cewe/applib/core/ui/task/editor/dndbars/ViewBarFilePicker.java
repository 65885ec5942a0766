/*
 * Builds a slidable bar that hosts a file picker. The constructor hands its parts to background
 * initializers and returns before the layout, slide animation, zoom view and picker exist. Each
 * part is published through a ConditionalValue or the layout condition, and the accessors read it
 * with getUninterruptibly, so callers wait for the part rather than see it unset. Once the layout
 * is signalled, forked threads attach the picker's view and wire a location listener that switches
 * between the back and settings buttons. Clicks on either button share one lock, and destroy stops
 * the picker and then the helper thread group.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.brilaro.wdg.IDestroyable;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.animation.ASlidable;
import de.brilaro.android.core.ui.animation.ASlide;
import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.filepicker.FilePickerBuilder;
import de.brilaro.android.filepicker.FilePickerSettings;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.photobucket.DataSourcePhotoBucket;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.concurrent.ThreadUtils;

import std.concurrent.FlatLock;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Slidable bar hosting a file picker.
 *
 */
public class ViewBarFilePicker extends FrameLayout
    implements
    ASlidable,
    IBarDnD,
    IDestroyable {

///////////////////////////////////////////////////////////////////////////////
// Attr
///////////////////////////////////////////////////////////////////////////////

    private ConditionalValue<ASlide> mSlide = new ConditionalValue<>();
    /**
     * Set by the last initializer, only after its long-press and double-click listeners are
     * registered and the photo bucket load has been attempted.
     */
    private ConditionalValue<IFilePicker> mFilePicker = new ConditionalValue<>();
    private ConditionalValue<ExpandedImageView> mExpandedImageView = new ConditionalValue<>();
    /**
     * Signalled once mBtnSettings, mBtnBack and mFpFrame are assigned; code touching those fields
     * waits on it first.
     */
    private SimpleCondition mLayoutLoaded = new SimpleCondition();
    /**
     * False whenever setBackButtonVisibility was last given anything but VISIBLE; the location
     * listener then leaves both buttons as they are.
     */
    private boolean mBackButtonVisible = true;

    private final UIController mController;

    private View mBtnBack;

    private View mBtnSettings;

    /**
     * Changed only by setToInitialized; isInitialized and isInitializing both report this same
     * flag.
     */
    private boolean mIsInitialized = false;

    /**
     * The thread last returned by ThreadUtils.switchThread in onMeasure, passed back in on the
     * next measure.
     */
    Thread mMeasureThread;

    private ViewGroup mFpFrame;

    /**
     * Parent group for every forked helper, so that destroy can kill them together and isDestroyed
     * can report the group's state.
     */
    protected ThreadGroup mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), "ViewBarFilepicker");


    /**
     * Thread-Sicherheitslock für den BackButton.
     */
    private FlatLock mBackButtonLock = new FlatLock();
    /**
     * Location at which both buttons are hidden; while null, the listener skips that check.
     */
    private Id mUppermostId;

///////////////////////////////////////////////////////////////////////////////
// Methods
///////////////////////////////////////////////////////////////////////////////


    public ViewBarFilePicker(final UIController uiController, final ServicePermissions<?> servicePermissions, final FilePickerSettings.ViewTypeFiles viewTypeFiles2Use) {
        super(uiController.getContext());

        mController = uiController;

        // Inflating happens off the main thread, but addView goes through main.run because the
        // view tree is changed there. The signal comes after the fields are assigned so that
        // waiters find the buttons and frame.
        UIController.asyncViewInit(() -> {

            final View view = LayoutInflater.from(getContext()).inflate(R.layout.fp_bar_layout, null);

            mBtnSettings = view.findViewById(R.id.fp_bar_settings_button);
            mBtnBack = view.findViewById(R.id.fp_bar_back_button);
            mFpFrame = view.findViewById(R.id.fp_bar_picker_bar);

            mBtnSettings.setOnClickListener((v) -> onClickBackOrSettings(v));

            mBtnBack.setOnClickListener((v) -> onClickBackOrSettings(v));

            main.run(() -> addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mLayoutLoaded.signal();
        });

        UIController.asyncViewInit(() -> {

            // The measured height may still be zero at this point; onMeasure later resets the
            // translocation to minus the measured height.
            final ASlide as = new ASlide(ViewBarFilePicker.this, 0, getMeasuredHeight(), false);
            as.setDuration(UIProperties.GetAnimationDuration());
            mSlide.set(as);
        });

        UIController.asyncViewInit(() -> {
            final ExpandedImageView expandedImageView = new ExpandedImageView(mController);
            mExpandedImageView.set(expandedImageView);
        });

        UIController.asyncViewInit(() -> {
            final FilePickerBuilder builder = new FilePickerBuilder(uiController, servicePermissions);

            // A null view type selects a horizontal scroll list that starts at its end and is
            // sorted by last-modified time, ascending.
            if (viewTypeFiles2Use == null) {
                builder.setViewTypeFiles(new FilePickerSettings.VTF_ScrollListHorz.Builder().setScrollStartMode(FilePickerSettings.VTF_Scroll.ScrollStartMode.End)
                    .setSorting(FilePickerSettings.Sorting.LastModifiedAscedning)
                    .create());
            } else {
                builder.setViewTypeFiles(viewTypeFiles2Use);
            }

            builder.setViewTypeRoot(new FilePickerSettings.VTR_ScrollListHorz.Builder().create());

            final IFilePicker picker = builder.build();
            picker.getSelection().setSelectionType(IFileSelection.SelectionType.Mutliple);


            picker.registerOnLongPressListener(new IFilePicker.OnLongPressListener() {
                @Override
                public void onHasLongPressed(ISourceManager.ISource source, DTO e, View view) {
                    // The value stays -1 unless the pressed view is a video; in that case its
                    // current frame index is passed on to the zoom.
                    int previewFrameIndex = -1;


                    if (view instanceof ViewVideo) {
                        previewFrameIndex = ((ViewVideo) view).getCurrentFrameIndex();
                    }

                    // Entries with no usable DTId abstraction are ignored, so nothing is zoomed
                    // for them.
                    if ((e != null && e.getAbstraction(DTId.class).isOk())) {

                        Id id = e.get(DTId.class).get();
                        getExpandedImageView().zoomImageFromThumb(view, id, previewFrameIndex);
                    }
                }

                @Override
                public void onUpAfterLongPress(final ISourceManager.ISource src, DTO m, View view) {
                    // on UP close the big image
                    getExpandedImageView().closeZoomedImage();
                }
            });

            // A double click opens the same zoom as a long press, with the same frame-index and
            // DTId handling.
            picker.registerOnDoubleClickListener((source, e, view) -> {
                int previewFrameIndex = -1;
                if (view instanceof ViewVideo) {
                    previewFrameIndex = ((ViewVideo) view).getCurrentFrameIndex();
                }
                if ((e != null && e.getAbstraction(DTId.class).isOk())) {
                    Id id = e.get(DTId.class).get();
                    getExpandedImageView().zoomImageFromThumb(view, id, previewFrameIndex);
                }
            });
            // An InterruptedException while fetching the PhotoBucket data source is only logged,
            // and the picker is still published below.
            try {
                PhotoBucket bucket = ((DataSourcePhotoBucket)AbsApplicationCewe.getDatasourcePool(getContext()).getDataSource("PhotoBucket").get()).getBucket();
                if (bucket != null){
                    bucket.loadFromFile();
                }
            } catch (InterruptedException e) {
                Log.i(ViewBarFilePicker.class.getName(), "Could not load filebucket.");
            }

            // Publishing happens after the bucket load, so any caller blocked in getFilePicker or
            // load resumes only from here on.
            mFilePicker.set(picker);

            // The picker's view needs mFpFrame, so a forked thread waits for the layout first; if
            // it is interrupted, for example by destroy killing the group, the view is never
            // attached.
            Forked.forkInto(mThreads, () -> {
                try {
                    mLayoutLoaded.await();
                } catch (InterruptedException e) {
                    return;
                }

                main.run(() -> mFpFrame.addView(picker.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
            });

        });

        // The fork here can start before any initializer has finished, because it waits for both
        // the picker and the layout itself.
        initBackButton();

    }

    /**
     * Blocks until the layout is loaded and then gives both buttons the same visibility. The
     * location listener calls it on the main thread.
     */
    public void setBackButtonVisibility(int value) {
        mBackButtonVisible = value == View.VISIBLE;
        mLayoutLoaded.awaitUninterruptibly();
        mBtnSettings.setVisibility(value);
        mBtnBack.setVisibility(value);
    }

    /**
     * Waits until the picker has been built before forwarding the location.
     */
    public void load(IFilePicker.LocationSettings location) {
        mFilePicker.getUninterruptibly().load(location);
    }

    public ExpandedImageView getExpandedImageView() {
        return mExpandedImageView.getUninterruptibly();
    }

    public IFilePicker getFilePicker() {
        return mFilePicker.getUninterruptibly();
    }

    /**
     * Drag-and-drop queries such as getAdapter, getPressedHandler and setOnTouchListener all go
     * through this scroll list.
     */
    public MVW_BasicScrollList getScrollList() {
        return mFilePicker.getUninterruptibly().getScrollListForDnD();
    }

    public View getPressedView() {
        return getScrollList().getPressedView();
    }

    @Override
    public void setAdapter(BaseAdapter dndAdapter) {
    }

    @Override
    public boolean slidingHadEnded() {
        // Every slide method blocks until the ASlide initializer has run and then delegates to it.
        return mSlide.getUninterruptibly().animHasEnded();
    }

    @Override
    public boolean open() {
        return mSlide.getUninterruptibly().open();
    }

    @Override
    public boolean close() {
        return mSlide.getUninterruptibly().close();
    }

    @Override
    public void openClose() {
        mSlide.getUninterruptibly().openClose();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getSlidePosition() {
        return mSlide.getUninterruptibly().getPositionOffset();
    }

    @Override
    public boolean isOpenOrOpening() {
        return mSlide.getUninterruptibly().isOpenOrOpening();
    }

    @Override
    public boolean isCloseOrClosing() {
        return mSlide.getUninterruptibly().isCloseOrClosing();
    }

    @Override
    public void setSlideListener(ASlide.SlideListener slideListener) {
        mSlide.getUninterruptibly().setSlideListener(slideListener);
    }

    @Override
    public void setIsChangeVisibility(boolean isChangeVisibility) {
        mSlide.getUninterruptibly().setChangeVisibility(isChangeVisibility);
    }

    @Override
    public boolean isClosing() {
        return mSlide.getUninterruptibly().isClosing();
    }

    public boolean isOpening() {
        return mSlide.getUninterruptibly().isOpening();
    }

    @Override
    public Adapter getAdapter() {
        return getScrollList().getAdapter();
    }

    @Override
    public MCSHPressed getPressedHandler() {
        return getScrollList().getPressedHandler();
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public void setToInitialized() {
        mIsInitialized = true;
    }

    @Override
    public boolean isInitializing() {
        return mIsInitialized;
    }

    @Override
    public void setToInitializing() {
    }

    @Override public Class<? extends ViewBarTools.ToolType> getBarType() {
        return AbsBarController.TT_FilePicker.class;
    }

    @Override
    public int getTitleResId() {
        return R.string.fp_fotos;
    }

    @Override
    public void notifyOrientationChanged() {

    }

    @Override
    public void setOnTouchListener(OnTouchListener onItemTouchListener) {
        // The touch listener goes to the picker's scroll list, not to this frame.
        getScrollList().getThis().setOnTouchListener(onItemTouchListener);
    }

    /**
     * Skip all actions while working.
     */
    private void onClickBackOrSettings(final View anchor) {

        // The action runs on a GCD queue. tryLock makes a click that arrives while an earlier
        // action still holds the lock return at once, so repeated taps are dropped.
        GCD.submit("goUpAction", () -> {
            if (!mBackButtonLock.tryLock()) {
                return null;
            }

            final IFilePicker picker = mFilePicker.getUninterruptibly();

            final boolean canGoUp;
            // No finally block covers this call, so the lock is released by hand before a failure
            // from canGoUp is rethrown.
            try {
                canGoUp = picker.canGoUp();
            } catch (final Throwable e) {
                mBackButtonLock.unlock();
                throw e;
            }

            // Inside a folder, the lock is held until goUp has completed. At the top, the settings
            // dialog is posted to the UI thread and the lock is released there, so the lock is
            // held across both threads.
            if (canGoUp) {
                try {
                    picker.goUp().await();
                } finally {
                    mBackButtonLock.unlock();
                }
            } else {
                post(() -> {
                    try {
                        SourceManager.showSettingsDialog(mController, anchor, false);
                    } finally {
                        mBackButtonLock.unlock();
                    }
                });
            }

            return null;
        });
    }

    private void initBackButton() {
        Forked.forkInto(mThreads, () -> {

            // The picker is awaited before the layout; both must exist before the listener touches
            // the buttons.
            final IFilePicker picker = mFilePicker.getUninterruptibly();

            try {
                mLayoutLoaded.await();
            } catch (final InterruptedException e) {
                return;
            }

            main.run(() -> {
                // Example: with mUppermostId set to X, a change to X calls
                // setBackButtonVisibility(GONE), which clears mBackButtonVisible, so the second
                // block is skipped. At any other id, back is shown when the picker can go up and
                // settings otherwise; INVISIBLE keeps each button's space in the layout.
                final IFilePicker.OnChangeIdListener onChangeIdListener = (source, id) -> {
                    if (id.isPresent() && mUppermostId != null) {
                        if (mUppermostId.equals(id.get())) {
                            setBackButtonVisibility(View.GONE);
                        } else {
                            setBackButtonVisibility(View.VISIBLE);
                        }
                        postInvalidate();
                    }

                    if (mBackButtonVisible) {
                        if (picker.canGoUp()) {
                            mBtnBack.setVisibility(View.VISIBLE);
                            mBtnSettings.setVisibility(View.INVISIBLE);
                        } else {
                            mBtnBack.setVisibility(View.INVISIBLE);
                            mBtnSettings.setVisibility(View.VISIBLE);
                        }
                    }
                };
                picker.registerOnChangeIdListener(onChangeIdListener);
                // One call with the current location makes the buttons match the picker before any
                // change event arrives.
                onChangeIdListener.onHasChangedId(null, picker.getCurrentLocation());
            });
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /*
        Set the correct translocation of the ASlide
         */
        mMeasureThread = ThreadUtils.switchThread(mThreads, mMeasureThread, () -> {

            try {
                mSlide.get().setTranslocation(-getMeasuredHeight(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void destroy() {
        try {
            // The picker is destroyed before the thread group is killed, so threads still waiting
            // on it are interrupted afterwards. An InterruptedException from get() is swallowed.
            mFilePicker.get().destroy();
            // To stop the threads
            Interrupt.killThreadGroup(mThreads);
        } catch (InterruptedException e) {
        }
    }

    public void setUppermostId(Id uppermostId) {
        // Takes effect at the next location change; the buttons are not refreshed here.
        mUppermostId = uppermostId;
    }

    @Override
    public boolean isDestroyed() {
        return mThreads.isDestroyed();
    }
}
