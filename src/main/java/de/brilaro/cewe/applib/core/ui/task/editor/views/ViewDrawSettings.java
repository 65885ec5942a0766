/*
 * A black frame with standard padding on every side that holds one tool view passed in at
 * construction.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;

public class ViewDrawSettings extends LayoutFrame{

    public ViewDrawSettings(Context context, View tools){
        super(context);
        setBackgroundColor(0xff000000);
        int pad = UIProperties.GetPadding();
        setPadding(pad, pad, pad, pad);
        addView(tools);
    }
}
