/*
 * Under Robolectric, each method here runs in place of the same-named method of the class named in
 * @Implements, and forwards its arrays to MatrixMath with size 3. The Assign variants pass dst as
 * both the destination and the left operand. mapRect, Nscale, Nrotate and Ntranslate pass their
 * float values array and arguments straight to MatrixMath, and mat3finvert returns the result of
 * MatrixMath.invertF.
 */
package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat3f (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat3f", isInAndroidSdk = false)
public class Shadow_mat3f {

    @Implementation
    protected void mat3fplusmat3d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3fplusmat3dAssign(float[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3fminusmat3d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3fminusmat3dAssign(float[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesmat3d(double[] dst, float[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesmat3dAssign(float[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3fplusmat3f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3fplusmat3fAssign(float[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3fminusmat3f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3fminusmat3fAssign(float[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesmat3f(float[] dst, float[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesmat3fAssign(float[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3fplusmat3l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3fplusmat3lAssign(float[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3fminusmat3l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3fminusmat3lAssign(float[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesmat3l(float[] dst, float[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesmat3lAssign(float[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3fplusmat3i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3fplusmat3iAssign(float[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3fminusmat3i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3fminusmat3iAssign(float[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesmat3i(float[] dst, float[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesmat3iAssign(float[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3ftimesvec3d(double[] result, float[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ftimesvec3f(float[] result, float[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ftimesvec3l(float[] result, float[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ftimesvec3i(float[] result, float[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ftimesvec2d(double[] result, float[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ftimesvec2f(float[] result, float[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ftimesvec2l(float[] result, float[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3ftimesvec2i(float[] result, float[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mapRect(float[] values, float[] target, float[] source, int fitMode, int gravityX, int gravityY) {
        MatrixMath.mapRect(values, target, source, fitMode, gravityX, gravityY);
    }

    @Implementation
    protected void Nscale(float[] values, float sx, float sy, float px, float py) {
        MatrixMath.scale(values, sx, sy, px, py);
    }

    @Implementation
    protected void Nrotate(float[] values, float rad, float px, float py) {
        MatrixMath.rotate(values, rad, px, py);
    }

    @Implementation
    protected void Ntranslate(float[] values, float dx, float dy) {
        MatrixMath.translate(values, dx, dy);
    }

    @Implementation
    protected float[] mat3finvert(float[] matrix) {
        return MatrixMath.invertF(matrix, 3);
    }
}
