/*
 * Shows the access code of a DFM order on a white screen. The constructor sets the action bar
 * title to the print-photos string with a logo-free custom view, then adds a ViewDfmCode built
 * from the order. Back presses are consumed, so the screen stays open.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.views.ViewActionbarCustomSC;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.view.ViewDfmCode;

/**
 * This UIS shows the access code for DFM transfer using {@link ViewDfmCode}.
 */
public class UIS_DfmStickyCode<UICtrl extends UIController<?>, Activity extends WDYActivity>
		extends AbsUIS<UICtrl, Activity>
{
	public UIS_DfmStickyCode(UICtrl uiController, DfmOrder order) throws SwitchingException
	{
		super(uiController, UIS_DfmStickyCode.class.getName());

		// Passing false keeps the up arrow hidden, so no hierarchy-up action is installed; passing
		// true would route the up arrow to dispatchBackButtonClick.
		setupActionBar(uiController, R.string.dfm_print_photos, false);
		setBackgroundColor(getContext().getResources().getColor(R.color.white), false);
		ViewDfmCode viewCode = ViewDfmCode.fromOrder(getContext(), order);
		addView(viewCode);
	}

	private void setupActionBar(UICtrl uiController, int titleRes, boolean showLeftArrow)
	{
		UIController.CWActionbarConfigurator actionBarConfig = getActionbarConfigurator();
		actionBarConfig.setTitle(titleRes);
		actionBarConfig.setCustomView(ViewActionbarCustomSC.createWithoutLogos(uiController));
		if (showLeftArrow)
		{
			actionBarConfig.setHierarchyUpAction(item -> dispatchBackButtonClick());
		}
		actionBarConfig.setRespectInLayout(true);
		actionBarConfig.apply();
	}

	@Override
	public boolean dispatchBackButtonClick()
	{
		// Returning true reports the back press as handled without leaving, so neither the back
		// key nor an up arrow closes the screen.
		return true;
	}
}
