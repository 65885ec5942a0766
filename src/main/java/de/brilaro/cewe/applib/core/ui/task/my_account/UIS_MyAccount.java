/*
 * A UI state that hosts one ViewMyAccount covering its whole area and passes measure, layout and
 * back-button handling straight to it. The view reports a title through setupActionBar, which sets
 * the up action, custom view and layout flag on the controller's action bar configurator and
 * applies them.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.ViewActionbarCustomSC;
import de.brilaro.core.log.Log;

/**
 * UI state displaying the {@link ViewMyAccount}.
 */
public class UIS_MyAccount<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS<UICtrl, Activity> {
    private ViewMyAccount mViewMyAccount;

    public UIS_MyAccount(UICtrl uiCtrl, String viewName, View... previousViewToSkip) throws SwitchingException {
        super(uiCtrl, viewName, previousViewToSkip);

        setBackgroundColor(Color.WHITE, false);

        mViewMyAccount = createViewMyAccount(getContext());
        mViewMyAccount.setActionBarCallback(UIS_MyAccount.this::setupActionBar);
        mViewMyAccount.enableActionBar();
        mViewMyAccount.setBackButtonListener(v -> goBackToPriorUIState());
        addView(mViewMyAccount);
    }

    public UIS_MyAccount(UICtrl uiCtrl, Bundle savedInstanceState) throws SwitchingException {
        // Builds a fresh state under the class name as view name; the saved bundle is not read and
        // no views are skipped.
        this(uiCtrl, UIS_MyAccount.class.getName());
    }

    private void setupActionBar(String title) {

        final StandardActionbarConfigurator actionbarConfigurator = mController.getActionbarConfigurator();
        Log.w(getClass(), "Setting ActionBarCustomViewTitle from UIS_MyAccount! (Title: " + title + ")");
        // Tapping the up action runs the same back handling as the back button, which this state
        // hands to the view.
        actionbarConfigurator.setHierarchyUpAction(title, item -> dispatchBackButtonClick());
        Log.w(getClass(), "Setting ActionBarCustomView from UIS_MyAccount! (No title)");
        actionbarConfigurator.setCustomView(ViewActionbarCustomSC.createWithoutLogos(mController));
        actionbarConfigurator.setRespectInLayout(true);
        actionbarConfigurator.apply();
    }

    /**
     * Protected factory so a subclass can supply its own ViewMyAccount; it runs during
     * construction, before a subclass's own field initializers.
     */
    protected ViewMyAccount createViewMyAccount(Context context) {
        return new ViewMyAccount(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The view gets the same bounds as this state, so it fills the full area.
        mViewMyAccount.layout(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewMyAccount.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchBackButtonClick() {
        return mViewMyAccount.dispatchBackButtonClick();
    }

    @Override
    protected boolean releasePriorStateChange(Runnable runnable) {
        return false;
    }
}
