package de.brilaro.android.core.ui.dialogs;

/**
 * Type of dialogs containing user defined content and buttons.
 *
 */
public interface DialogContent extends Dialog<DialogContent>
{
    /**
     * Sets the dialog title from sequence.
     *
     * @param f_titleSequence The dialog's title
     */
    public DialogContent setTitle(CharSequence f_titleSequence);
}
