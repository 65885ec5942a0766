package de.brilaro.cewe.applib.core.ui;

import android.graphics.Color;
import android.graphics.Typeface;

import de.brilaro.cewe.applib.core.ui.model.TextViewStyle;

/**
 * The app's shared text styles, applied to views that are built in code.
 */
public class Style {

    /** A button that shows a short text beside its icon: bold, 14dp, in the app's dark blue. */
    public static TextViewStyle getIconTextButton() {
        return new TextViewStyle(null, Color.parseColor("#FF06457D"), 14f, Typeface.DEFAULT_BOLD, null);
    }

    /** A section heading: bold, 18dp, dark grey. */
    public static TextViewStyle getDefaultHeadingTextViewStyle() {
        return new TextViewStyle(null, Color.parseColor("#FF333333"), 18f, Typeface.DEFAULT_BOLD, null);
    }
}
