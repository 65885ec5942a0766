/*
 * Holds the tags as name to bytes in a TreeMap sorted by name. The tag list is gathered once by
 * reflection over the public static String TAG_ fields of ExifInterface, and arrays are copied on
 * the way in and out. The typed getters parse trimmed text and give null on a missing or malformed
 * value. A coordinate sums degrees, minutes/60 and seconds/3600, so "51/1,30/1,0/1" with reference
 * "S" gives -51.5. data() writes an int count, then writeUTF name, int length and bytes for each
 * entry. setBase64 reads that back unless the bytes start FF D8, which it parses as a JPEG.
 * nreadFile and nwriteToJpeg throw UncheckedIOException on IOException, while the static read
 * clears the entries instead.
 */
package de.brilaro.image_decoder;

import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native EXIF reader and writer: the tags are read and written with Android's
 * ExifInterface and held as tag name to value text (UTF-8 bytes).
 */
@Implements(className = "de.brilaro.image_decoder.ExifData", isInAndroidSdk = false)
public class ShadowExifData {
    private static List<String> sTags;
    private TreeMap<String, byte[]> mEntries = new TreeMap<>();

    /**
     * The names of all tags that ExifInterface knows.
     */
    private static synchronized List<String> tags() {
        if (sTags == null) {
            sTags = new ArrayList<>();
            for (Field f : ExifInterface.class.getFields()) {
                if (f.getName().startsWith("TAG_") && f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
                    try {
                        String tag = (String) f.get(null);
                        if (!sTags.contains(tag)) {
                            sTags.add(tag);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return sTags;
    }

    private void readFrom(ExifInterface exif) {
        mEntries.clear();
        for (String tag : tags()) {
            String value = exif.getAttribute(tag);
            if (value != null) {
                mEntries.put(tag, value.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Fills the EXIF data from an image stream; an image without readable EXIF data leaves it
     * empty.
     */
    public static void read(Object exifData, InputStream image) {
        ShadowExifData s = Shadow.extract(exifData);
        try {
            s.readFrom(new ExifInterface(image));
        } catch (IOException | RuntimeException e) {
            s.mEntries.clear();
        }
    }

    @Implementation
    protected void create() {
        mEntries = new TreeMap<>();
    }

    @Implementation
    protected void nreadFile(String path) {
        try {
            readFrom(new ExifInterface(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected void nwriteToJpeg(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            for (Map.Entry<String, byte[]> e : mEntries.entrySet()) {
                exif.setAttribute(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
            exif.saveAttributes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected void addEntry(String name, byte[] data) {
        mEntries.put(name, data.clone());
    }

    @Implementation
    protected byte[] get(String key) {
        byte[] v = mEntries.get(key);
        return v == null ? null : v.clone();
    }

    @Implementation
    protected void removeEntry(String key) {
        mEntries.remove(key);
    }

    @Implementation
    protected TreeMap<String, byte[]> asMap() {
        TreeMap<String, byte[]> copy = new TreeMap<>();
        for (Map.Entry<String, byte[]> e : mEntries.entrySet()) {
            copy.put(e.getKey(), e.getValue().clone());
        }
        return copy;
    }

    private String text(String tag) {
        byte[] v = mEntries.get(tag);
        return v == null ? null : new String(v, StandardCharsets.UTF_8).trim();
    }

    private static Double rational(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            int slash = s.indexOf('/');
            if (slash < 0) {
                return Double.parseDouble(s);
            }
            double d = Double.parseDouble(s.substring(slash + 1));
            return d == 0 ? null : Double.parseDouble(s.substring(0, slash)) / d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Implementation
    protected Integer orientation() {
        String v = text(ExifInterface.TAG_ORIENTATION);
        try {
            return v == null ? null : Integer.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Implementation
    protected Double digitalZoom() {
        return rational(text(ExifInterface.TAG_DIGITAL_ZOOM_RATIO));
    }

    /**
     * Milliseconds of the original date, read as local time.
     */
    @Implementation
    protected Long dateTimeOriginal() {
        String v = text(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (v == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(v).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "d/1,m/1,s/100" with its reference ("S" and "W" count negative).
     */
    private Double coordinate(String tag, String refTag, String negative) {
        String v = text(tag);
        if (v == null) {
            return null;
        }
        String[] parts = v.split(",");
        double result = 0;
        double unit = 1;
        for (String p : parts) {
            Double d = rational(p.trim());
            if (d == null) {
                return null;
            }
            result += d / unit;
            unit *= 60;
        }
        return negative.equalsIgnoreCase(text(refTag)) ? -result : result;
    }

    @Implementation
    protected ExifData.LatLng gpsCoords() {
        Double lat = coordinate(ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        Double lng = coordinate(ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        return lat == null || lng == null ? null : new ExifData.LatLng(lat, lng);
    }

    /**
     * The entries as count, then name, length and bytes of each.
     */
    @Implementation
    protected byte[] data() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(mEntries.size());
            for (Map.Entry<String, byte[]> e : mEntries.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    @Implementation
    protected String toBase64() {
        return Base64.getEncoder().encodeToString(data());
    }

    /**
     * Takes what toBase64 gives, or a whole JPEG file in base64.
     */
    @Implementation
    protected void setBase64(String base64) {
        byte[] data = Base64.getDecoder().decode(base64);
        if (data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
            read(this, data);
            return;
        }
        mEntries.clear();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String name = in.readUTF();
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                mEntries.put(name, value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void read(ShadowExifData s, byte[] image) {
        try {
            s.readFrom(new ExifInterface(new ByteArrayInputStream(image)));
        } catch (IOException e) {
            s.mEntries.clear();
        }
    }

    @Implementation
    protected void close() {
        mEntries.clear();
    }
}
