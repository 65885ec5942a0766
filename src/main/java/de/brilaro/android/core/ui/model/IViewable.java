package de.brilaro.android.core.ui.model;

import android.content.Context;
import android.view.View;

/**
 * Interface for objects that provides their own view implementation for for a {@code android.widget.ListView}
 * @param <E> the return value type of getView
 */
public interface IViewable<E extends View> {

    /**
     * Creates a view for the current object.
     * @param context application context
     * @param convertView a view to reuse or null
     * @return a new view
     *
     * @note This method might have to run on the UI thread!!
     */
    E getView(Context context, E convertView);

}
