/*
 * Click callback that receives the dialog the click came from.
 */
package de.brilaro.android.core.ui.dialogs;

public interface OnClickListener
{
	void onClick(Dialog dialog);
}
