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
    protected void mat3dplusmat3d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dplusmat3f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dplusmat3l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dplusmat3i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.plus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dminusmat3d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dminusmat3f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dminusmat3l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dminusmat3i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.minus(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesmat3d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesmat3f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesmat3l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesmat3i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.times(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dplusmat3dAssign(double[] p0, double[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dplusmat3fAssign(double[] p0, float[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dplusmat3lAssign(double[] p0, long[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dplusmat3iAssign(double[] p0, int[] p1) {
        MatrixMath.plus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dminusmat3dAssign(double[] p0, double[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dminusmat3fAssign(double[] p0, float[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dminusmat3lAssign(double[] p0, long[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dminusmat3iAssign(double[] p0, int[] p1) {
        MatrixMath.minus(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dtimesmat3dAssign(double[] p0, double[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dtimesmat3fAssign(double[] p0, float[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dtimesmat3lAssign(double[] p0, long[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dtimesmat3iAssign(double[] p0, int[] p1) {
        MatrixMath.times(p0, p0, p1, 3);
    }

    @Implementation
    protected void mat3dtimesvec3d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesvec3f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesvec3l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesvec3i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesvec2d(double[] p0, double[] p1, double[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesvec2f(double[] p0, double[] p1, float[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesvec2l(double[] p0, double[] p1, long[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected void mat3dtimesvec2i(double[] p0, double[] p1, int[] p2) {
        MatrixMath.timesVector(p0, p1, p2, 3);
    }

    @Implementation
    protected double[] mat3dinvert(double[] p0) {
        return MatrixMath.invertD(p0, 3);
    }

    @Implementation
    protected void mapRect(double[] p0, double[] p1, double[] p2, int p3, int p4, int p5) {
        MatrixMath.mapRect(p0, p1, p2, p3, p4, p5);
    }

    @Implementation
    protected void Nscale(double[] p0, double p1, double p2, double p3, double p4) {
        MatrixMath.scale(p0, p1, p2, p3, p4);
    }

    @Implementation
    protected void Nrotate(double[] p0, double p1, double p2, double p3) {
        MatrixMath.rotate(p0, p1, p2, p3);
    }

    @Implementation
    protected void Ntranslate(double[] p0, double p1, double p2) {
        MatrixMath.translate(p0, p1, p2);
    }
}
