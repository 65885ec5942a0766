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
    protected void mat3iplusmat3d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3iminusmat3d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3itimesmat3d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3iplusmat3dAssign(int[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3iminusmat3dAssign(int[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3itimesmat3dAssign(int[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3iplusmat3f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3iminusmat3f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3itimesmat3f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3iplusmat3fAssign(int[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3iminusmat3fAssign(int[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3itimesmat3fAssign(int[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3iplusmat3l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3iminusmat3l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3itimesmat3l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3iplusmat3lAssign(int[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3iminusmat3lAssign(int[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3itimesmat3lAssign(int[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3iplusmat3i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3iminusmat3i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3itimesmat3i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3iplusmat3iAssign(int[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3iminusmat3iAssign(int[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3itimesmat3iAssign(int[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3itimesvec3d(double[] result, int[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3itimesvec3f(float[] result, int[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3itimesvec3l(long[] result, int[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3itimesvec3i(int[] result, int[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3itimesvec2d(double[] result, int[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3itimesvec2f(float[] result, int[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3itimesvec2l(long[] result, int[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3itimesvec2i(int[] result, int[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }
}
