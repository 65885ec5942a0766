/*
 * Prepares Robolectric's Android runtime for image work. init gives the activity manager memory
 * figures, initializes SoContext with the application, routes Skia drawing to Android graphics,
 * sets the Android decoder and registers the effects. redBlueJpeg then writes a known two-colour
 * JPEG that decoding can be checked against.
 */
package com.brilaro.wdg;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilaro.wdg.filter.effects.Effects;
import com.brilaro.wdg.skia.ImageDecoder;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.sohandler.SoContext;
import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.wdg.android.AndroidImageDecoder;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The graphics set up as the application's start does it, for tests that decode and filter.
 */
public final class TestGraphics {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private TestGraphics() {
    }

    public static void init() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's activity manager reports no memory unless told some
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 is 1 GiB available and 2L << 30 is 2 GiB total; the shifts are done on long
        // because the int 2 << 30 would overflow.
        memory.availMem = 1L << 30;
        memory.totalMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        SoContext.initialize(app);
        SkiaGraphics.setReplacementDelegate(AndroidGraphics.getInstance());
        ImageDecoder.setDefaultDecoder(new AndroidImageDecoder());
        Effects.registerAll();
    }

    /**
     * A JPEG of 40x20 pixels, left half red, right half blue.
     */
    public static File redBlueJpeg(File file) throws IOException {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                // Columns 0–19 are red and 20–39 are blue, so the colour edge lies at the middle.
                b.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest; try-with-resources closes the stream, so the file is
            // complete when it is returned.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
