/*
 * Manages DFM print orders: one list shared across the process and saved to a file in the app's
 * private storage, plus a directory per order under the files dir, named by the order's random
 * local id. createLocalOrder counts the prints and builds the store text. It then creates an order
 * with a random local access code, exports the project into that order's directory, and adds and
 * saves the entry. The remove paths delete the directory and clear the local id before saving.
 * updateOrder runs a caller's change to an order, then brings the directory and order.txt in line
 * with the new local id and access code. Every method reaches the list through getDfmOrderList,
 * which loads it on first use.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order;

import android.content.Context;
import android.util.Log;

import de.brilaro.cewe.OMSPrintData;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.cabletransfer.util.UtilAccessCode;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrderList;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.text.UtilText;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import std.Procedure;

public class DfmOrderManager
{
    private static final String LOG_TAG = DfmOrderManager.class.getSimpleName();

    /**
     * getLocalDir joins filesDir, this path and the local id as plain strings, so the leading and
     * trailing slashes are what separate the path parts.
     */
    public static String DFM_LOCAL_ORDERS_PATH = "/dfmLocalOrders/";
    public static String DFM_ORDER_LIST_FILENAME = "dfmOrderList.xml";
    /**
     * Created on the first getDfmOrderList call and then shared by every caller in the process.
     */
    private static DfmOrderList singletonDfmOrderList = null;


    /**
     * Checks the field, locks on DfmOrderList.class, then checks again, so concurrent first calls
     * create one list. The list is read from context.getFileStreamPath(DFM_ORDER_LIST_FILENAME),
     * and an IOException is rethrown unchecked, so callers get a RuntimeException instead of a
     * null list.
     */
    public static DfmOrderList getDfmOrderList( Context context )
    {
        if ( singletonDfmOrderList == null )
        {
            synchronized ( DfmOrderList.class )
            {
                if ( singletonDfmOrderList == null )
                {
                    try
                    {
                        singletonDfmOrderList = new DfmOrderList( context.getFileStreamPath( DFM_ORDER_LIST_FILENAME ) );
                    }
                    catch ( IOException e )
                    {
                        throw new RuntimeException( e );
                    }
                }
            }
        }

        return singletonDfmOrderList;
    }

    /**
     * An order counts as transferred when it is not online-transferred and is paid. Sticky or
     * transferred orders are kept. Example: sticky=false, transferOnline=false, paid=true gives
     * transferred=true, so false is returned; the same with transferOnline=true gives true.
     */
    public static boolean isDisposable( DfmOrder entry )
    {
        boolean transferred = !entry.isTransferOnline() && entry.isPaid();
        return !entry.isSticky() && !transferred;
    }

    /**
     * A disposable order is removed together with its local directory. A kept sticky order loses
     * its sticky flag through updateOrder, so the change is saved. A non-sticky, transferred order
     * is left as it is.
     */
    public static void buryOrder( Context context, DfmOrder entry )
    {
        if ( entry == null ) return;

        if ( isDisposable( entry ) )
        {
            removeOrder( context, entry );
        }
        else if ( entry.isSticky() )
        {
            updateOrder( context, entry, () -> entry.setIsSticky( false ) );
        }
    }

    public static void removeDisposableOrders( Context context )
    {
        // Filters a copy of the entries, so the collection passed to removeOrders is separate from
        // the list being changed.
        removeOrders( context, Collections.filter( getDfmOrderList( context ).getEntriesCopy(),
                                                   DfmOrderManager::isDisposable ) );
    }

    /**
     * A failed save is only logged, so the in-memory list keeps changes that are not on disk.
     */
    private static void save( Context context )
    {
        try
        {
            getDfmOrderList( context ).save();
        }
        catch ( IOException e )
        {
            Log.e( LOG_TAG, "Could not commit order changes" );
        }
    }

    /**
     * The directory path is built from the local id, so it must be deleted before the id is
     * cleared. Orders with no local id are left untouched.
     */
    private static void removeLocalIdInternal( Context context, DfmOrder order )
    {
        if ( order.getLocalId() != null )
        {
            UtilFile.deleteRecursive( getLocalDir( context, order ) );
            order.setLocalId( null );
        }
    }

    private static void createLocalDirInternal( Context context, CWProjectOMSPrints project, DfmOrder order,
                                                Procedure<Integer> progress )
            throws IOException, InterruptedException
    {
        // A fresh local id is set first so that getLocalDir below resolves to a new UUID-named
        // directory. If the export throws, the id stays set on the order.
        order.setLocalId( UUID.randomUUID().toString() );


        // get client data
        XTCIClientData clientData =
                AbsApplicationCewe.getXtciService( context ).getClientData();

        // generate order data
        String accessCode = order.getAccessCode();
        // The key account and client ids are turned into strings by concatenation before they go
        // into the print data, together with the order's access code.
        OMSPrintData omsPrintData = new OMSPrintData( accessCode, "" +
                clientData.getKeyaccountId(), "" + clientData.getClientId(),
                clientData.getClientVersion() );

        // Create the order
        project.exportAsDfmLocalOrder( getLocalDir( context, order ), omsPrintData, progress );
    }

    public static File getLocalDir( Context context, DfmOrder order )
    {
        // Only builds the path; the directory is neither created nor checked here.
        File localDir =
                new File( context.getFilesDir() + DFM_LOCAL_ORDERS_PATH + order.getLocalId() );
        return localDir;
    }

    public static File getLocalFile( Context context, DfmOrder order, String path )
    {
        return new File( getLocalDir( context, order ), path );
    }

    public static DfmOrder createLocalOrder( Context context, CWProjectOMSPrints project,
                                             Procedure<Integer> progress )
            throws IOException, InterruptedException
    {
        // Different products is the number of Print entries, and ordered products is the sum of
        // their quantities. Example: two prints with quantities 3 and 2 give 2 and 5.
        int numberOfDifferentProducts = project.getPrints().size();
        int numberOfOrderedProducts = 0;
        for ( Print print : project.getPrints() )
        {
            numberOfOrderedProducts += print.quantity().get();
        }

        // build UI representation
        StoreLocation store = UtilStoreLocation.getStoreLocation( project );

        // Without a store location, storeInfo stays null and APEX stays false. With a store but no
        // on-site printer, only APEX stays false.
        String storeInfo = null;
        boolean isApexEnabled = false;
        if ( store != null )
        {
            // The store name and flat address, on two lines.
            storeInfo = String.format( "%s\n%s",
                                       UtilStoreLocation.getNameFromStore( store ),
                                       UtilStoreLocation.getFlatAddressFromStore( store ) );

            if ( store.getOnSitePrinter() != null )
            {
                isApexEnabled = store.getOnSitePrinter().isApexEnabled();
            }
        }


        // The order gets a random UUID id and a locally generated access code, and records the
        // project id, both counts, the creation time and the store text.
        DfmOrder entry = new DfmOrder( UUID.randomUUID().toString(),
                                       UtilAccessCode.createLocalRandomCode(),
                                       project.getId(),
                                       numberOfDifferentProducts,
                                       numberOfOrderedProducts,
                                       new Date(),
                                       null,
                                       null,
                                       false,
                                       false,
                                       false,
                                       storeInfo );
        entry.setApex( isApexEnabled );

        // build local representation
        createLocalDirInternal( context, project, entry, progress );

        // add entry to list
        getDfmOrderList( context ).addEntry( entry );
        // Calls save on the list directly, so unlike save(context) an IOException reaches the
        // caller here.
        getDfmOrderList( context ).save();

        // and return the new entry
        return entry;
    }


    /**
     * Removes the entry from the list, deletes its local directory, then saves. A null entry does
     * nothing.
     */
    public static void removeOrder( Context context, DfmOrder entry )
    {
        if ( entry == null ) return;

        getDfmOrderList( context ).removeEntry( entry );

        removeLocalIdInternal( context, entry );

        save( context );
    }

    /**
     * The entries are removed from the list first, and then each entry's local directory is
     * deleted. The list is saved once at the end.
     */
    public static void removeOrders( Context context, Collection<DfmOrder> entries )
    {
        getDfmOrderList( context ).removeEntries( entries );

        for ( DfmOrder entry : entries )
        {
            removeLocalIdInternal( context, entry );
        }

        save( context );
    }


    public static DfmOrder getById( Context context, String id )
    {
        return getDfmOrderList( context ).getById( id );
    }

    public static List<DfmOrder> getByProjectId( Context context, String projectId )
    {
        return getDfmOrderList( context ).getByProjectId( projectId );
    }

    public static DfmOrder getLastUpdated( Context context )
    {
        return getDfmOrderList( context ).getLastUpdated();
    }

    public static DfmOrder getLastStickyOrder( Context context )
    {
        return getDfmOrderList( context ).getLastStickyOrder();
    }


    public static DfmOrder getByAccessCode( Context context, String code )
    {
        return getDfmOrderList( context ).getByAccessCode( code );
    }

    /**
     * Rewrites only the first "ACCESSCODE=" match together with the word characters after it.
     * Example: "ACCESSCODE=AB12" becomes "ACCESSCODE=XY9" for the new code XY9. A read or write
     * failure is logged and the file is left as it was.
     */
    private static void setAccessCodeInOrderTxt( Context context, DfmOrder order, String newAccessCode )
    {
        // adjust the "ORDER.TXT" file
        File orderTxt = DfmOrderManager.getLocalFile( context, order, "order.txt" );
        try
        {
            String orderTxtContent = UtilText.readUTF( orderTxt );
            String newOrderTxtContent = orderTxtContent.replaceFirst( "ACCESSCODE=\\w*",
                                                                      "ACCESSCODE=" + newAccessCode );
            UtilText.writeUTF( orderTxt, newOrderTxtContent );
        }
        catch ( IOException e )
        {
            Log.e( LOG_TAG, "Could not change access code in order.txt" );
        }
    }

    /**
     * Records the access code and local id, lets the updater change the order, then compares. If
     * the id was cleared, the old id is put back for a moment so removeLocalIdInternal deletes the
     * right directory and then clears it again. If the id is unchanged and a new, non-null access
     * code was set, order.txt is rewritten. A newly assigned id causes no file work. Any non-null
     * order is saved and true is returned.
     */
    public static boolean updateOrder( Context context,
                                       DfmOrder order,
                                       Runnable updater )
    {
        if ( order == null ) return false;

        String oldAccessCode = order.getAccessCode();
        String oldLocalId = order.getLocalId();

        // only change the order via the updater
        updater.run();

        String newAccessCode = order.getAccessCode();
        String newLocalId = order.getLocalId();

        if ( newLocalId == null && oldLocalId != null )
        {
            // the local id was set to null => remove the local representation
            order.setLocalId( oldLocalId );
            removeLocalIdInternal( context, order );

        }
        else if ( newLocalId != null && newLocalId.equals( oldLocalId ) )
        {
            if ( newAccessCode != null && !newAccessCode.equals( oldAccessCode ) )
            {
                setAccessCodeInOrderTxt( context, order, newAccessCode );
            }
        }

        save( context );
        return true;
    }
}
