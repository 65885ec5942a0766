/*
 * A screen where the user picks how a DFM order is transferred. Two static checks decide from the
 * cart's payment method which OrderAtHomeVariant the XTCI service must support. The cable check
 * first requires the device's USB accessory feature. The normal constructor calls initState at
 * once. The restore constructor passes null, loads the project and order by their saved ids, and
 * then calls initState through main.runNow. Leaving while the last history state is a print list
 * clears the cart and removes the order.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.OrderAtHomeVariant;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.view.ViewChooseTransfer;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.PaymentMethod;

public class UIS_DfmChooseTransfer extends AbsUIS
{
    /**
     * Both fields stay null until initState runs.
     */
    private CWProjectAbstractPrints mProject;
    private DfmOrder mOrder;

    ViewChooseTransfer mViewChooseTransfer;


    public UIS_DfmChooseTransfer( UIController controller,
                                  CWProjectAbstractPrints project,
                                  DfmOrder order )
            throws SwitchingException
    {
        super( controller, UIS_DfmChooseTransfer.class.getName() );
        setBackgroundColor( getContext().getResources().getColor( R.color.white ), false );

        addView( mViewChooseTransfer = new ViewChooseTransfer( controller.getContext() )
        {
            @Override
            protected void onError( Throwable throwable )
            {
                controller.goBackward();
            }
        } );

        // set title
        getActionbarConfigurator().clear()
                                  .setTitle( R.string.dfm_choose_transfer_title )
                                  .setHierarchyUpAction( item -> dispatchBackButtonClick() )
                                  .apply();

        // A null project means the restore constructor will fill in the state later.
        if ( project != null )
        {
            initState( project, order );
        }
    }

    /**
     * PAYMENT_AT_STORE selects the pay-in-store internet variant, and any other method selects the
     * pay-per-internet variant. XTCI errors are logged and give false.
     */
    public static boolean isInternetTransferPossible( CWMCart cwmCart, XTCIService xtci )
    {
        try
        {
            if ( PaymentMethod.PAYMENT_AT_STORE == cwmCart.getProperties().getPaymentMethod() )
            {
                return OrderAtHomeVariant.TransferByInternet_PayInStore.isSupported( xtci );
            }

            return OrderAtHomeVariant.TransferByInternet_PayPerInternet.isSupported( xtci );
        }
        catch ( XTCIException | XTCIServiceException e )
        {
            org.slf4j.LoggerFactory.getLogger(
                    UIS_DfmChooseTransfer.class ).error( "Could not check if transfer is supported!",
                                                         e );
            return false;
        }
    }

    public static boolean isCableTransferPossible( Context context,
                                                   CWMCart cwmCart,
                                                   XTCIService xtci )
    {
        // Without USB accessory support, false is returned before any XTCI query.
        if ( !context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_USB_ACCESSORY ) )
        {
            return false;
        }

        try
        {
            if ( PaymentMethod.PAYMENT_AT_STORE == cwmCart.getProperties().getPaymentMethod() )
            {
                return OrderAtHomeVariant.TransferByCable_PayInStore.isSupported( xtci );
            }

            // The variants are chosen the same way as in isInternetTransferPossible, but for cable
            // transfer.
            return OrderAtHomeVariant.TransferByCable_PayPerInternet.isSupported( xtci );
        }
        catch ( XTCIException | XTCIServiceException e )
        {
            org.slf4j.LoggerFactory.getLogger(
                    UIS_DfmChooseTransfer.class ).error( "Could not check if transfer is supported!",
                                                         e );
            return false;
        }
    }


    public UIS_DfmChooseTransfer( UIController controller, Bundle savedInstanceState )
            throws SwitchingException
    {
        this( controller, null, null );

        // Loads the project and the order, which may be null, from the saved ids inside a waiting
        // dialog. An interrupt leaves the screen without state.
        WaitingDialog.forRunnable( getContext(), false, null, () -> {
            try
            {
                CWProjectAbstractPrints project = (CWProjectAbstractPrints) AbsApplicationCewe
                        .getOrLoadWorkingProject( getContext(),
                                                  savedInstanceState.getString( "projectId" ) );

                DfmOrder order = DfmOrderManager.getById( getContext(),
                                                          savedInstanceState.getString(
                                                                  "dfmOrderId" ) );
                // initState sets the view's model, so it is handed to main.runNow rather than run
                // directly in the loading runnable. It is skipped if no project was loaded.
                main.runNow( () -> {
                    if ( project != null )
                    {
                        initState( project, order );
                    }
                } );
            }
            catch ( InterruptedException e )
            {
                // can be ignored
            }
        } );
    }

    protected void initState( CWProjectAbstractPrints project, DfmOrder order )
    {
        mProject = project;
        mOrder = order;

        // Records the project's store location as the last one used before the view is bound.
        UtilStoreLocation.saveLastStoreLocation( getContext(),
                                                 UtilStoreLocation.getStoreLocation( mProject ) );

        // The order may be null here when its id no longer resolves.
        mViewChooseTransfer.setModel( order );

        AbsApplicationCewe.setWorkingProject( getContext(), mProject );
    }

    /**
     * Before initState has run, mProject is null and only the base state is saved.
     */
    @Override
    public Bundle onSaveInstanceState()
    {
        if ( mProject == null )
        {
            return super.onSaveInstanceState();
        }
        // Makes the working project match the projectId written to the bundle, which the restore
        // constructor loads again.
        AbsApplicationCewe.setWorkingProject( getContext(), mProject );
        return new UtilBundle.BundleBuilder( super.onSaveInstanceState() )
                .putString( "projectId", mProject.getId() )
                .putString( "dfmOrderId", mOrder.getId() ).getBundle();
    }

    @Override
    public void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        mViewChooseTransfer.layout( left, top, right, bottom );
    }

    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        mViewChooseTransfer.measure( widthMeasureSpec, heightMeasureSpec );
    }

    @Override
    protected boolean releasePriorStateChange( Runnable progress )
    {
        // Unlike the payment screen, this test is true when the last history state is
        // AbsUIS_PrintList or a subclass of it. The cart is then switched to null and the order
        // and its local directory are removed. Returns false in every case.
        if ( AbsUIS_PrintList.class.isAssignableFrom( getController().getLastStateFromHistory() ) )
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
}
