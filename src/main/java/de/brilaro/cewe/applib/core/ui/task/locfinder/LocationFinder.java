/*
 * Contract shared by the map and list containers in this package: callers embed getView(), start a
 * search, listen for the chosen store and release resources with destroy.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.List;

import std.Optional;
import std.Procedure;

public interface LocationFinder {

    void search(LocationQuery location);
    View getView();
    Optional<StoreLocation> getSelectedStore();
    void setOnStoreChosenCallback(Procedure<Optional<StoreLocation>> callback);
    void setOptions(LocationFinderFactory.FinderOptions... options);
    void hideWait();
    /**
     * May return null; the list container always returns null.
     */
    LatLng getLastSelectedPlaceId();
    void setCustomStoreLocations(List<StoreLocation> customLocations);
    boolean closeExtraView();
    void selectLocation(LatLng coords);
    void destroy();
}
