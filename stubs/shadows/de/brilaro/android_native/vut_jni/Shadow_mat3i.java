package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat3i (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat3i", isInAndroidSdk = false)
public class Shadow_mat3i {

    @Implementation
    protected void mat3iplusmat3d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3iminusmat3d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesmat3d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3iplusmat3dAssign(int[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3iminusmat3dAssign(int[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3itimesmat3dAssign(int[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3iplusmat3f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3iminusmat3f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesmat3f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3iplusmat3fAssign(int[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3iminusmat3fAssign(int[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3itimesmat3fAssign(int[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3iplusmat3l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3iminusmat3l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesmat3l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3iplusmat3lAssign(int[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3iminusmat3lAssign(int[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3itimesmat3lAssign(int[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3iplusmat3i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3iminusmat3i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesmat3i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3iplusmat3iAssign(int[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3iminusmat3iAssign(int[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3itimesmat3iAssign(int[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3itimesvec3d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesvec3f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesvec3l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesvec3i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesvec2d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesvec2f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesvec2l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3itimesvec2i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }
}
