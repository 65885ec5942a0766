package de.brilaro.cewe.applib.calendar.ui.task.assistent.colorscheme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area above the colour scheme list of the calendar colour scheme selection
 * (calendar_color_scheme_selection_fragment), where the chosen scheme is previewed.
 */
public class ColorSchemePreviewView extends FrameLayout {

    public ColorSchemePreviewView(Context context) {
        this(context, null);
    }

    public ColorSchemePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
