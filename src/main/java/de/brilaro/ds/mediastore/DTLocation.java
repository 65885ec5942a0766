/*
 * Wraps a latitude and longitude pair as a data-source field value and converts it to and from
 * JSON. DTLocation holds an ILocation, and CLocation is the plain value implementation of that
 * interface. DTOJSLocation reads a nested object stored under its field name with the keys "lat"
 * and "lng", and writes the same shape back, so read and write mirror each other.
 */
package de.brilaro.ds.mediastore;

import de.brilaro.core.json.JSONObject;

import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.Field;

public class DTLocation implements Field<DTLocation.ILocation> {
    ILocation mLocation;

    public DTLocation(ILocation location) {
        mLocation = location;
    }

    @Override
    public ILocation getValue() {
        return mLocation;
    }

    public interface ILocation {
        double getLatitude();

        double getLongitude();
    }



    public static class CLocation implements ILocation {

        private double latitude;
        private double longitude;

        public CLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class DTOJSLocation extends DTOFactory.AbsDTOJS<DTLocation> {


        public DTOJSLocation() {
            // The lambda tells the factory base how to build a DTLocation from an ILocation,
            // alongside the class and the "location" field name.
            super(DTLocation.class, "location", (ILocation location) -> new DTLocation(location));
        }

        @Override
        public DTLocation read(JSONObject src) {
            JSONObject jsonLocation = src.optJSONObject(getFieldName());
            // An absent nested object gives a null field rather than an error, so callers must
            // treat null as no location.
            if (jsonLocation == null){
                return null;
            }
            CLocation location = new CLocation(jsonLocation.getDouble("lat"), jsonLocation.getDouble("lng"));
            return new DTLocation(location);
        }

        @Override
        public void write(DTLocation src, JSONObject target) {
            JSONObject jsonLocation = new JSONObject();
            jsonLocation.put("lat", src.getValue().getLatitude());
            jsonLocation.put("lng", src.getValue().getLongitude());
            target.put(getFieldName(), jsonLocation);
        }
    }

}
