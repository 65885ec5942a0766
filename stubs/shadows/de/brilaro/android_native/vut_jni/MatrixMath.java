package de.brilaro.android_native.vut_jni;

import java.lang.reflect.Array;

/**
 * The arithmetic behind the matrix stand-ins: square matrices of size n in row-major order, held in
 * arrays of double, float, long or int. Results are computed in double and stored into the target
 * array's type (truncated for integers).
 */
public final class MatrixMath {

    private MatrixMath() {
    }

    static double[] d(Object array) {
        int n = Array.getLength(array);
        double[] r = new double[n];
        for (int i = 0; i < n; i++) {
            r[i] = ((Number) Array.get(array, i)).doubleValue();
        }
        return r;
    }

    static void store(Object target, double[] values) {
        for (int i = 0; i < values.length && i < Array.getLength(target); i++) {
            double v = values[i];
            if (target instanceof double[]) {
                ((double[]) target)[i] = v;
            } else if (target instanceof float[]) {
                ((float[]) target)[i] = (float) v;
            } else if (target instanceof long[]) {
                ((long[]) target)[i] = (long) v;
            } else {
                ((int[]) target)[i] = (int) v;
            }
        }
    }

    static void plus(Object dst, Object lhs, Object rhs, int n) {
        double[] a = d(lhs);
        double[] b = d(rhs);
        double[] r = new double[n * n];
        for (int i = 0; i < n * n; i++) {
            r[i] = a[i] + b[i];
        }
        store(dst, r);
    }

    static void minus(Object dst, Object lhs, Object rhs, int n) {
        double[] a = d(lhs);
        double[] b = d(rhs);
        double[] r = new double[n * n];
        for (int i = 0; i < n * n; i++) {
            r[i] = a[i] - b[i];
        }
        store(dst, r);
    }

    static double[] multiply(double[] a, double[] b, int n) {
        double[] r = new double[n * n];
        for (int row = 0; row < n; row++) {
            for (int col = 0; col < n; col++) {
                double s = 0;
                for (int k = 0; k < n; k++) {
                    s += a[row * n + k] * b[k * n + col];
                }
                r[row * n + col] = s;
            }
        }
        return r;
    }

    static void times(Object dst, Object lhs, Object rhs, int n) {
        store(dst, multiply(d(lhs), d(rhs), n));
    }

    /**
     * result = m * v; a vector one shorter than the matrix gets a last component of 1, and the
     * result is divided by the last row's value when that is neither 0 nor 1.
     */
    static void timesVector(Object result, Object matrix, Object vector, int n) {
        double[] m = d(matrix);
        double[] v = d(vector);
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = i < v.length ? v[i] : 1;
        }
        double[] r = new double[n];
        for (int row = 0; row < n; row++) {
            for (int k = 0; k < n; k++) {
                r[row] += m[row * n + k] * x[k];
            }
        }
        if (v.length < n && r[n - 1] != 0 && r[n - 1] != 1) {
            for (int i = 0; i < n - 1; i++) {
                r[i] /= r[n - 1];
            }
        }
        store(result, r);
    }

    /**
     * The inverse by Gauss-Jordan elimination, or null when the matrix is singular.
     */
    static double[] invert(double[] m, int n) {
        double[] a = m.clone();
        double[] inv = new double[n * n];
        for (int i = 0; i < n; i++) {
            inv[i * n + i] = 1;
        }
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(a[row * n + col]) > Math.abs(a[pivot * n + col])) {
                    pivot = row;
                }
            }
            if (Math.abs(a[pivot * n + col]) < 1e-12) {
                return null;
            }
            for (int k = 0; k < n; k++) {
                double t = a[col * n + k];
                a[col * n + k] = a[pivot * n + k];
                a[pivot * n + k] = t;
                t = inv[col * n + k];
                inv[col * n + k] = inv[pivot * n + k];
                inv[pivot * n + k] = t;
            }
            double p = a[col * n + col];
            for (int k = 0; k < n; k++) {
                a[col * n + k] /= p;
                inv[col * n + k] /= p;
            }
            for (int row = 0; row < n; row++) {
                if (row != col) {
                    double f = a[row * n + col];
                    for (int k = 0; k < n; k++) {
                        a[row * n + k] -= f * a[col * n + k];
                        inv[row * n + k] -= f * inv[col * n + k];
                    }
                }
            }
        }
        return inv;
    }

    static double[] invertD(Object m, int n) {
        return invert(d(m), n);
    }

    static float[] invertF(float[] m, int n) {
        double[] r = invert(d(m), n);
        if (r == null) {
            return null;
        }
        float[] f = new float[r.length];
        store(f, r);
        return f;
    }

    /**
     * values = values * op: the operation acts first, in the matrix's own frame (as on a canvas).
     */
    static void concat(Object values, double[] op) {
        store(values, multiply(d(values), op, 3));
    }

    static void scale(Object values, double sx, double sy, double px, double py) {
        concat(values, new double[]{sx, 0, px - sx * px, 0, sy, py - sy * py, 0, 0, 1});
    }

    /**
     * Rotation by the angle in radians about the pivot; positive turns x towards y.
     */
    static void rotate(Object values, double rad, double px, double py) {
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        concat(values, new double[]{c, -s, px - c * px + s * py, s, c, py - s * px - c * py, 0, 0, 1});
    }

    static void translate(Object values, double dx, double dy) {
        concat(values, new double[]{1, 0, dx, 0, 1, dy, 0, 0, 1});
    }

    /**
     * Maps the source rectangle (left, top, right, bottom) into the target one: NONE keeps the
     * size, STRETCH scales each axis, MEET fits inside and SLICE covers, keeping the aspect ratio;
     * the gravities (START, MID, END) place the result on each axis.
     */
    static void mapRect(Object values, Object target, Object source, int fitMode, int gravityX, int gravityY) {
        double[] t = d(target);
        double[] s = d(source);
        double sw = s[2] - s[0];
        double sh = s[3] - s[1];
        double tw = t[2] - t[0];
        double th = t[3] - t[1];
        double sx = sw == 0 ? 1 : tw / sw;
        double sy = sh == 0 ? 1 : th / sh;
        switch (fitMode) {
            case 0:
                sx = sy = 1;
                break;
            case 2:
                sx = sy = Math.min(sx, sy);
                break;
            case 3:
                sx = sy = Math.max(sx, sy);
                break;
            default:
                break;
        }
        double dx = t[0] - s[0] * sx + (tw - sw * sx) * gravityX / 2.0;
        double dy = t[1] - s[1] * sy + (th - sh * sy) * gravityY / 2.0;
        concat(values, new double[]{sx, 0, dx, 0, sy, dy, 0, 0, 1});
    }
}
