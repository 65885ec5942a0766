/*
 * Under Robolectric, each method here runs in place of the same-named method of the class named in
 * @Implements, and forwards its arrays to MatrixMath with size 2. The array type of dst or result
 * follows the method's signature rather than the operand types alone. The Assign variants pass dst
 * as both the destination and the left operand.
 */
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
    protected void mat2iminusmat2d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2iminusmat2dAssign(int[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2iminusmat2f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2iminusmat2fAssign(int[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2iminusmat2i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2iminusmat2iAssign(int[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2iminusmat2l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2iminusmat2lAssign(int[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2iplusmat2d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2iplusmat2dAssign(int[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2iplusmat2f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2iplusmat2fAssign(int[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2iplusmat2i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2iplusmat2iAssign(int[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2iplusmat2l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2iplusmat2lAssign(int[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2itimesmat2d(double[] dst, int[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2itimesmat2dAssign(int[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2itimesmat2f(float[] dst, int[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2itimesmat2fAssign(int[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2itimesmat2i(int[] dst, int[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2itimesmat2iAssign(int[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2itimesmat2l(long[] dst, int[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2itimesmat2lAssign(int[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2itimesvec2d(double[] result, int[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2itimesvec2f(float[] result, int[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2itimesvec2i(int[] result, int[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2itimesvec2l(long[] result, int[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }
}
