// Plain stand-in for a device part: the downloadable-font provider of Google Play services
// (authority com.google.android.gms.fonts), which the app's emoji support asks for its emoji font
// (androidx FontsContractCompat). The start host installs it with its package; it answers every
// font query with one font, a copy of DejaVu Sans that the app's resources ship.
package de.brilaro.cewe.cewefotowelt.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** The device's font provider; see the file's head. */
public class DeviceFontProvider extends ContentProvider {
    static final String AUTHORITY = "com.google.android.gms.fonts";
    static final String PACKAGE = "com.google.android.gms";
    /** The font it serves (the resources' copy of DejaVu Sans). */
    private static final File FONT = new File("src/main/assets/cwresources/fonts/Arial/400_0.ttf");

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One font for any query: its id, file id, collection index, variation settings, weight, italic and result code. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {"_id", "file_id", "font_ttc_index", "font_variation_settings", "font_weight", "font_italic", "result_code"};
        MatrixCursor fonts = new MatrixCursor(columns);
        fonts.addRow(new Object[] {1L, 1L, 0, "", 400, 0, 0});
        return fonts;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(FONT, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
