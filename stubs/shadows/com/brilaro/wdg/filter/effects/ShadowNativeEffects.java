package com.brilaro.wdg.filter.effects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native pixel effects of the image filters (the library is not available
 * here): the same operations written in Java over RGBA bytes, 4 bytes a pixel, red first; alpha
 * is kept. Source and destination may be the same buffer.
 */
@Implements(className = "com.brilaro.wdg.filter.effects.NativeEffects", isInAndroidSdk = false)
public class ShadowNativeEffects {

    private interface PixelOp {
        /**
         * Changes rgb (0..255 each) in place; x and y are the pixel's position.
         */
        void apply(int[] rgb, int x, int y);
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) Math.round(v);
    }

    private static double luma(int[] c) {
        return 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2];
    }

    private static void each(ByteBuffer src, ByteBuffer dst, int width, int height, PixelOp op) {
        int[] c = new int[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                c[0] = src.get(i) & 0xFF;
                c[1] = src.get(i + 1) & 0xFF;
                c[2] = src.get(i + 2) & 0xFF;
                byte a = src.get(i + 3);
                op.apply(c, x, y);
                dst.put(i, (byte) c[0]);
                dst.put(i + 1, (byte) c[1]);
                dst.put(i + 2, (byte) c[2]);
                dst.put(i + 3, a);
            }
        }
    }

    /**
     * Gray from the input weights of red, green and blue.
     */
    @Implementation
    protected static void EffectsGrayscale(ByteBuffer src, ByteBuffer dst, int width, int height, double r, double g, double b) {
        each(src, dst, width, height, (c, x, y) -> {
            int v = clamp(r * c[0] + g * c[1] + b * c[2]);
            c[0] = c[1] = c[2] = v;
        });
    }

    /**
     * Gray from the weights of red, green and blue (the conversion constants; the luminance's by
     * default).
     */
    @Implementation
    protected static void EffectsWeightedGrayscale(ByteBuffer src, ByteBuffer dst, int width, int height, double r, double g, double b) {
        each(src, dst, width, height, (c, x, y) -> {
            int v = clamp(r * c[0] + g * c[1] + b * c[2]);
            c[0] = c[1] = c[2] = v;
        });
    }

    /**
     * Stretches the used range to 0..255: one range from the luminance when common, else one per
     * channel.
     */
    @Implementation
    protected static void EffectsAutoContrast(ByteBuffer src, ByteBuffer dst, int width, int height, boolean common) {
        int[] min = {255, 255, 255};
        int[] max = {0, 0, 0};
        int n = width * height;
        for (int p = 0; p < n; p++) {
            for (int k = 0; k < 3; k++) {
                int v = src.get(p * 4 + k) & 0xFF;
                min[k] = Math.min(min[k], v);
                max[k] = Math.max(max[k], v);
            }
        }
        if (common) {
            int lo = Math.min(min[0], Math.min(min[1], min[2]));
            int hi = Math.max(max[0], Math.max(max[1], max[2]));
            min = new int[]{lo, lo, lo};
            max = new int[]{hi, hi, hi};
        }
        int[] lo = min;
        int[] hi = max;
        each(src, dst, width, height, (c, x, y) -> {
            for (int k = 0; k < 3; k++) {
                if (hi[k] > lo[k]) {
                    c[k] = clamp((c[k] - lo[k]) * 255.0 / (hi[k] - lo[k]));
                }
            }
        });
    }

    /**
     * Blends the sepia tone of each pixel with the pixel by value / 256.
     */
    @Implementation
    protected static void EffectsSepia(ByteBuffer src, ByteBuffer dst, int width, int height, int value) {
        double f = Math.max(0, Math.min(256, value)) / 256.0;
        each(src, dst, width, height, (c, x, y) -> {
            double r = 0.393 * c[0] + 0.769 * c[1] + 0.189 * c[2];
            double g = 0.349 * c[0] + 0.686 * c[1] + 0.168 * c[2];
            double b = 0.272 * c[0] + 0.534 * c[1] + 0.131 * c[2];
            c[0] = clamp(c[0] + (r - c[0]) * f);
            c[1] = clamp(c[1] + (g - c[1]) * f);
            c[2] = clamp(c[2] + (b - c[2]) * f);
        });
    }

    /**
     * Lifts the middle tones of each channel by its weight (0..255).
     */
    @Implementation
    protected static void EffectsBoostUp(ByteBuffer src, ByteBuffer dst, int width, int height, int red, int green, int blue) {
        int[] w = {red, green, blue};
        each(src, dst, width, height, (c, x, y) -> {
            for (int k = 0; k < 3; k++) {
                c[k] = clamp(c[k] + c[k] * (255 - c[k]) / 255.0 * w[k] / 255.0);
            }
        });
    }

    private static void vignette(ByteBuffer src, ByteBuffer dst, int width, int height, float value, double power) {
        double cx = (width - 1) / 2.0;
        double cy = (height - 1) / 2.0;
        double dmax = Math.sqrt(cx * cx + cy * cy);
        each(src, dst, width, height, (c, x, y) -> {
            double d = dmax == 0 ? 0 : Math.hypot(x - cx, y - cy) / dmax;
            double f = 1 - value * Math.pow(d, power);
            for (int k = 0; k < 3; k++) {
                c[k] = f >= 1 ? clamp(c[k] + (255 - c[k]) * (f - 1)) : clamp(c[k] * f);
            }
        });
    }

    /**
     * Darkens towards the corners by the strength (a negative strength lightens).
     */
    @Implementation
    protected static void EffectsVignette(ByteBuffer src, ByteBuffer dst, int width, int height, float value) {
        vignette(src, dst, width, height, value, 2);
    }

    /**
     * Like EffectsVignette, with a later and steeper fall off.
     */
    @Implementation
    protected static void EffectsVignetteNew(ByteBuffer src, ByteBuffer dst, int width, int height, float value) {
        vignette(src, dst, width, height, value, 3);
    }

    /**
     * Fills the fully transparent pixels with the nearest opaque pixel of their row, then of their
     * column, so an effect over the whole buffer sees no hard edge.
     */
    @Implementation
    protected static void EffectsVignetteFillWithBorder(ByteBuffer src, ByteBuffer dst, int width, int height, float value) {
        if (src != dst) {
            for (int i = 0; i < width * height * 4; i++) {
                dst.put(i, src.get(i));
            }
        }
        boolean[] filledRow = new boolean[height];
        for (int y = 0; y < height; y++) {
            int first = -1;
            int last = -1;
            for (int x = 0; x < width; x++) {
                if (dst.get((y * width + x) * 4 + 3) != 0) {
                    if (first < 0) {
                        first = x;
                    }
                    last = x;
                }
            }
            if (first < 0) {
                continue;
            }
            filledRow[y] = true;
            for (int x = 0; x < width; x++) {
                int from = x < first ? first : x > last ? last : x;
                if (from != x || dst.get((y * width + x) * 4 + 3) == 0) {
                    copyPixel(dst, (y * width + from) * 4, (y * width + x) * 4);
                }
            }
        }
        int firstRow = -1;
        int lastRow = -1;
        for (int y = 0; y < height; y++) {
            if (filledRow[y]) {
                if (firstRow < 0) {
                    firstRow = y;
                }
                lastRow = y;
            }
        }
        if (firstRow < 0) {
            return;
        }
        for (int y = 0; y < height; y++) {
            if (y < firstRow || y > lastRow) {
                int from = y < firstRow ? firstRow : lastRow;
                for (int x = 0; x < width; x++) {
                    copyPixel(dst, (from * width + x) * 4, (y * width + x) * 4);
                }
            }
        }
    }

    @Implementation
    protected static void EffectsVignetteFillWithBorderNew(ByteBuffer src, ByteBuffer dst, int width, int height, float value) {
        EffectsVignetteFillWithBorder(src, dst, width, height, value);
    }

    private static void copyPixel(ByteBuffer b, int from, int to) {
        for (int k = 0; k < 4; k++) {
            b.put(to + k, b.get(from + k));
        }
    }

    /**
     * The offsets per channel (-255..255) that move the average colour to gray.
     */
    @Implementation
    protected static RGB MeasureWhiteBalance(ByteBuffer data, int width, int height) {
        double[] sum = new double[3];
        int n = Math.max(1, width * height);
        for (int p = 0; p < width * height; p++) {
            for (int k = 0; k < 3; k++) {
                sum[k] += data.get(p * 4 + k) & 0xFF;
            }
        }
        double gray = (sum[0] + sum[1] + sum[2]) / 3 / n;
        RGB rgb = new RGB();
        rgb.r = (int) Math.round(gray - sum[0] / n);
        rgb.g = (int) Math.round(gray - sum[1] / n);
        rgb.b = (int) Math.round(gray - sum[2] / n);
        return rgb;
    }

    /**
     * Adds the offsets (-255..255) to the channels.
     */
    @Implementation
    protected static void EffectsWhiteBalance(ByteBuffer src, ByteBuffer dst, int width, int height, int red, int green, int blue) {
        each(src, dst, width, height, (c, x, y) -> {
            c[0] = clamp(c[0] + red);
            c[1] = clamp(c[1] + green);
            c[2] = clamp(c[2] + blue);
        });
    }

    /**
     * Scales the distance of each channel from the luminance by the factor (0 gives gray, 1 keeps).
     */
    @Implementation
    protected static void EffectsSaturation(ByteBuffer src, ByteBuffer dst, int width, int height, float value) {
        each(src, dst, width, height, (c, x, y) -> {
            double l = luma(c);
            for (int k = 0; k < 3; k++) {
                c[k] = clamp(l + (c[k] - l) * value);
            }
        });
    }

    /**
     * Applies the 4x5 colour matrix (rows red, green, blue, alpha; the fifth column an offset).
     */
    @Implementation
    protected static void EffectsHUE(ByteBuffer src, ByteBuffer dst, int width, int height, float[] m) {
        each(src, dst, width, height, (c, x, y) -> {
            int r = c[0];
            int g = c[1];
            int b = c[2];
            for (int k = 0; k < 3; k++) {
                c[k] = clamp(m[k * 5] * r + m[k * 5 + 1] * g + m[k * 5 + 2] * b + m[k * 5 + 3] * 255 + m[k * 5 + 4]);
            }
        });
    }

    /**
     * Adds brightness percent (-100..100) of the full range.
     */
    @Implementation
    protected static void EffectsBrightness(ByteBuffer src, ByteBuffer dst, int width, int height, int brightness) {
        each(src, dst, width, height, (c, x, y) -> {
            for (int k = 0; k < 3; k++) {
                c[k] = clamp(c[k] + brightness * 2.55);
            }
        });
    }

    /**
     * Scales the distance from the middle gray by 1 + contrast (-1..1).
     */
    @Implementation
    protected static void EffectsContrast(ByteBuffer src, ByteBuffer dst, int width, int height, float contrast) {
        each(src, dst, width, height, (c, x, y) -> {
            for (int k = 0; k < 3; k++) {
                c[k] = clamp((c[k] - 127.5) * (1 + contrast) + 127.5);
            }
        });
    }

    /**
     * Raises each channel (as 0..1) to the power of the value: above 1 darkens, below 1 lightens.
     */
    @Implementation
    protected static void EffectsGammaCorrection(ByteBuffer src, ByteBuffer dst, int width, int height, float value) {
        each(src, dst, width, height, (c, x, y) -> {
            for (int k = 0; k < 3; k++) {
                c[k] = clamp(255 * Math.pow(c[k] / 255.0, value));
            }
        });
    }
}
