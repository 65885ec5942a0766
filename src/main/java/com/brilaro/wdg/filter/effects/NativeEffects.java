/*
 * Bridges Java bitmaps to native pixel routines. Each public EFFECTS_ method locks the ByteBuffer
 * of its source and, where it has one, its destination, calls a private native method with the
 * source's width and height, and unlocks in finally blocks in reverse order. Only the source
 * dimensions are passed, so the destination is expected to match them. Some wrappers first turn
 * 0..1 slider values into native arguments through transformValue and getGammaValue. Some chain
 * several native passes, with the later passes working in place on the destination buffer.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.filter.ColorSpaceMatrix;

import java.nio.ByteBuffer;

import org.slf4j.LoggerFactory;

class NativeEffects {

    private static native void EffectsGrayscale(ByteBuffer src, ByteBuffer dst, int width, int height, double a, double b, double c);

    private static native void EffectsWeightedGrayscale(ByteBuffer src, ByteBuffer dst, int width, int height, double a, double b, double c);

    private static native void EffectsAutoContrast(ByteBuffer a, ByteBuffer b, int width, int height, boolean c);

    private static native void EffectsSepia(ByteBuffer srcData, ByteBuffer dstData, int width, int height, int value);

    private static native void EffectsBoostUp(ByteBuffer srcPixels, ByteBuffer dstPixels, int width, int height, int redValue, int greenValue, int blueValue);

    private static native void EffectsVignette(ByteBuffer srcData, ByteBuffer dstData, int width, int height, float value);
    private static native void EffectsVignetteNew(ByteBuffer srcData, ByteBuffer dstData, int width, int height, float value);

    private static native void EffectsVignetteFillWithBorder(ByteBuffer srcData, ByteBuffer dstData, int width, int height, float value);
    private static native void EffectsVignetteFillWithBorderNew(ByteBuffer srcData, ByteBuffer dstData, int width, int height, float value);

    /**
     * Unlike the other natives, this one returns a value: an RGB that EFFECTS_WhiteBalance can
     * later feed back into EffectsWhiteBalance.
     */
    private static native RGB MeasureWhiteBalance(ByteBuffer data, int width, int height);

    private static native void EffectsWhiteBalance(ByteBuffer srcData, ByteBuffer dstData, int width, int height, int red, int green, int blue);

    private static native void EffectsSaturation(ByteBuffer a, ByteBuffer b, int width, int height, float value);

    /**
     * Takes the color matrix array built in EFFECTS_HUE rather than a scalar angle.
     */
    private static native void EffectsHUE(ByteBuffer a, ByteBuffer b, int width, int height, float[] value);

    private static native void EffectsSnow(ByteBuffer a, ByteBuffer b, int width, int height, int value);

    private static native void EffectsDecreaseColorDepth(ByteBuffer src, ByteBuffer dst, int width, int height, int depth);

    private static native void EffectsBrightness(ByteBuffer src, ByteBuffer dst, int width, int height, int brightness);

    private static native void EffectsContrast(ByteBuffer src, ByteBuffer dst, int width, int height, float contrast);

    private static native void EffectsGammaCorrection(ByteBuffer src, ByteBuffer dst, int width, int height, float value);

    private static native void EffectsTinyPlanet(ByteBuffer src, ByteBuffer dst, int width, int height, float zoom, float tilt);

    private static native void EffectsEngraving(ByteBuffer src, ByteBuffer dst, int width, int height, int red, int green);

    private static native void EffectsSharpening(ByteBuffer src, ByteBuffer dst, int width, int height, double increase);

    private static native void EffectsGaussianBlur(ByteBuffer src, ByteBuffer dst, int width, int height, int radiusX, int radiusY);

    /**
     * Converts to gray with the three per-channel constants, writing from src to dst, and then
     * optionally stretches contrast on the result.
     */
    public static void EFFECTS_Grayscale(IBitmap src, IBitmap dst, double redConversionConstant, double greenConversionConstant, double blueConversionConstant, boolean autoContrast) {
        ByteBuffer srcData = src.lockData();
        try {
            // The nested try ensures src is unlocked even when locking dst throws.
            ByteBuffer dstData = dst.lockData();
            try {

                EffectsGrayscale(srcData, dstData, src.getWidth(), src.getHeight(), redConversionConstant, greenConversionConstant, blueConversionConstant);

                if (autoContrast) {
                    // The same buffer is both input and output here, so auto contrast works in
                    // place on the gray result, with the flag set to true.
                    EffectsAutoContrast(dstData, dstData, src.getWidth(), src.getHeight(), true);
                }

            } finally {
                dst.unlockData();
            }
        } finally {
            src.unlockData();
        }
    }

    /**
     * Has the same structure as EFFECTS_Grayscale but calls the weighted native conversion.
     */
    public static void EFFECTS_WeightedGrayscale(IBitmap src, IBitmap dst, double redConversionConstant, double greenConversionConstant, double blueConversionConstant, boolean autoContrast) {
        ByteBuffer srcData = src.lockData();
        try {
            ByteBuffer dstData = dst.lockData();
            try {

                EffectsWeightedGrayscale(srcData, dstData, src.getWidth(), src.getHeight(), redConversionConstant, greenConversionConstant, blueConversionConstant);

                if (autoContrast) {
                    EffectsAutoContrast(dstData, dstData, src.getWidth(), src.getHeight(), true);
                }
            } finally {
                dst.unlockData();
            }
        } finally {
            src.unlockData();
        }
    }


    /**
     * Runs the sepia pass from src to dst and then, if applyGamma is set, gamma-corrects dst in
     * place.
     */
    public static void EFFECTS_Sepia(IBitmap srcBitmap, IBitmap dstBitmap, float sepiaIntensity, float totalSepiaIntensity, float gammaCorrection, float totalGammaCorrection, boolean applyGamma) {

        final ByteBuffer srcData = srcBitmap.lockData();
        try {
            ByteBuffer dstData = dstBitmap.lockData();
            try {

                float totalSepia = totalSepiaIntensity * 100f;
                float intensity = sepiaIntensity * 100f;

                // With an intensity of 0.31 and a total of 1.0, this computes 256 * 31 / 100 =
                // 79.36, which is truncated to 79.
                int value = transformValue(256f, totalSepia, intensity);

                LoggerFactory.getLogger(NativeEffects.class).debug("## EFFECTS_Sepia value:" + value);

                EffectsSepia(srcData, dstData, srcBitmap.getWidth(), srcBitmap.getHeight(), value);

                float gammaValue = getGammaValue(gammaCorrection);
                // Gamma runs only after sepia, on the already tinted destination.
                if (applyGamma) {
                    EffectsGammaCorrection(dstData, dstData, srcBitmap.getWidth(), srcBitmap.getHeight(), gammaValue);
                }

            } finally {
                dstBitmap.unlockData();
            }
        } finally {
            srcBitmap.unlockData();
        }
    }

    /**
     * Applies up to four adjustments in a fixed order: brightness, then either auto contrast or
     * manual contrast, then saturation, then gamma. The first step that runs reads src and writes
     * dst. If no step runs, src is copied into dst as a whole.
     */
    public static void EFFECTS_TuneImage(IBitmap src, IBitmap dst, float brightnessValue, boolean brightnessValueChanged, float contrast, boolean contrastChanged, float saturationValue, float totalSaturationValue, boolean saturationChanged, float gammaCorrection, boolean gammaCorrectionChanged, boolean autoContrast) {

        final ByteBuffer srcData = src.lockData();
        try {
            ByteBuffer tmpData = dst.lockData();
            try {
                // after the first applied step, every further step works in place on the destination buffer
                ByteBuffer currentPixelsBuffer = srcData;
                ByteBuffer nextPixelsBuffer = tmpData;

                boolean modified = false;
                if (brightnessValueChanged) {
                    // Brightness from -1 to 1 becomes a whole percent from -100 to 100; for
                    // example, 0.25 becomes 25 and 0.257 is truncated to 25.
                    int value = (int) (brightnessValue * 100f);
                    EffectsBrightness(currentPixelsBuffer, nextPixelsBuffer, src.getWidth(), src.getHeight(), value);
                    currentPixelsBuffer = nextPixelsBuffer;
                    modified = true;
                }

                // Auto contrast takes precedence, so contrastChanged is ignored while it is set;
                // here the native flag is false, whereas the grayscale paths pass true.
                if (autoContrast) {
                    EffectsAutoContrast(currentPixelsBuffer, nextPixelsBuffer, src.getWidth(), src.getHeight(), false);
                    currentPixelsBuffer = nextPixelsBuffer;
                    modified = true;
                } else {
                    if (contrastChanged) {
                        EffectsContrast(currentPixelsBuffer, nextPixelsBuffer, src.getWidth(), src.getHeight(), contrast);
                        currentPixelsBuffer = nextPixelsBuffer;
                        modified = true;
                    }
                }

                if (saturationChanged) {
                    // With the total at 1.0, a saturation of 0.5 gives 200 * 50 / 100 = 100, which
                    // reaches the native code as 1.0. A saturation of 0 gives 0.0, a saturation of
                    // 1 gives 2.0, and 0.333 truncates to 66, or 0.66.
                    int value = transformValue(200, totalSaturationValue * 100, saturationValue * 100f);
                    EffectsSaturation(currentPixelsBuffer, nextPixelsBuffer, src.getWidth(), src.getHeight(), value / 100f);
                    currentPixelsBuffer = nextPixelsBuffer;
                    modified = true;
                }

                // Gamma is the last step, so currentPixelsBuffer does not need to advance
                // afterwards.
                if (gammaCorrectionChanged) {
                    float gammaValue = getGammaValue(gammaCorrection);
                    EffectsGammaCorrection(currentPixelsBuffer, nextPixelsBuffer, src.getWidth(), src.getHeight(), gammaValue);
                    modified = true;
                }

                // This copy is the only path that writes dst when every flag is false.
                if (!modified) {
                    UtilBitmap.copy(src, dst);
                }

            } finally {
                dst.unlockData();
            }
        } finally {
            src.unlockData();
        }
    }

    /**
     * Maps a slider from 0 to 1 onto a gamma factor: 0.75 gives (101 - 75) / 25 = 1.04, 0 gives
     * 4.04, and 1 gives 0.04.
     */
    private static float getGammaValue(float gammaCorrection) {
        return (101 - (gammaCorrection * 100f)) / 25.0f;
    }

    public static void EFFECTS_BoostUp(IBitmap src, IBitmap dst, float redIntensityPercentage, float greenIntensityPercentage, float blueIntensityPercentage) {

        ByteBuffer srcData = src.lockData();
        try {
            ByteBuffer dstData = dst.lockData();
            try {
                // Each percentage is truncated to an int before the native call, so 12.9 becomes
                // 12.
                EffectsBoostUp(srcData, dstData, src.getWidth(), src.getHeight(), (int)redIntensityPercentage, (int)greenIntensityPercentage, (int)blueIntensityPercentage);
            } finally {
                dst.unlockData();
            }
        } finally {
            src.unlockData();
        }
    }

    /**
     * This and the next three vignette wrappers differ only in the native variant they call, and
     * they log the same message.
     */
    public static void EFFECTS_Vignette(IBitmap srcBitmap, IBitmap dstBitmap, float value) {

        final ByteBuffer srcData = srcBitmap.lockData();
        try {
            ByteBuffer dstData = dstBitmap.lockData();
            try {
                LoggerFactory.getLogger(NativeEffects.class).debug("## EFFECTS_Vignette value:" + value);
                EffectsVignette(srcData, dstData, srcBitmap.getWidth(), srcBitmap.getHeight(), value);
            } finally {
                dstBitmap.unlockData();
            }
        } finally {
            srcBitmap.unlockData();
        }
    }

    public static void EFFECTS_VignetteNew(IBitmap srcBitmap, IBitmap dstBitmap, float value) {

        final ByteBuffer srcData = srcBitmap.lockData();
        try {
            ByteBuffer dstData = dstBitmap.lockData();
            try {
                LoggerFactory.getLogger(NativeEffects.class).debug("## EFFECTS_Vignette value:" + value);
                EffectsVignetteNew(srcData, dstData, srcBitmap.getWidth(), srcBitmap.getHeight(), value);
            } finally {
                dstBitmap.unlockData();
            }
        } finally {
            srcBitmap.unlockData();
        }
    }


    public static void EFFECTS_VignetteFillWithBorder(IBitmap srcBitmap, IBitmap dstBitmap, float value) {

        final ByteBuffer srcData = srcBitmap.lockData();
        try {
            ByteBuffer dstData = dstBitmap.lockData();
            try {
                LoggerFactory.getLogger(NativeEffects.class).debug("## EFFECTS_Vignette value:" + value);
                EffectsVignetteFillWithBorder(srcData, dstData, srcBitmap.getWidth(), srcBitmap.getHeight(), value);
            } finally {
                dstBitmap.unlockData();
            }
        } finally {
            srcBitmap.unlockData();
        }
    }

    public static void EFFECTS_VignetteFillWithBorderNew(IBitmap srcBitmap, IBitmap dstBitmap, float value) {

        final ByteBuffer srcData = srcBitmap.lockData();
        try {
            ByteBuffer dstData = dstBitmap.lockData();
            try {
                LoggerFactory.getLogger(NativeEffects.class).debug("## EFFECTS_Vignette value:" + value);
                EffectsVignetteFillWithBorderNew(srcData, dstData, srcBitmap.getWidth(), srcBitmap.getHeight(), value);
            } finally {
                dstBitmap.unlockData();
            }
        } finally {
            srcBitmap.unlockData();
        }
    }

    /**
     * Only the source is locked, and the RGB comes straight from the native call.
     */
    public static RGB EFFECTS_MeasureWhiteBalance(IBitmap srcBitmap) {
        final ByteBuffer srcData = srcBitmap.lockData();
        try {
            return MeasureWhiteBalance(srcData, srcBitmap.getWidth(), srcBitmap.getHeight());
        } finally {
            srcBitmap.unlockData();
        }
    }

    /**
     * A null color throws a NullPointerException at color.r while both buffers are locked, and the
     * finally blocks still unlock them.
     */
    public static void EFFECTS_WhiteBalance(IBitmap srcBitmap, IBitmap dstBitmap, RGB color) {
        final ByteBuffer srcData = srcBitmap.lockData();
        try {
            ByteBuffer dstData = dstBitmap.lockData();
            try {
                EffectsWhiteBalance(srcData, dstData, srcBitmap.getWidth(), srcBitmap.getHeight(), color.r, color.g, color.b);
            } finally {
                dstBitmap.unlockData();
            }
        } finally {
            srcBitmap.unlockData();
        }
    }

    public static void EFFECTS_HUE(IBitmap srcBitmap, IBitmap dstBitmap, float hue, float totalHue) {

        final ByteBuffer srcData = srcBitmap.lockData();
        try {
            ByteBuffer dstData = dstBitmap.lockData();

            // Both values are scaled to whole percents and truncated before their ratio is taken.
            int weightHue = (int) (totalHue * 100f);
            int weight = (int) (hue * 100f);
            try {
                // transformValue returns an int, so the angle is always a whole number of degrees;
                // for example, a hue of 0.5 over a total of 1.0 gives 180.0.
                float hueValue = transformValue(360, weightHue, weight);

                LoggerFactory.getLogger(NativeEffects.class).debug("## EFFECTS_HUE value:" + hueValue);

                // The matrix starts as the identity and is then rotated by hueValue, and its array
                // is what the native pass receives.
                ColorSpaceMatrix colorSpaceMatrix = new ColorSpaceMatrix();
                colorSpaceMatrix.identity();
                colorSpaceMatrix.setHue(hueValue);

                EffectsHUE(srcData, dstData, srcBitmap.getWidth(), srcBitmap.getHeight(), colorSpaceMatrix.getMatrix());
            } finally {
                dstBitmap.unlockData();
            }
        } finally {
            srcBitmap.unlockData();
        }

    }

    /**
     * Scales value from the range 0..maxValue onto 0..maxDestination and truncates toward zero. A
     * maxValue of 0 yields infinity or NaN before the cast, which becomes Integer.MAX_VALUE,
     * Integer.MIN_VALUE or 0.
     */
    private static int transformValue(float maxDestination, float maxValue, float value) {
        return (int) (maxDestination * value / maxValue);
    }


}
