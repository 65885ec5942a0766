/*
 * Under Robolectric, each method here runs in place of the same-named method of the class named in
 * @Implements, and forwards its arrays to MatrixMath with size 2. The result array may be float[]
 * or double[], depending on the right operand. The Assign variants pass dst as both the
 * destination and the left operand, and mat2finvert returns the array produced by
 * MatrixMath.invertF.
 */
package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat2f (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat2f", isInAndroidSdk = false)
public class Shadow_mat2f {

    @Implementation
    protected float[] mat2finvert(float[] matrix) {
        return MatrixMath.invertF(matrix, 2);
    }

    @Implementation
    protected void mat2fminusmat2d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2fminusmat2dAssign(float[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2fminusmat2f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2fminusmat2fAssign(float[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2fminusmat2i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2fminusmat2iAssign(float[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2fminusmat2l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2fminusmat2lAssign(float[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2fplusmat2d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2fplusmat2dAssign(float[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2fplusmat2f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2fplusmat2fAssign(float[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2fplusmat2i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2fplusmat2iAssign(float[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2fplusmat2l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2fplusmat2lAssign(float[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesmat2d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesmat2dAssign(float[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesmat2f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesmat2fAssign(float[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesmat2i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesmat2iAssign(float[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesmat2l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesmat2lAssign(float[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ftimesvec2d(double[] result, float[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2ftimesvec2f(float[] result, float[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2ftimesvec2i(float[] result, float[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2ftimesvec2l(float[] result, float[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }
}
