package de.brilaro.cewe.applib.core.utils;

import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;

/**
 * A float array handed out in pieces (for Matrix.setPolyToPoly and getValues, which take an array
 * and an offset): each alloc reserves the next floats and returns their offset.
 */
public class FloatArrayWrapper {
    private final float[] mBase;
    private int mUsed;

    public FloatArrayWrapper(int capacity) {
        mBase = new float[capacity];
    }

    public float[] base() {
        return mBase;
    }

    private int alloc(int count) {
        if (mUsed + count > mBase.length) {
            throw new IllegalStateException("no room for " + count + " floats");
        }
        int offset = mUsed;
        mUsed += count;
        return offset;
    }

    /** Reserves the four corners (x, y) clockwise from the top left; returns their offset. */
    public int allocRect4(float left, float top, float right, float bottom) {
        int i = alloc(8);
        mBase[i] = left;
        mBase[i + 1] = top;
        mBase[i + 2] = right;
        mBase[i + 3] = top;
        mBase[i + 4] = right;
        mBase[i + 5] = bottom;
        mBase[i + 6] = left;
        mBase[i + 7] = bottom;
        return i;
    }

    public int allocRect4(Rect r) {
        return allocRect4(r.left, r.top, r.right, r.bottom);
    }

    public int allocRect4(RectF r) {
        return allocRect4(r.left, r.top, r.right, r.bottom);
    }
}
