package de.brilaro.android.core.ui.model;

import android.widget.ListAdapter;

import de.brilaro.android.core.ui.mvw.model.MVAbsAdapter;

/**
 * Base of the toolkit's list adapters: the observer handling of MVAbsAdapter (notifications on the
 * main thread), usable by the modular views and by Android's list views, all items enabled.
 */
public abstract class AbsListAdapter extends MVAbsAdapter implements ListAdapter {

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
