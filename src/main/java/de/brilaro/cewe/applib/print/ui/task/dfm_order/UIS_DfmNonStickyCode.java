/*
 * A screen that shows the code view ViewDfmCode.fromOrder builds for an order, under the
 * print-photos title. Back and the up action both go back through the controller.
 * releasePriorStateChange does no cleanup, so the order and cart are left in place, and the screen
 * reports false from isBackStateNode.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order;

import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.view.ViewDfmCode;

public class UIS_DfmNonStickyCode extends AbsUIS
{

    public UIS_DfmNonStickyCode( UIController controller,
                                 DfmOrder order ) throws SwitchingException
    {
        super( controller, UIS_DfmNonStickyCode.class.getName() );

        setBackgroundColor( getContext().getResources().getColor( R.color.white ), false );

        getActionbarConfigurator().clear()
                                  .setHierarchyUpAction( item -> dispatchBackButtonClick() )
                                  .setTitle( R.string.dfm_print_photos )
                                  .apply();

        // The order is used only to build the view and is not kept in a field, so this screen
        // saves no extra state.
        addView( ViewDfmCode.fromOrder( getContext(), order ) );

    }

    @Override
    protected boolean releasePriorStateChange( Runnable progress )
    {
        return false;
    }

    @Override
    public boolean dispatchBackButtonClick()
    {
        getController().goBackward();
        return true;
    }

    @Override
    public boolean isBackStateNode()
    {
        return false;
    }
}
