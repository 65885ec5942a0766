package de.brilaro.android.core.ui.dialogs;

/**
 * Listener that listens to value changes on the DialogNumber{@link de.brilaro.android.core.ui.dialogs.DialogNumber} dialog.
 *
 */
public interface DialogBuilderNumber$ListenerOnValueChanged
{
    /**
     * Called when the value of the DialogNumber{@link de.brilaro.android.core.ui.dialogs.DialogNumber} changes.
     *
     * @param f_dialogNumber The Dialog which contains this NumberPicker.
     * @param f_oldValue
     * @param f_newValue
     */
    public void onValueChanged(DialogNumber f_dialogNumber, int f_oldValue, int f_newValue);
}
