/*
 * Keys each decoded bitmap by image id, target size and both gravities in a LinkedHashMap in
 * access order, capped at 64 entries. Once the cap is passed, the entry accessed longest ago goes
 * first. A hit whose time stamp differs falls through to a fresh decode, which replaces the entry.
 * The decode runs outside the lock, so two threads may decode the same key. For slice, the scale
 * is min(1, larger ratio): 400x300 into 100x100 gives scale 1/3 and a 300x300 cut, with left 50
 * for gravity 1. Purging drops entries last used at or before now minus age, optionally only ids
 * where the pattern finds a match.
 */
package de.brilaro.image_cache;

import android.graphics.Bitmap;

import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.image_decoder.DecoderOptions;
import de.brilaro.image_decoder.DecoderOutput;
import de.brilaro.image_decoder.ImageDecoder;
import de.brilaro.io_binding.NativeInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the native image cache: scaled images (fitting inside, "meet", or covering and cut,
 * "slice") decoded through the image decoder and kept in memory by image id, size and time stamp;
 * a changed time stamp decodes again. Callers get copies they may recycle.
 */
@Implements(className = "de.brilaro.image_cache.ImageCache", isInAndroidSdk = false)
public class ShadowImageCache {
    private static final int MAX_ENTRIES = 64;

    private static final class Entry {
        final String iid;
        final long timestamp;
        final Bitmap bitmap;
        long lastUse = System.currentTimeMillis();

        Entry(String iid, long timestamp, Bitmap bitmap) {
            this.iid = iid;
            this.timestamp = timestamp;
            this.bitmap = bitmap;
        }
    }

    private static final LinkedHashMap<String, Entry> sEntries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * The stand-in keeps its images in memory, so the folder is not used.
     */
    @Implementation
    protected static void init(String filesystemDir) {
    }

    @Implementation
    protected static Bitmap nativeMeetImage(ImageCache.DataAccessor dataAccessor, String iid, int w, int h, long timestamp) {
        return get(dataAccessor, iid, w, h, -1, -1, timestamp);
    }

    @Implementation
    protected static Bitmap nativeSliceImage(ImageCache.DataAccessor dataAccessor, String iid, int w, int h, int hGravity, int vGravity, long timestamp) {
        return get(dataAccessor, iid, w, h, hGravity, vGravity, timestamp);
    }

    /**
     * A gravity of -1 means meet, else slice with that gravity (START, MID, END, NONE as MID).
     */
    private static Bitmap get(ImageCache.DataAccessor da, String iid, int w, int h, int hGravity, int vGravity, long timestamp) {
        String key = iid + "|" + w + "x" + h + "|" + hGravity + "," + vGravity;
        synchronized (sEntries) {
            Entry e = sEntries.get(key);
            if (e != null && e.timestamp == timestamp) {
                e.lastUse = System.currentTimeMillis();
                return e.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        Bitmap bitmap = decode(da, iid, w, h, hGravity, vGravity);
        if (bitmap == null) {
            return null;
        }
        synchronized (sEntries) {
            sEntries.put(key, new Entry(iid, timestamp, bitmap));
            while (sEntries.size() > MAX_ENTRIES) {
                Iterator<Entry> it = sEntries.values().iterator();
                it.next();
                it.remove();
            }
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private static Bitmap decode(ImageCache.DataAccessor da, String iid, int w, int h, int hGravity, int vGravity) {
        vec2i size = da.originalSize(iid);
        int ow = size.getX();
        int oh = size.getY();
        if (ow <= 0 || oh <= 0 || w <= 0 || h <= 0) {
            return null;
        }
        DecoderOptions opts = new DecoderOptions();
        if (hGravity < 0) {
            opts.scale(Math.min(1f, Math.min(w / (float) ow, h / (float) oh)));
        } else {
            float scale = Math.min(1f, Math.max(w / (float) ow, h / (float) oh));
            int cw = Math.min(ow, Math.round(w / scale));
            int ch = Math.min(oh, Math.round(h / scale));
            int left = align(ow - cw, hGravity);
            int top = align(oh - ch, vGravity);
            opts.roi(left, top, left + cw, top + ch).scale(scale);
        }
        NativeInput in = da.open(iid, w, h);
        try {
            DecoderOutput out = ImageDecoder.decode(in, opts);
            return out.bitmap;
        } finally {
            in.release();
        }
    }

    private static int align(int room, int gravity) {
        switch (gravity) {
            case 0:
                return 0;
            case 2:
                return room;
            default:
                return room / 2;
        }
    }

    /**
     * Drops the images not used for the given milliseconds.
     */
    @Implementation
    protected static void nativePurge(long age) {
        purge(null, age);
    }

    @Implementation
    protected static void nativePurgePath(String pathRegex, long age) {
        purge(Pattern.compile(pathRegex), age);
    }

    private static void purge(Pattern ids, long age) {
        long limit = System.currentTimeMillis() - age;
        synchronized (sEntries) {
            for (Iterator<Map.Entry<String, Entry>> it = sEntries.entrySet().iterator(); it.hasNext(); ) {
                Entry e = it.next().getValue();
                if (e.lastUse <= limit && (ids == null || ids.matcher(e.iid).find())) {
                    it.remove();
                }
            }
        }
    }
}
