/*
 * Getters and setters for a mask and an overlay, each an Id with its own ratio and relative Rect,
 * plus an origin Rect; AreaImage inherits them.
 */
package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

public interface AreaDecoration
{
    Id getMask();

    float getMaskRatio();

    Rect getMaskRelativeRect();

    Rect getOriginRelativeRect();

    Id getOverlay();

    float getOverlayRatio();

    Rect getOverlayRelativeRect();

    void setMask(Id mask);

    void setMaskRatio(float maskRatio);

    void setMaskRelativeRect(Rect maskRelativeRect);

    void setOriginRelativeRect(Rect originRelativeRect);

    void setOverlay(Id overlay);

    void setOverlayRatio(float overlayRatio);

    void setOverlayRelativeRect(Rect overlayRelativeRect);
}
