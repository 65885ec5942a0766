package de.brilaro.bellerophonjni.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the text layout engine's block properties: alignment and the fitting of the size. */
@Implements(className = "de.brilaro.bellerophonjni.api.BlockLayoutProperties", isInAndroidSdk = false)
public class ShadowBlockLayoutProperties {
    BlockLayoutProperties.Alignment horizontal = BlockLayoutProperties.Alignment.START;
    BlockLayoutProperties.Alignment vertical = BlockLayoutProperties.Alignment.START;
    boolean autoFit;
    double minSize;
    double maxSize;

    @Implementation
    protected void setHorizontalAlignment(BlockLayoutProperties.Alignment align) {
        horizontal = align;
    }

    @Implementation
    protected void setVerticalAlignment(BlockLayoutProperties.Alignment align) {
        vertical = align;
    }

    @Implementation
    protected void setAutoFitTextSizes(double min, double max) {
        minSize = min;
        maxSize = max;
    }

    @Implementation
    protected void setAutoFitSize(boolean useMaxSizeAndScale) {
        autoFit = useMaxSizeAndScale;
    }
}
