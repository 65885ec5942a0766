package com.brilaro.wdg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native pixel helpers of UtilBitmap, over RGBA bytes (4 a pixel, alpha last)
 * and gray bytes (1 a pixel).
 */
@Implements(className = "com.brilaro.wdg.UtilBitmap", isInAndroidSdk = false)
public class ShadowUtilBitmap {

    /**
     * The average of red, green, blue and alpha over the pixels from start (inclusive) to stop
     * (exclusive).
     */
    @Implementation
    protected static void n_getAveragePixelValues(ByteBuffer data, int w, int h, int startX, int startY, int stopX, int stopY, int[] result) {
        long[] sum = new long[4];
        long n = 0;
        for (int y = Math.max(0, startY); y < Math.min(h, stopY); y++) {
            for (int x = Math.max(0, startX); x < Math.min(w, stopX); x++) {
                int i = (y * w + x) * 4;
                for (int k = 0; k < 4; k++) {
                    sum[k] += data.get(i + k) & 0xFF;
                }
                n++;
            }
        }
        for (int k = 0; k < Math.min(4, result.length); k++) {
            result[k] = n == 0 ? 0 : (int) (sum[k] / n);
        }
    }

    @Implementation
    protected static void nExtractAlpha(ByteBuffer src, ByteBuffer dst, long pixelCount) {
        for (int p = 0; p < pixelCount; p++) {
            dst.put(p, src.get(p * 4 + 3));
        }
    }

    @Implementation
    protected static boolean nativeContainsTransparentPixelPRE8888(long data, long pixelCount) {
        ByteBuffer b = NativeMemory.at(data, (int) (pixelCount * 4));
        for (int p = 0; p < pixelCount; p++) {
            if ((b.get(p * 4 + 3) & 0xFF) != 0xFF) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected static void nativeConvertGrayscaleTo8888(int width, int height, long src, long dst) {
        int n = width * height;
        ByteBuffer s = NativeMemory.at(src, n);
        ByteBuffer d = NativeMemory.at(dst, n * 4);
        for (int p = 0; p < n; p++) {
            byte g = s.get(p);
            d.put(p * 4, g);
            d.put(p * 4 + 1, g);
            d.put(p * 4 + 2, g);
            d.put(p * 4 + 3, (byte) 0xFF);
        }
    }

    @Implementation
    protected static void nativeConvert8888ToGrayscale(int width, int height, long src, long dst) {
        int n = width * height;
        ByteBuffer s = NativeMemory.at(src, n * 4);
        ByteBuffer d = NativeMemory.at(dst, n);
        for (int p = 0; p < n; p++) {
            int r = s.get(p * 4) & 0xFF;
            int g = s.get(p * 4 + 1) & 0xFF;
            int b = s.get(p * 4 + 2) & 0xFF;
            d.put(p, (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
        }
    }
}
