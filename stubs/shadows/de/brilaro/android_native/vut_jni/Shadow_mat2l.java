package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat2l (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat2l", isInAndroidSdk = false)
public class Shadow_mat2l {

    @Implementation
    protected void mat2lplusmat2d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2lplusmat2dAssign(long[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2lminusmat2d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2lminusmat2dAssign(long[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ltimesmat2d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ltimesmat2dAssign(long[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2lplusmat2f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2lplusmat2fAssign(long[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2lminusmat2f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2lminusmat2fAssign(long[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ltimesmat2f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ltimesmat2fAssign(long[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2lplusmat2l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2lplusmat2lAssign(long[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2lminusmat2l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2lminusmat2lAssign(long[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ltimesmat2l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ltimesmat2lAssign(long[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2lplusmat2i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2lplusmat2iAssign(long[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2lminusmat2i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2lminusmat2iAssign(long[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ltimesmat2i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ltimesmat2iAssign(long[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2ltimesvec2d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ltimesvec2f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ltimesvec2l(long[] p0, long[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2ltimesvec2i(long[] p0, long[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }
}
