/*
 * Data set observer that can also be told that items were added.
 */
package de.brilaro.android.core.ui.mvw.model;

import android.database.DataSetObserver;

public abstract class MVDataSetObserver extends DataSetObserver {
    public abstract void onAdded();
}
