/*
 * Static helpers that place a rendered preview bitmap on a canvas, either centred or with a
 * perspective tilt. The tilted variants build an Android Matrix with setPolyToPoly, mapping four
 * source corners to four target corners. They copy its values into an AndroidMatrix and draw the
 * bitmap through it. mapPointX maps a point on the top edge to find where a given x lands after
 * the transform.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.render;

import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;

import de.brilaro.wdg.android.AndroidMatrix;
import de.brilaro.wdg.android.AndroidXfermode;

public class UtilRender {

    //---------------------------
    // WallDecoration

    private static float mapPointX(IMatrix matrix, float xPos) {
        // Maps (xPos, 0), so the result is the transformed x on the top edge only.
        float[] pos = {xPos, 0};
        matrix.mapPoints(pos);
        return pos[0];
    }

    private static IMatrix getTiltMatrix(float width, float height) {
        float tiltFactor = 0.12f;
        // The left edge stays fixed while the right corners move inward by tilt; for height 500,
        // tilt is 60 and the right edge runs from y 60 to 440.
        float tilt = tiltFactor * height;
        Matrix matrix = new Matrix();
        float[] points = new float[0 + 4 * 2];
        int index = 0;

        points[index++] = 0;
        points[index++] = 0;
        points[index++] = width;
        points[index++] = 0;
        points[index++] = 0;
        points[index++] = height;
        points[index++] = width;
        points[index++] = height;

        float[] points2 = new float[0 + 4 * 2];
        int index2 = 0;

        points2[index2++] = 0;
        points2[index2++] = 0;
        points2[index2++] = width;
        points2[index2++] = tilt;
        points2[index2++] = 0;
        points2[index2++] = height;
        points2[index2++] = width;
        points2[index2++] = height - tilt;

        matrix.setPolyToPoly(points, 0, points2, 0, 4);

        float[] m = new float[16];
        // getValues fills only the first nine of the sixteen entries; the remaining entries stay
        // zero.
        matrix.getValues(m);
        return new AndroidMatrix(m);
    }

    private static IMatrix getTiltSideFrameMatrix(float width, float height) {
        float skew0 = 0.07f * height;
        float skew1 = 0.29f * height;

        Matrix matrix = new Matrix();
        float[] points = new float[0 + 4 * 2];
        int index = 0;

        points[index++] = 0;
        points[index++] = 0;
        points[index++] = width;
        points[index++] = 0;
        points[index++] = 0;
        // The source quad stops short of the bottom by skew0 at the left and by skew1 at the
        // right; for height 1000 these are y 930 and y 710.
        points[index++] = height - skew0;
        points[index++] = width;
        points[index++] = height - skew1;

        float over0 = 0.024f * height;
        float over1 = 0.65f * height;
        float over2 = skew0 * 0.25f;
        float over3 = skew1 * 0.25f;

        float[] points2 = new float[0 + 4 * 2];
        int index2 = 0;

        points2[index2++] = 0;
        points2[index2++] = over0;

        points2[index2++] = width;
        // For height 1000 the targets are y 24 top-left, y -650 top-right (above the canvas), y
        // 1017.5 bottom-left and y 1072.5 bottom-right.
        points2[index2++] = -over1;
        points2[index2++] = 0;
        points2[index2++] = height + over2;

        points2[index2++] = width;
        points2[index2++] = height + over3;


        matrix.setPolyToPoly(points, 0, points2, 0, 4);

        float[] m = new float[16];
        matrix.getValues(m);
        return new AndroidMatrix(m);
    }

    public static void renderTiltedImageSideFrame(ICanvas canvas, IBitmap bmp, int width, int height, float sideFrameWidth) {

        float fwidth = width;
        float fheight = height;
        IMatrix matrix = getTiltSideFrameMatrix(fwidth, fheight);

        IPaint paint = canvas.getGraphics().createPaint();
        paint.setFilterBitmap(true);


        IPaint paintClear = canvas.getGraphics().createPaint();
        paintClear.setXfermode(new AndroidXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)));


        IBitmap tempBmp = canvas.getGraphics().createBitmap(width, height);
        tempBmp.eraseColor(0);
        ICanvas tempCanvas = canvas.getGraphics().createCanvas(tempBmp);

        tempCanvas.drawBitmap(bmp, 0, 0, paint);
        // Clearing everything right of sideFrameWidth leaves only the side strip in the temporary
        // bitmap.
        tempCanvas.drawRect(sideFrameWidth, 0, fwidth, fheight, paintClear);

        // Clears the target from 0 to where sideFrameWidth lands on the transformed top edge, so
        // that old content there is removed before the strip is drawn.
        canvas.drawRect(0, 0, mapPointX(matrix, sideFrameWidth), fheight, paintClear);
        canvas.drawBitmap(tempBmp, matrix, paint);
    }

    public static void renderTiltedImage(ICanvas canvas, IBitmap bmp, int width, int height) {
        IMatrix matrix = getTiltMatrix(width, height);
        // The matrix comes from the target size, but the bitmap's own width is mapped to find the
        // tilted image's width along its top edge.
        float xMapped = mapPointX(matrix, bmp.getWidth());
        canvas.translate(width / 2, height / 2);
        float factor = 0.72f;
        float factorY = 0.9f;
        // No save or restore is made, so this translate and scale remain on the caller's canvas
        // after return.
        canvas.scale(factor, factorY);
        // Shifts back by half the mapped width and half the bitmap height, so the tilted image
        // centres on the canvas middle.
        canvas.translate(-xMapped / 2f, -bmp.getHeight() / 2f);

        IPaint paint = canvas.getGraphics().createPaint();

        paint.setFilterBitmap(true);
        canvas.drawBitmap(bmp, matrix, paint);
    }

    public static void renderCenteredImage(ICanvas canvas, IBitmap bmp, int width, int height) {

        IPaint paint = canvas.getGraphics().createPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // width / 2 is integer division, while the bitmap half is a float; for width 801 and a 300
        // px bitmap, x is 400 minus 150, which is 250.
        canvas.drawBitmap(bmp, width / 2 - bmp.getWidth() / 2f, height / 2 - bmp.getHeight() / 2f, paint);
    }
}
