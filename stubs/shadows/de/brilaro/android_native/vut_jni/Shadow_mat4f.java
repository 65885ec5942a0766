package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat4f (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat4f", isInAndroidSdk = false)
public class Shadow_mat4f {

    @Implementation
    protected void mat4fplusmat4d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4fplusmat4dAssign(float[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4fminusmat4d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4fminusmat4dAssign(float[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesmat4d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesmat4dAssign(float[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4fplusmat4f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4fplusmat4fAssign(float[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4fminusmat4f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4fminusmat4fAssign(float[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesmat4f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesmat4fAssign(float[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4fplusmat4l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4fplusmat4lAssign(float[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4fminusmat4l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4fminusmat4lAssign(float[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesmat4l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesmat4lAssign(float[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4fplusmat4i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4fplusmat4iAssign(float[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4fminusmat4i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4fminusmat4iAssign(float[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesmat4i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesmat4iAssign(float[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ftimesvec4d(double[] result, float[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ftimesvec4f(float[] result, float[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ftimesvec4l(float[] result, float[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ftimesvec4i(float[] result, float[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ftimesvec3d(double[] result, float[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ftimesvec3f(float[] result, float[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ftimesvec3l(float[] result, float[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ftimesvec3i(float[] result, float[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected float[] mat4finvert(float[] matrix) {
        return MatrixMath.invertF(matrix, 4);
    }
}
