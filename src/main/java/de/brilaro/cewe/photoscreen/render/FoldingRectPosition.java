package de.brilaro.cewe.photoscreen.render;

/**
 * One folded edge of a photo screen's frame as the artwork drawer paints it, relative to the top
 * left corner of the cut area.
 */
public class FoldingRectPosition {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public FoldingRectPosition(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
