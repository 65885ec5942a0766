package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat4d (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat4d", isInAndroidSdk = false)
public class Shadow_mat4d {

    @Implementation
    protected double[] mat4dinvert(double[] matrix) {
        return MatrixMath.invertD(matrix, 4);
    }

    @Implementation
    protected void mat4dminusmat4d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dminusmat4dAssign(double[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dminusmat4f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dminusmat4fAssign(double[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dminusmat4l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dminusmat4lAssign(double[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dminusmat4i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dminusmat4iAssign(double[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dplusmat4d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dplusmat4dAssign(double[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dplusmat4f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dplusmat4fAssign(double[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dplusmat4l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dplusmat4lAssign(double[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dplusmat4i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dplusmat4iAssign(double[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesmat4d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesmat4dAssign(double[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesmat4f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesmat4fAssign(double[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesmat4l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesmat4lAssign(double[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesmat4i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesmat4iAssign(double[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4dtimesvec4d(double[] result, double[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4dtimesvec4f(double[] result, double[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4dtimesvec4l(double[] result, double[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4dtimesvec4i(double[] result, double[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4dtimesvec3d(double[] result, double[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4dtimesvec3f(double[] result, double[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4dtimesvec3l(double[] result, double[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4dtimesvec3i(double[] result, double[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }
}
