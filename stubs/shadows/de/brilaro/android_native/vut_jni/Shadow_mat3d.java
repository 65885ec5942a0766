/*
 * Under Robolectric, each method here runs in place of the same-named method of the class named in
 * @Implements, and forwards its arrays to MatrixMath with size 3. The Assign variants pass dst as
 * both the destination and the left operand. mapRect, Nscale, Nrotate and Ntranslate hand their
 * values array and arguments unchanged to the matching MatrixMath methods.
 */
package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat3d (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat3d", isInAndroidSdk = false)
public class Shadow_mat3d {

    @Implementation
    protected void mat3dplusmat3d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dplusmat3f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dplusmat3l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dplusmat3i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.plus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dminusmat3d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dminusmat3f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dminusmat3l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dminusmat3i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.minus(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesmat3d(double[] dst, double[] lhs, double[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesmat3f(double[] dst, double[] lhs, float[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesmat3l(double[] dst, double[] lhs, long[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesmat3i(double[] dst, double[] lhs, int[] rhs) {
        MatrixMath.times(dst, lhs, rhs, 3);
    }

    @Implementation
    protected void mat3dplusmat3dAssign(double[] dst, double[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dplusmat3fAssign(double[] dst, float[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dplusmat3lAssign(double[] dst, long[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dplusmat3iAssign(double[] dst, int[] rhs) {
        MatrixMath.plus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dminusmat3dAssign(double[] dst, double[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dminusmat3fAssign(double[] dst, float[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dminusmat3lAssign(double[] dst, long[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dminusmat3iAssign(double[] dst, int[] rhs) {
        MatrixMath.minus(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesmat3dAssign(double[] dst, double[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesmat3fAssign(double[] dst, float[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesmat3lAssign(double[] dst, long[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesmat3iAssign(double[] dst, int[] rhs) {
        MatrixMath.times(dst, dst, rhs, 3);
    }

    @Implementation
    protected void mat3dtimesvec3d(double[] result, double[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3dtimesvec3f(double[] result, double[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3dtimesvec3l(double[] result, double[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3dtimesvec3i(double[] result, double[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3dtimesvec2d(double[] result, double[] matrix, double[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3dtimesvec2f(double[] result, double[] matrix, float[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3dtimesvec2l(double[] result, double[] matrix, long[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected void mat3dtimesvec2i(double[] result, double[] matrix, int[] vector) {
        MatrixMath.timesVector(result, matrix, vector, 3);
    }

    @Implementation
    protected double[] mat3dinvert(double[] matrix) {
        return MatrixMath.invertD(matrix, 3);
    }

    @Implementation
    protected void mapRect(double[] values, double[] target, double[] source, int fitMode, int gravityX, int gravityY) {
        MatrixMath.mapRect(values, target, source, fitMode, gravityX, gravityY);
    }

    @Implementation
    protected void Nscale(double[] values, double sx, double sy, double px, double py) {
        MatrixMath.scale(values, sx, sy, px, py);
    }

    @Implementation
    protected void Nrotate(double[] values, double rad, double px, double py) {
        MatrixMath.rotate(values, rad, px, py);
    }

    @Implementation
    protected void Ntranslate(double[] values, double dx, double dy) {
        MatrixMath.translate(values, dx, dy);
    }
}
