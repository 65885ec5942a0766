package de.brilaro.android.core.ui.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a view whose size is fixed, for callers that need item dimensions.
 */
public interface IAdapterViewSize {

    /**
     * A View with a fixed size.
     *
     * @param position view position
     * @param convertView a view to reuse or null
     * @param parent parent view
     * @return a new view with a fixed defined size.
     */
    View getSize(int position, View convertView, ViewGroup parent);

}
