package com.brilaro.wdg.filter;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import std.Result;
import std.datasource.AccessId;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;

/**
 * Per-run working state handed to each filter. The stack calls reset before every prepare and run
 * step, so settings, origin and the current srcDst always belong to the filter being processed.
 */
public class FilterContext<E extends FilterSettings> {
    private List<IBitmap> mAvailableBitmaps;
    private List<IBitmap> mAllBitmaps;
    private IBitmap mCurrentSrcDst;
    private FilterContext<E>.Origin mOrigin;
    private E mSettings;
    private AccessId mDataSource;
    private DTO mSourceDTO;
    private Dimension mOriginDimensions;
    private FilterStack mStack;
    private volatile boolean interrupted;
    private boolean mSimulatedOrigin;

    FilterContext(FilterStack stack) {
        mStack = stack;
        mAvailableBitmaps = new ArrayList<>();
        mAllBitmaps = new ArrayList<>();
        mOrigin = new Origin();
        mOriginDimensions = new Dimension(0, 0);
    }

    public E getSettings() {
        return mSettings;
    }

    /**
     * Returns the origin of the image being filtered. If a real origin is available, its aspect
     * ratio is checked against the current srcDst bitmap first.
     */
    public Origin getOrigin() {
        if (!mSimulatedOrigin) {
            mStack.checkOriginValidity(mCurrentSrcDst);
        }
        return mOrigin;
    }

    /**
     * Must be used instead of {@see Bitmap#copy()}. All created bitmaps will be destroyed by the engine when applying
     * is done. The FilterStack will also return unused buffers while operating to be faster.
     */
    public IBitmap copy(IBitmap bitmap) {
        // Reuse only an exact width, height and pixel format match; the reused buffer is taken out
        // of the available list so one filter step never gets it twice.
        for (int i = 0, availableBitmapsSize = mAvailableBitmaps.size(); i < availableBitmapsSize; i++) {
            IBitmap candidate = mAvailableBitmaps.get(i);
            if (candidate.getWidth() == bitmap.getWidth() && candidate.getHeight() == bitmap.getHeight()
                    && candidate.getPixelFormat() == bitmap.getPixelFormat()) {
                mAvailableBitmaps.remove(i);
                UtilBitmap.copy(bitmap, candidate);
                return candidate;
            }
        }
        // New copies are tracked in mAllBitmaps so destroy() can free them and later resets can
        // offer them for reuse.
        IBitmap result = UtilBitmap.copy(bitmap);
        mAllBitmaps.add(result);
        return result;
    }

    void reset(AccessId dataSource, DTO sourceDTO, Dimension originDimensions, IBitmap srcDst, E settings) {
        mCurrentSrcDst = srcDst;
        mSettings = settings;
        mAvailableBitmaps.clear();
        // Every bitmap still alive becomes available again for the next filter; bitmaps destroyed
        // elsewhere are dropped so they are never handed out.
        for (Iterator<IBitmap> it = mAllBitmaps.iterator(); it.hasNext(); ) {
            IBitmap candidate = it.next();
            if (candidate.isDestroyed()) {
                it.remove();
            } else {
                mAvailableBitmaps.add(candidate);
            }
        }
        mDataSource = dataSource;
        mSourceDTO = sourceDTO;
        mOriginDimensions = originDimensions;

        // Without both a source and a DTO the origin is only simulated, and getOrigin skips the
        // aspect ratio check.
        mSimulatedOrigin = dataSource == null || sourceDTO == null;

        // Given dimensions win; otherwise they come from the DTO's rotated dimension, or from
        // decoding the image header when the DTO lacks it.
        if (originDimensions == null && sourceDTO != null) {
            Result<DTPixelRotatedDimension.Dimension, std.datasource.DSErr> result = sourceDTO.get(DTPixelRotatedDimension.class);

            if (result.isOk()) {
                mOriginDimensions = new Dimension(result.get().getWidth(), result.get().getHeight());
            } else {

                Result<ImageInfo, DecErr> dimensionResult = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), dataSource, sourceDTO.get(DTId.class).get());
                // Failing to learn the dimensions is fatal here rather than leaving a stale or
                // null size behind.
                if (dimensionResult.hasErr()) {
                    throw new RuntimeException("Cannot get bitmap-dimensions of " + sourceDTO.toString());
                }
                mOriginDimensions = dimensionResult.get().getRotatedSize();
            }

        }


    }

    void destroy() {
        for (IBitmap bitmap : mAllBitmaps) {
            bitmap.destroy();
        }
        mAllBitmaps.clear();
        mAvailableBitmaps.clear();
        mDataSource = null;
        mSourceDTO = null;
        mCurrentSrcDst = null;
    }

    /**
     * This genuinely stops the filter execution on each FilterStack.run/prepare invocation. Note,
     * that this has no real reactivation mechanism and is only suitable to be set once, when this
     * filter is not needed anymore, like switching the view or similar.
     */
    void interrupt() {
        interrupted = true;
    }

    public boolean isInterrupted() {
        // Thread.interrupted() clears the thread's interrupt flag, so a second call may return
        // false unless interrupt() was also used.
        return interrupted || Thread.interrupted();
    }

    public class Origin {

        private Origin() {
        }

        public DTO getSourceDataObject() {
            return mSourceDTO;
        }

        public AccessId getSourceAccess() {
            return mDataSource;
        }

        /**
         * Deprecated, get the dimension from the DTO instead, see {@link DTPixelRotatedDimension}.
         */
        @Deprecated
        public Dimension getDimension() {
            return mOriginDimensions;
        }
    }
}
