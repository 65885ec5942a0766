/*
 * Chooses how a video file is re-encoded: the Android MediaTranscoder path when a dry-run
 * transcode of the input succeeds, otherwise the FFmpeg recoder from MediaFileFactory.
 * createVideoRecoder runs the dry run. The returned AndroidVideoRecoder only accepts H264 video
 * with passthrough audio in MP4. Its options come from the nested VideoCodecOptionsBuilder, which
 * serves as both builder and built options. Callers get formats from getContainers and getCodecs,
 * fill a builder from createOptionsBuilder, and pass the built options to recodeVideo, which
 * checks them again before transcoding.
 */
package de.brilaro.cewe.applib.core.utils;

import android.app.Application;
import android.content.Context;

import com.brilaro.wdg.ffmpeg.MediaFileFactory;
import com.brilaro.wdg.ffmpeg.VideoRecoder;

import de.brilaro.core.lang.ProgressCallback;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategy;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;

import org.slf4j.LoggerFactory;

public class AndroidVideoRecoderFactory implements MediaFileFactory.VideoRecoderFactory {
   /**
    * Holds the Application given to the constructor; it is only used to find the files directory
    * for the dry-run output.
    */
   private Context mContext;

   public AndroidVideoRecoderFactory(Application app) {
      mContext = app;
   }

   @Override
   public VideoRecoder createVideoRecoder(File in) {
      // The dry run is repeated on each call, so choosing a recoder costs one simulated transcode
      // of the input.
      if (isSupportedByAndroid(in)) {
         return new AndroidVideoRecoder();
      } else {
         return MediaFileFactory.createFFMpegVideoRecoder();
      }
   }

   /**
    * Returns true only when a Simulate-mode transcode with the 720p preset finishes without a
    * TranscoderException. A failure is logged as a warning and turns into false, which selects
    * FFmpeg.
    */
   private boolean isSupportedByAndroid(File in) {
      boolean ret = false;
      // A random UUID in the name keeps concurrent checks from writing to the same file.
      File out = new File(mContext.getFilesDir(),"transcodeTest_" + UUID.randomUUID().toString());
      try {
         MediaFormatStrategy mediaFormatStrategy = MediaFormatStrategyPresets.createAndroid720pStrategy();
         MediaTranscoder.getInstance().transcodeVideoSynchronously(MediaTranscoder.MTMode.Simulate,in,out,mediaFormatStrategy,null);
         ret = true;
      } catch (MediaTranscoder.TranscoderException e) {
         LoggerFactory.getLogger(getClass()).warn("simulation shows no android support for "+in+" reason: ",e);
      } finally {
         // Runs on success and on failure, so no dry-run file is left in the files directory.
         out.delete();
      }
      return ret;
   }


   private static class AndroidVideoRecoder implements VideoRecoder {
      @Override
      public Set<MediaContainerFormat> getContainers(Codec video) {
         return EnumSet.of(MediaContainerFormat.MP4);
      }

      @Override
      public Set<Codec> getCodecs() {
         return EnumSet.of(Codec.PassthroughAudio,Codec.H264);
      }

      /**
       * Examples: 720 by 1920 and 1080 by 1920 give true; 720 by 1280 and a width and height of
       * 1280 by 720 give false.
       */
      private boolean isGreater720p(int height, int width) {
         return height == 720 && width > 1280 || height == 1280 && width > 720 || height > 720 && width > 1280;
      }


      @Override
      public VideoCodecOptionsBuilder createOptionsBuilder() {
         return new AndroidVideoRecoderFactory.VideoCodecOptionsBuilder();
      }

      @Override
      public void recodeVideo(String inputFilePath, String destFilePath, VideoCodecOptions options, ProgressCallback<Float> cb) throws Exception {
         // Each check throws a TranscoderException before any work starts. A builder whose codecs
         // or container were never set holds null, so it fails these checks.
         if (isGreater720p(options.getMaxFrameHeight(),options.getMaxFrameWidth())) {
            throw new MediaTranscoder.TranscoderException("currently only 720p transcoding supported");
         }

         if (options.getAudioCodec() != Codec.PassthroughAudio) {
            throw new MediaTranscoder.TranscoderException("audio not supported: "+options.getAudioCodec());
         }

         if (options.getVideoCodec() != Codec.H264) {
            throw new MediaTranscoder.TranscoderException("video not supported: "+options.getVideoCodec());
         }

         if (options.getContainer() != MediaContainerFormat.MP4) {
            throw new MediaTranscoder.TranscoderException("container not supported: "+options.getContainer());
         }

         LoggerFactory.getLogger(getClass()).info("trying to transcode video {} using android hardware acceleration...",inputFilePath);

         // The 720p preset is given the average bitrate from the options; the frame rate is not
         // passed on.
         MediaFormatStrategy mediaFormatStrategy = MediaFormatStrategyPresets.createAndroid720pStrategy(options.getAverageBitrate());
         // Runs on the calling thread until done. cb must not be null, because cb::notifyProgress
         // is bound when this line is evaluated.
         MediaTranscoder.getInstance().transcodeVideoSynchronously(MediaTranscoder.MTMode.Transcode,
                  new File(inputFilePath), new File(destFilePath), mediaFormatStrategy, cb::notifyProgress);

         LoggerFactory.getLogger(getClass()).info("...completed to transcode video {} using android hardware acceleration to {}",inputFilePath,destFilePath);
      }
   }

   /**
    * One object is both builder and options. build returns this, so setters called after build
    * still change options already handed out. Ints start at 0 and the codec and container fields
    * at null until set.
    */
   private static class VideoCodecOptionsBuilder implements VideoRecoder.VideoCodecOptionsBuilder, VideoRecoder.VideoCodecOptions {

      private int mMaxWidth;
      private int mMaxHeight;
      private int mFPS;
      private int mBitrate;
      private VideoRecoder.MediaContainerFormat mMediaContainerFormat;
      private VideoRecoder.Codec mCodecVideo;
      private VideoRecoder.Codec mCodecAudio;

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setMaxFrameWidth(int width) {
         mMaxWidth = width;
         return this;
      }

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setMaxFrameHeight(int height) {
         mMaxHeight = height;
         return this;
      }

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setFramesPerSecond(int fps) {
         mFPS = fps;
         return this;
      }

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setAverageBitrate(int bitrate) {
         mBitrate = bitrate;
         return this;
      }

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setContainer(VideoRecoder.MediaContainerFormat container) {
         mMediaContainerFormat = container;
         return this;
      }

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setVideoCodec(VideoRecoder.Codec codec) {
         mCodecVideo = codec;
         return this;
      }

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setAudioCodec(VideoRecoder.Codec codec) {
         mCodecAudio = codec;
         return this;
      }

      @Override
      public int getMaxFrameWidth() {
         return mMaxWidth;
      }

      @Override
      public int getMaxFrameHeight() {
         return mMaxHeight;
      }

      @Override
      public int getFramesPerSecond() {
         return mFPS;
      }

      @Override
      public int getAverageBitrate() {
         return mBitrate;
      }

      @Override
      public int getMinimumBitrate() {
         return mBitrate;
      }

      @Override
      public int getMaximumBitrate() {
         return mBitrate;
      }

      @Override
      public VideoRecoder.MediaContainerFormat getContainer() {
         return mMediaContainerFormat;
      }

      @Override
      public VideoRecoder.Codec getVideoCodec() {
         return mCodecVideo;
      }

      @Override
      public VideoRecoder.Codec getAudioCodec() {
         return mCodecAudio;
      }

      @Override
      public VideoRecoder.VideoCodecOptions build() {
         return this;
      }

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setMaximumBitrate(int bitrate) {
         return this;
      }

      @Override
      public VideoRecoder.VideoCodecOptionsBuilder setMinimumBitrate(int bitrate) {
         return this;
      }
   }
}
