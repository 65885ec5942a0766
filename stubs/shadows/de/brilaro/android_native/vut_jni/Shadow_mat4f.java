package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat4f (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat4f", isInAndroidSdk = false)
public class Shadow_mat4f {

    @Implementation
    protected void mat4fplusmat4d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4fplusmat4dAssign(float[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4fminusmat4d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4fminusmat4dAssign(float[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ftimesmat4d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesmat4dAssign(float[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4fplusmat4f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4fplusmat4fAssign(float[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4fminusmat4f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4fminusmat4fAssign(float[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ftimesmat4f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesmat4fAssign(float[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4fplusmat4l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4fplusmat4lAssign(float[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4fminusmat4l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4fminusmat4lAssign(float[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ftimesmat4l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesmat4lAssign(float[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4fplusmat4i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4fplusmat4iAssign(float[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4fminusmat4i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4fminusmat4iAssign(float[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ftimesmat4i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesmat4iAssign(float[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ftimesvec4d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesvec4f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesvec4l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesvec4i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesvec3d(double[] p0, float[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesvec3f(float[] p0, float[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesvec3l(float[] p0, float[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ftimesvec3i(float[] p0, float[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected float[] mat4finvert(float[] p0) {
        return MatrixMath.invertF(p0, 4);
    }
}
