/*
 * Decodes video metadata and single frames through an ffmpeg-backed media file. The static helpers
 * decode synchronously, and getFrames decodes on a background job queue. Each decode builds a
 * BitmapSourceFFMPEG, which opens the video's local file only when needed, picks its best video
 * stream, reads info or renders a snapshot at a position, and is destroyed in a finally block.
 * Video info is shared across all instances through a static cache keyed by the video DTO, so
 * getImageInfo can answer for a DTO seen before without opening the file. Most failures come back
 * as Result values carrying a DecErr.
 */
package com.brilaro.wdg.bitmap;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.ImageFlip;
import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.ffmpeg.MediaFile;
import com.brilaro.wdg.ffmpeg.MediaFileFactory;
import com.brilaro.wdg.ffmpeg.VideoStream;
import com.brilaro.wdg.ffmpeg.impl.VideoData;
import com.brilaro.wdg.skia.SkiaGraphics;
import com.brilaro.wdg.video.DTVideoLength;

import de.brilaro.core.concurrent.ExceptionCallback;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.lang.Hashable;
import de.brilaro.core.lang.NotYetImplementedException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

import std.None;
import std.Panic;
import std.Procedure;
import std.Result;
import std.datasource.AccessId;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Holds the graphics context that getFrames uses to allocate frame bitmaps; the static decode
 * helpers take their own context instead.
 */
public class VideoCreatorQueue<Settings extends Hashable> {
   private final IGraphics mContext;
   /**
    * Shared across instances and threads: getFrames and decodeVideoInfo add entries, and
    * BitmapSourceFFMPEG.getImageInfo reads it before opening any file.
    */
   private static InfoCache<DTO, VideoInfo> sInfoCache = new InfoCache<>(100, Scalar.UnitTime.time(120.0, Scalar.UnitTime.SECONDS));

   /**
    * Asynchronously decodes the video info and then the requested frames.
    *
    * @param dViewer the access id used to resolve the video
    * @param vdo     dto of a video
    * @param index   indexes of each snapshot to take
    * @return a future snapshot object to add callbacks
    */
   public DecoderChainedFuture getFrames(final AccessId dViewer, final DTO vdo, final List<VideoFrameIndex> index,
                                         Scale scale,
                                         final Procedure<Result<VideoInfo, DecErr>> infoCallback,
                                         final Procedure<Result<VideoFrame, DecErr>> snapshotCallback) {
      // Created before the job is queued and returned at once, so the caller holds it while
      // decoding still runs; the job later fires info callbacks on it and attaches per-frame
      // futures to it.
      final MyDecoderChainedFuture ret = new MyDecoderChainedFuture(dViewer, vdo);

      // The whole decode runs on the background queue, and one source object serves the info and
      // every requested frame, so the media file is opened at most once per call.
      async(() -> {
         VideoInfo info = null;
         final BitmapSourceFFMPEG src = new BitmapSourceFFMPEG(dViewer,
               vdo,
               VideoFrameIndex.fromFraction(0));
         try {
            Result<VideoInfo, DecErr> infoResult;
            try {
               info = src.getImageInfo();
               infoResult = Result.ok(info);
               // Writes the info back to the shared cache, also when getImageInfo served it from
               // that cache.
               sInfoCache.add(vdo, info);
            } catch (Throwable t) {
               // Any throwable, including runtime errors, becomes an error result, so the
               // callbacks still fire and the frame loop is skipped.
               infoResult = Result.err(DecErr.fromDataSource(DSErr.auto(t)));
            }

            // The direct callback runs first and its exceptions are only logged, so a throwing
            // callback stops neither the registered callbacks nor the frame decoding.
            if (infoCallback != null) {
               try {
                  infoCallback.apply(infoResult);
               } catch (final Throwable th) {
                  LoggerFactory.getLogger(getClass()).error("failed to invoke callbacks", th);
               }
            }
            try {
               // Notifies the callbacks registered on the returned object, then records the result
               // there.
               ret.fireInfoCallback(infoResult);
            } catch (final Throwable th) {
               LoggerFactory.getLogger(getClass()).error("failed to invoke callbacks", th);
            }

            if (infoResult.hasErr()) {
               // without video info no frames are decoded
               return None.NIL;
            }

            // Frames are decoded one after another in list order; a failing frame is recorded in
            // its own future, and the loop goes on with the next index.
            for (int i = 0, indexSize = index.size(); i < indexSize; i++) {
               final VideoFrameIndex videoFrameIndex = index.get(i);
               // Clears the scale and prepared flag left by the previous frame and points the
               // source at this index, while keeping the opened file and stream.
               src.reset(videoFrameIndex);
               // Completed within this iteration, before attach registers its listeners on it.
               final SettableFuture<IBitmap> ftr = SettableFuture.create();
               try {
                  src.prepare(scale, videoFrameIndex);
                  // Uses the queue's own graphics context, not the Skia default that decodeVDO
                  // falls back to.
                  IBitmap iBitmap = src.open(getGraphics());

                  if (snapshotCallback != null) {
                     // The direct snapshot callback receives the frame before the future is set;
                     // if it throws, this frame's future fails even though decoding succeeded.
                     snapshotCallback.apply(Result.ok(new VideoFrame(info, iBitmap, videoFrameIndex)));
                  }
                  ftr.set(iBitmap);
               } catch (Throwable t) {
                  ftr.setException(t);
               }

               // Hands the frame's future to the returned object, which turns its outcome into
               // VideoFrame results for its callbacks.
               ret.attach(info, videoFrameIndex, ftr);
            }
         } finally {
            // Releases the media file whether decoding finished, failed, or stopped early after an
            // info error.
            src.destroy();
         }

         return None.NIL;
      }).addCallback(new ExceptionCallback());

      return ret;
   }

   /**
    * Same as the three-argument form with the length cache update turned on.
    */
   public static Result<VideoInfo, DecErr> decodeVideoInfo(final AccessId dViewer, final DTO vdo) {
      return decodeVideoInfo(dViewer, vdo, true);
   }

   /**
    * Null arguments throw instead of returning an error result.
    */
   public static Result<VideoInfo, DecErr> decodeVideoInfo(final AccessId dViewer, final DTO vdo, boolean updateCache) {
      if (vdo == null || dViewer == null) {
         throw new IllegalArgumentException("Bad argument");
      }

      final BitmapSourceFFMPEG src = new BitmapSourceFFMPEG(dViewer,
            vdo,
            VideoFrameIndex.fromFraction(0));
      try {
         VideoInfo info;
         // May come from the shared info cache without opening the file.
         info = src.getImageInfo();
         sInfoCache.add(vdo, info);
         if (updateCache) {
            // Passes the length converted to milliseconds and the size reported by getRotatedSize.
            DTVideoLength.updateCache(vdo, info.getLength().getAs(Scalar.UnitTime.MILLISECONDS).longValue(), info.getRotatedSize().getWidth(), info.getRotatedSize().getHeight());
         }
         return Result.ok(info);
      } catch (Throwable t) {
         // Unlike getFrames and decodeVDO, errors here are mapped with DecErr.mapThrowable.
         return Result.err(DecErr.mapThrowable(t));

      } finally {
         src.destroy();
      }
   }

   /**
    * Decodes info straight from a pool and id, bypassing both the shared info cache and
    * BitmapSourceFFMPEG; a null id gives a Corrupted error.
    */
   public static Result<VideoInfo, DecErr> decodeVideoInfo(DataSourcePool pool, Id id) {
      if (id == null) {
         return Result.err(new DecErr(DecErrType.Corrupted, "null id"));
      }
      // Throws Panic when the pool has no cache; this happens before the try block, so there is
      // nothing to destroy then.
      DataSourceVideoWithCache vdo = new DataSourceVideoWithCache(id, pool);
      try {
         return vdo.decodeVideoInfo();
      } finally {
         vdo.destroy();
      }
   }

   /**
    * Decodes one frame synchronously. A null graphics, index or scale falls back to the Skia
    * singleton, fraction 0 or no scaling, while a null vdo throws.
    */
   public static Result<IBitmap, DecErr> decodeVDO(IGraphics graphics, AccessId dViewer, DTO vdo, VideoFrameIndex index, Scale scale) {
      if (graphics == null) {
         graphics = SkiaGraphics.getInstance();
      }

      if (index == null) {
         index = VideoFrameIndex.fromFraction(0);
      }

      if (scale == null) {
         scale = Scale.none();
      }

      if (vdo == null) {
         throw new IllegalArgumentException("vdo = null");
      }
      final BitmapSourceFFMPEG src = new BitmapSourceFFMPEG(dViewer,
            vdo,
            index);

      try {
         // Stores the scale only; the index given to the constructor stays, because prepare
         // receives null as index.
         src.prepare(scale);
         // Marks the source prepared; open does not check this flag.
         src.prepareComplete();
         return Result.ok(src.open(graphics));
      } catch (Throwable t) {
         return Result.err(DecErr.fromDataSource(DSErr.auto(t)));
      } finally {
         src.destroy();
      }
   }

   public VideoCreatorQueue(IGraphics context) {
      mContext = context;
   }

   /**
    * Protected hooks, so subclasses can run jobs elsewhere or supply another graphics context.
    */
   protected <T> ListenableFuture<T> async(Callable<T> callable) {
      return GCD.submit("videoJob", callable);
   }

   protected IGraphics getGraphics() {
      return mContext;
   }

   /**
    * Wraps one video DTO and a media file opened on first need. Call order: construct, optionally
    * getImageInfo, prepare (or reset and then prepare for each further frame), open, and finally
    * destroy. After destroy, every call except destroy and reset throws IllegalStateException.
    */
   private static class BitmapSourceFFMPEG {
      private MediaFile mVideoData;
      private final AccessId mSource;
      private final DTO mVDO;
      private VideoStream mVideoStream;
      private VideoFrameIndex mFrame;
      private VideoInfo mInfo;
      private Scale mScale;
      /**
       * Set only by prepareComplete; prepare throws while it is set, and reset clears it.
       */
      private boolean mPrepareComplete;

      private boolean mDestroyed;

      /**
       * Instantiates the Source. Not initialized fully yet
       */
      BitmapSourceFFMPEG(final AccessId source, final DTO vdo, VideoFrameIndex frame) {
         mSource = source;
         mVDO = vdo;
         mFrame = frame;
      }

      /**
       * Renders the frame at mFrame, scaled by mScale, and returns a bitmap turned upright for the
       * stream rotation; prepare must have set mScale first.
       */
      public IBitmap open(IGraphics g) throws DecodingException {
         if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
         }
         if (mVideoData == null) {
            ensureOpenVideo();
         }
         IBitmap frame = null;
         try {
            // The display size swaps width and height for rotations of 90 or 270 degrees, e.g. a
            // 1920x1080 stream with rotation 90 gives 1080x1920, and the scale is applied to that
            // size.
            Dimension dimension = new Dimension(mVideoStream.getRotation() % 180 == 0 ? mVideoStream.getWidth() : mVideoStream.getHeight(),
                  mVideoStream.getRotation() % 180 == 0 ? mVideoStream.getHeight() : mVideoStream.getWidth());

            final Dimension apply = mScale.apply(dimension);
            // The bitmap is allocated in the stream's unrotated layout by swapping the scaled size
            // back, because the snapshot is taken before rotation; a scaled 540x960 with rotation
            // 90 gives a 960x540 bitmap.
            frame = g.createBitmap(mVideoStream.getRotation() % 180 == 0 ? apply.getWidth() : apply.getHeight(),
                  mVideoStream.getRotation() % 180 == 0 ? apply.getHeight() : apply.getWidth());
            // Converts the index to a time within the stream duration in seconds, e.g. fraction
            // 0.5 of a 10 s stream gives 5 s.
            final Scalar<Scalar.UnitTime> time = mFrame.toTime(Scalar.UnitTime.time(mVideoStream.getDuration(), Scalar.UnitTime.SECONDS));
            // Paired with virtualRelease in the finally block using the same arguments, so the
            // reservation is returned even when the snapshot fails.
            g.virtualAlloc(2 * mVideoStream.getWidth(), mVideoStream.getHeight());
            try {
               if (!mVideoData.makeSnapshot(mVideoStream, time.floatValue(), frame)) {
                  // Destroyed and nulled before throwing, so the outer catch does not destroy it a
                  // second time.
                  frame.destroy();
                  frame = null;
                  throw new DecodingException("failed to decode frame at " + time);
               }

               if (mVideoStream.getRotation() == 0) {
                  return frame;
               }
               // Rotates by the complement, e.g. a stream rotation of 90 turns the bitmap by 270.
               IBitmap rotated = UtilBitmap.rotateBitmap(frame, (360 - mVideoStream.getRotation()));

               // Once rotated, the unrotated bitmap is released and nulled for the same reason as
               // above.
               frame.destroy();
               frame = null;
               return rotated;
            } finally {
               g.virtualRelease(2 * mVideoStream.getWidth(), mVideoStream.getHeight());
            }


         } catch (Throwable t) {
            if (frame != null) {
               frame.destroy();
            }
            // Every failure, including the DecodingException above and runtime errors, leaves as a
            // new DecodingException that wraps the cause.
            throw new DecodingException(t);
         }
      }

      /**
       * Checks its own field, then the shared cache, and only then opens the file; the result
       * stays in mInfo for later calls.
       */
      public VideoInfo getImageInfo() throws DecodingException {
         if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
         }
         if (mInfo != null) {
            return mInfo;
         }
         mInfo = sInfoCache.get(mVDO);
         if (mInfo != null) {
            return mInfo;
         }
         if (mVideoData == null) {
            ensureOpenVideo();
         }

         // Width and height are the stored stream size; rotation is carried separately as the
         // orientation.
         Dimension dimension = new Dimension(mVideoStream.getWidth(), mVideoStream.getHeight());
         final String codecName = mVideoStream.getCodecName();
         float fps = mVideoStream.getFrameRate();
         int index = mVideoStream.getIndex();
         long nframes = mVideoStream.getNumberOfFrames();

         Scalar<Scalar.UnitTime> length = Scalar.UnitTime.time(mVideoStream.getDuration(), Scalar.UnitTime.SECONDS);
         final ImageOrientation orientation = ImageOrientation.fromDegree(mVideoStream.getRotation(), ImageFlip.None);
         mInfo = new VideoInfo(dimension, orientation, fps, length, nframes, codecName, index);
         return mInfo;
      }

      /**
       * A null scale means no scaling, and a null index keeps the current frame position.
       */
      public void prepare(Scale scale, VideoFrameIndex index) throws DecodingException {
         if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
         }
         if (mPrepareComplete) {
            throw new IllegalStateException("already prepared");
         }
         mScale = scale;
         if (mScale == null) {
            mScale = Scale.none();
         }
         if (index != null) {
            mFrame = index;
         }

      }

      public void prepare(Scale scale) throws DecodingException {
         prepare(scale, null);
      }

      void prepareComplete() {
         if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
         }
         mPrepareComplete = true;
      }

      /**
       * Only a DataSourcePool access id is handled: the video's id is read from its DTId
       * abstraction, and the file is fetched locally before ffmpeg opens it.
       */
      private void ensureOpenVideo() {
         if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
         }
         if (mVideoStream != null) {
            return;
         }

         try {
            if (mSource instanceof DataSourcePool) {
               File localFile = DS.provideLocalFile((DataSourcePool) mSource, mVDO.get(DTId.class).get());
               if (localFile == null) {
                  throw new DecodingException("Unable to get file for " + mVDO.get(DTId.class).get());
               }
               Result<File, DSErr> fileResult = Result.ok(localFile);

               if (fileResult.hasErr()) {
                  throw new DecodingException("Unable to get file", fileResult.getErr().asException());
               }
               localFile = fileResult.get();
               mVideoData = new VideoData(MediaFileFactory.createSeekableFileInput(localFile));
            } else {
               throw new NotYetImplementedException("Nasty case - need a global DS cache...");
            }

            if (!mVideoData.readStreamInfo()) {
               throw new DecodingException("Unable to read stream-infos from " + mVDO);
            }

            mVideoStream = mVideoData.getBestVideoStream();


         } catch (final Exception ex) {
            // Wraps every failure inside the block, including the DecodingExceptions thrown above,
            // in a new DecodingException.
            throw new DecodingException(ex);
         }

         if (mVideoStream == null) {
            // Raised outside the try, so this message reaches the caller unwrapped.
            throw new DecodingException("the video has no useable videostream: " + mVDO);
         }
      }

      /**
       * Repeat calls do nothing; releases the media file and stream, so later calls fail with
       * IllegalStateException.
       */
      void destroy() {
         if (mDestroyed) {
            return;
         }
         mDestroyed = true;
         if (mVideoData != null) {
            mVideoData.destroy();
            mVideoData = null;
         }
         mVideoStream = null;

      }

      /**
       * Keeps the open file and stream but clears mScale, so prepare must run again before the
       * next open.
       */
      void reset(VideoFrameIndex videoFrameIndex) {
         mPrepareComplete = false;
         mFrame = videoFrameIndex;
         mScale = null;
      }
   }


   /**
    * Position of a frame within a video, given by its type and value
    */
   public static final class VideoFrameIndex {
      /**
       * Only FRACTION is handled by toTime and getFraction; other types can be built through the
       * public constructor, for example from a DTO, but toTime throws InternalError for them.
       */
      private final IndexType mType;
      private final double mValue;

      public VideoFrameIndex(IndexType type, double value) {
         mType = type;
         mValue = value;

      }

      /**
       * Returns a VideoFrameIndex instance referencing to the fraction of the video
       *
       * @param part [0 ... 1]
       */

      public static VideoFrameIndex fromFraction(double part) {
         // Both bounds are inclusive, so in toTime 0 maps to time 0 and 1 maps to the full
         // duration.
         if (part < 0d || part > 1d) {
            throw new IllegalArgumentException("part is out of bounds");
         }

         return new VideoFrameIndex(IndexType.FRACTION, part);
      }

      /**
       * Converts this index into a time position for a video of the given length.
       */
      public Scalar<Scalar.UnitTime> toTime(Scalar<Scalar.UnitTime> data) {
         switch (mType) {
            case FRACTION:
               // Multiplies the length by the fraction in the length's own unit, e.g. 0.25 of 80 s
               // gives 20 s.
               return Scalar.UnitTime.time(data.doubleValue() * mValue, data.getUnit());
            default:
               throw new InternalError();
         }
      }

      /**
       * Returns the fraction if the index is supposed to be a fraction value.
       */
      public double getFraction() throws IllegalStateException {
         if (mType != IndexType.FRACTION) {
            throw new IllegalStateException("cannot return a fraction for index " + mType);
         }
         return mValue;
      }

      public IndexType getType() {
         return mType;
      }

      /**
       * Returns the value of the index
       */
      public double getValue() {
         return mValue;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;

         VideoFrameIndex that = (VideoFrameIndex) o;

         // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0 apart, which
         // matches hashCode's use of doubleToLongBits.
         if (Double.compare(that.mValue, mValue) != 0) return false;
         return mType == that.mType;
      }

      @Override
      public int hashCode() {
         int result;
         long temp;
         result = mType.hashCode();
         temp = Double.doubleToLongBits(mValue);
         // Folds the 64-bit pattern of the value into an int by xoring its high and low halves.
         result = 31 * result + (int) (temp ^ (temp >>> 32));
         return result;
      }

      /**
       * VideoFrameDTO stores these constants by ordinal, so reordering them changes how stored
       * indexes are read back.
       */
      public static enum IndexType {
         /**
          * Reference to frame number. The value points to the relative frame within the Video
          */
         FRAME,
         /**
          * The value represents a time, which is the absolute position in the video.
          */
         TIME,
         /**
          * The value represents a fraction from [0 ... 1].
          */
         FRACTION,


      }
   }

   /**
    * A video frame with its bitmap
    */
   public static final class VideoFrame {
      private final IBitmap mFrame;
      private final VideoFrameIndex mIndex;
      private final VideoInfo mInfo;

      /**
       * Private, so instances are created only while this class decodes frames.
       */
      private VideoFrame(VideoInfo videoInfo, IBitmap frame, VideoFrameIndex index) {
         mFrame = frame;
         mIndex = index;
         mInfo = videoInfo;
      }

      public IBitmap getBuffer() {
         return mFrame;
      }

      public VideoInfo getInfo() {
         return mInfo;
      }
   }

   /**
    * Returned by getFrames; it declares no methods, so callers only hold it as a handle.
    */
   public interface DecoderChainedFuture {

   }

   /**
    * Decodes video info from a pool and id without a DTO and without the shared info cache; the
    * pool must provide a cache, or construction panics.
    */
   private static class DataSourceVideoWithCache {
      private final Id mId;
      private final DataSourcePool mPool;
      private final DataSource mCache;

      public DataSourceVideoWithCache(Id id, DataSourcePool pool) {
         mId = id;
         mPool = pool;
         if (!pool.getCache().isPresent()) {
            throw new Panic("only works if pool provides a cache");
         }
         mCache = pool.getCache().get();
      }

      private MediaFile mVideoData;
      private VideoStream mVideoStream;
      private boolean mDestroyed;

      /**
       * Unlike BitmapSourceFFMPEG, unreadable stream info and a missing video stream come back as
       * UnsupportedFormat errors, while other exceptions are still thrown as DecodingException.
       */
      private Result<None, DecErr> ensureOpenVideo() {
         if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
         }
         if (mVideoStream != null) {
            return Result.none();
         }

         try {
            File localFile = DS.provideLocalFile(mPool, mId);
            mVideoData = new VideoData(MediaFileFactory.createSeekableFileInput(localFile));
            if (!mVideoData.readStreamInfo()) {
               return Result.err(new DecErr(DecErrType.UnsupportedFormat, "Unable to read stream-infos from " + mId));

            }

            mVideoStream = mVideoData.getBestVideoStream();


         } catch (final Exception ex) {
            throw new DecodingException(ex);
         }

         if (mVideoStream == null) {
            return Result.err(new DecErr(DecErrType.UnsupportedFormat, "the video has no useable videostream: " + mId));

         }
         return Result.none();
      }

      public Result<VideoInfo, DecErr> decodeVideoInfo() {
         if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
         }
         // An error from opening the file is passed on as this method's error result.
         if (mVideoData == null) {
            Result<None, DecErr> opened = ensureOpenVideo();
            if (opened.hasErr()) {
               return Result.err(opened.getErr());
            }
         }

         Dimension dimension = new Dimension(mVideoStream.getWidth(), mVideoStream.getHeight());
         final String codecName = mVideoStream.getCodecName();
         float fps = mVideoStream.getFrameRate();
         int index = mVideoStream.getIndex();
         long nframes = mVideoStream.getNumberOfFrames();

         Scalar<Scalar.UnitTime> length = Scalar.UnitTime.time(mVideoStream.getDuration(), Scalar.UnitTime.SECONDS);
         final ImageOrientation orientation = ImageOrientation.fromDegree(mVideoStream.getRotation(), ImageFlip.None);
         VideoInfo mInfo = new VideoInfo(dimension, orientation, fps, length, nframes, codecName, index);
         return Result.ok(mInfo);
      }

      public void destroy() {
         if (mDestroyed) {
            return;
         }
         mDestroyed = true;
         if (mVideoData != null) {
            mVideoData.destroy();
            mVideoData = null;
         }
         mVideoStream = null;

      }

   }


   /**
    * Collects per-frame futures and callbacks for one getFrames call; mLock guards the future
    * list, the cancel flag and the info result state.
    */
   private class MyDecoderChainedFuture implements DecoderChainedFuture {
      /**
       * Copy-on-write lists let these callbacks be iterated from the decoding thread without
       * holding a lock.
       */
      private final CopyOnWriteArrayList<Procedure<Result<VideoFrame, DecErr>>> mCallbacks;
      private final CopyOnWriteArrayList<Procedure<Result<VideoInfo, DecErr>>> mCallbacksInfo;
      private final List<Future<?>> mFutures;

      private final Object mLock = new Object();
      private boolean mCanceled;
      private AccessId mSource;
      private final DTO mVDO;
      private Result<VideoInfo, DecErr> mInfoResult;
      private boolean mInfoResultFired;


      MyDecoderChainedFuture(AccessId source, DTO vdo) {
         mSource = source;
         mVDO = vdo;
         mCallbacks = new CopyOnWriteArrayList<>();
         mCallbacksInfo = new CopyOnWriteArrayList<>();
         mFutures = new ArrayList<>();

      }

      /**
       * Callbacks run while mLock is held, and the result is stored only after all of them have
       * run.
       */
      void fireInfoCallback(Result<VideoInfo, DecErr> info) {
         synchronized (mLock) {
            for (Procedure<Result<VideoInfo, DecErr>> cb : mCallbacksInfo) {
               cb.apply(info);
            }
            mInfoResultFired = true;
            mInfoResult = info;
         }

      }

      /**
       * A future added after cancellation is cancelled at once, without interrupting its thread.
       */
      void trackFuture(Future<?> f) {
         synchronized (mLock) {
            mFutures.add(f);
            if (mCanceled) {
               f.cancel(false);
            }

         }
      }


      /**
       * Turns the bitmap future into VideoFrame results: success passes the bitmap along with the
       * given info and index, and failure maps the throwable to a DecErr.
       */
      void attach(final VideoInfo finalInfo, final VideoFrameIndex videoFrameIndex, ListenableFuture<IBitmap> ftr) {
         ftr.addCallback(new FutureCallback<IBitmap>() {
            @Override
            public void onSuccess(IBitmap iBitmap) {
               for (Procedure<Result<VideoFrame, DecErr>> cb : mCallbacks) {
                  cb.apply(Result.ok(new VideoFrame(finalInfo, iBitmap, videoFrameIndex)));
               }

            }

            @Override
            public void onFailure(Throwable t) {
               for (Procedure<Result<VideoFrame, DecErr>> cb : mCallbacks) {
                  cb.apply(Result.<VideoFrame, DecErr>err(DecErr.fromDataSource(DSErr.auto(t))));
               }


            }
         });
         // Tracked only after its callback is registered.
         trackFuture(ftr);



      }
   }
}
