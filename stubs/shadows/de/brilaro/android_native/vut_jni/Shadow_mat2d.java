package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat2d (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat2d", isInAndroidSdk = false)
public class Shadow_mat2d {

    @Implementation
    protected void mat2dplusmat2d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dplusmat2dAssign(double[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dplusmat2f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dplusmat2fAssign(double[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dplusmat2l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dplusmat2lAssign(double[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dplusmat2i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dplusmat2iAssign(double[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dminusmat2d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dminusmat2dAssign(double[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dminusmat2f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dminusmat2fAssign(double[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dminusmat2l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dminusmat2lAssign(double[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dminusmat2i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dminusmat2iAssign(double[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dtimesmat2d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dtimesmat2dAssign(double[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dtimesmat2f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dtimesmat2fAssign(double[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dtimesmat2l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dtimesmat2lAssign(double[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dtimesmat2i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dtimesmat2iAssign(double[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 2);
    }

    @Implementation
    protected void mat2dtimesvec2d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dtimesvec2f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dtimesvec2l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected void mat2dtimesvec2i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 2);
    }

    @Implementation
    protected double[] mat2dinvert(double[] p0) {
        return MatrixMath.invertD(p0, 2);
    }
}
