/*
 * Drives the screen where the user sets up the pages of a photobook that is then generated
 * automatically. The constructor builds the layout and wires up the bottom bar. It then refreshes
 * the page settings in the shared InfoAssistent on a background thread, and only afterwards
 * attaches the adapter and the next-button listener on the main thread. Going forward starts the
 * autogenerator future, shows a progress overlay and opens the resulting project on success. Going
 * back switches to style selection. Both directions take mGoToNextLock, so only one switch or
 * generation runs at a time. Pressing back during generation cancels the future instead of leaving
 * the screen.
 */
package de.brilaro.cewe.applib_book.autogenerator;

import android.os.Bundle;
import android.view.LayoutInflater;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.book.R;
import de.brilaro.cewe.applib.book.databinding.UisAutoGenConfigurePagesBinding;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.ProgressDialogOverlay;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewButtonNavigationBottomBar;
import de.brilaro.cewe.applib.core.utils.QuantitativePriceDetails;
import de.brilaro.cewe.applib.core.utils.SimpleEvent;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_StyleSelectionPhotobook;
import de.brilaro.cewe.applib_book.ui.task.assistent.Autogenerator;
import de.brilaro.cewe.applib_book.views.sliderbar.AdapterConfigurePages;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.FutureProgressCallback;
import de.brilaro.core.concurrent.ListenableFuture;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import std.concurrent.FlatLock;

public class UIS_AutoGenConfigurePages extends AbsUIS {
    private ViewAutoGenConfigurePages mPagesView;
    private InfoAssistent mSettings;
    private ViewButtonNavigationBottomBar mBottomBar;
    /**
     * Copies each price update from the page view into the bottom bar, showing the total as info
     * text and a popup view built from the same price details.
     */
    private ViewAutoGenConfigurePages.Signals mPageViewSignals = new ViewAutoGenConfigurePages.Signals() {
        @Override
        public void priceUpdated(QuantitativePriceDetails price) {
            mBottomBar.setInfoText(
                    price.getTotalPrice()
            );
            mBottomBar.setPopupView(price.getSimplePopupView(getContext()));
        }
    };
    /**
     * Held from the start of a forward generation or backward switch until it completes or fails.
     * Its locked state is how dispatchBackButtonClick knows that work is under way.
     */
    private FlatLock mGoToNextLock = new FlatLock();
    /**
     * Assigned by goToNextState and set back to null on success or when back cancels it, so a
     * non-null value means a generation may still be running.
     */
    private ListenableFuture<CWProjectBook> wizardFuture;
    private ViewThreads viewThreads;

    public UIS_AutoGenConfigurePages(UIController controller, InfoAssistent settings) throws SwitchingException {
        super(controller, UIS_AutoGenConfigurePages.class.getSimpleName());
        mSettings = settings;

        UisAutoGenConfigurePagesBinding binding = UisAutoGenConfigurePagesBinding.inflate(LayoutInflater.from(getContext()), null, false);

        mPagesView = binding.pageView;
        mBottomBar = binding.buttonBar;

        // Only a WeakReference is registered, so the listener stays alive only because the
        // mPageViewSignals field holds it.
        SimpleEvent.register(mPagesView.getSignals(), new WeakReference<>(mPageViewSignals));

        mBottomBar.setNextButtonText(getContext().getString(R.string.button_next));
        mBottomBar.setNextButtonSubText(getContext().getString(R.string.book_button_to_overview));

        mBottomBar.setPopupClickListener(view -> {
            final UIController uiController = UIController.getInstance(getContext());
            ProjectSpecifics.switchToUISPriceList(
                    UIStates.UIDirection.Forward,
                    uiController,
                    "",
                    uiController.getPriceListCategoriesForStandardSideMenu(),
                    PriceListCategories.PHOTOBOOK.getArticleCategories()[0],
                    null
            );
        });

        mBottomBar.hideInfoIcon();
        mBottomBar.centerInfoText(true);

        // Runs on every construction, including restore from a bundle, before the page settings
        // are recomputed below.
        settings.setEmptyPages(false);

        addView(binding.getRoot());

        viewThreads = new ViewThreads(mPagesView);
        // The settings update runs off the main thread. The next listener is set only after the
        // adapter is attached, so forward navigation cannot start before the page settings exist.
        // A missing entity is rethrown unchecked and ends the background task.
        viewThreads.forkIgnoreInterrupt(() -> {
            try {
                mSettings.updatePhotobookPageSettings(getContext(), true);
                AdapterConfigurePages adapter = new AdapterConfigurePages(getContext(), mSettings);
                viewThreads.main(() -> {
                    mPagesView.setAdapter(adapter, () -> {
                        dispatchBackButtonClick();
                        return Unit.INSTANCE;
                    });
                    mBottomBar.setNextButtonClickListener(view -> { goToNextState(); });
                });
            } catch (EntityNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        });
        setActionBar();
        setBackgroundColor(controller.getContext().getResources().getColor(R.color.light_background), false);
    }

    public UIS_AutoGenConfigurePages(UIController controller, Bundle saved) throws SwitchingException {
        // Reads the InfoAssistent that onSaveInstanceState stored under the same "infoAssistent"
        // key, then runs the full constructor, including the background refresh.
        this(controller, UtilBundle.unmarshallFrom(saved, "infoAssistent", InfoAssistent.class));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        UtilBundle.marshallInto(state, "infoAssistent", mSettings);
        return state;
    }

    private void setActionBar(){
        getActionbarConfigurator().clear();
        getActionbarConfigurator().setHierarchyUpAction(item -> dispatchBackButtonClick());
        getActionbarConfigurator().setTitle(getContext().getResources().getString(R.string.number_of_pages)).apply();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        // A held lock means a switch or generation is in progress. Back then only cancels the
        // pending future and returns false, so the screen is not left.
        if (mGoToNextLock.isLocked()){
            if(wizardFuture != null){
                wizardFuture.cancel(true);
                wizardFuture = null;
            }
            return false;
        }

        // The lock taken here is released inside switchState, that is, only when the backward
        // switch actually happens.
        if (mGoToNextLock.tryLock()) {
            setGoingBackward(new AbsUserInterfaceState.OnSwitchState() {
                @Override
                public AbsUserInterfaceState switchState() throws SwitchingException {
                    mGoToNextLock.unlock();
                    return new UIS_StyleSelectionPhotobook(getController(), mSettings);
                }
            });
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void goToNextState(){
        // Repeated clicks while a generation or a back switch holds the lock are ignored.
        if (!mGoToNextLock.tryLock()) {
            return;
        }
        try {
            mPagesView.cleanupProject();

            this.wizardFuture = Autogenerator.autoGenerateProject(getContext(),mSettings);
            ProgressDialogOverlay dialogOverlay = new ProgressDialogOverlay(getContext());
            dialogOverlay.setTitle(R.string.please_wait);
            dialogOverlay.setDescription(R.string.load_image_infos);
            // If the overlay is dismissed while the future is still set and not cancelled,
            // generation is cancelled.
            dialogOverlay.setOnDismissListener(
                    di -> {
                        if (wizardFuture != null && !wizardFuture.isCancelled()) {
                            wizardFuture.cancel(true);
                        }
                    }
            );
            wizardFuture.addCallback(new FutureProgressCallback<Float, CWProjectBook>() {
                @Override
                public void onProgressUpdate(Float progress) {
                    // Progress may arrive off the main thread, so overlay updates are posted
                    // through main.runLater.
                    main.runLater(() -> dialogOverlay.progress(progress));
                }

                @Override
                public void onSuccess(CWProjectBook result) {
                    main.runLater(dialogOverlay::dismiss);
                    wizardFuture = null;
                    // A null result generated nothing, so the lock is released and the user can
                    // retry or go back. For a non-null result the lock stays held while the screen
                    // switches to the opened project.
                    if (result == null) {
                        mGoToNextLock.unlock();
                    } else {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(), "open project", result, false);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    main.runLater(dialogOverlay::dismiss);
                    // Releasing the lock makes both the next button and back usable again.
                    mGoToNextLock.unlock();
                }
            });
            dialogOverlay.show();
        } catch (EntityNotFoundException e) {
            e.printStackTrace();
            // This releases the lock when autoGenerateProject throws before any callback could do
            // so.
            mGoToNextLock.unlock();
        }
    }
}
