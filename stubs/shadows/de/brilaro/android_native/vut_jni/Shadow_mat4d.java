package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat4d (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat4d", isInAndroidSdk = false)
public class Shadow_mat4d {

    @Implementation
    protected double[] mat4dinvert(double[] p0) {
        return MatrixMath.invertD(p0, 4);
    }

    @Implementation
    protected void mat4dminusmat4d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dminusmat4dAssign(double[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dminusmat4f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dminusmat4fAssign(double[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dminusmat4l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dminusmat4lAssign(double[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dminusmat4i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dminusmat4iAssign(double[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dplusmat4d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dplusmat4dAssign(double[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dplusmat4f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dplusmat4fAssign(double[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dplusmat4l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dplusmat4lAssign(double[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dplusmat4i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dplusmat4iAssign(double[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dtimesmat4d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesmat4dAssign(double[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dtimesmat4f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesmat4fAssign(double[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dtimesmat4l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesmat4lAssign(double[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dtimesmat4i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesmat4iAssign(double[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4dtimesvec4d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesvec4f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesvec4l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesvec4i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesvec3d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesvec3f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesvec3l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4dtimesvec3i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }
}
