/*
 * Text field for choosing a store: tapping opens the location finder with a store search, and the
 * picked store's location id is passed to setText. setText looks the store up by that id on a
 * background task and, back on the main thread, displays its formatted address. getText returns
 * the id of the held store rather than the displayed address, so callers read and write ids while
 * the user sees addresses. mInternalStore is the state that links these paths.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.text.Spanned;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinderFactory;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationQuery;
import de.brilaro.cewe.applib.core.ui.task.locfinder.ViewAddress;
import de.brilaro.cewe.applib.core.ui.task.my_account.ViewLastFilial;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.StoreLocation;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;

public class StorePickerTextView extends EditTextWithHint {

    private XTCIService mXTCIService;
    /**
     * Holds the store matching the shown address, or null after a failed lookup; getText reads its
     * location id.
     */
    private StoreLocation mInternalStore; // maybe not loaded from rest api, but set via setText
    public StorePickerTextView( Context context) {
        super(context);
        UIController controller=UIController.getInstance(context);
        mXTCIService = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI();
        setSecondaryHint(R.string.form_register_pick_a_store);
        setOnClickListener( view-> {
            LocationFinderFactory.getInstance().showDialog(context,true, R.string.my_account_change_last_store_button_text,
                    R.string.my_account_overview_change_last_shop,(services) ->
                    services.search(LocationQuery.queryStores(controller.getCEWE().getModule(CWMXTCIService.class).getConfigurationAbstraction()))
            , (result,m) ->
            {
                // A pick is accepted only if a store with a location id came back and m is false;
                // otherwise the field keeps its value.
                if(result.isPresent() && result.get().getLocId()!=null && !m) {
                    mInternalStore = result.get();
                    // Goes through setText, which reloads the store by id and replaces the text
                    // with its address once the lookup completes.
                    StorePickerTextView.this.setText(""+mInternalStore.getLocId().getValue());
                }
            });
        });

    }

    @Override
    public void setText(String text) {
        // The lookup finishes asynchronously, so the displayed text changes only later; on failure
        // both the store and the text are cleared, and either way the error message is removed.
        // Example: setText("42") fetches store 42 and then shows its address.
        getStoreFromLocationId(text).whenDone(Exec.inMain(), e -> {
            if(e.isOk()) {
                mInternalStore = e.get();
                super.setText(ViewLastFilial.createAddressString(new ViewAddress.ViewAddressModel(e.get())).toString());
            } else {
                mInternalStore=null;
                super.setText("");
            }
            setError(null);
            return Result.none();

        });
    }

    @Override
    public void setText(Spanned text) {
        // Same as the String overload, using the plain text of the spanned value as the id.
        getStoreFromLocationId(text.toString()).whenDone(Exec.inMain(), e -> {
            if(e.isOk()) {
                mInternalStore = e.get();
                super.setText(ViewLastFilial.createAddressString(new ViewAddress.ViewAddressModel(e.get())).toString());
            } else {
                mInternalStore=null;
                super.setText("");
            }
            setError(null);
            return Result.none();

        });
    }

    @Override
    public String getText() {
        String text = super.getText();
        // An empty field returns its text as it is, and shown text without a loaded store returns
        // an empty string.
        if(text == null || text.isEmpty()) {
            return text;
        }
        if(mInternalStore==null) {
            return "";
        }
        return String.valueOf(mInternalStore.getLocId().getValue());
    }

    private Task<StoreLocation> getStoreFromLocationId(String locationId) {
        // Parses the text as a long location id and fetches the store on the background executor;
        // XTCI exceptions become an error result instead of being thrown.
        return Task.create(Exec.inBackground(), ()-> {
            try {
                return Result.ok(mXTCIService.getStore(Long.parseLong(locationId)));
            } catch (XTCIException | de.brilaro.cewe.xtci.XTCIServiceException e) {
                return Result.err(DSErr.auto(e));
            }
        });
    }

}
