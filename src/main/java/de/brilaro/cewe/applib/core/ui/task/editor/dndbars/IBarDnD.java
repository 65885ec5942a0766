/*
 * Describes a bar view that has a tool type, a press handler, an adapter, a touch listener, a
 * title resource and a pair of initializing and initialized flags, and that can be told about
 * orientation changes.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import de.brilaro.android.core.ui.mvw.modstate.MCSHPressed;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;

public interface IBarDnD {
    Class<? extends ViewBarTools.ToolType> getBarType();

    MCSHPressed getPressedHandler();

    View getView();

    boolean isInitialized();

    boolean isInitializing();

    void setToInitialized();

    void setToInitializing();

    void notifyOrientationChanged();

    public int getTitleResId();

    void setAdapter(BaseAdapter ada);

    Adapter getAdapter();

    void setOnTouchListener(View.OnTouchListener creator);
}
