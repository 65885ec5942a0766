package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat4l (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat4l", isInAndroidSdk = false)
public class Shadow_mat4l {

    @Implementation
    protected void mat4lplusmat4d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4lplusmat4dAssign(long[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4lminusmat4d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4lminusmat4dAssign(long[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesmat4d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesmat4dAssign(long[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4lplusmat4f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4lplusmat4fAssign(long[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4lminusmat4f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4lminusmat4fAssign(long[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesmat4f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesmat4fAssign(long[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4lplusmat4l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4lplusmat4lAssign(long[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4lminusmat4l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4lminusmat4lAssign(long[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesmat4l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesmat4lAssign(long[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4lplusmat4i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4lplusmat4iAssign(long[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4lminusmat4i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4lminusmat4iAssign(long[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesmat4i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesmat4iAssign(long[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4ltimesvec4d(double[] result, long[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ltimesvec4f(float[] result, long[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ltimesvec4l(long[] result, long[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ltimesvec4i(long[] result, long[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ltimesvec3d(double[] result, long[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ltimesvec3f(float[] result, long[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ltimesvec3l(long[] result, long[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4ltimesvec3i(long[] result, long[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }
}
