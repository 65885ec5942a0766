package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;

import de.brilaro.android.core.utils.UtilJKVC;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;

public class UtilStoreLocation {

    /**
     * Read storeLocation as position where the project was ordered/bought
     * @param project
     * @return
     */
    public static StoreLocation getStoreLocation(CWProject project) {
        // Any read failure is logged and turned into null, so callers must handle a null store.
        Result<StoreLocation, DSErr> readStoreLocationResult = project.getData().execute(DataSource.IsolationLevel.Best, CWProjectIndex::readStoreLocation);
        if (readStoreLocationResult.isOk()) {
            return readStoreLocationResult.get();
        } else {
            LoggerFactory.getLogger(UtilStoreLocation.class).warn("failed to read store location: ", readStoreLocationResult.getErr().asException());
        }

        return null;
    }

    /**
     * Read last chosen destination for delivery
     * @param context
     * @return
     */
    public static StoreLocation loadLastStoreLocation(Context context) {
        // controller is fetched but never used. Interruption and execution errors both give null
        // without logging and without restoring the interrupt flag.
        UIController controller = UIController.getInstance(context);
        UtilJKVC jkvc = UtilJKVC.getInstance();
        try {
            // Uses the same key and owner class as saveLastStoreLocation, so the two must stay in
            // step.
            return (StoreLocation) jkvc.loadDataTransient("last_dfm_store", UtilStoreLocation.class).get();
        } catch (InterruptedException ignored) {
        } catch (ExecutionException e) {
        }
        return null;
    }

    /**
     * Write last chosen destination for delivery
     * @param context
     * @param store
     */
    public static void saveLastStoreLocation(Context context, StoreLocation store) {
        UIController controller = UIController.getInstance(context);
        UtilJKVC jkvc = UtilJKVC.getInstance();
        jkvc.saveDataTransient("last_dfm_store", UtilStoreLocation.class, store);
    }

    /**
     *
     * @param store
     * @return name of store
     */
    public static String getNameFromStore(StoreLocation store) {
        return store.getName().getValue();
    }

    /**
     *
     * @param store
     * @return Formatted flat address of current store. Can be delivery address, address of pickup station, or address of print store, depending on current properties
     */
    public static String getFlatAddressFromStore(StoreLocation store) {
        // Address
        StringBuilder sbAddress = new StringBuilder();
        // The street goes on the first line, zip and city on the second, with null parts left out.
        // For example, street "A 1", zip "123" and city "X" give "A 1\n123 X". City alone becomes
        // "\nX".
        String storeStreet = store.getStreet().getValue();
        if (storeStreet != null) {
            sbAddress.append(storeStreet);
        }
        String storeZipl = store.getZip().getValue();
        if (storeZipl != null) {
            sbAddress.append("\n").append(storeZipl);
        }
        String storeCity_cs = store.getCity().getValue();
        if (storeCity_cs != null) {
            if (storeZipl != null)
                sbAddress.append(" ");
            else {
                sbAddress.append("\n");
            }
            sbAddress.append(storeCity_cs);
        }
        return sbAddress.toString();
    }
}
