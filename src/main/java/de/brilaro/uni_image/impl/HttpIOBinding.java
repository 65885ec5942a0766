/*
 * Fetches an image over HTTP and hands it to ImageCache to be scaled, using the URI itself as the
 * cache key. readImageData builds an HttpDataAccessor, and ImageCache.sliceImage calls back into
 * it through open, timestamp, originalSize and cacheOriginal. The accessor downloads the bytes
 * once and keeps them in memory, so every later read and the metadata-only size lookup reuse that
 * single download. The cache timestamp comes from the request headers when they carry one;
 * otherwise it is the current time rounded down to a week boundary.
 */
package de.brilaro.uni_image.impl;

import android.graphics.Bitmap;

import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.http_utils.Header;
import de.brilaro.http_utils.HeaderTimestamp;
import de.brilaro.http_utils.HttpRequest;
import de.brilaro.http_utils.HttpResponse;
import de.brilaro.http_utils.SimpleHttp;
import de.brilaro.image_cache.ImageCache;
import de.brilaro.image_decoder.DecoderOptions;
import de.brilaro.image_decoder.DecoderOutput;
import de.brilaro.image_decoder.ImageDecoder;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.uni_image.IOBinding;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class HttpIOBinding implements IOBinding {

   private static final long DEFAULT_IMAGE_CACHE_DURATION = 7l * 24 * 60 * 60 * 1000; // one week
   private static final long MAX_HTTP_CACHE_DURATION = 31449600000000L;

   /**
    * Returns the timestamp from the headers if present; otherwise it rounds the clock down to a
    * multiple of DEFAULT_IMAGE_CACHE_DURATION, so the value stays fixed for a whole week-long
    * window. For example, with D the duration and a current time of 3.5·D, the result is 3·D until
    * the clock reaches 4·D.
    */
   protected static long makeCurrentTimeInterval(UriAndHeaders uri) {
      Long timeOfOrNull = HeaderTimestamp.timeOfOrNull(uri.headers);
      if (timeOfOrNull != null) {
         return timeOfOrNull;
      }

      long currentTimeMillis = System.currentTimeMillis();

      currentTimeMillis -= (currentTimeMillis % DEFAULT_IMAGE_CACHE_DURATION);

      return currentTimeMillis;
   }

   /**
    * A cache key and original are passed so subclasses can build a different accessor; here the
    * key is ignored.
    */
   protected ImageCache.DataAccessor createCacheAccessor(String cacheKey, UriAndHeaders original) {
      return new HttpDataAccessor(original);
   }

   protected String makeCacheKey(UriAndHeaders original) {
      return original.uri;
   }

   @Override
   public Bitmap readImageData(UriAndHeaders original, vec2i minSize) throws Exception {
      String cacheKey = makeCacheKey(original);
      ImageCache.DataAccessor dataAccessor = createCacheAccessor(cacheKey, original);

      // NONE is used on both axes, for horizontal and vertical slicing.
      ImageCache.SliceGravity gravity = ImageCache.SliceGravity.NONE;
      return ImageCache.sliceImage(dataAccessor,
            cacheKey,
            minSize.getX(),
            minSize.getY(),
            gravity,
            gravity,
            makeCurrentTimeInterval(original));
   }

   @Override
   public boolean canHandle(String uri) {
      // The prefix test matches both http and https URIs.
      return uri.startsWith("http");
   }

   /**
    * Returning null makes HttpDataAccessor.open fall back to the original URI and headers, so no
    * size-specific URI is used here.
    */
   public UriAndHeaders adaptUriForSize(String uri, int width, int height, Header... headers) {
      return null;
   }

   @Override
   public int[] cachedGetImageSize(String uri, Header... headers) {
      return null;
   }

   @Override
   public int[] quickGetImageSize(String uri, Header... headers) {
      return null;
   }

   /**
    * Holds per-read state for one URI: the downloaded bytes and the decoded size are filled in
    * lazily and then reused by every later call on this accessor.
    */
   protected class HttpDataAccessor implements ImageCache.DataAccessor {
      UriAndHeaders mUri;
      byte[] mOriginalData;
      vec2i mOriginalSize;

      public HttpDataAccessor(UriAndHeaders uri) {
         mUri = uri;
      }

      /**
       * Synchronized so concurrent opens share one download instead of starting two. The uri
       * argument is only used for the first download; once mOriginalData is set, the cached bytes
       * are returned.
       */
      synchronized NativeInput openInput(UriAndHeaders uri) {
         try {
            // Headers with a timestamp allow the longest HTTP cache lifetime; without one, a
            // duration of 0 is passed.
            long cacheDuration = HeaderTimestamp.hasTimestamp(uri.headers) ? MAX_HTTP_CACHE_DURATION : 0;

            if (mOriginalData != null) {
               return new NativeInput(new ByteArrayInputStream(mOriginalData), true);
            }
            HttpResponse response = SimpleHttp.getResponse(uri.uri,
                  cacheDuration,
                  new SimpleHttp.ResponseChecker() {
                     @Override
                     public boolean putIntoCache(HttpRequest request, HttpResponse response) {
                        // The checker returns false for every request and response passed to it.
                        return false;
                     }
                  },
                  uri.headers);

            mOriginalData = response.content;
            return new NativeInput(new ByteArrayInputStream(mOriginalData), true);
         } catch (IOException e) {
            // DataAccessor.open cannot throw checked exceptions, so network failures surface as
            // unchecked exceptions to sliceImage and its caller.
            throw new RuntimeException(e);
         }
      }

      @Override
      public NativeInput open(String key, int minSizeX, int minSizeY) {
         UriAndHeaders urlForSize = adaptUriForSize(mUri.uri, minSizeX, minSizeY, mUri.headers);
         if (urlForSize == null) {
            urlForSize = mUri;
         }
         return openInput(urlForSize);
      }

      @Override
      public long timestamp(String key) {
         return makeCurrentTimeInterval(mUri);
      }

      @Override
      public synchronized vec2i originalSize(String key) {
         if (mOriginalSize != null) {
            return mOriginalSize;
         }
         // Sizes 0,0 go through open, so the download is shared with later pixel reads; only
         // metadata is decoded, and the result is stored so the decode runs once.
         try (NativeInput in = open(mUri.uri, 0, 0)) {
            DecoderOutput decode = ImageDecoder.decode(in, new DecoderOptions().onlyMeta(true));
            mOriginalSize = new vec2i(decode.dimensions[0], decode.dimensions[1]);
            return mOriginalSize;
         }
      }

      @Override
      public boolean cacheOriginal(String key) {
         return true;
      }
   }
}
