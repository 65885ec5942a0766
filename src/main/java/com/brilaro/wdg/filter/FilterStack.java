package com.brilaro.wdg.filter;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DestroyableInterceptor;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IDestroyable;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.filter.effects.NoOpFilter;
import com.brilaro.wdg.skia.SkiaGraphics;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.AccessId;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;

/**
 * Runs a list of filters over one bitmap in place. Filter instances are kept between calls while
 * the settings' ids and order stay the same, so stateful filters are prepared only once.
 */
public class FilterStack {

  private FilterContext mContext;
  private AccessId mSource;
  private DTO mOrigin;
  private ArrayList<FilterInstanceHolder> mFilters;
  private Object mLock = new Object();
  private boolean mDestroyed;
  /**
   * When true, an unknown filter id is replaced by a NoOpFilter and logged instead of failing the
   * whole stack.
   */
  private boolean mDoNotFailOnMissingFilters = true;
  private ImageInfo mOriginDimensions;

  /**
   * @param originDimensions the rotated and uncropped size of the origin
   */
  private FilterStack(Dimension originDimensions) {

    mOrigin = null;
    mOriginDimensions=new ImageInfo(originDimensions);
    mFilters = new ArrayList<>();
    mContext = new FilterContext(this);

  }

  private FilterStack(AccessId source, DTO originKey) {
    mOrigin = originKey;
    mSource = source;

    mFilters = new ArrayList<>();

    mContext = new FilterContext(this);

    mOriginDimensions=null;

    // Dimensions are resolved eagerly: the DTO's rotated dimension first, image header decoding as
    // fallback; a null origin leaves them null.
    if (mOriginDimensions == null && originKey != null) {
      Result<DTPixelRotatedDimension.Dimension, std.datasource.DSErr> result = originKey.get(DTPixelRotatedDimension.class);

      if (result.isOk()) {
        mOriginDimensions = new ImageInfo(new Dimension(result.get().getWidth(), result.get().getHeight()));
      } else {

        Result<ImageInfo, DecErr> dimensionResult = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), source, originKey.get(DTId.class).get());
        if (dimensionResult.hasErr()) {
          throw new RuntimeException("Cannot get bitmap-dimensions of " + originKey.toString());
        }
        mOriginDimensions = dimensionResult.get();
      }

    }

  }

  /**
   * Create a new FilterStack based on a valid origin.
   *
   * @param source the source where the original image comes from
   * @param origin the dataobject describing that origin
   */
  public static FilterStack createWithOrigin(AccessId source, DTO origin) {

    return new FilterStack(source, origin);
  }

  /**
   * Creates a filter stack without an origin, so the Filters cannot rely on an origin.
   *
   * @param originDimension the rotated and uncropped dimension of the original image
   */
  public static FilterStack createWithOriginDimension(Dimension originDimension) {
    return new FilterStack(originDimension);
  }

  /**
   * These toggle destroyability only for bitmaps wrapped in a DestroyableInterceptor; other
   * bitmaps are ignored.
   */
  private static void disableDestroy(IBitmap bmp) {
    if (bmp instanceof DestroyableInterceptor) {
      ((DestroyableInterceptor) bmp).setDestroyable(false);
    }
  }

  private static void enableDestroy(IBitmap bmp) {
    if (bmp instanceof DestroyableInterceptor) {
      ((DestroyableInterceptor) bmp).setDestroyable(true);
    }
  }

  /**
   * Creates a filter stack without an origin, so the Filters cannot rely on an origin.
   */
  public static FilterStack createWithoutOrigin() {
    return new FilterStack(null, null);
  }

  /**
   * Decodes the origin and applies a List of FilterSettings to it.
   *
   * @param g        the graphics to use for the memory bitmaps
   * @param source   the source where the original image comes from
   * @param origin   the dto  which defines the origin
   * @param scale    the desired level of detail
   * @param settings the filter settings, null or empty is allowed
   * @return the filtered bitmap
   */
  public static IBitmap createBitmap(IGraphics g,
      AccessId source,
      DTO origin,
      Scale scale,
      List<FilterSettings> settings)
      throws FilterException, InterruptedException {
    // The stack is destroyed in finally on every path, but the decoded bitmap is returned and
    // owned by the caller.
    FilterStack stack = createWithOrigin(source, origin);

    try {
      Result<IBitmap, DecErr> bitmapResult = UtilBitmap.decodeBitmap(g, source, origin.get(DTId.class).get(), scale);

      if (bitmapResult.hasErr()) {
        throw new FilterException(bitmapResult.getErr().asException());
      }
      try {
        stack.prepare(settings, bitmapResult.get());
        stack.run(settings, bitmapResult.get());
      } catch (Throwable t) {
        if (bitmapResult.get() instanceof IDestroyable) {
          ((IDestroyable) bitmapResult.get()).destroy();
        }
        throw t;
      }

      return bitmapResult.get();
    } finally {
      stack.destroy();
    }
  }

  public static IBitmap createBitmap(IGraphics g,
      AccessId source,
      DTO origin,
      Scale scale,
      FilterSettings... settings)
      throws FilterException, InterruptedException {
    ArrayList<FilterSettings> transIds = new ArrayList<>(settings.length);

    for (FilterSettings id : settings) {
      transIds.add(id);
    }
    return createBitmap(g, source, origin, scale, transIds);
  }

  /**
   * Forces a stop, without rewinding or destroying the stack. Genuinely can be used to
   * stop the filter processing, which is useful, when outsourcing to another thread.
   */
  public void interrupt() {
    checkState();
    mContext.interrupt();
  }

  private void ensureFilters(List<? extends FilterSettings> settings) {
    checkState();

    int len = settings.size();
    // Instances are reused only if count and ids match position by position; any difference,
    // including a reorder, rebuilds the whole list and unprepares old stateful filters.
    boolean recreate = mFilters.size() != settings.size();

    if (!recreate) {
      // maybe swapping 2 equal filters just swaps the list order, which must be performed
      for (int i = 0; i < len; i++) {
        String filterId = settings.get(i).filterId().get();
        if (!filterId.equals(mFilters.get(i).instance.getId())) {
          recreate = true;
          break;
        }
      }
    }

    if (recreate) {
      // clear our old filters, they have nothing in common anyway
      for (FilterInstanceHolder holder : mFilters) {
        holder.destroy();
      }

      mFilters.clear();

      for (int i = 0; i < len; i++) {
        try {
          ImageFilter filter = ImageFilterFactory.createFilter(settings.get(i).filterId().get());
          mFilters.add(new FilterInstanceHolder(filter));

        } catch (FilterException e) {
          if (mDoNotFailOnMissingFilters) {
            LoggerFactory.getLogger(getClass()).warn("failed to create filter for " + settings.get(i).filterId().get(), e);
            mFilters.add(new FilterInstanceHolder(new NoOpFilter(settings.get(i).filterId().get())));
          } else {
            throw new FilterException("unable to apply mFilters, because a filter failed", e);

          }

        }
      }
    }
  }

  public void prepare(List<FilterSettings> settings, int from, int to, IBitmap srcDst)
      throws FilterException, InterruptedException {
    // because we dont know which filters are ones and were already set up, so simply be robust here too
    if (settings == null) {
      return;
    }
    synchronized (mLock) {
      ensureFilters(settings);

      // Indices must lie within the settings list; from equal to to does nothing.
      for (int i = from; i < to; i++) {
        if (mContext.isInterrupted()) {

          throw new InterruptedException("FilterStack is interrupted");
        }

        FilterInstanceHolder holder = mFilters.get(i);


        if (!holder.instance.getSupportedFormats().contains(srcDst.getPixelFormat())) {
          throw new FilterException("the filter '" + holder.instance.getId() + "' [" + holder
              .instance.getClass().getName() + "] does not support the current image format: "
              + srcDst.getPixelFormat());
        }

        // Each stateful filter is prepared at most once per holder; run calls prepare again, which
        // is then cheap.
        if ((holder.stateful != null) && (!holder.prepared)) {

          mContext.reset(mSource, mOrigin, mOriginDimensions!=null?mOriginDimensions.getRotatedSize():null, srcDst, settings.get(i));
          holder.stateful.prepare(mContext, srcDst);
          holder.prepared = true;
        }
      }
    }
  }

  void checkOriginValidity(IBitmap srcDst) {
    checkState();

    // Without both a DTO and dimensions there is no origin to compare against.
    if (mOrigin == null && mOriginDimensions==null) {
      throw new IllegalStateException("the current stack does not have an origin");
    }

    // Lazy fallback: dimensions are decoded from the source only on first need.
    if (mOriginDimensions== null) {
      Result<ImageInfo, DecErr> result = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), mSource, mOrigin.get(DTId.class).get());
      if (result.hasErr()) {
        throw new RuntimeException(result.getErr().asException());
      }
      mOriginDimensions=result.get();
    }

    // Example: a 400x300 buffer gives 1.333; a 4000x3000 origin also gives 1.333 and passes, while
    // a 3000x3000 origin gives 1.0, differs by more than 0.05 and throws.
    float horizontalVerticalRatio = (float) srcDst.getWidth() / (float) srcDst.getHeight();
    float horizontalOrigin = (float) mOriginDimensions.getRotatedSize().getWidth() / (float) mOriginDimensions.getRotatedSize().getHeight();
    if (Math.abs(horizontalVerticalRatio - horizontalOrigin) > 0.05f) {
      throw new IllegalArgumentException("A filter is accessing the origin which has a different aspect ratio then the srcDst-buffer which violates the contract. Src: "
          + mOriginDimensions.getRotatedSize() + " Dst:" + srcDst.getWidth() + "x" + srcDst.getHeight());
    }

  }

  private void checkState() {
    if (mDestroyed) {
      throw new IllegalStateException("already destroyed");
    }
  }

  /**
   * Prepares the stateful filters of all given settings for the srcDst bitmap.
   *
   * @param settings the settings to prepare, null is allowed
   */
  public void prepare(List<FilterSettings> settings,
      IBitmap srcDst)
      throws FilterException, InterruptedException {
    prepare(settings, 0, settings == null ? 0 : settings.size(), srcDst);
  }

  /**
   * Runs the stack from (inclusive) up to to (exclusive). The srcDst bitmap is locked during
   * processing.
   */
  public void run(List<FilterSettings> settings,
      int from,
      int to,
      IBitmap srcDst)
      throws FilterException, InterruptedException {
    // The lock is taken before the null check, so the early return must unlock it itself.
    srcDst.lockBitmap();
    // because we dont know which filters are ones and were already set up, so simply be robust here too
    if (settings == null) {
      srcDst.unlockBitmap();
      return;
    }
    try {
      synchronized (mLock) {
        ensureFilters(settings);

        // Filters in the range are prepared before any runs, so stateful state reflects the whole
        // range first.
        prepare(settings, from, to, srcDst);

        for (int i = from; i < to; i++) {
          if (mContext.isInterrupted()) {
            throw new InterruptedException("Filterstack is interrupted");
          }

          FilterInstanceHolder holder = mFilters.get(i);
          if (!holder.instance.getSupportedFormats().contains(srcDst.getPixelFormat())) {
            throw new FilterException("the filter '" + holder.instance.getId() + "' [" + holder
                .instance.getClass().getName() + "] does not support the current image format: "
                + srcDst.getPixelFormat());
          }

          if (mOriginDimensions != null) {
            // The context is reset before every filter so it sees that filter's own settings.
            mContext.reset(mSource, mOrigin, mOriginDimensions.getRotatedSize(), srcDst, settings.get(i));
          } else {
            mContext.reset(mSource, mOrigin, null, srcDst, settings.get(i));
          }

          holder.instance.run(mContext, srcDst);
        }
      }
    } finally {
      srcDst.unlockBitmap();
    }
  }

  public void run(List<FilterSettings> settings,
      IBitmap srcDst)
      throws FilterException, InterruptedException {
    run(settings, 0, settings == null ? 0 : settings.size(), srcDst);
  }

  /**
   * Destroying twice throws. interrupt runs before mDestroyed is set because interrupt calls
   * checkState.
   */
  public void destroy() {
    synchronized (mLock) {
      if (mDestroyed) {
        throw new IllegalStateException();
      }

      interrupt();
      mDestroyed = true;
      for (FilterInstanceHolder holder : mFilters) {
        holder.destroy();
      }
      mContext.destroy();
    }

  }

  private static class FilterInstanceHolder {
    final ImageFilter instance;
    final ImageFilterStateful stateful;
    boolean prepared;
    boolean destroyed;

    private FilterInstanceHolder(ImageFilter instance) {
      this.instance = instance;
      if (instance instanceof ImageFilterStateful) {
        stateful = (ImageFilterStateful) instance;
      } else {
        stateful = null;
      }
    }

    /**
     * Idempotent; a stateful filter is unprepared only if it was prepared.
     */
    void destroy() {
      if (destroyed) {
        return;
      }
      destroyed = true;
      if (instance instanceof IDestroyable) {
        ((IDestroyable) instance).destroy();
      }
      if (prepared) {
        if (stateful != null) {
          prepared = false;
          stateful.unprepare();
        }
      }
    }
  }

}
