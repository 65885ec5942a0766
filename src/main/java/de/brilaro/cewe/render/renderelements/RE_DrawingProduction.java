/*
 * Draws a vector drawing parsed from a data source onto a canvas, scaled by maxScale and placed by
 * the object's 3x3 drawing matrix. With a parent object, the canvas is first clipped to the
 * parent's box widened by a rotation-dependent margin, using a matrix built from both objects'
 * outer matrices and the inverse drawing matrix, with products computed in doubles.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IRegion;

import de.brilaro.cewe.render.model.RDrawing;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.core.io.IOException;
import de.brilaro.renreria.model.Drawing;

import std.Result;
import std.datasource.DS;
import std.datasource.DataSourcePool;

public class RE_DrawingProduction {

    private static float[] ClippingBorders = new float[]{2.0f, 2.0f, 2.0f, 2.0f};

    /**
     * Normalizes the negated rotation into [0, 360) and picks a cyclic shift of ClippingBorders by
     * quadrant: 90 gives -90, then 270 and the last branch; 400 gives -40, then 320 and the first
     * branch. Each call returns a new array, leaving the static one untouched.
     */
    private static float[] getClippingBorders(float rotation) {
        float rot = -(rotation - ((int) (rotation / 360.0f)) * 360.0f);
        if (rot < 0) {
            rot += 360.0f;
        }
        if (rot < 45 || rot >= 315) {
            return new float[]{ClippingBorders[0], ClippingBorders[1], ClippingBorders[2], ClippingBorders[3]};
        } else if (rot < 135) {
            return new float[]{ClippingBorders[3], ClippingBorders[0], ClippingBorders[1], ClippingBorders[2]};
        } else if (rot < 225) {
            return new float[]{ClippingBorders[2], ClippingBorders[3], ClippingBorders[0], ClippingBorders[1]};
        } else {
            return new float[]{ClippingBorders[1], ClippingBorders[2], ClippingBorders[3], ClippingBorders[0]};
        }
    }

    public RE_DrawingProduction() {
    }

    public void render(ICanvas canvas, RDrawing obj, float maxScale, RObject parentGroup, DataSourcePool pool) throws Exception {
        Drawing drawing = new Drawing();

        // Checked parse exceptions are wrapped so the lambda can throw them, and assertOk is
        // applied to the read result before the canvas is touched.
        DS.read(pool, obj.getFile(), stream -> {
            try {
                drawing.readFromStream(stream);
            } catch (Exception e) {
                throw new IOException(e);
            }
            return Result.none();
        }).assertOk();

        float[] tmp = new float[9];
        obj.getDrawingMatrix(tmp);

        IMatrix drawingMatrix = canvas.getGraphics().createMatrix();
        drawingMatrix.setValues(tmp);

        // Paired with restore in finally, so the scale, matrix and clip set below never outlive
        // this call.
        canvas.save();

        try {
            canvas.scale(maxScale, maxScale);

            canvas.concat(drawingMatrix);

            if (parentGroup != null) {


                // The canvas holds scale times drawing matrix; concatenating the lead-area matrix
                // cancels the drawing matrix, so the clip is given in the parent's local units.
                // setMatrix then brings back the drawing transform, while the clip stays until
                // restore.
                IMatrix preClippingMatrix = canvas.getMatrix();

                canvas.concat(getLeadAreaMatrix(canvas.getGraphics(), obj, drawingMatrix, parentGroup));

                float[] clippingBorders = getClippingBorders(parentGroup.getRotation());
                // With margins of 2, a parent 100.7 by 50.2 clips from (-2, -2) to (102, 52),
                // since round truncates.
                canvas.clipRect(-clippingBorders[0], -clippingBorders[1], clippingBorders[2] + round(parentGroup.getWidth()), clippingBorders[3] + round(parentGroup.getHeight()), IRegion.Op.INTERSECT, true);

                canvas.setMatrix(preClippingMatrix);
            }
            drawing.draw(canvas);

        } finally {
            canvas.restore();
        }
    }

    /**
     * Maps an object's local box into parent space by moving to its centre, rotating there, then
     * moving back by half the size. Left 10, top 20, size 100 by 50 and rotation 0 send (0, 0) to
     * (10, 20); a null object gives the identity.
     */
    public IMatrix getOuterMatrix(IGraphics context, RObject obj) {
        if (obj == null) {
            return context.createMatrix();
        }

        final IMatrix matrix = context.createMatrix();
        matrix.preTranslate(round(obj.getLeft()) + round(obj.getWidth()) / 2, round(obj.getTop()) + round(obj.getHeight()) / 2);
        matrix.preRotate(obj.getRotation());
        matrix.preTranslate(-(round(obj.getWidth()) / 2), -(round(obj.getHeight()) / 2));
        return matrix;
    }

    /**
     * Multiplies left to right from the identity: inverse inner, then inverse drawing outer, then
     * parent outer. Each invert targets its own matrix, so the caller's innerMatrix holds its
     * inverse afterwards; render has already concatenated it by then.
     */
    IMatrix getLeadAreaMatrix(IGraphics context, RDrawing obj, IMatrix innerMatrix, RObject parentGroup) {
        IMatrix matrix_drawing = getOuterMatrix(context, obj);
        IMatrix matrix_lead = getOuterMatrix(context, parentGroup);

        double[] matrix_in_area = new double[]{1.0d, 0.0d, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.0d, 1.0d};

        innerMatrix.invert(innerMatrix);
        matrix_drawing.invert(matrix_drawing);

        matrixMultD(matrix_in_area, innerMatrix);
        matrixMultD(matrix_in_area, matrix_drawing);
        matrixMultD(matrix_in_area, matrix_lead);

        IMatrix matrix_ret = context.createMatrix();
        float[] elements = new float[9];
        matrixDF(matrix_in_area, elements);
        matrix_ret.setValues(elements);

        return matrix_ret;
    }

    /**
     * Sets matrixA to matrixA times matrixB, both row-major 3x3; results go to a scratch array
     * because matrixA's entries are still read while each row is built.
     */
    protected void matrixMultD(double[] matrixA, IMatrix matrixB) {

        float[] B_tmp = new float[9];
        matrixB.getValues(B_tmp);
        double[] matrix_res = new double[9];

        matrix_res[0] = matrixA[0] * B_tmp[0] + matrixA[1] * B_tmp[3] + matrixA[2] * B_tmp[6];
        matrix_res[1] = matrixA[0] * B_tmp[1] + matrixA[1] * B_tmp[4] + matrixA[2] * B_tmp[7];
        matrix_res[2] = matrixA[0] * B_tmp[2] + matrixA[1] * B_tmp[5] + matrixA[2] * B_tmp[8];

        matrix_res[3] = matrixA[3] * B_tmp[0] + matrixA[4] * B_tmp[3] + matrixA[5] * B_tmp[6];
        matrix_res[4] = matrixA[3] * B_tmp[1] + matrixA[4] * B_tmp[4] + matrixA[5] * B_tmp[7];
        matrix_res[5] = matrixA[3] * B_tmp[2] + matrixA[4] * B_tmp[5] + matrixA[5] * B_tmp[8];

        matrix_res[6] = matrixA[6] * B_tmp[0] + matrixA[7] * B_tmp[3] + matrixA[8] * B_tmp[6];
        matrix_res[7] = matrixA[6] * B_tmp[1] + matrixA[7] * B_tmp[4] + matrixA[8] * B_tmp[7];
        matrix_res[8] = matrixA[6] * B_tmp[2] + matrixA[7] * B_tmp[5] + matrixA[8] * B_tmp[8];

        for (int i = 0; i < 9; i++) {
            matrixA[i] = matrix_res[i];
        }
    }


    protected void matrixDF(double[] matrixI, float[] matrixF) {
        for (int i = 0; i < 9; i++) {
            matrixF[i] = (float) matrixI[i];
        }
    }

    /**
     * Truncates toward zero, unlike AbsRenderElementProduction.round: 2.9 gives 2.0 and -2.9 gives
     * -2.0.
     */
    static float round(float v) {
        return (int) v;
    }
}
