/*
 * Builds a small JPEG tagged with EXIF orientation 6 and decodes it three ways.
 * ImageDecoder.decode turns it into a bitmap, the wdg ImageDecoder into size and EXIF info, and
 * ImageCache.meetImage into a thumbnail. Each path must yield the upright image, 20 wide and 40
 * tall, with the red half on top. Robolectric's native graphics mode makes bitmap pixels, JPEG
 * compression and decoding real.
 */
package de.brilaro.image_decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.skia.ImageDecoder;

import de.brilaro.android_native.vut_jni.vec2i;
import de.brilaro.image_cache.ImageCache;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.wdg.android.AndroidImageDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A photo taken with the camera turned: a JPEG whose EXIF orientation says "rotate by 90 degrees".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PhotoDecodingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 40x20 pixels, left half red, right half blue, stored with EXIF orientation 6 (rotate 90).
     */
    private File turnedJpeg() throws IOException {
        // Quality 100 keeps the colours near pure, and the later checks still leave room for JPEG
        // drift with thresholds of 200 and 60.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                b.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        File f = tmp.newFile("photo.jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        // The tags are set on the already-compressed file, and saveAttributes rewrites that file
        // in place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // A capture date is set so the EXIF info from decodeInfo has a dateTimeOriginal to check.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2021:06:05 14:30:00");
        exif.saveAttributes();
        return f;
    }

    @Test
    public void turnedJpegDecodesUprightWithThumbnailAndExif() throws IOException {
        File photo = turnedJpeg();

        DecoderOutput out;
        try (InputStream in = new FileInputStream(photo)) {
            out = de.brilaro.image_decoder.ImageDecoder.decode(in, new DecoderOptions());
        }
        // Turned by 90 degrees, the 40x20 source becomes 20x40. A clockwise turn maps source
        // column x to row x, so red columns 0 to 19 fill rows 0 to 19: point (10, 5) is red and
        // (10, 35) is blue.
        assertEquals(20, out.bitmap.getWidth());
        assertEquals(40, out.bitmap.getHeight());
        // turned clockwise: the red left half is on top now
        assertTrue(Color.red(out.bitmap.getPixel(10, 5)) > 200 && Color.blue(out.bitmap.getPixel(10, 5)) < 60);
        assertTrue(Color.blue(out.bitmap.getPixel(10, 35)) > 200 && Color.red(out.bitmap.getPixel(10, 35)) < 60);
        assertEquals(Integer.valueOf(ExifInterface.ORIENTATION_ROTATE_90), out.exifData.orientation());

        // decodeInfo goes through the default decoder, so the Android one has to be set first.
        ImageDecoder.setDefaultDecoder(new AndroidImageDecoder());
        ImageInfo info = ImageDecoder.decodeInfo(photo);
        assertEquals(20, info.getRotatedSize().getWidth());
        assertEquals(40, info.getRotatedSize().getHeight());
        assertNotNull(info.getExif().dateTimeOriginal());

        // The accessor opens a fresh stream on each call and reports the upright size, 20x40. Its
        // timestamp matches the one passed to meetImage.
        Bitmap thumb = ImageCache.meetImage(new ImageCache.DataAccessor() {
            @Override
            public NativeInput open(String iid, int w, int h) {
                try {
                    return new NativeInput(new FileInputStream(photo));
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public boolean cacheOriginal(String iid) {
                return false;
            }

            @Override
            public vec2i originalSize(String iid) {
                return new vec2i(20, 40);
            }

            @Override
            public long timestamp(String iid) {
                return photo.lastModified();
            }
        }, "photo", 10, 10, photo.lastModified());
        // The 10x10 request yields 5x10: the 20x40 image scaled by 10/40 keeps its 1:2 ratio, and
        // pixel (2, 1) lies in the red top half.
        assertEquals(5, thumb.getWidth());
        assertEquals(10, thumb.getHeight());
        assertTrue(Color.red(thumb.getPixel(2, 1)) > 200);
    }
}
