/*
 * Queries store locations from the remote XTCI service around a coordinate. Each of the three
 * factory methods returns an anonymous subclass whose execute calls one of the two protected
 * helpers with the shared radius and force-hit constants, then unwraps the response content. If
 * that content is null, execute returns an empty list instead. Each call runs synchronously,
 * fetches the server and client data from the configuration object again, and passes any
 * XTCIException on to the caller.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.XTCI;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.internal.XTCIImpl;
import de.brilaro.cewe.xtci.model.LocationListResponse;
import de.brilaro.cewe.xtci.model.LocationListResponseContent;
import de.brilaro.cewe.xtci.model.PickupPointListResponse;
import de.brilaro.cewe.xtci.model.PickupPointListResponseContent;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Querying the store locations
 * <p>
 * Use the {@link #execute(double, double)} method to get the result.
 * </p>
 */
public abstract class LocationQuery {

    /**
     * The query radius, passed unchanged as the range argument of every request made here. The int
     * 15 widens to 15.0 in the helpers.
     */
    private static final int DISTANCE = 15;
    /**
     * Passed as forceHit on every request. No factory method lets a caller override it.
     */
    private static final boolean FORCE_HIT = true;
    /**
     * Read again on each request, so every call uses the server and client data it holds at that
     * moment.
     */
    private final CWCXTCIService mXTCIConfiguration;
    /**
     * One client per query object, created and wired with its callbacks in the constructor.
     */
    private final XTCI mXTCI;


    /**
     * Creates a LocationQuery that will query the printer locations from the cloud
     *
     * @param config
     */
    public static LocationQuery queryPrinters(CWCXTCIService config) {

        return new LocationQuery(config) {
            @Override
            public List<StoreLocation> execute(double latitude, double longitude) throws XTCIException {
                // The printer and store queries differ only in this last argument: onSitePrinters
                // is true here.
                LocationListResponse locations = getLocations(latitude, longitude, DISTANCE, FORCE_HIT, true);

                LocationListResponseContent content = locations.getContent();

                // A response without content gives a new empty list, so callers get a list to
                // iterate even when nothing is returned.
                if (content != null) {
                    return content.getLocations();
                } else {
                    return new ArrayList<>();
                }

            }
        };
    }

    /**
     * Creates a LocationQuery that will query the partners locations from the cloud
     *
     * @param config
     */
    public static LocationQuery queryStores(CWCXTCIService config) {

        return new LocationQuery(config) {
            @Override
            public List<StoreLocation> execute(double latitude, double longitude) throws XTCIException {
                // The same request as the printer query, but with onSitePrinters false.
                LocationListResponse locations = getLocations(latitude, longitude, DISTANCE, FORCE_HIT, false);

                LocationListResponseContent content = locations.getContent();

                if (content != null) {
                    return content.getLocations();
                } else {
                    return new ArrayList<>();
                }

            }
        };
    }

    /**
     * Creates a LocationQuery that will query the pickup points (lockers) locations from the cloud
     *
     * @param config
     * @return
     */
    public static LocationQuery queryPickupPoints(CWCXTCIService config, ShipmentMethod shipmentMethod) {

        return new LocationQuery(config) {
            @Override
            public List<? extends StoreLocation> execute(double latitude, double longitude) throws XTCIException {
                // shipmentMethod is captured from the factory argument and read only here. A null
                // method therefore fails when execute runs, not when the query is created.
                PickupPointListResponse locations = getPickupPointLocations(latitude, longitude, DISTANCE, FORCE_HIT, shipmentMethod.getId());

                PickupPointListResponseContent content = locations.getContent();

                if (content != null) {
                    return content.getLocations();
                } else {
                    return new ArrayList<>();
                }

            }
        };
    }

    /**
     * Protected, so instances come from the factory methods or other subclasses.
     */
    protected LocationQuery(CWCXTCIService xtciConfig) {

        mXTCIConfiguration = xtciConfig;
        mXTCI = new XTCIImpl();
        // Requests and responses each get their own DEBUG_Log instance.
        mXTCI.setRequestCallback(new XTCIImpl.DEBUG_Log());
        mXTCI.setResponseCallback(new XTCIImpl.DEBUG_Log());
    }

    /**
     * query the location synchronously for specified latitude and longitude
     *
     * @param latitude
     * @param longitude
     * @return List with stores
     * @throws XTCIException
     */
    public abstract List<? extends StoreLocation> execute(double latitude, double longitude) throws XTCIException;

    /**
     * Takes server and client data from the configuration and delegates to the XTCI client. The
     * second helper below does the same for pickup points, with a shipment method id in place of
     * the printer flag.
     */
    protected LocationListResponse getLocations(final double lati, final double longi, final double range, final boolean forceHit, final boolean onSitePrinters) throws XTCIException {

        XTCIClientData clientData = mXTCIConfiguration.getXTCIClientData();

        XTCIServerData serverData = mXTCIConfiguration.getXTCIServerData();

        return mXTCI.getLocations(serverData, clientData, lati, longi, range, forceHit, onSitePrinters);
    }

    protected PickupPointListResponse getPickupPointLocations(final double lati, final double longi, final double range, final boolean forceHit, int shipmentMethod) throws XTCIException {

        XTCIClientData clientData = mXTCIConfiguration.getXTCIClientData();

        XTCIServerData serverData = mXTCIConfiguration.getXTCIServerData();

        return mXTCI.getPickupPointLocations(serverData, clientData, lati, longi, range, forceHit, shipmentMethod);
    }
}
