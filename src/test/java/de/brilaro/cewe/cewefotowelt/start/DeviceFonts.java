package de.brilaro.cewe.cewefotowelt.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Plain stand-in for the device's downloadable-fonts provider (Play services' font provider, which
 * a device offers and Robolectric has not): the app's text renderer waits for its emoji font from
 * it before it draws any text. It answers a font request by the font's name from the fonts it
 * holds, each a file, and opens that file. Its package carries the certificate that the app's
 * font request names (`com_google_android_gms_fonts_certs`).
 */
public final class DeviceFonts extends ContentProvider {
    static final String PACKAGE = "com.google.android.gms";
    static final String AUTHORITY = "com.google.android.gms.fonts";
    /** The fonts the device holds, by name: a copy of DejaVu Sans stands in for the emoji font. */
    private static final String[] NAMES = {"Noto Color Emoji Compat"};
    private static final File[] FILES = {new File("src/main/assets/cwresources/fonts/Arial/400_0.ttf")};

    /** Installs the provider's package on the device and registers the provider. */
    static void install(Application app) {
        List<List<byte[]>> certs = FontResourcesParserCompat.readCerts(app.getResources(),
                de.brilaro.cewe.cewefotowelt.R.array.com_google_android_gms_fonts_certs);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PACKAGE;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = DeviceFonts.class.getName();
        provider.applicationInfo = pkg.applicationInfo;
        provider.exported = true;
        pkg.providers = new ProviderInfo[] {provider};
        pkg.signatures = certs.get(0).stream().map(Signature::new).toArray(Signature[]::new);
        shadowOf(app.getPackageManager()).installPackage(pkg);
        Robolectric.setupContentProvider(DeviceFonts.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A request's query is the font's name; the answer is its file, or a row saying it is not found. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] {Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX,
                Columns.VARIATION_SETTINGS, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        int i = args == null || args.length == 0 ? -1 : Arrays.asList(NAMES).indexOf(args[0]);
        boolean found = i >= 0 && FILES[i].isFile();
        c.addRow(new Object[] {i + 1, i + 1, 0, null, 400, 0, found ? Columns.RESULT_CODE_OK : Columns.RESULT_CODE_FONT_NOT_FOUND});
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int i = Integer.parseInt(uri.getLastPathSegment()) - 1;
        if (i < 0 || i >= FILES.length) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(FILES[i], ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the font provider is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("the font provider is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the font provider is read only");
    }
}
