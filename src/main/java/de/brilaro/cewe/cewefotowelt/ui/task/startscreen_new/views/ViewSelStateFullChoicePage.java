package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.ViewFull_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

/**
 * This view can be used as the main page for a change as all functionality is bundled and can
 * be config via the {@link de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState}
 * <p/>
 * This class is like an {@link AbsViewSelState} plus a {@link ViewSelStateChoicePage}
 */
public class ViewSelStateFullChoicePage extends ViewSelStateChoicePage {

    /**
     * Same construction as the parent; only the action bar and back handling differ.
     */
    public ViewSelStateFullChoicePage(ViewContext context, ISelectionState state, int restoredScrollPos) {
        super(context, state, restoredScrollPos);
    }

    @Override
    protected void onApplyState() {
        super.onApplyState();
        onConfigureActionbar();
    }

    /**
     * Configures the action bar depending on the current {@link ISelectionState}
     */
    public void onConfigureActionbar() {
        UtilActionbar.configureWithState(getViewContext(), getState(), this::onClickBackButton);
    }

    /**
     * Switch to the main screen if back is pressed and not handled otherwise
     */
    @Override
    public boolean onClickBackButton() {
        // If the parent does not consume back, this always switches to a new ViewFull_MainStart
        // and reports the event as handled.
        boolean ret = super.onClickBackButton();
        if (!ret) {
            getViewContext().switchView(new ViewFull_MainStart(getViewContext()));
            ret = true;
        }
        return ret;
    }

}
