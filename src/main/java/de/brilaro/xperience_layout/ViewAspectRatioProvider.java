package de.brilaro.xperience_layout;

/**
 * Supplies per-position sizing and row-break hints; positions are adapter positions as passed in
 * by the caller.
 */
public interface ViewAspectRatioProvider {

    /**
     * Returns the aspect Ratio of the view at the given Position.
     *
     * Aspect Ratio = Width / Height
     */
    public float getAspectRatio(int position);

    /**
     * true if a layout pass break SHOULD be done after the given view.
     */
    public boolean isStartOfNewRow(int position);
}
