package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat4i (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat4i", isInAndroidSdk = false)
public class Shadow_mat4i {

    @Implementation
    protected void mat4iplusmat4d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4iplusmat4dAssign(int[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4iminusmat4d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4iminusmat4dAssign(int[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4itimesmat4d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4itimesmat4dAssign(int[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4iplusmat4f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4iplusmat4fAssign(int[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4iminusmat4f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4iminusmat4fAssign(int[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4itimesmat4f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4itimesmat4fAssign(int[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4iplusmat4l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4iplusmat4lAssign(int[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4iminusmat4l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4iminusmat4lAssign(int[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4itimesmat4l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4itimesmat4lAssign(int[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4iplusmat4i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4iplusmat4iAssign(int[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4iminusmat4i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4iminusmat4iAssign(int[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4itimesmat4i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 4);
    }

    @Implementation
    protected void mat4itimesmat4iAssign(int[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 4);
    }

    @Implementation
    protected void mat4itimesvec3d(double[] result, int[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4itimesvec3f(float[] result, int[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4itimesvec3l(long[] result, int[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4itimesvec3i(int[] result, int[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4itimesvec4d(double[] result, int[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4itimesvec4f(float[] result, int[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4itimesvec4l(long[] result, int[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }

    @Implementation
    protected void mat4itimesvec4i(int[] result, int[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 4);
    }
}
