package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox;

import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.ViewFull_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilActionbar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.BackbuttonListener;

/**
 * Holds the start page of a product whose views are not selection-state pages (such as the case
 * list), as the full view of its selection state: it sets the action bar from the state, and back
 * goes to the state before or else to the main start page, as on a full choice page.
 */
public class StartingPageViewWrapper extends FrameLayout implements BackbuttonListener {
    private final ViewContext mViewContext;
    private final ISelectionState mState;

    public StartingPageViewWrapper(ViewContext viewContext, ISelectionState state) {
        super(viewContext.getContext());
        mViewContext = viewContext;
        mState = state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UtilActionbar.configureWithState(mViewContext, mState, this::onClickBackButton);
    }

    /** The wrapped page handles back first. */
    @Override
    public boolean onClickBackButton() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BackbuttonListener && ((BackbuttonListener) child).onClickBackButton()) {
                return true;
            }
        }
        if (!UtilSelectionState.switchToPrevChoice(mViewContext, mState)) {
            mViewContext.switchView(new ViewFull_MainStart(mViewContext));
        }
        return true;
    }
}
