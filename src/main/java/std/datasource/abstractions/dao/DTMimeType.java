/*
 * Immutable enum field for a MIME type, where each constant pairs a MIME string with the file name
 * suffixes it accepts. guess and guessGreedy map a name to a constant by suffix match, differing
 * only in the order constants are tried. merge combines two types, coercing an image and video
 * pair into VImage. Filter is a composable predicate over the constants whose getMimeType merges
 * every matching constant into one.
 */
package std.datasource.abstractions.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import std.Collections;
import std.Predicate;

public class DTMimeType extends ImmutableDataTransfer<DTMimeType.MimeType> implements FieldEnum<DTMimeType.MimeType> {

  private static final String[] sExtVid = {
      ".3gp", ".asf", ".wma", ".wmv", ".mp4", ".m4v", ".mpeg", ".mpg", ".m2p", ".ps", ".ts",
      ".m2ts", ".mkv", ".mk3d", ".mka", ".mks", ".mov", ".qt", ".ogg", ".webm" // Video
  };
  private static final String[] sExtImg = {
      ".jpg", ".jpeg", ".png", ".PNG", ".bmp", ".gif", ".webp", ".ico", ".wbmp", ".pkm" // Images
  };
  /**
   * Image and video suffixes together, giving VImage every suffix of both groups.
   */
  private static final String[] sExtVImg = Collections.concate(sExtImg, sExtVid);

  public DTMimeType(MimeType value) {
    super(value);
  }

  @Override
  public DTMimeType setValue(MimeType value) {
    return new DTMimeType(value);
  }

  public enum MimeType {

    Image("image/*", sExtImg),
    Text("text/*", ".txt", ".xml", ".htm", ".html", ".rtf"),
    Video("video/*", sExtVid),
    Audio("audio/*", ".wav", ".m4a", ".mp3"),

    /**
     * endsWith compares text literally, so this entry matches only names ending in ".*"; other
     * unknown names reach ApplicationOctectStream through the fallback returns.
     */
    ApplicationOctectStream("application/octet-stream", ".*"),

    VImage("application/vimage", sExtVImg),

    ImageJpeg("image/jpeg", ".jpg", ".jpeg", ".jpe"),
    ImagePng("image/png", ".png", ".PNG"),
    ImageWebp("image/webp", ".webp"),
    ImageBmp("image/bmp", ".bmp"),
    ImageGif("image/gif", ".gif");

    /**
     * Specific types come before broad ones, so guessGreedy("a.jpg") returns ImageJpeg while
     * guess, walking declaration order, returns Image because Image is declared first and also
     * lists ".jpg".
     */
    private static final MimeType[] sGreedyMimeTypes = {
        ImageJpeg,
        ImagePng,
        ImageWebp,
        ImageBmp,
        ImageGif,
        VImage,
        Image,
        Text,
        Video,
        Audio,
        ApplicationOctectStream
    };

    /**
     * Cached once because values() builds a new array on each call.
     */
    private static final MimeType[] sValues = values();

    private final String mMime;
    private final String[] mExt;

    MimeType(String mime, String... ext) {
      mMime = mime;
      mExt = ext;
    }

    /**
     * Null yields the other argument and equal arguments yield themselves; otherwise only a video
     * with an image gives VImage. Example: merge(Video, ImageJpeg) is VImage, but merge(ImagePng,
     * Video) and merge(Text, Audio) are null, since ImagePng is not counted as an image here.
     */
    public static MimeType merge(MimeType mt1, MimeType mt2) {
      if (mt1 == null) {
        return mt2;
      }
      if (mt2 == null) {
        return mt1;
      }
      if (mt1 == mt2) {
        return mt1;
      }
      boolean mt1IsVideo = mt1 == Video || mt1 == VImage;
      boolean mt1IsImage = mt1 == Image || mt1 == VImage || mt1 == ImageJpeg;
      boolean mt2IsVideo = mt2 == Video || mt2 == VImage;
      boolean mt2IsImage = mt2 == Image || mt2 == VImage || mt2 == ImageJpeg;
      boolean videoWithImage = mt1IsVideo && mt2IsImage;
      boolean imageWithVideo = mt1IsImage && mt2IsVideo;
      boolean coerce = videoWithImage || imageWithVideo;
      if (coerce) {
        return VImage;
      } else {
        return null;
      }
    }

    /**
     * Lowercases with Locale.US and returns the first constant in declaration order with a
     * matching suffix; "Photo.JPG" becomes "photo.jpg" and maps to Image.
     */
    public static MimeType guess(String ext) {
      if (ext == null) {
        return ApplicationOctectStream;
      }
      ext = ext.toLowerCase(Locale.US);
      for (MimeType mt : sValues) {
        for (String e : mt.mExt) {
          if (ext.endsWith(e)) {
            return mt;
          }
        }
      }
      return ApplicationOctectStream;
    }

    public static MimeType guessGreedy(String ext) {
      if (ext != null) {
        ext = ext.toLowerCase(Locale.US);
        for (MimeType mt : sGreedyMimeTypes) {
          for (String e : mt.mExt) {
            if (ext.endsWith(e)) {
              return mt;
            }
          }
        }
      }
      return ApplicationOctectStream;
    }

    @Deprecated
    public static boolean supports(MimeType mt1, MimeType mt2) {
      if (mt1 == null || mt2 == null) {
        return false;
      }
      for (String e1 : mt1.mExt) {
        for (String e2 : mt2.mExt) {
          if (e1.equals(e2)) {
            return true;
          }
        }
      }
      return false;
    }

    public static abstract class Filter implements Predicate<MimeType> {

      /**
       * Tests every constant in declaration order, so the list keeps that order.
       */
      public List<MimeType> getFulfillingMimeTypes() {
        List<MimeType> fulfillingMimeTypes = new ArrayList<>();
        for (MimeType mimeType : MimeType.values()) {
          Boolean fulfill = apply(mimeType);
          if (fulfill) {
            fulfillingMimeTypes.add(mimeType);
          }
        }
        return fulfillingMimeTypes;
      }

      /**
       * Folds matches left to right; a null interim result is replaced by the next type, since
       * merge(null, x) is x. Matching Image and Video gives VImage. An empty match list makes
       * get(0) throw IndexOutOfBoundsException.
       */
      public MimeType getMimeType() {
        List<MimeType> mimeTypes = getFulfillingMimeTypes();
        MimeType merged = mimeTypes.get(0);
        for (int i = 1; i < mimeTypes.size(); i++) {
          merged = MimeType.merge(merged, mimeTypes.get(i));
        }
        return merged;
      }

      public static Filter is(final MimeType mt) {
        return new Filter() {
          @Override
          public Boolean apply(MimeType mimeType) {
            // VImage matches every constant sharing a suffix with it, i.e. all image and video
            // types; a null mt matches everything.
            if (mt == VImage) {
              return MimeType.supports(mt, mimeType);
            } else {
              return mt == null || mt.equals(mimeType);
            }
          }
        };
      }

      public Filter and(final Filter f) {
        final Filter self = this;
        return new Filter() {
          @Override
          public Boolean apply(MimeType mimeType) {
            // Short-circuits: f is not asked when this filter rejects.
            return self.apply(mimeType) && f.apply(mimeType);
          }
        };
      }

      public Filter or(final Filter f) {
        final Filter self = this;
        return new Filter() {
          @Override
          public Boolean apply(MimeType mimeType) {
            // Short-circuits: f is not asked when this filter accepts.
            return self.apply(mimeType) || f.apply(mimeType);
          }
        };
      }

    }

  }

}
