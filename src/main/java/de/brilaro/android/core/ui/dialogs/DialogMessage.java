/*
 * Marker dialog type returned by Dlg.showMessage; it adds nothing to Dialog.
 */
package de.brilaro.android.core.ui.dialogs;

public interface DialogMessage extends Dialog<DialogMessage>
{


}
