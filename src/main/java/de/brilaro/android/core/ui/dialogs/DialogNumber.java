/*
 * Marker dialog type, typed on itself; it adds no members to Dialog.
 */
package de.brilaro.android.core.ui.dialogs;

public interface DialogNumber extends Dialog<DialogNumber>
{


}
