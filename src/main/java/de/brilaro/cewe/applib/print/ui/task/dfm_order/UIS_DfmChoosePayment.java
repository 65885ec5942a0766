/*
 * A screen where the user picks pay-in-store or pay-online for a DFM order. The choice is written
 * to the cart. If the internet transfer variant for that payment method is supported, the flow
 * moves on to the transfer-choice screen. Otherwise the order is marked as not transferred online,
 * the cart input source becomes KIOSK, and checkout express opens. When restored, the screen
 * reloads its project and order from the saved ids in the background. Leaving while the last
 * history state matches the print list clears the cart and removes the order.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order;

import android.os.Bundle;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.view.ViewChoosePayment;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.enums.InputSource;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.core.log.Log;

public class UIS_DfmChoosePayment extends AbsUIS
{
    ViewChoosePayment mContent;
    CWProjectAbstractPrints mProject;
    /**
     * Set through setOrder. It may still be null while a restore is loading, and
     * onSaveInstanceState then reads its id.
     */
    DfmOrder mOrder;


    public UIS_DfmChoosePayment( UIController controller )
            throws SwitchingException
    {
        super( controller, UIS_DfmChooseTransfer.class.getName() );

        addView( mContent = new ViewChoosePayment( getContext() )
        {
            @Override
            protected void onError( Throwable e )
            {
                // Any error reported by the payment view sends the user back one state.
                controller.goBackward();
            }
        } );
        setBackgroundColor( getContext().getResources().getColor( R.color.white ), false );

        // set title
        getActionbarConfigurator().clear()
                                  .setTitle( R.string.dfm_choose_pay_title )
                                  .setHierarchyUpAction( i -> dispatchBackButtonClick() )
                                  .apply();

        // The first action pays in store and the second pays online; both go through
        // updateCartAndContinue.
        mContent.setChoiceActions( this::onClickPayInStore, this::onClickPayPerInternet );
    }

    public UIS_DfmChoosePayment( UIController controller,
                                 CWProjectAbstractPrints project,
                                 DfmOrder order ) throws SwitchingException
    {
        // The base constructor builds the view and action bar first, then the project is set and
        // registered as the working project.
        this( controller );
        setProject( project );
        setOrder( order );
    }

    public UIS_DfmChoosePayment( UIController controller, Bundle savedState )
            throws SwitchingException
    {
        this( controller );
        // Reloads the project and order by the ids that onSaveInstanceState stored. If
        // interrupted, both stay unset.
        WaitingDialog.forRunnable( getContext(), false, null, () -> {
            try
            {
                setProject( (CWProjectAbstractPrints) AbsApplicationCewe
                        .getOrLoadWorkingProject( getContext(),
                                                  savedState.getString( "projectId" ) ) );
                setOrder( DfmOrderManager.getById( getContext(),
                                                   savedState.getString( "dfmOrderId" ) ) );
            }
            catch ( InterruptedException e )
            {
                // can be ignored
            }
        } );
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        // Saving needs a project, and reads mOrder's id as well, so both must be set by then.
        if ( mProject == null )
        {
            throw new IllegalStateException();
        }

        Bundle superState = super.onSaveInstanceState();
        return new UtilBundle.BundleBuilder( superState )
                .putString( "projectId", mProject.getId() )
                .putString( "dfmOrderId", mOrder.getId() ).getBundle();
    }

    public void setProject( CWProjectAbstractPrints project )
    {
        mProject = project;
        // Besides keeping the project, makes it the application's working project.
        AbsApplicationCewe.setWorkingProject( getContext(), project );
    }

    public void setOrder( DfmOrder order )
    {
        mOrder = order;
    }


    @Override
    public void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        // The whole screen is the single payment view, so layout and measure are passed straight
        // to it.
        mContent.layout( left, top, right, bottom );
    }

    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        mContent.measure( widthMeasureSpec, heightMeasureSpec );
    }

    @Override
    protected boolean releasePriorStateChange( Runnable progress )
    {
        // The test is true when the last state in history is AbsUIS_PrintList or one of its
        // supertypes. In that case the cart is switched to null and the order, with its local
        // files, is removed. Returns false in every case.
        if ( getController().getLastStateFromHistory().isAssignableFrom( AbsUIS_PrintList.class ) )
        {
            AbsApplicationCewe instance =
                    AbsApplicationCewe.getInstance( getContext() );
            CWMCart mCwmCart = instance.getCEWEModuleManager().getModule( CWMCart.class );
            mCwmCart.switchToCart( null );

            if ( mOrder != null )
            {
                DfmOrderManager.removeOrder( getContext(), mOrder );
            }
        }

        return false;
    }


    @Override
    public boolean dispatchBackButtonClick()
    {
        getController().goBackward();
        return true;
    }

    protected void onClickPayInStore()
    {
        updateCartAndContinue( PaymentMethod.PAYMENT_AT_STORE );
    }

    protected void onClickPayPerInternet()
    {
        updateCartAndContinue( PaymentMethod.CREDIT_CARD );
    }

    protected void updateCartAndContinue( PaymentMethod paymentMethod )
    {
        // Runs in a cancellable waiting dialog. The payment method is committed to the cart before
        // the transfer check, because that check reads it back from the cart properties.
        WaitingDialog.forRunnable( getContext(), true, null, () -> {
            CWMCart cwmCart =
                    AbsApplicationCewe.getInstance(
                            getContext() ).getCEWEModuleManager()
                            .getModule( CWMCart.class );
            cwmCart.getProperties().setPaymentMethod( paymentMethod );
            cwmCart.commit();

            CWMXTCIService xtci = getCEWE().getModule( CWMXTCIService.class );
            // The check returns false on XTCI errors, so a failed lookup falls through to the
            // cable path.
            boolean isTransferPossible = UIS_DfmChooseTransfer.isInternetTransferPossible( cwmCart,
                                                                                           xtci.getXTCI() );
            if ( isTransferPossible )
            {
                UIStates.setGoing( UIStates.UIDirection.Forward,
                                   getController(),
                                   () -> new UIS_DfmChooseTransfer( getController(),
                                                                    mProject,
                                                                    mOrder ) );
            }
            else
            {
                clickTransferByCable( cwmCart );
            }
        } );
    }

    private void clickTransferByCable( CWMCart cwmCart )
    {
        Log.d( getClass(), "clickTransferByCable" );
        // Stores the project's store location, re-registers the working project, and marks the
        // cart input as KIOSK with commitNow before the order is changed.
        WaitingDialog.forRunnable( getContext(), false, null, () -> {
            UtilStoreLocation.saveLastStoreLocation( getContext(),
                                                     UtilStoreLocation.getStoreLocation( mProject ) );
            AbsApplicationCewe.setWorkingProject( getContext(), mProject );
            cwmCart.getProperties().setInputSource( InputSource.KIOSK );
            cwmCart.commitNow();

            // updateOrder saves the list. With transferOnline false, the order is later kept as
            // transferred once it is paid.
            DfmOrderManager.updateOrder( getContext(), mOrder, () -> mOrder.setTransferOnline( false ) );

            UIController.getInstance( getContext() );
            // Navigation goes through the activity that is the context, not through the controller
            // field.
            UIStates.setGoing( UIStates.UIDirection.Forward,
                               (AbsActivityCewe) getContext(),
                               () -> new UIS_CheckoutExpress<>( UIController.getInstance( getContext() ), true ) );
        } );
    }
}
