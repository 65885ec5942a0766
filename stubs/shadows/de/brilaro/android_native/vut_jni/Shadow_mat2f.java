package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat2f (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat2f", isInAndroidSdk = false)
public class Shadow_mat2f {

    @Implementation
    protected float[] mat2finvert(float[] p0) {
        return MatrixMath.invertF(p0, 2);
    }

    @Implementation
    protected void mat2fminusmat2d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2fminusmat2dAssign(float[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2fminusmat2f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2fminusmat2fAssign(float[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2fminusmat2i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2fminusmat2iAssign(float[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2fminusmat2l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2fminusmat2lAssign(float[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2fplusmat2d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2fplusmat2dAssign(float[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2fplusmat2f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2fplusmat2fAssign(float[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2fplusmat2i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2fplusmat2iAssign(float[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2fplusmat2l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2fplusmat2lAssign(float[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ftimesmat2d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ftimesmat2dAssign(float[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ftimesmat2f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ftimesmat2fAssign(float[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ftimesmat2i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ftimesmat2iAssign(float[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ftimesmat2l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ftimesmat2lAssign(float[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ftimesvec2d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ftimesvec2f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ftimesvec2i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ftimesvec2l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }
}
