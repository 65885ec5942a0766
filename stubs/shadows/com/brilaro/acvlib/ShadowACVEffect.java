package com.brilaro.acvlib;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Small working stand-in for the ACV curves library (its native library can't be had): reads a
 * Photoshop curves file (.acv: version, number of curves, then per curve its points as output and
 * input, big-endian shorts; the first curve is the composite one, then red, green and blue), and
 * applies it as the sepia effect uses it: each pixel is made grey (average, luminosity or
 * lightness), put through the composite curve and the colour's curve (points joined by straight
 * lines), and mixed with the original by the effect's scale. Alpha is kept.
 */
@Implements(value = ACVEffect.class, isInAndroidSdk = false)
public class ShadowACVEffect {
    private static final Map<Long, int[][]> CURVES = new HashMap<>();
    private static long sNext = 1;
    private int[][] mCurves;
    private float mScale = 1;

    @Implementation
    protected long readACV(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        in.getShort(); // version
        int count = in.getShort();
        int[][] curves = new int[4][];
        for (int c = 0; c < count; c++) {
            int points = in.getShort();
            int[] outputs = new int[points];
            int[] inputs = new int[points];
            for (int p = 0; p < points; p++) {
                outputs[p] = in.getShort();
                inputs[p] = in.getShort();
            }
            if (c < 4) {
                curves[c] = table(inputs, outputs);
            }
        }
        for (int c = 0; c < 4; c++) {
            if (curves[c] == null) {
                curves[c] = table(new int[] {0, 255}, new int[] {0, 255});
            }
        }
        return handle(curves);
    }

    private long handle(int[][] curves) {
        mCurves = curves;
        synchronized (CURVES) {
            CURVES.put(sNext, curves);
            return sNext++;
        }
    }

    /** The curve through the points as a table of 256 values, straight between the points. */
    private static int[] table(int[] inputs, int[] outputs) {
        int[] t = new int[256];
        for (int v = 0; v < 256; v++) {
            int p = 1;
            while (p < inputs.length - 1 && inputs[p] < v) {
                p++;
            }
            int x0 = inputs[p - 1];
            int x1 = inputs[p];
            float f = x1 == x0 ? 1 : Math.max(0, Math.min(1, (v - x0) / (float) (x1 - x0)));
            t[v] = Math.max(0, Math.min(255, Math.round(outputs[p - 1] + f * (outputs[p] - outputs[p - 1]))));
        }
        return t;
    }

    @Implementation
    protected long copyACV(long source) {
        synchronized (CURVES) {
            return handle(CURVES.get(source));
        }
    }

    @Implementation
    protected void scale(float scale) {
        mScale = scale;
    }

    @Implementation
    protected void destroyACV() {
    }

    @Implementation
    protected void applyEffect(ByteBuffer src, ByteBuffer dst, long srcCap, long dstCap, int method, int format) {
        int bytes = format == 0 ? 4 : 3;
        for (int i = 0; i + bytes <= srcCap; i += bytes) {
            int r = src.get(i) & 0xFF;
            int g = src.get(i + 1) & 0xFF;
            int b = src.get(i + 2) & 0xFF;
            int grey = method == 1 ? Math.round(0.21f * r + 0.72f * g + 0.07f * b)
                    : method == 2 ? (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 2 : (r + g + b) / 3;
            int master = mCurves[0][grey];
            int[] in = {r, g, b};
            for (int c = 0; c < 3; c++) {
                int toned = mCurves[c + 1][master];
                dst.put(i + c, (byte) Math.round(in[c] + (toned - in[c]) * mScale));
            }
            if (bytes == 4) {
                dst.put(i + 3, src.get(i + 3));
            }
        }
    }
}
