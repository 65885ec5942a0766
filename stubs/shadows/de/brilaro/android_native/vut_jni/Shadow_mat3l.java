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
    protected void mat3lminusmat3d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3lminusmat3dAssign(long[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3lminusmat3f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3lminusmat3fAssign(long[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3lminusmat3i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3lminusmat3iAssign(long[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3lminusmat3l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3lminusmat3lAssign(long[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3lplusmat3d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3lplusmat3dAssign(long[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3lplusmat3f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3lplusmat3fAssign(long[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3lplusmat3i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3lplusmat3iAssign(long[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3lplusmat3l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3lplusmat3lAssign(long[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesmat3d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesmat3dAssign(long[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesmat3f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesmat3fAssign(long[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesmat3i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesmat3iAssign(long[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesmat3l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesmat3lAssign(long[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ltimesvec2d(double[] result, long[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ltimesvec2f(float[] result, long[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ltimesvec2i(long[] result, long[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ltimesvec2l(long[] result, long[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ltimesvec3d(double[] result, long[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ltimesvec3f(float[] result, long[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ltimesvec3i(long[] result, long[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ltimesvec3l(long[] result, long[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }
}
