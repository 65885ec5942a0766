package de.brilaro.android.core.ui.dialogs;

/**
 * Listener that listen to listitems onItemClick events on the DialogArray{@link de.brilaro.android.core.ui.dialogs.DialogArray} dialog.
 *
 */
public interface DialogBuilderArray$ListenerOnItemClicked<Type>
{
    /**
     * Clicked listener method to act on item click events on the DialogArray{@link de.brilaro.android.core.ui.dialogs.DialogArray}.
     *
     * @param f_dialogArray The dialog which contains this item.
     * @param f_index       Position of item clicked.
     * @param f_item        The corresponding item to the index
     */
    public void onItemClicked(DialogArray f_dialogArray, int f_index, Type f_item);
}
