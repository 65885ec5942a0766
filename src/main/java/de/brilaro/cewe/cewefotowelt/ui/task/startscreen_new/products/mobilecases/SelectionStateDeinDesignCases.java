/*
 * Navigation state of the phone-case product on the start screen, wrapping either a device state
 * or a category state. In the device state it shows the category list for that device. Choosing a
 * category switches to a new state holding that category, which shows the variant list. Going back
 * from a category builds a fresh device state from the category's device name. It offers no tile,
 * footer, further choices or price disclaimer, and two instances are equal when their wrapped
 * states are equal.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.applib_mobilecase.model.state.CaseState;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.applib_mobilecase.model.state.CaseStateDevice;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox.StartingPageViewWrapper;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectionStateDeinDesignCases implements ISelectionState {

    /**
     * Set only in the constructor; a CaseStateCategory selects the variant view, and anything else
     * is handled like a device state.
     */
    CaseState mSelected;

    public SelectionStateDeinDesignCases(CaseState state){
        mSelected = state;
    }

    @Override
    public Product getProduct() {
        return Product.CASES;
    }

    /**
     * There is no next step; moving forward happens only through category clicks in the product
     * list.
     */
    @Override
    public ISelectionState nextChoice() {
        return null;
    }

    /**
     * Category leads back to the device with the same marketing name; a device state returns null,
     * ending back navigation within this product.
     */
    @Override
    public ISelectionState prevChoice() {
        if (mSelected instanceof CaseStateCategory){
            String deviceName = ((CaseStateCategory) mSelected).getDeviceMarketingName();
            return new SelectionStateDeinDesignCases(new CaseStateDevice(deviceName));
        }
        return null;
    }

    /**
     * Shares the same CaseState instance rather than copying it.
     */
    @Override
    public ISelectionState clone() {
        return new SelectionStateDeinDesignCases(mSelected);
    }

    /**
     * Compares the wrapped states with Objects.equals, so two instances holding equal device
     * states count as the same choice; objects of other types are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SelectionStateDeinDesignCases){
            return Objects.equals(((SelectionStateDeinDesignCases)o).mSelected, mSelected);
        }
        return this == o;
    }

    @Override
    public List<ISelectionState> getChoices(ViewContext ctx) {
        return new ArrayList<>();
    }

    @Override
    public String getActionBarTitle(ViewContext ctx) {
        return getProduct().getTitle(ctx);
    }

    @Override
    public String getPageTitle(ViewContext ctx) {
        return getProduct().getTitle(ctx);
    }

    @Override
    public View createTileView(ViewContext ctx, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNextState) {
        return null;
    }

    /**
     * The teaser is the same product list as the full device view, just without the wrapper.
     */
    @Override
    public View createTeaser(ViewContext ctx, IParentScrollController parentScrollController) {
        return createProductList(ctx);
    }

    private View createProductList(ViewContext ctx){
        // A category state yields a null device name here.
        String deviceName = mSelected instanceof CaseStateDevice ? ((CaseStateDevice) mSelected).getDeviceMarketingName() : null;
        return new ViewMobileCaseProductList(ctx.getContext(), deviceName) {
            @Override
            public void onClickedCategory(CaseStateCategory state) {
                SelectionStateDeinDesignCases newState = new SelectionStateDeinDesignCases(state);
                // Pushes a new category state, which createFullView renders as the variant list.
                UtilSelectionState.switchToChoice(ctx, newState);
            }

            @Override
            public boolean onClickBackButton() {
                // A back press asks the navigation helper to move to this state's prevChoice.
                return UtilSelectionState.switchToPrevChoice(ctx, SelectionStateDeinDesignCases.this);
            }
        };
    }

    @Override
    public View createFullView(ViewContext ctx, int scrollTo) {
        if (mSelected instanceof CaseStateCategory){
            ViewMobileCaseVariantList view = new ViewMobileCaseVariantList(ctx);
            view.setCaseData((CaseStateCategory) mSelected);
            return view;
        }
        // Device view: the product list placed inside the start page wrapper.
        FrameLayout layout = new StartingPageViewWrapper(ctx, this);
        layout.addView(createProductList(ctx));
        return layout;
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext ctx) {
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NONE, null, null);
    }

    @Override
    public View createFooter(ViewContext ctx) {
        return null;
    }
}
