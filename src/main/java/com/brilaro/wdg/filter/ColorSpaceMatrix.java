package com.brilaro.wdg.filter;

/**
 * A 4x5 colour matrix, row by row for red, green, blue and alpha: each row gives the weights of
 * the input red, green, blue and alpha and an offset (in 0..255).
 */
public class ColorSpaceMatrix {
    private final float[] mMatrix = new float[20];

    public ColorSpaceMatrix() {
        identity();
    }

    public void identity() {
        java.util.Arrays.fill(mMatrix, 0);
        mMatrix[0] = mMatrix[6] = mMatrix[12] = mMatrix[18] = 1;
    }

    /**
     * Follows this matrix by a rotation of the hue by the given degrees, keeping the luminance.
     */
    public void setHue(float degrees) {
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float[] hue = {
                0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
                0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
                0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
                0, 0, 0, 1, 0
        };
        float[] result = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 5; col++) {
                float v = col == 4 ? hue[row * 5 + 4] : 0;
                for (int k = 0; k < 4; k++) {
                    v += hue[row * 5 + k] * mMatrix[k * 5 + col];
                }
                result[row * 5 + col] = v;
            }
        }
        System.arraycopy(result, 0, mMatrix, 0, 20);
    }

    public float[] getMatrix() {
        return mMatrix;
    }
}
