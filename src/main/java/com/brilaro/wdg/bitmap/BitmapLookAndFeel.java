package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.core.lang.Objects;

import io.IOErr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Optional;
import std.Panic;
import std.Result;
import std.ThreadSafe;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * This class describes the basic design to load a bitmap from a data source (which may be a URI).
 * It might be reasonable to decode the bitmap in some fashion and apply on it a desired
 * 'look-and-feel'
 * (color, alpha, scale, size, clipping) at a certain transformation density. The used options of
 * this class are usually not directly related to parameters of the BitmapLoader.
 * <p>
 * Example: A bitmap is expected to fit into a view of 400x600 portrait but the bitmap is only 400x300.
 * According to the Scale, the bitmap transformation will produce an upsampling bitmap with the transformed
 * size 800x600 (resized to fit inside).
 *
 * A BitmapLookAndFeel is supposed to be possibly part of a hashcode with equality properties, and will
 * re-resolve all getters with the help of reflection.
 *
 * @param <E> the target option
 */
public final class BitmapLookAndFeel<E extends BitmapLookAndFeel.LookAndFeelOptions> {
    private static boolean sVerboseDebug = false;
    @Deprecated
    public enum LoadFlag {
        /**
         * Indicates that the reference data source is knowingly not reachable or it is not required
         * to refresh the cache
         */
        Offline,

        UseSizeEstimation,

        /**
         * If set, it will apply larger toleranced values for scaling or reuse.
         */
        NotSloppy,

        /**
         * If set, it may check online if there is already a thumbnail in the cache.
         *
         * Use in corresponding LookAndFeelOption classes.
         */
        OptimizeLocalDataSource,

        /**
         * Indicate that we want to automatically write the 128x128 cached thumbnail into the cache (if any)
         */
        WriteCachePreview128,

        /**
         * Indicate that we want to automatically write the effectively used bitmap (including graphics rendering)
         * into the cache, if it does not exist.
         */
        WriteCacheLnF,

        /**
         * Indicate that we want to automatically write the effectively used bitmap (including graphics rendering)
         * into the cache, overwriting it always.
         */
        WriteCacheDTO,

        /**
         * Indicate that we want to automatically write the thumbnail cache version, if it does not exist.
         */
        WriteCacheThumb,

        /**
         * Indicate that we want to automatically write the blob cache version, if it does not exist.
         */
        WriteCacheBlob,

        /**
         * The decoder may scan the whole bitmap if it contains a non uniform alpha channel to determine
         * whether the bitmap contains contour transparency useful to pre-rotate not square images.
         */
        EstimateTransparency,

        /**
         * The decoder ignores all transparency indicators and assumes that all images are square.
         */
        IgnoreTransparency,

        /**
         * If a low resolution thumbnail is available, return this one as a fallback.
         */
        UseThumbnails,

        /**
         * If a low resolution thumbnail is available, return this one as a fallback,
         * especially if there might be trouble with high latencies.
         */
        OptimizeHighLatencyThumbnails,

        /**
         * This will try to determine if an already cached DTO version is available in the cache.
         */
        OptimizeHighLatencyDTO,

        /**
         * This will try to verify the revision of the cached DTO with the revision that lies on the DataSource URI.
         */
        VerifyRevision
    }

    /**
     * The final state of the bitmap loader. The states mostly relate to the origin of the bitmap result.
     */
    public enum BitmapResultState {
        /**
         * The bitmap was rendered from the desired source or was fetched from cache in the desired target options
         * with matching revisions.
         */
        Ok,

        /**
         * A bitmap has been delivered, however a revision mismatch has occurred and
         * the delivered bitmap has been decoded from an existing and still persisted source.
         */
        SloppyRevisionMismatch,

        /**
         * This is not ok but also not a failure. It means low quality has been decoded because the transformed
         * bitmap has failed.
         */
        SloppyLowResOriginal,

        /**
         * This is not ok but also not a failure. It means low quality has been read from an existing thumbnail
         * cache.
         */
        @Deprecated
        SloppyLowResThumb,
        /**
         * This is not ok but also not a failure. It means low quality has been decoded caused by a decoding error
         * which has been ignored.
         */
        SloppyDecErr,
        /**
         * There is no result and this is definitely a failure.
         */
        Failed,

        /**
         * The load has been cancelled.
         */
        Cancelled
    }

    public interface BitmapLoader extends ThreadSafe {
        CacheUsage getCacheUsage();

        AdvancedBitmapResult onLoad(BitmapLookAndFeel<?> lookAndFeel, DataSourceTransaction transaction, Id id,
                DataSourceTransaction cacheTransaction, Path cachePath);

        Path onPrepareCache(BitmapLookAndFeel<?> lookAndFeel, DataSourceTransaction transaction, Id id,
                DataSourceTransaction cacheTransaction) throws PreparationFailedException;
    }

    public interface BitmapRasterizer<E extends LookAndFeelOptions> {
        IBitmap createBitmap(E requestedOptions, IBitmap decoded) throws OutOfMemoryError;
    }

    /**
     * Simple options of a look and feel.
     */
    public interface LookAndFeelOptions {
        /**
         * Returns if a pre-rotation is allowed if the decoder knows that the crop contour is sloppy.
         *
         * @return true if rotation is allowed.
         */
        boolean isPreferPreRotate();

        /**
         * Returns whether a nicer result is preferred over a fast one.
         */
        boolean isPreferQuality();

        /**
         * The final scaling to apply to the bitmap on the canvas.
         */
        Scale getScale();

    }

    private String mDescriptor;
    private final int mCompressQuality = 95;
    private final E mOptions;

    private final BitmapRasterizer<E> mRasterizer;
    private final IGraphics mGraphics;

    private static final Executor sPreflightDecode;

    private static ThreadGroup mPreflightGroup = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), BitmapLookAndFeel.class.getName() + ".preflight");

    static {
        // The preflight pool runs twice as many threads as there are processors, for example 16 on
        // 8 cores.
        int concurrency = Runtime.getRuntime().availableProcessors() * 2;
        sPreflightDecode = Exec.from(new ForkedExecutorService(concurrency, mPreflightGroup));
    }

    public BitmapLookAndFeel(IGraphics g, E options, BitmapRasterizer<E> rasterizer) {
        mOptions = options;
        mRasterizer = rasterizer;
        mGraphics = g;

    }

    public E getOptions() {
        return mOptions;
    }

    public IGraphics getGraphics() {
        return mGraphics;
    }

    /**
     * Executes a transform on a target context and returns the modified bitmap.
     *
     * @param bmp raw decoded bitmap in an arbitrary context.
     */
    public Result<IBitmap, DecErr> execute(IBitmap bmp) {
        try {
            IBitmap raster;
            // A rasterizer that is not ThreadSafe is locked on its own instance, so one rasterizer
            // shared by many look-and-feels is serialized across all of them.
            if (mRasterizer instanceof ThreadSafe) {
                raster = mRasterizer.createBitmap(mOptions, bmp);
            } else {
                synchronized (mRasterizer) {
                    //just make critical the few milliseconds of bitmap creation
                    raster = mRasterizer.createBitmap(mOptions, bmp);
                }
            }

            // A bitmap from a different graphics context is copied into this context and the
            // original is destroyed. Rasterizers must therefore not return the input bitmap
            // unchanged from a foreign context, or the caller's bitmap gets destroyed.
            if (raster.getGraphics() != getGraphics()) {
                LoggerFactory.getLogger(getClass()).warn("the rasterizer {} returned a bitmap in the wrong context", mRasterizer);
                IBitmap newBmp = UtilBitmap.copy(getGraphics(), raster);
                raster.destroy();
                return Result.ok(newBmp);
            }

            return Result.ok(raster);
        } catch (OutOfMemoryError e) {
            return Result.err(new DecErr(DecErrType.OutOfMemory, "failed to raster the buffer"));
        }
    }

    public AdvancedBitmapResult execute(DataSourcePool pool, final Id id, BitmapLoader loader) {
        DataSource fast = pool.getDataSource(id).asNullable();
        if (fast == null) {
            return AdvancedBitmapResult.failed(new DSErr(DSErr.DSErrType.ResourceNotFound, "datasource not resolvable").setFailedId(id));
        }

        DataSource slow = pool.getCache().asNullable();

        final CacheUsage cacheUsage = loader.getCacheUsage();
        // Required fails early when the pool has no cache; any CacheUsage constant other than the
        // two handled here panics.
        switch (cacheUsage) {
            case Required -> {
                if (slow == null) {
                    return AdvancedBitmapResult.failed(new DSErr(DSErr.DSErrType.ResourceNotFound, "cache required for " + loader).setFailedId(id));
                }
            }
            case Ignored -> {
                // nothing todo
            }
            default -> throw new Panic();
        }

        // Both transactions stay open while the loader runs: the cache transaction is nested
        // inside the source transaction, so a loader can read the source and write the cache
        // within one call.
        Result<AdvancedBitmapResult, DSErr> res = DS.executeTransaction(fast, DataSource.IsolationLevel.Default, fastTx -> {
            if (slow != null) {
                return DS.executeTransaction(slow, DataSource.IsolationLevel.Default, slowTx -> {
                    // onPrepareCache must succeed before onLoad is called; a
                    // PreparationFailedException is turned into a failed result inside Result.ok,
                    // so the transactions still complete normally.
                    try {
                        Path cachePath = loader.onPrepareCache(this, fastTx, id, slowTx);
                        return Result.ok(loader.onLoad(this, fastTx, id, slowTx, cachePath));
                    } catch (PreparationFailedException e) {
                        return Result.ok(AdvancedBitmapResult.failed(new DecErr(DecErrType.Executor, new AsyncErr(AsyncErr.AsyncErrType.Failed, e))));
                    }
                });
            } else {
                // Without a cache data source the loader gets null for both the cache transaction
                // and the cache path, which is only reachable when the CacheUsage is Ignored.
                return Result.ok(loader.onLoad(this, fastTx, id, null, null));
            }

        });

        // A transaction error from either data source becomes a failed result, so this method
        // returns a result object rather than throwing.
        if (res.hasErr()) {
            return AdvancedBitmapResult.failed(res.getErr());
        }

        return res.get();
    }

    public String getOptionsHash() {
        // The descriptor is computed lazily once and then reused, so options are assumed not to
        // change after the first call. Without synchronization, concurrent first calls may each
        // compute it.
        if (mDescriptor == null) {
            HashCalculator hash = Objects.getHashCalculator();
            // getMethods returns only public methods, including inherited ones such as getClass,
            // whose returned Class is not hashed because no matcher accepts it.
            Method[] methods = mOptions.getClass().getMethods();
            // sort methods in order to make hash codes stable (kind of order agnostic)
            Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));
            // The rasterizer class is part of the hash, so the same options rendered by different
            // rasterizers give different descriptors.
            hash.update(mRasterizer.getClass().getName());
            for (Method m : methods) {
                // Only public, non-generic methods named get* or is* count as getters. Methods
                // with parameters are not excluded here, so invoking one with no arguments would
                // throw and panic.
                if ((m.getTypeParameters().length > 0) || (!m.getName().startsWith("get") && !m.getName().startsWith("is"))) {
                    if (sVerboseDebug) {
                        LoggerFactory.getLogger(BitmapLookAndFeel.class).warn("this method is not a getter: {}", m);
                    }
                    continue;
                }
                try {
                    Object r = m.invoke(mOptions);
                    // A null return adds nothing to the hash, so null and an absent getter hash
                    // alike.
                    if (r != null) {

                        // Only boxed numbers, booleans, strings and Hashable values change the
                        // hash. Any other return type, such as Scale unless it is Hashable, is
                        // printed and ignored, so options differing only in such a value share a
                        // descriptor.
                        Lang.match(r,
                                Lang.unmatched_(v -> Lang.println("unkown type, this value is invariant {}", v)),
                                Lang.is_(Integer.class, v -> hash.update(v)),
                                Lang.is_(Float.class, v -> hash.update(v)),
                                Lang.is_(Double.class, v -> hash.update(v)),
                                Lang.is_(Long.class, v -> hash.update(v)),
                                Lang.is_(Boolean.class, v -> hash.update(v)),
                                Lang.is_(String.class, v -> hash.update(v)),
                                Lang.is_(Hashable.class, v -> hash.update(v))
                        );
                    }
                } catch (IllegalAccessException e) {
                    throw new Panic(e);
                } catch (InvocationTargetException e) {
                    throw new Panic(e);
                }
            }

            mDescriptor = hash.getHash();
        }
        return mDescriptor;
    }

    int getCompressQuality() {
        return mCompressQuality;
    }

    public enum CacheUsage {
        Ignored,
        Required
    }

    public static class PreparationFailedException extends Exception {
        public PreparationFailedException(Throwable e) {
            super(e);
        }
    }

    /**
     * This is the information and result class in a minimum context.
     */
    public final static class AdvancedBitmapResult {
        private BitmapResultState mState;
        private final List<DecErr> mDecErrs = new ArrayList<>();

        private Optional<IBitmap> mBmp = Optional.none();
        private Optional<DTO> mDTO = Optional.none();

        private AdvancedBitmapResult() {
        }

        public Optional<IBitmap> getBitmap() {
            return mBmp;
        }

        /**
         * The copy keeps the previous errors, DTO and state and swaps only the bitmap; previous
         * must not be null.
         */
        public static AdvancedBitmapResult withNewBitmap(AdvancedBitmapResult previous, IBitmap bmp) {
            AdvancedBitmapResult res = new AdvancedBitmapResult();
            res.mBmp = Optional.some(bmp);
            res.mDecErrs.addAll(previous.mDecErrs);
            res.mDTO = previous.mDTO;
            res.mState = previous.mState;
            return res;
        }

        public static AdvancedBitmapResult withNewBitmapSloppyDecErr(AdvancedBitmapResult previous, IBitmap bmp) {
            AdvancedBitmapResult res = new AdvancedBitmapResult();
            res.mBmp = Optional.some(bmp);
            res.mDecErrs.addAll(previous.mDecErrs);
            res.mDTO = previous.mDTO;
            res.mState = BitmapResultState.SloppyDecErr;
            return res;
        }

        public static AdvancedBitmapResult lowResOriginal(IBitmap buffer) {
            AdvancedBitmapResult res = new AdvancedBitmapResult();
            res.mState = BitmapResultState.SloppyLowResOriginal;
            res.mBmp = Optional.some(buffer);
            return res;
        }

        public static AdvancedBitmapResult ok(IBitmap buffer) {
            AdvancedBitmapResult res = new AdvancedBitmapResult();
            res.mState = BitmapResultState.Ok;
            res.mBmp = Optional.some(buffer);
            return res;
        }

        /**
         * Interrupt-style errors map to Cancelled, and everything else maps to Failed.
         */
        public static AdvancedBitmapResult failed(DecErr decErr) {
            AdvancedBitmapResult res = new AdvancedBitmapResult();
            res.mState = Lang.match(decErr,
                    Lang.unmatched(v -> BitmapResultState.Failed),
                    Lang.is(InterruptedException.class, v -> BitmapResultState.Cancelled),
                    Lang.is(IOErr.class, IOErr.IOErrType.Interrupt, v -> BitmapResultState.Cancelled)
            );
            res.mDecErrs.add(decErr);
            return res;
        }

        public static AdvancedBitmapResult failedDec(List<DecErr> decErrs) {
            AdvancedBitmapResult res = new AdvancedBitmapResult();
            res.mState = decErrs.stream().anyMatch(e -> failed(e).getState() == BitmapResultState.Cancelled)
                    ? BitmapResultState.Cancelled : BitmapResultState.Failed;
            res.mDecErrs.addAll(decErrs);
            return res;
        }

        public static AdvancedBitmapResult failed(DSErr error) {
            return failed(DecErr.fromDataSource(error));
        }

        public static AdvancedBitmapResult failedDS(List<DSErr> errors) {
            return failedDec(DecErr.fromDataSource(errors));
        }

        public BitmapResultState getState() {
            return mState;
        }


        /**
         * The list is a read-only view, so callers see later additions but cannot modify it.
         */
        public List<DecErr> getDecoderError() {
            return Collections.unmodifiableList(mDecErrs);
        }
    }
}
