/*
 * Shows a project's prints in a scrolling list, with a price and next-button bar along the bottom
 * in portrait or down the right side in landscape, and a full-size preview that zooms over the
 * list on long press. When the view is attached, the available print types are fetched on a
 * background thread behind a waiting dialog; signalling mPrintTypesQueried then releases every
 * callback queued through onInit. Those callbacks build the adapter, restore the saved scroll
 * position and wire the next buttons. Price details are recomputed on a background thread and
 * posted to the bars whenever the adapter data or the configuration changes. Swiping a print away
 * offers an undo snackbar that rolls back project history and refreshes whichever UI state is
 * current.
 */
package de.brilaro.cewe.applib.print.ui.task.b_listprints;

import android.content.res.Configuration;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.utils.UtilJKVC;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDetails;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationSideBar;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.drawables.AbsPrintDrawable;
import de.brilaro.cewe.applib.print.drawables.PrintPreviewDrawable;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.adapter.AdapterPrintPhotos;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.util.UtilRecyclerView;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.UIS_EditPrint;
import de.brilaro.cewe.applib.print.util.UtilPrintPriceDetails;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.history.HistoryDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

/**
 * Advanced Version displays button navigation bars and preview images for all given prints
 */
public class ViewPrintListAdvanced extends ViewGroup {


    /**
     * Atomic cast to hold all possible Print Types for project
     */
    private AtomicReference<List<PrintType>> mPrintTypes;
    /**
     * Thread returned by WaitingDialog.forRunnable in onAttachedToWindow; it is interrupted on
     * detach.
     */
    Thread mPrintsQuery;
    /**
     * Gate for every step that needs the print types or the adapter: callbacks given to onInit
     * wait for signal(), which onAttachedToWindow calls after mPrintTypes is set, and are run
     * through main::runNow.
     */
    private TriggerCondition mPrintTypesQueried = new TriggerCondition(main::runNow);
    /**
     * Latest availability-check thread; each checkPrintAvailability call passes it to
     * ThreadUtils.switchThread and keeps the thread returned.
     */
    protected Thread mChecker;

    private RecyclerView mRecyclerView;
    private AdapterPrintPhotos mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private UIController<?> mController;

    private ViewButtonNavigationBottomBar mViewBottomActionBar;
    private ViewButtonNavigationSideBar mViewSideActionBar;

    private CWProjectAbstractPrints mProject;

    /**
     * Shared with the adapter through setModel, so updateView refills this same list in place and
     * the long-click handler reads the same positions the adapter shows.
     */
    private List<Print> mPrints; // model

    private ExpandedImageView mExpandedImageView;
    private AbsUIS_PrintList.IPrintListUpdate mPrintListUpdate;
    /**
     * Group in which the price computation threads of updateButtonNavigationBars are started.
     */
    private ThreadGroup mThreads;
    private Thread mPartPricesThread;
    /**
     * Created lazily by getImagePreviews; getImagePreview returns null until that has happened.
     */
    private ImagePreviews mImagePreviews;
    private AbsUIS_PrintList<?, ?> mUIS;
    private PrintTypeSupplier mPrintTypesSupplier;

    /**
     * Queried once per attach on a background thread; an exception passes through
     * UtilDSError.handleErrorsOrInterrupt.
     */
    public interface PrintTypeSupplier {
        List<PrintType> getPrintTypes() throws Exception;
    }

    /**
     * Fields are assigned before init() because init reads mProject, mPrints and mController. The
     * expanded image view is added last, so it is drawn above the list and both bars.
     */
    public ViewPrintListAdvanced(AbsUIS_PrintList<?, ?> uis, CWProjectAbstractPrints project, AbsUIS_PrintList.IPrintListUpdate callback, PrintTypeSupplier printTypesSupplier) {
        super(uis.getController().getContext());

        mPrintTypesSupplier = printTypesSupplier;
        mThreads = new ThreadGroup(ViewPrintListAdvanced.class.getName());
        mPrintTypes = new AtomicReference<>();

        mUIS = uis;
        mProject = project;
        mPrintListUpdate = callback;
        mController = uis.getController();
        mPrints = getPrints(project);
        mExpandedImageView = new ExpandedImageView(mController);
        init();
        addView(mExpandedImageView);

    }

    /**
     * Defers the callback until the print types have been stored; all adapter access in this class
     * goes through here, because mAdapter stays null until the first queued callback in init runs.
     */
    public void onInit(Runnable callback) {
        mPrintTypesQueried.then(callback);
    }

    /**
     * Gives an empty list when the project has no model, and otherwise a copy, so later clear and
     * addAll calls never touch the project's own list.
     */
    private List<Print> getPrints(CWProjectAbstractPrints project) {
        return project.getModel().isPresent() ? new ArrayList<>(project.getPrints()) : new ArrayList<>();
    }

    private void init() {

        // Merged pool with the VFS cache, used only by the long-press preview drawable below.
        DataSourcePool pool = DataSourcePool.merge(mProject.getDSPool());
        pool.setCache(VFS.getCache());

        // The theme wrapper applies the scrollbar style to the RecyclerView.
        mRecyclerView = new RecyclerView(new ContextThemeWrapper(getContext(), R.style.ScrollbarRecyclerView));
        mRecyclerView.setHasFixedSize(true);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter needs the print types, so it is built only once they have been queried.
        onInit(() -> {
            mAdapter = new AdapterPrintPhotos(getContext(), mProject, mPrintTypes.get(), getImagePreviews());
            mAdapter.setOnItemClickListener((v, position) -> {
                mUIS.setNeedsSave(false);
                // Before moving to the edit screen, the layout manager state is stored under the
                // project id plus "list_state", so the restore step below puts the list back at
                // the same scroll position when this view is built again.
                Parcelable state = mLinearLayoutManager.onSaveInstanceState();
                //save state of list
                UtilJKVC.getInstance().saveDataTransient(mProject.getId() + "list_state", getClass(), state);

                mController.setGoingForward(() -> {
                    return new UIS_EditPrint<>(mController, mProject, position, mPrintTypes.get(), mImagePreviews);
                });
            });
            // Swiping calls removeItem on the adapter; the removal is reported to the observer
            // below, which shows the undo snackbar.
            ItemTouchHelper helper = UtilRecyclerView.createSwipeToDismissItemHandler(getContext(), mAdapter::removeItem);
            helper.attachToRecyclerView(mRecyclerView);
            mAdapter.setOnItemPreviewLongClickListener((v, position, b) -> {
                // The preview opens only when the third argument is false; the listener always
                // returns false.
                if (!b) {
                    AbsPrintDrawable printPreviewDrawable = new PrintPreviewDrawable(getContext());
                    printPreviewDrawable.setPrint(pool, mPrints.get(position), getImagePreview(mPrints.get(position)));

                    mExpandedImageView.zoomImageFromThumb(v, printPreviewDrawable);

                    // Swipe handling is detached while the zoomed preview is open, so the touch
                    // that ends the long press cannot be read as a swipe; the intercepted touch-up
                    // closes the preview and reattaches the helper.
                    helper.attachToRecyclerView(null);

                    UtilRecyclerView.interceptNextTouchUpEvent(mRecyclerView, () -> {
                        mExpandedImageView.onBackButtonPress();
                        helper.attachToRecyclerView(mRecyclerView);
                    });
                }
                return false;
            });

            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateButtonNavigationBars();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateButtonNavigationBars();
                }

                // After a removal the availability check is repeated, since the list may now be
                // empty or contain only prints with a matching format, and the prices are
                // refreshed.
                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    enableSnackBar(true, getContext().getString(R.string.ph_removed_photo));
                    checkPrintAvailability();
                    updateButtonNavigationBars();
                }
            });

            // The model is set before the adapter is attached, so the RecyclerView first lays out
            // with the project's prints.
            mAdapter.setModel(mPrints);
            mRecyclerView.setAdapter(mAdapter);
            // get() blocks until the stored state is loaded; interruption or a failed load is
            // rethrown unchecked.
            try {
                //restore state of list
                Parcelable state = (Parcelable) UtilJKVC.getInstance().loadDataTransient(mProject.getId() + "list_state", getClass())
                        .get();
                mLinearLayoutManager.onRestoreInstanceState(state);
            } catch (InterruptedException | ExecutionException e) {
                throw new RuntimeException(e);
            }
        });
        addView(mRecyclerView, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // only visible in portrait mode
        mViewBottomActionBar = new ViewButtonNavigationBottomBar(getContext());
        // Empty until the first price computation posts its text.
        mViewBottomActionBar.setInfoText("");
        // only visible in landscape mode
        mViewSideActionBar = new ViewButtonNavigationSideBar(getContext());

        // set button click listener
        mViewBottomActionBar.setPopupClickListener(v -> {
            mPrintListUpdate.goToPriceList();
        });
        mViewBottomActionBar.showInfoIcon();
        // Runs before the adapter exists, because the price details are computed from mProject and
        // not from the adapter.
        updateButtonNavigationBars();
        mViewSideActionBar.setInfoClickListener(v -> {
            mPrintListUpdate.goToPriceList();
        });

        int px = UIProperties.dipToPix(25, 15);
        mViewSideActionBar.setPadding(px, px, px, px);

        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mViewBottomActionBar, bottomBarParams);
        RelativeLayout.LayoutParams sideBarParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        sideBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mViewSideActionBar, sideBarParams);

        // Next buttons stay disabled until checkPrintAvailability finds every print supported.
        setActionButtonEnabled(false);

        // Queued after the adapter callback, so the next buttons get click listeners only once
        // print types are known.
        onInit(() -> {
            checkPrintAvailability();
            // set button click listener
            mViewBottomActionBar.setNextButtonClickListener(v -> {
                mPrintListUpdate.goToNextState();
            });
            mViewSideActionBar.setNextButtonClickListener(v -> {
                mPrintListUpdate.goToNextState();
            });
        });
    }

    /**
     * Move RecyclerView to a specific print
     *
     * @param print to scroll to
     */
    public void scrollToPrint(Print print) {
        // A print not in mPrints gives index -1 from indexOf.
        onInit(() -> {
            mRecyclerView.smoothScrollToPosition(mPrints.indexOf(print));
        });
    }

    /**
     * Only the bottom bar takes the icon; the side bar always gets the add-to-cart text instead.
     */
    public void setIconActionButton(int iconId) {
        if (mViewBottomActionBar != null) {
            mViewBottomActionBar.setNextButtonIcon(iconId);
        }

        if (mViewSideActionBar != null) {
            mViewSideActionBar.setNextButtonText(getContext().getString(R.string.sidebar_add_to_cart));
        }

    }

    public void setActionButtonEnabled(boolean enabled) {
        if (mViewBottomActionBar != null) {
            mViewBottomActionBar.setNextButtonEnabled(enabled);
        }
        if (mViewSideActionBar != null) {
            mViewSideActionBar.setNextButtonEnabled(enabled);
        }
    }

    private void updateButtonNavigationBars() {
        // Each call passes the previous price thread to ThreadUtils.switchThreadIgnoreInterrupt
        // and keeps the new one; the bars are then updated on the main thread with one
        // PriceDetails snapshot, so all their texts come from the same computation.
        mPartPricesThread = ThreadUtils.switchThreadIgnoreInterrupt(mThreads, mPartPricesThread, () -> {
            final PriceDetails details = UtilPrintPriceDetails.fromPrints(getContext(), mProject);
            main.runNow(() -> {
                mViewBottomActionBar.setInfoText(details.getBottomBarInfoText());
                mViewBottomActionBar.setPopupView(details.toQuantitativePriceDetails().getSimplePopupView(getContext()));
                mViewSideActionBar.setDescription(details.getDescription());
                mViewSideActionBar.setPriceText(details.getTotalPrice());
                mViewSideActionBar.setDisclaimerText(details.getUnformattedDisclaimer());
            });
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed by hand: in landscape the list takes the left two thirds, for
        // example 800 of r = 1200, and the side bar is right-aligned; in portrait the bottom bar
        // sits at the bottom edge over the list. The expanded image always covers the whole view.
        int height = getMeasuredHeight();
        if (UtilOrientation.isDeviceInLandscapeMode(getContext())) {
            mRecyclerView.layout(0, 0, (int) (r * 2 / 3.0f), mRecyclerView.getMeasuredHeight()); // 2/3
            mViewSideActionBar.layout(r - mViewSideActionBar.getMeasuredWidth(), 0, r, b); // 1/3
        } else {
            mRecyclerView.layout(0, 0, mRecyclerView.getMeasuredWidth(), mRecyclerView.getMeasuredHeight());
            mViewBottomActionBar.layout(0, height - mViewBottomActionBar.getMeasuredHeight(), mRecyclerView.getMeasuredWidth(),
                    height);
        }
        mExpandedImageView.layout(0, 0, r, height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width and height are taken from the specs as given, and this view always reports exactly
        // that size.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int maxSize = MeasureSpec.getSize(heightMeasureSpec);

        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.AT_MOST);

        // In landscape the side bar gets a third of the width and the list two thirds; with size =
        // 1200 that is 400 and 800 pixels.
        if (UtilOrientation.isDeviceInLandscapeMode(getContext())) {
            int viewHeight = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);

            int viewWidth = MeasureSpec.makeMeasureSpec((int) (size / 3.0f), MeasureSpec.EXACTLY);
            mViewSideActionBar.setVisibility(VISIBLE);
            mViewSideActionBar.measure(viewWidth, viewHeight);

            mRecyclerView.setPadding(0, 0, 0, 0);
            int width = MeasureSpec.makeMeasureSpec((int) (size * 2 / 3.0f), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
            mRecyclerView.measure(width, height);
        } else {

            int actionBarWidth = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            mViewSideActionBar.setVisibility(INVISIBLE);
            mViewBottomActionBar.measure(actionBarWidth, childHeightMeasureSpec);

            // In portrait the list fills the whole view, and bottom padding equal to the bar
            // height lets its last items scroll clear of the bar drawn over it.
            mRecyclerView.setPadding(0, 0, 0, ViewButtonNavigationBottomBar.getBottomBarHeight(getContext()));
            int viewWidth = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            int viewHeight = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
            mRecyclerView.measure(viewWidth, viewHeight);
        }

        mExpandedImageView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size, maxSize);
    }

    /**
     * The undo entry is taken first; a null entry means nothing to undo. If this list is the
     * current state it restores and refreshes itself; for the photo selection or edit state it
     * restores the project and tells that state to react.
     */
    protected void undoLastAction() {
        final HistoryDescriptor undo = mProject.getHistoryProvider(mProject).undo();
        if (undo != null) {
            if (mController.getCurrentUIS() == mUIS) {
                mProject.restoreFromHistory(undo);
                updateView();
            } else {
                if (mController.getCurrentUIS() instanceof UIS_Photoselection) {
                    mProject.restoreFromHistory(undo);
                    ((UIS_Photoselection) mController.getCurrentUIS()).onAlienRestoreHistory();
                } else if (mController.getCurrentUIS() instanceof UIS_EditPrint) {
                    mProject.restoreFromHistory(undo);
                    ((UIS_EditPrint) mController.getCurrentUIS()).backOnUndo();
                }
            }

        }
    }

    /**
     * Refills the shared list from the project, then refreshes prices and availability, all
     * deferred until the adapter exists.
     */
    public void updateView() {
        onInit(() -> {
            mPrints.clear();
            mPrints.addAll(mProject.getPrints());
            mAdapter.setModel(mPrints);
            updateButtonNavigationBars();
            checkPrintAvailability();
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateButtonNavigationBars();
    }

    /**
     * Delegates to the expanded image view so that a back press can close an open zoomed preview.
     */
    public boolean onBackButtonPress() {
        return mExpandedImageView.onBackButtonPress();
    }

    /**
     * Snackbar.make searches the view's ancestors for a container, so a snackbar is shown only
     * while this view has a parent; its undo action calls undoLastAction.
     */
    public void enableSnackBar(boolean enable, String message) {
        onInit(() -> {

            if (enable) {
                if (getParent() != null) {
                    Snackbar snackbar = Snackbar.make(ViewPrintListAdvanced.this, message, Snackbar.LENGTH_LONG);
                    snackbar.setAction(mController.getResources().getString(R.string.actionbar_undo), v -> {
                        undoLastAction();
                    });
                    snackbar.show();
                } else {
                    LoggerFactory.getLogger(getClass()).info("Successfully prevented nullpointer-crash! :)");
                }
            }

        });
    }

    /**
     * The adapter is destroyed through onInit, so the call waits until print types are queried;
     * the pending query is interrupted.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            onInit(mAdapter::destroy);
        }
        if (mPrintsQuery != null) mPrintsQuery.interrupt();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The print types are stored and the gate is signalled before the empty check, so queued
        // callbacks run even with an empty list; that case then shows a message whose dismissal
        // goes back. An interruption also goes back, on the main thread.
        mPrintsQuery = WaitingDialog.forRunnable(getContext(), true, null, () -> {
            try {

                mPrintTypes.set(UtilDSError.handleErrorsOrInterrupt(getContext(), () -> mPrintTypesSupplier.getPrintTypes()));
                mPrintTypesQueried.signal();
                if (mPrintTypes.get().isEmpty()) {
                    main.runNow(() -> {
                        Dlg.buildMessage(getContext())
                                .setMessage(R.string.dfm_product_unsupported)
                                .setOnDismissListener((dialog, userChoice) -> {
                                    mPrintListUpdate.goBack();
                                })
                                .addButton(R.string.button_okay, Dialog::dismiss)
                                .create()
                                .show();
                    });
                }

            } catch (InterruptedException ignored) {
                main.runNow(() -> {
                    mPrintListUpdate.goBack();
                });
            }
        });
    }

    /**
     * Buttons are disabled at once and re-enabled on the main thread only if types are known, the
     * list is non-empty and every print has a matching format; with three prints and one
     * unmatched, the loop stops there and they stay disabled.
     */
    protected void checkPrintAvailability() {
        setActionButtonEnabled(false);
        mChecker = ThreadUtils.switchThread(mChecker, () -> {
            boolean enable = true;
            List<PrintType> printTypes = mPrintTypes.get();
            if (printTypes == null || printTypes.isEmpty() || mPrints.isEmpty()) {
                enable = false;
            } else {
                for (Print p : mPrints) {
                    if (UtilPrintTypes.getMatchingPrintFormat(p, printTypes) == null) {
                        enable = false;
                        break;
                    }
                }
            }
            boolean fEnable = enable;
            main.runNow(() -> setActionButtonEnabled( fEnable ));
        });
    }

    /**
     * Synchronized so that concurrent callers share one instance, stored under the "previews" path
     * of the project data.
     */
    protected synchronized ImagePreviews getImagePreviews() {
        if (mImagePreviews != null) {
            return mImagePreviews;
        }
        mImagePreviews = ImagePreviews.create(mProject.getData(), Path.create("previews"));
        return mImagePreviews;
    }

    /**
     * Reads the field without creating it, so it returns null if getImagePreviews has not run yet.
     */
    protected ImagePreview getImagePreview(Print p) {
        ImagePreviews previews = mImagePreviews;
        if (previews == null) {
            return null;
        }
        return previews.getPreviewOf(p.resource().get());
    }
}
