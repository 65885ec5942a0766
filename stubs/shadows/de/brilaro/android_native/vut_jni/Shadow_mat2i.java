package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat2i (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat2i", isInAndroidSdk = false)
public class Shadow_mat2i {

    @Implementation
    protected void mat2iminusmat2d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2iminusmat2dAssign(int[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2iminusmat2f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2iminusmat2fAssign(int[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2iminusmat2i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2iminusmat2iAssign(int[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2iminusmat2l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2iminusmat2lAssign(int[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2iplusmat2d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2iplusmat2dAssign(int[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2iplusmat2f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2iplusmat2fAssign(int[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2iplusmat2i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2iplusmat2iAssign(int[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2iplusmat2l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2iplusmat2lAssign(int[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2itimesmat2d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2itimesmat2dAssign(int[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2itimesmat2f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2itimesmat2fAssign(int[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2itimesmat2i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2itimesmat2iAssign(int[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2itimesmat2l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2itimesmat2lAssign(int[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2itimesvec2d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2itimesvec2f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2itimesvec2i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2itimesvec2l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }
}
