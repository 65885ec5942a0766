package de.brilaro.bellerophonjni.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the text layout engine's block properties (see {@link ShadowBellerophon}): the
 * alignments, the margins in points and the automatic text size between a minimum and a maximum.
 */
@Implements(className = "de.brilaro.bellerophonjni.api.BlockLayoutProperties", isInAndroidSdk = false)
public class ShadowBlockLayoutProperties {
    BlockLayoutProperties.Alignment mHorizontal = BlockLayoutProperties.Alignment.START;
    BlockLayoutProperties.Alignment mVertical = BlockLayoutProperties.Alignment.START;
    boolean mAutoFit;
    double mMinSize;
    double mMaxSize;
    double[] mMargin = new double[4];
    double[] mRelativeMargin = new double[4];

    @Implementation
    protected void create() {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void setHorizontalAlignment(BlockLayoutProperties.Alignment align) {
        mHorizontal = align;
    }

    @Implementation
    protected void setVerticalAlignment(BlockLayoutProperties.Alignment align) {
        mVertical = align;
    }

    @Implementation
    protected void setAutoFitTextSizes(double min, double max) {
        mMinSize = min;
        mMaxSize = max;
    }

    @Implementation
    protected void setAutoFitSize(boolean useMaxSizeAndScale) {
        mAutoFit = useMaxSizeAndScale;
    }

    /**
     * This stub ignores the setting, so its layout breaks lines only at the block's width, while
     * the engine's own setter passes the choice on to its line breaking.
     */
    @Implementation
    protected void setEqualizeLineLength(boolean equalize) {
    }

    @Implementation
    protected void setMargin(double left, double right, double top, double bottom) {
        mMargin = new double[] {left, right, top, bottom};
    }

    @Implementation
    protected void setRelativeMargin(double left, double right, double top, double bottom) {
        mRelativeMargin = new double[] {left, right, top, bottom};
    }
}
