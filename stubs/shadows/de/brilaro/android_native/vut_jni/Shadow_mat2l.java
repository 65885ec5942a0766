/*
 * Under Robolectric, each method here runs in place of the same-named method of the class named in
 * @Implements, and forwards its arrays to MatrixMath with size 2. The array type of dst or result
 * is taken from each signature as written. The Assign variants pass dst as both the destination
 * and the left operand.
 */
package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat2l (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat2l", isInAndroidSdk = false)
public class Shadow_mat2l {

    @Implementation
    protected void mat2lplusmat2d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2lplusmat2dAssign(long[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2lminusmat2d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2lminusmat2dAssign(long[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesmat2d(double[] dst, long[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesmat2dAssign(long[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2lplusmat2f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2lplusmat2fAssign(long[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2lminusmat2f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2lminusmat2fAssign(long[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesmat2f(float[] dst, long[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesmat2fAssign(long[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2lplusmat2l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2lplusmat2lAssign(long[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2lminusmat2l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2lminusmat2lAssign(long[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesmat2l(float[] dst, long[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesmat2lAssign(long[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2lplusmat2i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2lplusmat2iAssign(long[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2lminusmat2i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2lminusmat2iAssign(long[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesmat2i(float[] dst, long[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesmat2iAssign(long[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 2);
    }

    @Implementation
    protected void mat2ltimesvec2d(double[] result, long[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2ltimesvec2f(float[] result, long[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2ltimesvec2l(long[] result, long[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }

    @Implementation
    protected void mat2ltimesvec2i(long[] result, long[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 2);
    }
}
