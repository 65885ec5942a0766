/*
 * Models the EXIF tags of a photo and handles the EXIF data of image files. IExifRead is the read
 * view; Exif is its mutable form, filled tag by tag or copied from any IExifRead, and TypedExif
 * wraps such a copy with no setters, so its values cannot change after construction. Flash.parse
 * turns textual flash values into the enum. loadFromFile reads a file's EXIF data, and
 * transferTags streams an image to a temporary file, reads its tags there and writes the remaining
 * ones into a JPEG.
 */
package com.brilaro.wdg;

import de.brilaro.image_decoder.ExifData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * EXIF meta data of photos: a typed model of the common tags, the date formats they come in, and
 * reading and copying the tags of JPEG files.
 */
public final class MetaTags {

    /**
     * Private so the class is never instantiated; all its members are static or nested.
     */
    private MetaTags() {
    }

    /**
     * The forms of dates in EXIF data and in the photo services' meta data, the EXIF form first.
     */
    public static final String[] DATE_FORMATS = {
            "yyyy:MM:dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss"
    };

    /**
     * Unknown stands for a value that is absent or unreadable, as distinct from a flash that did
     * not fire.
     */
    public enum Flash {
        NoFlash,
        Fired,
        Unknown;

        /**
         * Reads "true"/"false" or the EXIF flash number (bit 0 tells whether it fired); anything
         * else is Unknown.
         */
        public static Flash parse(String value) {
            if (value == null) {
                return Unknown;
            }
            // Trimmed first, so " TRUE " reads as Fired and " 16 " as a number.
            String v = value.trim();
            if (v.equalsIgnoreCase("true")) {
                return Fired;
            }
            if (v.equalsIgnoreCase("false")) {
                return NoFlash;
            }
            try {
                // Only bit 0 counts: EXIF 25 (binary 11001) gives Fired and 16 (10000) gives
                // NoFlash; a value that is not an integer, such as 2.5, ends in Unknown.
                return (Integer.parseInt(v) & 1) != 0 ? Fired : NoFlash;
            } catch (NumberFormatException e) {
                return Unknown;
            }
        }
    }

    /**
     * The typed EXIF tags; absent ones are null (or 0 for the sizes).
     */
    public interface IExifRead {
        RationalNumber getAperture();

        RationalNumber getExposureTime();

        RationalNumber getFocalLength();

        String getSoftware();

        String getMake();

        String getModel();

        Long getDateTimeOriginal();

        ImageOrientation getOrientation();

        Flash getFlash();

        int getImageWidth();

        int getImageHeight();
    }

    /**
     * Mutable EXIF tags, filled from a photo service's meta data.
     */
    public static class Exif implements IExifRead {
        private RationalNumber mAperture;
        private RationalNumber mExposureTime;
        private RationalNumber mFocalLength;
        private String mSoftware;
        private String mMake;
        private String mModel;
        /**
         * Boxed so that null can mark an absent date.
         */
        private Long mDateTimeOriginal;
        private ImageOrientation mOrientation;
        private Flash mFlash;
        /**
         * Plain ints, so an absent size is 0 rather than null.
         */
        private int mImageWidth;
        private int mImageHeight;

        public Exif() {
        }

        /**
         * Copies each field by reference; the Strings, Long, enums and RationalNumbers held here
         * are all immutable, so later changes to either object never reach the other.
         */
        public Exif(IExifRead o) {
            mAperture = o.getAperture();
            mExposureTime = o.getExposureTime();
            mFocalLength = o.getFocalLength();
            mSoftware = o.getSoftware();
            mMake = o.getMake();
            mModel = o.getModel();
            mDateTimeOriginal = o.getDateTimeOriginal();
            mOrientation = o.getOrientation();
            mFlash = o.getFlash();
            mImageWidth = o.getImageWidth();
            mImageHeight = o.getImageHeight();
        }

        @Override
        public RationalNumber getAperture() {
            return mAperture;
        }

        public void setAperture(RationalNumber aperture) {
            mAperture = aperture;
        }

        @Override
        public RationalNumber getExposureTime() {
            return mExposureTime;
        }

        public void setExposureTime(RationalNumber exposureTime) {
            mExposureTime = exposureTime;
        }

        @Override
        public RationalNumber getFocalLength() {
            return mFocalLength;
        }

        public void setFocalLength(RationalNumber focalLength) {
            mFocalLength = focalLength;
        }

        @Override
        public String getSoftware() {
            return mSoftware;
        }

        public void setSoftware(String software) {
            mSoftware = software;
        }

        @Override
        public String getMake() {
            return mMake;
        }

        public void setMake(String make) {
            mMake = make;
        }

        @Override
        public String getModel() {
            return mModel;
        }

        public void setModel(String model) {
            mModel = model;
        }

        @Override
        public Long getDateTimeOriginal() {
            return mDateTimeOriginal;
        }

        public void setDateTimeOriginal(Long dateTimeOriginal) {
            mDateTimeOriginal = dateTimeOriginal;
        }

        @Override
        public ImageOrientation getOrientation() {
            return mOrientation;
        }

        public void setOrientation(ImageOrientation orientation) {
            mOrientation = orientation;
        }

        @Override
        public Flash getFlash() {
            return mFlash;
        }

        public void setFlash(Flash flash) {
            mFlash = flash;
        }

        @Override
        public int getImageWidth() {
            return mImageWidth;
        }

        public void setImageWidth(int imageWidth) {
            mImageWidth = imageWidth;
        }

        @Override
        public int getImageHeight() {
            return mImageHeight;
        }

        public void setImageHeight(int imageHeight) {
            mImageHeight = imageHeight;
        }
    }

    /**
     * An unchangeable copy of EXIF tags, for caching.
     */
    public static final class TypedExif implements IExifRead {
        /**
         * A private copy made in the constructor and never exposed, so changes to the source after
         * construction do not reach this object.
         */
        private final Exif mExif;

        public TypedExif(IExifRead exif) {
            mExif = new Exif(exif);
        }

        @Override
        public RationalNumber getAperture() {
            return mExif.getAperture();
        }

        @Override
        public RationalNumber getExposureTime() {
            return mExif.getExposureTime();
        }

        @Override
        public RationalNumber getFocalLength() {
            return mExif.getFocalLength();
        }

        @Override
        public String getSoftware() {
            return mExif.getSoftware();
        }

        @Override
        public String getMake() {
            return mExif.getMake();
        }

        @Override
        public String getModel() {
            return mExif.getModel();
        }

        @Override
        public Long getDateTimeOriginal() {
            return mExif.getDateTimeOriginal();
        }

        @Override
        public ImageOrientation getOrientation() {
            return mExif.getOrientation();
        }

        @Override
        public Flash getFlash() {
            return mExif.getFlash();
        }

        @Override
        public int getImageWidth() {
            return mExif.getImageWidth();
        }

        @Override
        public int getImageHeight() {
            return mExif.getImageHeight();
        }
    }

    /**
     * The EXIF data of the image file at the path, or null when it has none.
     */
    public static ExifData loadFromFile(String path) throws IOException {
        File file = new File(path);
        // A missing path or a directory ends here with an IOException, before ExifData is asked to
        // open it.
        if (!file.isFile()) {
            throw new IOException("no such file: " + path);
        }
        ExifData exif = new ExifData(file);
        // A file without tags gives null and its ExifData is closed here; a non-null result is
        // handed to the caller still open, so the caller must close it.
        if (exif.asMap().isEmpty()) {
            exif.close();
            return null;
        }
        return exif;
    }

    /**
     * Copies the EXIF tags of the image in the stream into the JPEG file, leaving out the named
     * tags. False when the image has no tags to copy.
     */
    public static boolean transferTags(InputStream in, File target, String[] tagsToIgnore) throws IOException {
        // The temporary copy sits in the target's directory; getAbsoluteFile makes sure a parent
        // exists even for a bare relative name such as "a.jpg", whose getParentFile would be null.
        File tmp = File.createTempFile("exif", ".img", target.getAbsoluteFile().getParentFile());
        try {
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[64 * 1024];
                // Copies the whole stream to its end; the stream itself is left open for the
                // caller to close.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            ExifData exif = new ExifData(tmp);
            try {
                // Ignored tags are dropped before the emptiness check, so an image whose only tags
                // are ignored returns false and the target is not written.
                for (String tag : tagsToIgnore) {
                    exif.removeEntry(tag);
                }
                if (exif.asMap().isEmpty()) {
                    return false;
                }
                exif.writeToJpeg(target);
                return true;
            } finally {
                // The nested finally blocks close the ExifData before the temporary file is
                // deleted, on every path including exceptions.
                exif.close();
            }
        } finally {
            tmp.delete();
        }
    }
}
