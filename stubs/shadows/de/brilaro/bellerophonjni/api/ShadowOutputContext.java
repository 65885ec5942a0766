package de.brilaro.bellerophonjni.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the text layout engine's output context (part of the engine's stand-in, see
 * {@link ShadowBellerophon}): a page of the given size in points with its resolution in dots per
 * point and its matrix (points of the page); the image context draws into a bitmap of that size.
 */
@Implements(className = "de.brilaro.bellerophonjni.api.OutputContext", isInAndroidSdk = false)
public class ShadowOutputContext {
    double mWidth;
    double mHeight;
    double mDpi = 1;
    Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();

    /** A canvas on the context's pixels, in points of the page (its matrix applied), or null. */
    Canvas canvas() {
        if (mBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(mBitmap);
        canvas.scale((float) mDpi, (float) mDpi);
        canvas.concat(mMatrix);
        return canvas;
    }

    @Implementation
    protected void destroy() {
    }

    @Implementation
    protected Matrix getMatrix() {
        return new Matrix(mMatrix);
    }

    @Implementation
    protected void setMatrix(Matrix matrix) {
        mMatrix.set(matrix);
    }

    /** Row-major 3x3 or the six affine values (a, b, c, d, tx, ty). */
    @Implementation
    protected void setMatrixd(double[] matrix) {
        float[] v = new float[9];
        if (matrix.length >= 9) {
            for (int i = 0; i < 9; i++) {
                v[i] = (float) matrix[i];
            }
        } else {
            v = new float[] {(float) matrix[0], (float) matrix[2], (float) matrix[4],
                    (float) matrix[1], (float) matrix[3], (float) matrix[5], 0, 0, 1};
        }
        mMatrix.setValues(v);
    }

    @Implementation
    protected void fillRect(double[] rect, float[] color) {
        draw(rect, color, Paint.Style.FILL, 0);
    }

    @Implementation
    protected void strokeRect(double[] rect, float[] color, double width) {
        draw(rect, color, Paint.Style.STROKE, (float) width);
    }

    private void draw(double[] rect, float[] color, Paint.Style style, float width) {
        Canvas canvas = canvas();
        if (canvas == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ShadowTextFormat.argb(color));
        paint.setStyle(style);
        paint.setStrokeWidth(width);
        canvas.drawRect((float) rect[0], (float) rect[1], (float) (rect[0] + rect[2]), (float) (rect[1] + rect[3]), paint);
    }

    @Implementation
    protected double width() {
        return mWidth;
    }

    @Implementation
    protected double height() {
        return mHeight;
    }
}
