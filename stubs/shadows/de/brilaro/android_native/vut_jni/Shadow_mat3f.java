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
    protected void mat3fplusmat3d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3fplusmat3dAssign(float[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3fminusmat3d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3fminusmat3dAssign(float[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ftimesmat3d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesmat3dAssign(float[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3fplusmat3f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3fplusmat3fAssign(float[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3fminusmat3f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3fminusmat3fAssign(float[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ftimesmat3f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesmat3fAssign(float[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3fplusmat3l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3fplusmat3lAssign(float[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3fminusmat3l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3fminusmat3lAssign(float[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ftimesmat3l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesmat3lAssign(float[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3fplusmat3i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3fplusmat3iAssign(float[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3fminusmat3i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3fminusmat3iAssign(float[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ftimesmat3i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesmat3iAssign(float[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3ftimesvec3d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesvec3f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesvec3l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesvec3i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesvec2d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesvec2f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesvec2l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3ftimesvec2i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mapRect(float[] p0, float[] p1, float[] p2, int p3, int p4, int p5) {
        MatrixMath.mapRect(p0, p1, p2, p3, p4, p5);
    }

    @Implementation
    protected void Nscale(float[] p0, float p1, float p2, float p3, float p4) {
        MatrixMath.scale(p0, p1, p2, p3, p4);
    }

    @Implementation
    protected void Nrotate(float[] p0, float p1, float p2, float p3) {
        MatrixMath.rotate(p0, p1, p2, p3);
    }

    @Implementation
    protected void Ntranslate(float[] p0, float p1, float p2) {
        MatrixMath.translate(p0, p1, p2);
    }

    @Implementation
    protected float[] mat3finvert(float[] p0) {
        return MatrixMath.invertF(p0, 3);
    }
}
