package de.brilaro.core.math;

/**
 * A 3x3 float matrix for 2D transformations.
 */
public final class Matrix3f
{

    /**
     * Row-major 3x3: indices 0..2 are the first row, with 2 and 5 holding the x and y translation.
     */
    float[] mValues;

    /**
     * Replaces this matrix with matrix * this, so the given transform is applied after the current
     * one. A fresh array is built because the inputs are still needed while writing. This also
     * means an array shared through the float[] constructor is no longer updated.
     */
    private void addTransform(final float[] matrix)
    {
        float[] ret = new float[9];

        ret[0] = matrix[0] * mValues[0] + matrix[1] * mValues[3] + matrix[2] * mValues[6];
        ret[1] = matrix[0] * mValues[1] + matrix[1] * mValues[4] + matrix[2] * mValues[7];
        ret[2] = matrix[0] * mValues[2] + matrix[1] * mValues[5] + matrix[2] * mValues[8];

        ret[3] = matrix[3] * mValues[0] + matrix[4] * mValues[3] + matrix[5] * mValues[6];
        ret[4] = matrix[3] * mValues[1] + matrix[4] * mValues[4] + matrix[5] * mValues[7];
        ret[5] = matrix[3] * mValues[2] + matrix[4] * mValues[5] + matrix[5] * mValues[8];

        ret[6] = matrix[6] * mValues[0] + matrix[7] * mValues[3] + matrix[8] * mValues[6];
        ret[7] = matrix[6] * mValues[1] + matrix[7] * mValues[4] + matrix[8] * mValues[7];
        ret[8] = matrix[6] * mValues[2] + matrix[7] * mValues[5] + matrix[8] * mValues[8];

        mValues = ret;
    }

    public Matrix3f()
    {
        mValues = new float[9];
        reset();
    }

    public Matrix3f(Matrix3f src)
    {
        mValues = new float[9];
        set(src);
    }

    /**
     * The array is used as is, not copied, so later changes to it show up in this matrix until the
     * next addTransform replaces it.
     */
    public Matrix3f(float[] matrix)
    {
        mValues = matrix;
    }

    /**
     * A null source resets this matrix to identity.
     */
    public void set(Matrix3f src)
    {
        if (src == null)
        {
            reset();
        } else
        {
            System.arraycopy(src.mValues, 0, mValues, 0, mValues.length);
        }
    }

    /**
     * Compares exact float values, so any rounding difference makes two matrices unequal. hashCode
     * is not overridden to match.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof Matrix3f))
        {
            return false;
        }
        Matrix3f m = (Matrix3f) obj;
        for (int i = 0; i < 9; ++i)
        {
            if (mValues[i] != m.mValues[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the matrix to identity
     */
    public void reset()
    {
        int i = 0;
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 3; x++)
            {
                mValues[i++] = (y == x ? 1 : 0);
            }
        }
    }

    /**
     * Set the matrix to rotate about the specified center point
     * 
     * @param degrees
     *            The amount to rotate, in degrees
     * @param px
     *            The x-coord for the center point of the rotation
     * @param py
     *            The y-coord for the center point of the rotation
     */
    public void setRotate(float degrees, float px, float py)
    {

        mValues[0] = 1f;
        mValues[1] = 0;
        mValues[2] = -px;

        mValues[3] = 0;
        mValues[4] = 1f;
        mValues[5] = -py;

        mValues[6] = 0;
        mValues[7] = 0;
        mValues[8] = 1f;
        double rad = Math.toRadians(degrees);
        float sin = (float) Math.sin(rad);
        float cos = (float) Math.cos(rad);

        addTransform(new float[] { cos, -sin, 0, sin, cos, 0, 0, 0, 1f });
        addTransform(new float[] { 1f, 0, px, 0, 1f, py, 0, 0, 1f });
    }

    /**
     * Prepends a rotation about the given pivot point.
     * 
     * @param degrees
     *            degrees to rotate
     * @param px
     *            pivot point in x coordinates
     * @param py
     *            pivot point in y coordinates
     */
    public boolean preRotate(float degrees, float px, float py)
    {
        // Computes this * rotation, so the rotation is applied to points before the existing
        // transform.
        Matrix3f temporary = new Matrix3f();
        temporary.setRotate(degrees, px, py);
        temporary.addTransform(mValues);
        set(temporary);
        return true;
    }

    public boolean preConcat(Matrix3f transform)
    {
        // Works on a copy, so the given matrix is left unchanged. The result is this * transform.
        Matrix3f tmp = new Matrix3f(transform);
        tmp.addTransform(mValues);
        set(tmp);
        return true;
    }

    /**
     * Changes the position of this Matrix by the given offsets
     */
    public boolean postTranslate(float dx, float dy)
    {
        // Appends the translation, so it is applied after the existing transform.
        float[] operation = { 1f, 0, dx, 0, 1f, dy, 0, 0, 1f };
        addTransform(operation);
        return true;
    }

    public boolean postConcat(Matrix3f other)
    {
        // Appends other, so the result is other * this.
        addTransform(other.mValues);
        return true;
    }

    public void mapPoints(float[] dst, int dstOffset, float[] src, int srcOffset,
            int pointCount)
    {
        // pointCount counts floats (two per point), not points, and the step is 2. The third row
        // is ignored, so only affine transforms map correctly.
        for (int i = 0; i < pointCount; i += 2)
        {
            // compute both coordinates before writing, src and dst may be the same array
            float x = mValues[0] * src[i + srcOffset] + mValues[1] * src[i + srcOffset + 1] + mValues[2];
            float y = mValues[3] * src[i + srcOffset] + mValues[4] * src[i + srcOffset + 1] + mValues[5];
            dst[i + dstOffset] = x;
            dst[i + dstOffset + 1] = y;
        }
    }

    public void mapPoints(float[] points)
    {
        // The points are transformed in place.
        mapPoints(points, 0, points, 0, points.length);
    }

    /**
     * Copies 9 values from the matrix into the array.
     */
    public void getValues(float[] dst)
    {
        // dst must hold at least 9 floats; only the first 9 are written.
        if (dst.length < 9)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        System.arraycopy(mValues, 0, dst, 0, mValues.length);
    }

    /**
     * Copies 9 values from the array into the matrix.
     */
    public void setValues(float[] values)
    {
        if (values.length < 9)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        System.arraycopy(values, 0, mValues, 0, mValues.length);
    }

    public static float[] matrixCreateIdentity()
    {
        return new float[] { 1f, 0, 0, 0, 1f, 0, 0, 0, 1f };
    }

}
