package de.brilaro.cewe.applib.postcard.ui.task.editor;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import de.brilaro.android.core.geo.Address;

import java.util.Locale;

/**
 * Reads a postcard recipient from the address book: the pick intent lists the contacts' postal
 * addresses, and the picked row is turned into an address with the contact's name and company.
 */
public class ContactHelper {

    private ContactHelper() {
    }

    /**
     * An intent that lets the user pick one postal address of a contact.
     */
    public static Intent createPickContentIntent() {
        return new Intent(Intent.ACTION_PICK, StructuredPostal.CONTENT_URI);
    }

    /**
     * Reads the postal address that the pick intent returned, and the name and company of its
     * contact. The country's ISO code is found by its name, as written in the given locale's
     * language or in English, or when the contact holds the code itself. Fields the contact lacks
     * stay null.
     */
    public static Address createAddressFromResult(ContentResolver resolver, Intent data, Locale locale) {
        Address address = new Address();
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return address;
        }
        long contactId = -1;
        try (Cursor c = resolver.query(uri, new String[]{StructuredPostal.STREET, StructuredPostal.POSTCODE,
                StructuredPostal.CITY, StructuredPostal.COUNTRY, StructuredPostal.CONTACT_ID}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                address.setStreet(c.getString(0));
                address.setPostalCode(c.getString(1));
                address.setCity(c.getString(2));
                address.setCountry(c.getString(3));
                address.setCountryISO(findCountryIso(c.getString(3), locale));
                contactId = c.getLong(4);
            }
        }
        if (contactId < 0) {
            return address;
        }
        String[] contact = new String[]{String.valueOf(contactId), StructuredName.CONTENT_ITEM_TYPE};
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", contact, null)) {
            if (c != null && c.moveToFirst()) {
                address.setFirstname(c.getString(0));
                address.setLastname(c.getString(1));
            }
        }
        contact[1] = Organization.CONTENT_ITEM_TYPE;
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{Organization.COMPANY},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", contact, null)) {
            if (c != null && c.moveToFirst()) {
                address.setCompany(c.getString(0));
            }
        }
        return address;
    }

    static String findCountryIso(String country, Locale locale) {
        if (country == null || country.trim().isEmpty()) {
            return null;
        }
        String name = country.trim();
        for (String iso : Locale.getISOCountries()) {
            Locale l = new Locale("", iso);
            if (iso.equalsIgnoreCase(name) || l.getDisplayCountry(locale).equalsIgnoreCase(name)
                    || l.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(name)) {
                return iso;
            }
        }
        return null;
    }
}
