/*
 * Builds a scrollable start-screen page from one selection state. The constructor adds an empty
 * content layout, then a background task loads the optional teaser and waits until the page is
 * first visible. It then builds one tile per choice, adds them in one or two columns, adds footer
 * and disclaimer, and restores a scroll position. mAddedTiles and mLastRow carry the column layout
 * across calls to addTileViewsToContent, so setup must clear them before rebuilding. The scroll
 * position is persisted under a key made of this class name, the state class name and the page
 * title.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.startscreen.UtilStartscreenNew;
import de.brilaro.cewe.applib.core.ui.views.IActionBarConfigurable;
import de.brilaro.cewe.applib.core.ui.views.StartscreenTilesRow;
import de.brilaro.cewe.applib.core.utils.UtilAnimation;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.VisibilityChecker;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.SelectionStatePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.tap_tap_wow.TapTapWowTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.scrollstuff.SnapLines;
import de.brilaro.core.concurrent.SimpleCondition;

import java.util.ArrayList;
import java.util.List;

public class ViewSelStateChoicePage extends AbsViewSelState<ISelectionState> implements IActionBarConfigurable {

    public interface ListenerSwitchToNextState {
        void onSwitchToNextState();
    }

    private ViewChoicePageLayout mContent;

    private List<ISelectionState> mStates;

    /**
     * Signaled once the page has been reported visible; the loading task blocks on it before
     * creating any tiles.
     */
    private SimpleCondition mVisible = new SimpleCondition();
    private boolean mHasDecorViews = false;
    protected ViewThreads mThreads = new ViewThreads(this);
    /**
     * The last row with 2 tiles
     */
    protected StartscreenTilesRow mLastRow = null;

    protected List<View> mAddedTiles = new ArrayList<>();

    /**
     * Checks only while mVisible is unsignaled, and signals it on the first visible report, so it
     * acts as a one-shot trigger; attach and detach are forwarded from this view.
     */
    VisibilityChecker mChecker = new VisibilityChecker(this) {
        @Override
        protected boolean runVisibilityCheck() {
            return !mVisible.isSignaled();
        }

        @Override
        protected void onVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                mVisible.signal();
            }
        }
    };


    public ViewSelStateChoicePage(ViewContext context, ISelectionState state, int restoredScrollPos) {
        super(context, state);

        init(restoredScrollPos);
    }

    private void init(final int restoredScrollPos) {
        Thread.currentThread().setPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mContent = new ViewChoicePageLayout(getContext());

        setBackground(getContext().getResources().getDrawable(R.drawable.default_structured_background));
        addView(mContent);

        // Everything below runs on the thread provided by mThreads, so every view change is handed
        // to the main thread through main or post.
        mThreads.switchThreadIgnoreInterrupt(() -> {
            int scrollPos = restoredScrollPos;
            boolean addedDecorViews = addDecorViews();

            // A restored position of 0 means none was passed in, so the value persisted by
            // saveScrollPos(int) under the same key is loaded instead.
            if (scrollPos == 0) {
                scrollPos = UtilStartscreenNew.loadLastStartScreenScrollPos(getContext(), getClass().getSimpleName() + getState().getClass().getSimpleName() + getState().getPageTitle(getViewContext()));
            }

            // The page is hidden while a nonzero position will be restored, so the jump to it is
            // not seen; it is shown again once the scroll is applied.
            if (scrollPos != 0) {
                main.runNow(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.INVISIBLE);
                    }
                });
            }

            Thread.currentThread().setPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // TeaserView

            final View teaserView = initTeaserView(mContent);
            boolean hasTeaserView = teaserView != null;

            if (hasTeaserView) {

                // For an async teaser, isLoaded blocks until its own content is built (see
                // ViewTeaser), so the teaser is complete before it is posted into the content.
                mContent.isLoaded();
                if (teaserView instanceof IAsyncLoader) {
                    ((IAsyncLoader) teaserView).isLoaded();
                }

                post(() -> {
                    mContent.addViewToContent(teaserView, new ViewGroup.LayoutParams(-1, -1));
                    requestLayout();
                });

            }

            // Tiles, footer and disclaimer are only built after the visibility checker has seen
            // the page on screen.
            mVisible.await();

            mContent.setWaiting(true);
            final List<View> tileViews = initTileViewsOnContent();

            // footer
            final View footerView = UIController.syncViewInit(this::initFooterView);
            if (footerView != null) {
                addTileViewsToContent(footerView);
            }

            mContent.setWaiting(false);

            // disclaimer
            final DisclaimerConfig disclaimerConfig = getDisclaimerConfig();

            final boolean hasTeaser = hasTeaserView;
            main.runLater(() -> {
                if (hasTeaser) {
                    if (tileViews.size() > 0) {
                        // With a teaser and at least one tile, the content is made at least twice
                        // the teaser height, e.g. 800 px teaser gives a 1600 px minimum, so the
                        // teaser can be scrolled fully away.
                        mContent.setMinimumHeight((teaserView.getMeasuredHeight() * 2));
                    }
                }
                mContent.setDisclaimerConfig(disclaimerConfig, teaserView != null);
            });

            // Inset padding is applied only when there is no teaser and either a subclass added
            // decor views or the device is in landscape.
            if (!hasTeaser && (addedDecorViews || UtilOrientation.isDeviceInLandscapeMode(getContext()))) {
                mContent.applyTilesContentInsetPadding();
            }

            // Waits for every async tile to finish loading before the final layout and scroll
            // restore are scheduled.
            for (View tileView : tileViews) {
                if (tileView instanceof IAsyncLoader) {
                    ((IAsyncLoader) tileView).isLoaded();
                }
            }

            final int finalScrollPos = scrollPos;
            // Each nested runLater defers to a later main-thread turn, so the scroll is applied
            // only after the requested layout has had a chance to run.
            main.runLater(() -> {
                requestLayout();
                invalidate();

                main.runLater(() -> {
                    if (finalScrollPos != 0) {
                        main.runLater(() -> {
                            mContent.scrollToPosition(0, finalScrollPos, false);
                            setVisibility(View.VISIBLE);
                            UtilAnimation.animateAppearance(this);
                        });
                    } else {
                        setVisibility(View.VISIBLE);
                    }
                    final DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

                    if (teaserView != null) {
                        main.runLater(() -> {
                            // Snap lines exist only with a teaser; the two snap positions are 0
                            // and the content's measured height.
                            mContent.setSnapLines(new SnapLines.SnapLineProvider() {

                                final int divider = 8;
                                final int altDivider = divider - 1;

                                @Override
                                public int getNearestSnapLinePosition(int restScroll, int pendingDeltaY) {
                                    // Scrolling down snaps past the teaser once restScroll reaches
                                    // one eighth of the height, while scrolling up returns to 0
                                    // only below seven eighths; with a height of 1600 the
                                    // thresholds are 200 and 1400.
                                    if (pendingDeltaY > 0) {
                                        if (restScroll < mContent.getMeasuredHeight() / divider) {
                                            return 0;
                                        }
                                        return mContent.getMeasuredHeight();
                                    } else {
                                        if (restScroll < mContent.getMeasuredHeight() * altDivider / divider) {
                                            return 0;
                                        }
                                        return mContent.getMeasuredHeight();
                                    }
                                }

                                @Override
                                public void getNearestSnapLineGravity(int snapValue, int sourceValue, int[] result) {
                                    // Both gravity values are the screen height times 8,
                                    // independent of the snap value.
                                    result[0] = result[1] = metrics.heightPixels * divider;
                                }

                                @Override
                                public void getNearestSnapLineRanges(int restScroll, int pendingScrollDelta, int[] result) {
                                    // The ranges follow the same thresholds; with a height of
                                    // 1600, scrolling down at restScroll 100 gives 200 and 200, at
                                    // 300 gives 1400 and 0.
                                    if (pendingScrollDelta > 0) {
                                        if (restScroll < mContent.getMeasuredHeight() / divider) {
                                            result[0] = result[1] = mContent.getMeasuredHeight() / divider;
                                        } else {
                                            result[0] = mContent.getMeasuredHeight() * altDivider / divider;
                                            result[1] = 0;
                                        }
                                    } else {
                                        if (restScroll < mContent.getMeasuredHeight() * altDivider / divider) {
                                            result[0] = result[1] = mContent.getMeasuredHeight() * altDivider / divider;
                                        } else {
                                            result[0] = mContent.getMeasuredHeight() / divider;
                                            result[1] = 0;
                                        }
                                    }
                                }
                            });
                        });

                    }

                });
            });
        });

    }


    /**
     * Creates MarginLayoutParams for the tiles.
     * The default top margin will be 0 when it is the first row.
     */
    protected ViewGroup.MarginLayoutParams getTileLayoutParams(View v, boolean isFirstRow) {
        // Width matches the parent (-1) and height wraps the content (-2); horizontal margins are
        // only set in landscape.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
        if (UtilOrientation.isDeviceInLandscapeMode(getContext())) {
            // We're using two columns always
            params.leftMargin = params.rightMargin = getResources().getDimensionPixelSize(R.dimen.tile_marginHorizontal);
        }

        // A tile tagged with startscreen_choice_page_no_top_margin gets no top margin, as does any
        // tile in the first row.
        if (isFirstRow || v.getTag(R.id.startscreen_choice_page_no_top_margin) != null) {
            // Nothing to do. First row or tile without top margin, so 0 is good.
        } else {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.tile_marginVertical);
        }

        return params;
    }

    protected void addTileViewsToContent(View... views) throws InterruptedException {
        addTileViewsToContent(UtilOrientation.isDeviceInLandscapeMode(getContext()), views);
    }

    /**
     * Row objects and layout params are prepared on the calling thread, while attaching to the
     * content is queued and run as one batch on the main thread.
     */
    protected void addTileViewsToContent(boolean useTwoColumns, View... views) throws InterruptedException {

        final ViewChoicePageLayout content = getContent();


        final List<Runnable> pendingRunnables = new ArrayList<>(64);

        for (final View v : views) {

            if (useTwoColumns) {

                // The first row is the first two tiles in two-column mode, because mAddedTiles
                // counts every tile added so far, across calls.
                final ViewGroup.MarginLayoutParams params = getTileLayoutParams(v, mAddedTiles.size() < 2);

                // An even count starts a new row with this tile on the left; an odd count puts it
                // on the right of mLastRow.
                if (mAddedTiles.size() % 2 == 0) {

                    // add a new row and the left side

                    mLastRow = new StartscreenTilesRow(getContext());

                    // Halving the inner margins keeps the full gap between columns; with a 16 px
                    // margin, the left tile gets 8 on its right and the right tile 8 on its left,
                    // so 16 in total.
                    params.rightMargin /= 2;
                    params.leftMargin = 0;

                    mLastRow.setLeftSide(v, params);
                    final View finalRow = mLastRow;
                    // Only the row's attachment is deferred; the final local captures this row
                    // because mLastRow is replaced in later iterations.
                    pendingRunnables.add(() -> content.addViewToContent(finalRow, new ViewGroup.LayoutParams(-1, -2)));

                } else {

                    // add the right tile to the previously added row
                    params.leftMargin /= 2;
                    params.rightMargin = 0;

                    // Captures the current row so the deferred call still targets it after
                    // mLastRow moves on.
                    final StartscreenTilesRow finalRow = mLastRow;
                    pendingRunnables.add(() -> finalRow.setRightSide(v, params));

                }

            } else {

                // one tile per row, use the full width
                final ViewGroup.LayoutParams params = getTileLayoutParams(v, mAddedTiles.isEmpty());
                pendingRunnables.add(() -> {
                    content.addViewToContent(v, params);
                    UtilAnimation.animateAppearance(v);
                });

            }

            // The count is updated for every view, so both the row parity and the first-row test
            // carry over into later calls, such as the footer.
            mAddedTiles.add(v);

        }

        main.run(() -> {
            for (Runnable r : pendingRunnables) {
                r.run();
            }
        });

    }

    /**
     * Creates the tile views. This method is called asynchronously and not synchronized with the UI thread.
     * <p/>
     * You only have to override this method if you need to do something per item which can be done in another thread
     * like calling {@link #whenLoaded(Runnable)} on the item
     *
     * @return the list with the created items
     * @see #addTileViewsToContent(View...)
     */
    protected List<View> getTileViewsOnContent() throws InterruptedException {

        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        boolean maicEnabled = MaicService.isMaicEnabled(getContext());
        boolean hasArticle = getViewContext().getArticleProvider().hasArticle(UtilPhotobook.getDefaultPhotobookArticleId(getContext()));

        final List<View> tileViews = new ArrayList<>();
        // getStates builds the choice list once and caches it.
        for (ISelectionState s : getStates()) {
            final View view = initTileView(s);
            // The state is stored as the tag so onApplyState can find this tile again with
            // findViewWithTag.
            view.setTag(s);
            tileViews.add(view);

            // When both conditions hold, a TapTapWowTile is added after the photobook state's tile
            // through main.ran.
            if (maicEnabled && hasArticle) {
                if (s instanceof SelectionStatePhotobook) {

                    boolean clustered = MaicService.getInstance(getContext()).didCluster();
                    boolean hasHeaderAndCluster = clustered && MaicService.getInstance(getContext()).hasTopEvents();
                    main.ran(new Runnable() {
                        @Override
                        public void run() {
                            tileViews.add(new TapTapWowTile(getContext()));
                        }
                    });
                }
            }
        }
        return tileViews;
    }

    /**
     * The list is returned so the caller can wait on tiles that load asynchronously.
     */
    protected List<View> initTileViewsOnContent() throws InterruptedException {
        final List<View> tileViews = getTileViewsOnContent();
        addTileViewsToContent(tileViews.toArray(new View[0]));
        return tileViews;
    }

    protected View initFooterView() {
        return getState().createFooter(getViewContext());
    }

    protected DisclaimerConfig getDisclaimerConfig() {
        return getState().getDisclaimerConfig(getViewContext());
    }

    protected View initTeaserView(IParentScrollController scrollHandler) {
        return getState().createTeaser(getViewContext(), scrollHandler);
    }

    protected View initTileView(ISelectionState state) {
        // Each tile gets a callback that persists the current content scroll position.
        return state.createTileView(getViewContext(), () -> saveScrollPos());
    }

    public void whenLoaded(Runnable r) {
        mContent.whenLoaded(r);
    }

    public void saveScrollPos() {
        saveScrollPos(mContent.getContentScrollY());
    }

    protected void saveScrollPos(int scroll) {
        // Uses the same key as the load in init, so a page reopened with restored position 0
        // returns to where it was saved.
        UtilStartscreenNew.saveLastStartScreenScrollPos(getClass().getSimpleName() + getState().getClass().getSimpleName() + getState().getPageTitle(getViewContext()), scroll);
    }

    /**
     * Hook for subclasses: returning true makes the content get inset padding even when there is
     * no teaser.
     */
    public boolean addDecorViews() {
        return false;
    }

    public final ViewChoicePageLayout getContent() {
        mContent.isLoaded();
        return mContent;
    }

    @Override
    protected void onApplyState() {
        super.onApplyState();

        final ISelectionState currentState = getState();
        // Focuses the tile tagged with the current state, if one has been added yet.
        View stateView = mContent.findViewWithTag(currentState);
        if (stateView != null) {
            stateView.requestFocus();
        }
    }

    public final List<ISelectionState> getStates() {
        // Computed once per instance; setup does not reset it, so a rebuild reuses the same list.
        if (mStates == null) {
            mStates = initStates();
        }
        return mStates;
    }

    protected List<ISelectionState> initStates() {
        return getState().getChoices(getViewContext());
    }

    @Override
    public void setup() {
        // Rebuilds from scratch: the column state is reset so the first tile starts a new first
        // row, and init(0) falls back to the persisted scroll position.
        removeAllViews();
        mAddedTiles.clear();
        mLastRow = null;
        init(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mChecker.onDetachedFromWindow();
    }

    @Override
    public boolean onClickBackButton() {
        // Resets the persisted position to 0, so the next opening of this page starts at the top
        // and is not hidden during loading.
        saveScrollPos(0);
        return super.onClickBackButton();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mChecker.onAttachedToWindow();
    }

    @Override
    public void enterActionMode() {
        // Entering action mode sets the main action bar through UtilActionbar.
        UtilActionbar.setMain(getViewContext(), true);
    }

    @Override
    public void exitActionMode() {

    }

    public void onSelected() {
        // maybe someone wants to do something here if the user selects an existing view
    }

}
