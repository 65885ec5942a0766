/*
 * A screen state that hosts one ViewWorkspace filling the state's own bounds. The state forwards
 * resume and pause to that view. The back button returns to the prior state, and the constructor
 * records the workspace category in tracking.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.view.View;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.AppState;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;

public class UIS_Workspace extends AbsUIS {
    private final ViewWorkspace mViewWorkspace;

    public UIS_Workspace(UIController ctrl, ServiceProjects serviceRemoteProjects) throws SwitchingException {
        super(ctrl, "workspace");
        // The view's callback returns to the parent state and always reports the action as
        // handled.
        mViewWorkspace = new ViewWorkspace(ctrl, serviceRemoteProjects, () -> {
            goBackUpAction();
            return true;
        });
        addView(mViewWorkspace);
        mViewWorkspace.enterActionMode();
        setBackgroundColor(getContext().getResources().getColor(R.color.background), false);
        ctrl.getActionbarConfigurator().setRespectInLayout(true);
        Tracking.logState(state -> state.put(AppState.Field.CategoryLevel2,
                AppState.FieldValue.getTEST(AppState.Field.CategoryLevel1, "workspace")));

    }

    @Override
    protected boolean releasePriorStateChange(Runnable settleState) {
        // Returns false without running settleState.
        return false;
    }

    /**
     * Converts both specs to EXACTLY with the offered sizes, so the view always takes the full
     * space given.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        mViewWorkspace.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places the view at the left edge, offset down by top, at its measured size.
        mViewWorkspace.layout(0, 0 + top, 0 + mViewWorkspace.getMeasuredWidth(), 0
                + mViewWorkspace.getMeasuredHeight() + top);
    }

    @Override
    public void activityOnResume() {
        mViewWorkspace.activityOnResume();
    }

    @Override
    public void activityOnPause() {
        mViewWorkspace.activityOnPause();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        goBackToPriorUIState();
        return true;
    }

    @Override
    public String getName() {
        return "workspace";
    }
}
