package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat3l (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat3l", isInAndroidSdk = false)
public class Shadow_mat3l {

    @Implementation
    protected void mat3lminusmat3d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3lminusmat3dAssign(long[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3lminusmat3f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3lminusmat3fAssign(long[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3lminusmat3i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3lminusmat3iAssign(long[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3lminusmat3l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3lminusmat3lAssign(long[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3lplusmat3d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3lplusmat3dAssign(long[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3lplusmat3f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3lplusmat3fAssign(long[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3lplusmat3i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3lplusmat3iAssign(long[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3lplusmat3l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3lplusmat3lAssign(long[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ltimesmat3d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesmat3dAssign(long[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ltimesmat3f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesmat3fAssign(long[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ltimesmat3i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesmat3iAssign(long[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ltimesmat3l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesmat3lAssign(long[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ltimesvec2d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesvec2f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesvec2i(long[] p0, long[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesvec2l(long[] p0, long[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesvec3d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesvec3f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesvec3i(long[] p0, long[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ltimesvec3l(long[] p0, long[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }
}
