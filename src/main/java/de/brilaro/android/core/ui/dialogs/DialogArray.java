package de.brilaro.android.core.ui.dialogs;

/**
 * Dialog that shows a list of items.
 */
public interface DialogArray extends Dialog<DialogArray>
{

}
