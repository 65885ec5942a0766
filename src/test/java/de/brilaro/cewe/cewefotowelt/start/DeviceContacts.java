/*
 * Serves the device address book to Robolectric tests as a content provider under the contacts
 * authority, keeping raw contacts and their data rows in an in-memory SQLite database. install
 * registers it once per process, and onCreate builds the two tables. add writes a contact through
 * the app's resolver: first the raw contact, then the name row and then the postal row. insert
 * gives each data row a contact id equal to its raw contact id, and it spreads a name row's
 * display name to the raw contact and to all of that raw contact's rows. query turns a data URI
 * and the caller's selection into a single WHERE clause.
 */
package de.brilaro.cewe.cewefotowelt.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Plain stand-in for the device's contacts provider (the address book, which Robolectric has
 * not): raw contacts and their data rows (names, postal addresses ...) kept in a database, with
 * the data rows' contact and its display name; queries of all data rows, of the postal addresses
 * and of one row by its id, as a device's contacts app and the pickers read them.
 * {@link AppHost#addContact} stores a contact as the device's contacts app does: a raw contact,
 * then its name and address rows.
 */
public final class DeviceContacts extends ContentProvider {
    /**
     * Codes that URIS returns. "#" matches digits only, so "data/postals" never falls to DATA_ID.
     */
    private static final int DATA = 1;
    private static final int DATA_ID = 2;
    private static final int POSTALS = 3;
    private static final int POSTAL_ID = 4;
    private static final int RAW_CONTACTS = 5;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        URIS.addURI(ContactsContract.AUTHORITY, "data/postals", POSTALS);
        URIS.addURI(ContactsContract.AUTHORITY, "data/postals/#", POSTAL_ID);
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
    }

    private SQLiteDatabase db;

    /** Registers the provider under the contacts authority, unless it is already. */
    static void install() {
        // add calls install on every contact, so this check keeps the provider from being
        // registered a second time.
        if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) == null) {
            Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        }
    }

    @Override
    public boolean onCreate() {
        // The database lives in memory, so every provider instance starts with an empty address
        // book.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, display_name TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, display_name TEXT");
        // Adds generic columns data1 to data15. Kind-specific keys such as
        // StructuredName.DISPLAY_NAME or StructuredPostal.CITY are names for these columns, so one
        // table holds every kind of row.
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(')').toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int match = URIS.match(uri);
        // Raw contacts can be inserted but not queried, and any URI outside the matcher is
        // refused.
        if (match == UriMatcher.NO_MATCH || match == RAW_CONTACTS) {
            throw new IllegalArgumentException("the contacts provider does not answer " + uri);
        }
        List<String> whereArgs = new ArrayList<>();
        List<String> where = new ArrayList<>();
        // Arguments must follow the order of their placeholders. For data/postals/7 with selection
        // "display_name=?", the clause is "_id=? AND mimetype=? AND (display_name=?)" and the
        // arguments are 7, the postal item type, then the caller's value.
        if (match == DATA_ID || match == POSTAL_ID) {
            where.add(Data._ID + "=?");
            whereArgs.add(uri.getLastPathSegment());
        }
        if (match == POSTALS || match == POSTAL_ID) {
            where.add(Data.MIMETYPE + "=?");
            whereArgs.add(StructuredPostal.CONTENT_ITEM_TYPE);
        }
        if (selection != null) {
            where.add("(" + selection + ")");
            whereArgs.addAll(args == null ? Collections.emptyList() : Arrays.asList(args));
        }
        // With no conditions the clause is null, so plain "data" returns every row.
        Cursor c = db.query("data", projection, where.isEmpty() ? null : String.join(" AND ", where),
                whereArgs.toArray(new String[0]), null, null, sortOrder);
        // Lets a resolver's observers on this URI be notified about the returned cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URIS.match(uri)) {
            case RAW_CONTACTS:
                // Naming ACCOUNT_NAME as the null-column hack lets add insert a raw contact from
                // empty values, which SQLite would otherwise reject. The new row's id becomes the
                // contact's key.
                return ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", RawContacts.ACCOUNT_NAME, values));
            case DATA:
                ContentValues row = new ContentValues(values);
                String[] raw = {values.getAsString(Data.RAW_CONTACT_ID)};
                // one contact per raw contact, named by its structured name (the rows' display name)
                row.put(Data.CONTACT_ID, values.getAsLong(Data.RAW_CONTACT_ID));
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
                    ContentValues name = new ContentValues();
                    name.put(Data.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
                    // Updates both the raw contact and its earlier data rows. A row inserted
                    // before the name row therefore still ends up with the name, so the order of
                    // inserts does not matter.
                    db.update("raw_contacts", name, RawContacts._ID + "=?", raw);
                    db.update("data", name, Data.RAW_CONTACT_ID + "=?", raw);
                }
                // Reads the name back so the new row, including the name row itself, carries it.
                // The name is null while the raw contact has no name row yet.
                try (Cursor c = db.query("raw_contacts", new String[] {Data.DISPLAY_NAME}, RawContacts._ID + "=?", raw, null, null, null)) {
                    row.put(Data.DISPLAY_NAME, c.moveToFirst() ? c.getString(0) : null);
                }
                return ContentUris.withAppendedId(Data.CONTENT_URI, db.insertOrThrow("data", null, row));
            default:
                throw new IllegalArgumentException("the contacts provider does not store " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only postal URIs report a type. All others give null.
        switch (URIS.match(uri)) {
            case POSTALS:
                return StructuredPostal.CONTENT_TYPE;
            case POSTAL_ID:
                return StructuredPostal.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("the device's contacts stay");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the device's contacts stay");
    }

    /**
     * Stores a contact as the device's contacts app does: a raw contact with its structured name
     * and postal address rows.
     */
    static void add(String given, String family, String street, String postcode, String city, String country) {
        install();
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The id parsed from the returned URI ties both data rows to this raw contact.
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, raw);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // Given "Ann" and family "Lee", the display name is "Ann Lee", and insert copies it onto
        // every row of this raw contact.
        name.put(StructuredName.DISPLAY_NAME, given + " " + family);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.FAMILY_NAME, family);
        resolver.insert(Data.CONTENT_URI, name);
        ContentValues postal = new ContentValues();
        postal.put(Data.RAW_CONTACT_ID, raw);
        postal.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        // The formatted address has three lines: the street, then the postcode and city, then the
        // country.
        postal.put(StructuredPostal.FORMATTED_ADDRESS, street + "\n" + postcode + " " + city + "\n" + country);
        postal.put(StructuredPostal.STREET, street);
        postal.put(StructuredPostal.POSTCODE, postcode);
        postal.put(StructuredPostal.CITY, city);
        postal.put(StructuredPostal.COUNTRY, country);
        resolver.insert(Data.CONTENT_URI, postal);
    }
}
