/*
 * Caches rendered bitmaps in a key-value store session opened by alias, one entry per key holding
 * a compressed stream per size named "WxH", a "dims" list of stored sizes and a "lastModified"
 * stamp. putImage compresses to PNG or JPEG and either merges a new size into the entry or
 * replaces it, while getImage and hasImage reject entries whose stamp differs from the caller's
 * DTLastMod and then pick the exact size or, when allowed, the nearest one through getBestDim.
 * Each public method that touches the store holds the key's lock from lockKey until unlockKey in a
 * finally, and calls checkInit first, which empties the store when its "version" entry differs
 * from STORE_CONTENT_VERSION.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ImageDecoderOptions;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.core.io.ByteArrayOutputStream;
import de.brilaro.jkvc.Entry;
import de.brilaro.jkvc.KVCException;
import de.brilaro.jkvc.Result;
import de.brilaro.jkvc.Session;
import de.brilaro.jkvc.SessionManager;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.BitmapPoolFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeSet;

import org.slf4j.LoggerFactory;

import std.datasource.DTO;
import std.datasource.abstractions.dao.DTLastMod;

/**
 * Create an ImageCache which uses the KVStore as a storage backend.
 */
public class ImageCacheKVStoreAndroid implements ImageCache {
    private final String mAlias;
    /**
     * Quality handed to Bitmap.compress; JPEG uses it, while PNG output is lossless and ignores
     * it.
     */
    private int mCompressQuality = 90;

    /**
     * Expected value of the store's "version" entry; checkInit wipes the store on any other value.
     */
    private final static int STORE_CONTENT_VERSION = 3;
    /**
     * Milliseconds lockKey waits per round; a timeout does not end the wait, the loop just checks
     * the key again.
     */
    private final static int LOCK_TIMEOUT = 30000;
    private final static boolean DEBUG = false;

    /**
     * Keys currently held by some thread; the set is also the monitor that lockKey waits on and
     * unlockKey notifies, and as a TreeSet it throws NullPointerException for a null key.
     */
    private final TreeSet<String> lockedKeys = new TreeSet<String>();

    public ImageCacheKVStoreAndroid(String alias) {
        mAlias = alias;
    }

    /**
     * Stores bmp under key. With a size, the size is appended to the existing "dims" list when the
     * entry exists and its stamp matches (or no operationMeta is given), and the new stream is
     * merged in; a size already listed is appended again. Example: an entry with dims [100x100]
     * stamped 5 plus a 200x200 put with stamp 5 gives dims [100x100, 200x200]; with stamp 6 the
     * old entry is replaced by dims [200x200].
     */
    @Override
    public void putImage(final String key, Dimension mipMapDim, DTO operationMeta, IBitmap bmp, boolean isTransparent) {
        try {
            // Locked before checkInit and the session, so the outer finally releases the key even
            // when those throw.
            lockKey(key);
            checkInit();
            Session s = SessionManager.createSession(mAlias);
            try {
                Bitmap.CompressFormat format;
                // JPEG stores no alpha, so only opaque images are written as JPEG.
                if (isTransparent) {
                    format = Bitmap.CompressFormat.PNG;
                } else {
                    format = Bitmap.CompressFormat.JPEG;
                }

                // The compressed bytes are later read straight from this stream's backing buffer,
                // limited to getSize() bytes.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                AndroidBitmap androidBitmap = AndroidBitmap.createAndroidBitmap(bmp);
                androidBitmap.getDelegate().compress(format, mCompressQuality, bos);

                Result res = null;
                Entry e = new Entry();

                // Without a size the stream keeps this empty name, which is also the name the
                // sizeless getImage reads because its StringBuilder stays empty.
                String mipMapDimStr = "";
                if (mipMapDim != null) {
                    res = s.get(key);
                    // With a null operationMeta the stamp is not compared, so an existing entry is
                    // extended rather than replaced.
                    if (res != null && operationMeta != null
                            && res.getLong("lastModified") != operationMeta.get(DTLastMod.class).get().longValue()) {
                        // streams of other sizes belong to an older source, so they are dropped
                        res = null;
                    }
                    if (res != null) {
                        ArrayList<Dimension> dims;
                        Object oDims = res.getObject("dims");
                        if (oDims != null) {
                            // shallow copy of the stored list
                            dims = new ArrayList<Dimension>((ArrayList<Dimension>) oDims);
                        } else {
                            dims = new ArrayList<Dimension>();
                        }
                        dims.add(mipMapDim);
                        e.setObject("dims", dims);
                    } else {
                        ArrayList<Dimension> dims = new ArrayList<Dimension>();
                        dims.add(mipMapDim);
                        e.setObject("dims", dims);
                    }

                    //now add mipmap dimension
                    mipMapDimStr = mipMapDim.getWidth() + "x" + mipMapDim.getHeight();
                }

                if (operationMeta != null) {
                    e.setLong("lastModified", operationMeta.get(DTLastMod.class).get());
                }

                InputStream in = new ByteArrayInputStream(bos.getBackingBuffer(), 0, bos.getSize());
                e.setBinaryStream(mipMapDimStr, in);
                // res is only non-null when mipMapDim was given and the key existed with the same
                // stamp, so a put without a size always replaces the entry.
                if (res != null) {
                    s.merge(key, e);
                } else {
                    s.put(key, e);
                }
            } finally {
                s.close();
            }
        } finally {
            unlockKey(key);
        }
    }

    /**
     * Signed Manhattan distance: positive or zero when a is at least b in both width and height,
     * negative otherwise. Example: a 120x100 against b 100x100 gives +20; a 120x80 gives 20 and
     * -20, so -(20+20) = -40; an exact match gives 0 and counts as not smaller.
     */
    private int dist(Dimension a, Dimension b) {
        int da = a.getWidth() - b.getWidth();
        int db = a.getHeight() - b.getHeight();

        int pos;
        if (da >= 0 && db >= 0) {
            pos = 1;
        } else {
            pos = -1;
        }

        return pos * (Math.abs(da) + Math.abs(db));

    }

    // prefers the closest dimension not smaller than the target, otherwise the closest smaller one
    private Dimension getBestDim(ArrayList<Dimension> dims, Dimension targetSize) {
        Dimension retLower = null;
        Dimension retHigher = null;

        // Best distances so far on each side; strict comparisons keep the first of equally close
        // sizes. Example: target 100x100 with dims [200x200, 120x100, 90x90] scores +200, +20, -20
        // and returns 120x100; with only [90x90, 50x50] it returns 90x90, since -20 beats -100. An
        // empty list returns null.
        float maxDistPos = Float.MAX_VALUE;
        float maxDistNeg = -Float.MAX_VALUE;

        for (int i = 0; i < dims.size(); i++) {
            Dimension d = dims.get(i);

            int dist = dist(d, targetSize);
            if (dist < 0) {
                if (dist > maxDistNeg) {
                    maxDistNeg = dist;
                    retLower = d;
                }
            } else {
                if (dist < maxDistPos) {
                    maxDistPos = dist;
                    retHigher = d;
                }
            }
        }

        if (retHigher != null) {
            return retHigher;
        } else {
            return retLower;
        }
    }

    /**
     * Reads the stream stored without a size, since a null dim leaves the stream name empty.
     */
    @Override
    public IBitmap getImage(String key, DTO operationMeta) {
        return getImage(key, null, false, operationMeta);
    }

    /**
     * Returns null on a missing entry, a stamp mismatch when operationMeta is given, an entry
     * without "dims", a size not stored while acceptOtherDims is false, a failed decode or a
     * KVCException. An exact size is decoded with BitmapFactory; otherwise, with acceptOtherDims,
     * the nearest stored size is decoded by Skia scaled to fit inside dim and copied into an
     * AndroidGraphics bitmap, after which the Skia bitmap is destroyed.
     */
    @Override
    public IBitmap getImage(final String key, Dimension dim, boolean acceptOtherDims, DTO operationMeta) {
        try {
            lockKey(key);
            checkInit();
            try {
                Session s = SessionManager.createSession(mAlias);
                try {
                    Result e = s.get(key);
                    if (e == null) {
                        return null;
                    }

                    if (operationMeta != null) {
                        long storedMod = e.getLong("lastModified");
                        if (storedMod != operationMeta.get(DTLastMod.class).get().longValue()) {
                            return null;
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    boolean hadAnyMatch = false;
                    if (dim != null) {
                        // An entry stored without a size has no "dims" list and counts as a miss.
                        ArrayList<Dimension> dims = (ArrayList<Dimension>) e.getObject("dims");
                        if (dims == null) {
                            return null;
                        }
                        for (Dimension d : dims) {
                            if (d.equals(dim)) {
                                hadAnyMatch = true;
                            }
                        }

                        boolean reuse = false;
                        if ((!hadAnyMatch) && acceptOtherDims) {
                            reuse = true;
                            Dimension bestAlternative = getBestDim(dims, dim);
                            sb.append(bestAlternative.getWidth()).append("x").append(bestAlternative.getHeight());
                        } else if (hadAnyMatch) {
                            sb.append(dim.getWidth()).append("x").append(dim.getHeight());
                        } else {
                            return null;
                        }


                        if (reuse && acceptOtherDims) {
                            ImageDecoderOptions dopt = new ImageDecoderOptions();
                            dopt.setScale(Scale.scaleToFitInside(dim));
                            IBitmap src = SkiaGraphics.getInstance().decodeStream(e.getBinaryStream(sb.toString()), dopt);
                            IBitmap copy = UtilBitmap.copy(AndroidGraphics.getInstance(), src);
                            src.destroy();
                            return copy;
                        }
                    }



                    // inScaled false stops density scaling and inSampleSize 1 decodes at full
                    // resolution, so the bitmap keeps the stored pixel size; inMutable is required
                    // for BitmapFactory to reuse inBitmap.
                    BitmapFactory.Options dopts = new BitmapFactory.Options();
                    dopts.inScaled = false;
                    dopts.inSampleSize = 1;
                    dopts.inMutable = true;
                    // A dim reaches this point only on an exact match, so the borrowed bitmap has
                    // the size of the stored stream.
                    if (dim != null) {
                        //reuse a pooled bitmap of the requested size
                        dopts.inBitmap = BitmapPoolFactory.getDefaultPool().borrowBitmap(dim.getWidth(), dim.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                    Bitmap bmp = null;
                    try {
                        InputStream in = e.getBinaryStream(sb.toString());
                        bmp = BitmapFactory.decodeStream(in, null, dopts);
                    } catch (Throwable ex) {
                        //a failed decode is treated as a cache miss
                    }
                    if (bmp != null) {
                        //always mark the decoded bitmap as having alpha
                        bmp.setHasAlpha(true);
                        return AndroidBitmap.wrap(bmp);
                    } else {
                        return null;
                    }
                } finally {
                    s.close();
                }
            } catch (KVCException e) {
                // Session errors are logged and end in the null return below, after the key is
                // unlocked.
                LoggerFactory.getLogger(getClass()).warn("failed to decode cached image", e);
            }
        } finally {
            unlockKey(key);
        }

        return null;
    }

    /**
     * Removes the whole entry with every stored size and checks no stamp; true only when the entry
     * existed and removal did not throw.
     */
    @Override
    public boolean removeImage(final String key) {
        try {
            lockKey(key);
            checkInit();
            try {
                Session s = SessionManager.createSession(mAlias);
                try {
                    Result e = s.get(key);
                    if (e == null) {
                        return false;
                    }
                    s.remove(key);
                    return true;

                } finally {
                    s.close();
                }
            } catch (KVCException e) {
                LoggerFactory.getLogger(getClass()).warn("failed to decode cached image", e);
            }
        } finally {
            unlockKey(key);
        }

        return false;
    }

    @Override
    public boolean hasImage(String key, DTO operationMeta) {
        return hasImage(key, null, false, operationMeta);
    }

    /**
     * Mirrors getImage's checks without decoding: a missing entry or stamp mismatch gives false, a
     * null dim or acceptOtherDims gives true for any entry that passes, otherwise true only when
     * dim is in the "dims" list.
     */
    @Override
    public boolean hasImage(final String key, Dimension dim, boolean acceptOtherDims, DTO operationMeta) {
        try {
            lockKey(key);
            checkInit();
            try {
                Session s = SessionManager.createSession(mAlias);
                try {
                    Result e = s.get(key);
                    if (e == null) {
                        return false;
                    }

                    if (operationMeta != null) {
                        long storedMod = e.getLong("lastModified");
                        if (storedMod != operationMeta.get(DTLastMod.class).get().longValue()) {
                            return false;
                        }
                    }

                    if (dim == null) {
                        return true;
                    }

                    if (acceptOtherDims) {
                        return true;
                    }

                    ArrayList<Dimension> dims = (ArrayList<Dimension>) e.getObject("dims");
                    boolean hadIt = false;
                    for (Dimension d : dims) {
                        if (d.equals(dim)) {
                            hadIt = true;
                        }
                    }

                    if (hadIt) {
                        return true;
                    } else {
                        return false;
                    }
                } finally {
                    s.close();
                }
            } catch (KVCException e) {
                LoggerFactory.getLogger(getClass()).warn("failed to decode cached image", e);
            }
        } finally {
            unlockKey(key);
        }
        return false;
    }


    /**
     * Performs a schema check for an update etc.
     */
    private void checkInit() {
        Session s = SessionManager.createSession(mAlias);
        try {
            // Without a "version" entry nothing is removed; with a different value removeAll drops
            // every entry, images included.
            Result r = s.get("version");
            if (r != null) {
                if (r.getInteger("version") != STORE_CONTENT_VERSION) {
                    s.removeAll();
                }
            }

        } finally {
            s.close();
        }
    }


    /**
     * Lock a certain key so that only one thread works on it at a time.
     * Don't forget to unlock the key!
     *
     * @param key the key identifying a mutual exclusive area
     */
    private void lockKey(String key) {
        synchronized (lockedKeys) {
            boolean interrupted = false;
            // A while loop rather than an if: after each notifyAll or 30-second timeout the key is
            // checked again, so two threads never hold the same key. The lock is not reentrant; a
            // thread locking a key it already holds waits on itself.
            while (lockedKeys.contains(key)) {
                try {
                    lockedKeys.wait(LOCK_TIMEOUT);
                } catch (InterruptedException ex) {
                    //keep waiting; the interrupt flag is restored once the lock is held
                    interrupted = true;
                }
            }
            lockedKeys.add(key);
            // The interrupt status cleared by wait is restored only after the key is taken, so the
            // caller still gets the lock and sees the interrupt.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Unlocks a certain key
     */
    private void unlockKey(String key) {
        synchronized (lockedKeys) {
            lockedKeys.remove(key);
            // notifyAll wakes waiters on every key; each re-checks its own key and those still
            // blocked wait again.
            lockedKeys.notifyAll();
        }
    }
}
