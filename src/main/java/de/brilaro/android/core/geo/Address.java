package de.brilaro.android.core.geo;

/**
 * An address as the geocoder reads it from a result: street, city, country and coordinates.
 */
public class Address {
    private String mStreet;
    private String mStreetNumber;
    private String mPostalCode;
    private String mCity;
    private String mCountry;
    private String mCountryISO;
    private double mLatitude;
    private double mLongitude;

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setStreetNumber(String streetNumber) {
        mStreetNumber = streetNumber;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setCountryISO(String countryISO) {
        mCountryISO = countryISO;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
