package de.brilaro.cewe.applib.core.drawables;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Uses a wrapper around a LayerDrawable which does not propagate calls to setTint, setTintList or setTintMode to the wrapped drawable
 */
public class TintIgnoreDrawable extends LayerDrawable
{
    /**
     * Construct a new wrapped layerDrawable with given drawable as content.
     */
    public TintIgnoreDrawable(Drawable d) {
        super(new Drawable[]{d});
    }

    @Override
    public void setTint(int tintColor) {
        // Ignore tint call
    }

    @Override
    public void setTintList(ColorStateList tint) {
        // Ignore tint call
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        // Ignore tint call
    }
}
