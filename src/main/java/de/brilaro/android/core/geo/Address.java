/*
 * Holds one address as separate fields, each written by its own setter and read back unchanged,
 * except that getEntireStreet joins the street and its number. Nothing is checked or normalised on
 * the way in, so any getter may return null for a field never set.
 */
package de.brilaro.android.core.geo;

/**
 * An address as the geocoder reads it from a result, or a contact's postal address read from the
 * address book: name, company, street, city, country and coordinates.
 */
public class Address {
    private String mFirstname;
    private String mLastname;
    private String mCompany;
    private String mStreet;
    private String mStreetNumber;
    private String mPostalCode;
    private String mCity;
    private String mCountry;
    private String mCountryISO;
    /**
     * Coordinates are primitives, so an address whose position was never set reads as 0.0 and 0.0
     * rather than as missing.
     */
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

    public void setFirstname(String firstname) {
        mFirstname = firstname;
    }

    public void setLastname(String lastname) {
        mLastname = lastname;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryISO() {
        return mCountryISO;
    }

    /**
     * The street followed by the street number, if there is one.
     */
    public String getEntireStreet() {
        // A null or empty number leaves the street alone, which may itself be null. With "Main"
        // and "12" the result is "Main 12". With no street and "12" it is just "12".
        if (mStreetNumber == null || mStreetNumber.isEmpty()) {
            return mStreet;
        }
        return mStreet == null ? mStreetNumber : mStreet + " " + mStreetNumber;
    }
}
