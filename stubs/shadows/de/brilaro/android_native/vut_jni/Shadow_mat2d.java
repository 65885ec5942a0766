/*
 * Under Robolectric, each method here runs in place of the same-named method of the class named in
 * @Implements, and hands its arrays to MatrixMath with size 2. The Assign variants pass dst as
 * both the destination and the left operand. mat2dinvert returns whatever MatrixMath.invertD gives
 * for the matrix.
 */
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
    protected void mat2dplusmat2d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dplusmat2dAssign(double[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dplusmat2f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dplusmat2fAssign(double[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dplusmat2l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dplusmat2lAssign(double[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dplusmat2i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dplusmat2iAssign(double[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dminusmat2d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dminusmat2dAssign(double[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dminusmat2f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dminusmat2fAssign(double[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dminusmat2l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dminusmat2lAssign(double[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dminusmat2i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dminusmat2iAssign(double[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesmat2d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesmat2dAssign(double[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesmat2f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesmat2fAssign(double[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesmat2l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesmat2lAssign(double[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesmat2i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesmat2iAssign(double[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2dtimesvec2d(double[] result, double[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2dtimesvec2f(double[] result, double[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2dtimesvec2l(double[] result, double[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2dtimesvec2i(double[] result, double[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected double[] mat2dinvert(double[] matrix) {
        return MatrixMath.invertD(matrix, 2);
    }
}
