package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat4l (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat4l", isInAndroidSdk = false)
public class Shadow_mat4l {

    @Implementation
    protected void mat4lplusmat4d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4lplusmat4dAssign(long[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4lminusmat4d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4lminusmat4dAssign(long[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ltimesmat4d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesmat4dAssign(long[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4lplusmat4f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4lplusmat4fAssign(long[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4lminusmat4f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4lminusmat4fAssign(long[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ltimesmat4f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesmat4fAssign(long[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4lplusmat4l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4lplusmat4lAssign(long[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4lminusmat4l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4lminusmat4lAssign(long[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ltimesmat4l(float[] p0, long[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesmat4lAssign(long[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4lplusmat4i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4lplusmat4iAssign(long[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4lminusmat4i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4lminusmat4iAssign(long[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ltimesmat4i(float[] p0, long[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesmat4iAssign(long[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4ltimesvec4d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesvec4f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesvec4l(long[] p0, long[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesvec4i(long[] p0, long[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesvec3d(double[] p0, long[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesvec3f(float[] p0, long[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesvec3l(long[] p0, long[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4ltimesvec3i(long[] p0, long[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }
}
