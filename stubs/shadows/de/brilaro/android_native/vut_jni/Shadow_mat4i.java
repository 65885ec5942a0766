package de.brilaro.android_native.vut_jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native arithmetic of mat4i (the vector math library is not available here), over
 * {@link MatrixMath}.
 */
@Implements(className = "de.brilaro.android_native.vut_jni.mat4i", isInAndroidSdk = false)
public class Shadow_mat4i {

    @Implementation
    protected void mat4iplusmat4d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4iplusmat4dAssign(int[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4iminusmat4d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4iminusmat4dAssign(int[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4itimesmat4d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesmat4dAssign(int[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4iplusmat4f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4iplusmat4fAssign(int[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4iminusmat4f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4iminusmat4fAssign(int[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4itimesmat4f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesmat4fAssign(int[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4iplusmat4l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4iplusmat4lAssign(int[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4iminusmat4l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4iminusmat4lAssign(int[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4itimesmat4l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesmat4lAssign(int[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4iplusmat4i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4iplusmat4iAssign(int[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4iminusmat4i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4iminusmat4iAssign(int[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4itimesmat4i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesmat4iAssign(int[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 4);
    }

    @Implementation
    protected void mat4itimesvec3d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesvec3f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesvec3l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesvec3i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesvec4d(double[] p0, int[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesvec4f(float[] p0, int[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesvec4l(long[] p0, int[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }

    @Implementation
    protected void mat4itimesvec4i(int[] p0, int[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 4);
    }
}
