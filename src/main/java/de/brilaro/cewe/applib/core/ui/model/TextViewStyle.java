/*
 * Optional set of TextView style attributes, each of which may be null. apply copies only the
 * non-null ones onto a view and leaves that view's other attributes as they were. A style is built
 * through the full constructor, or through the empty one plus setters.
 */
package de.brilaro.cewe.applib.core.ui.model;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewStyle {

    /**
     * Drawable resource id for the background. null keeps the view's current background.
     */
    private Integer drawableResourceBackground;
    private Integer textColor;
    private Float   textSize;
    private Typeface typeface;
    /**
     * Rect fields left, top, right and bottom serve as pixel padding for the matching sides. null
     * leaves padding unchanged.
     */
    private Rect paddings = null;

    public TextViewStyle(Integer drawableResourceBackground, Integer textColor, Float textSize, Typeface typeface, Rect paddings) {
        this.typeface = typeface;
        this.paddings = paddings;
        this.textColor = textColor;
        this.textSize = textSize;
        this.drawableResourceBackground = drawableResourceBackground;
    }

    public TextViewStyle() {
    }

    public void apply(TextView textView) {

        if (drawableResourceBackground != null) {
            textView.setBackgroundResource(drawableResourceBackground);
        }

        if (textColor != null) {
            textView.setTextColor(textColor);
        }

        if (textSize != null) {
            // The size is read as density-independent pixels, so 14f gives 14 dp and does not
            // follow the user's font-scale setting as SP would.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }

        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        if (paddings != null) {
            textView.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
        }
    }

    public Integer getDrawableResourceBackground() {
        return drawableResourceBackground;
    }

    public void setDrawableResourceBackground(Integer drawableResourceBackground) {
        this.drawableResourceBackground = drawableResourceBackground;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public Float getTextSize() {
        return textSize;
    }

    public void setTextSize(Float textSize) {
        this.textSize = textSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Rect getPaddings() {
        return paddings;
    }

    public void setPaddings(Rect paddings) {
        this.paddings = paddings;
    }
}
