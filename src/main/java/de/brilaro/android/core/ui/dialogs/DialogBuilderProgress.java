package de.brilaro.android.core.ui.dialogs;

import de.brilaro.android.core.ui.TextRes;

import java.util.concurrent.Future;

/**
 * Th progress dialog builder
 */
public interface DialogBuilderProgress extends DialogBuilder
{
	/**
	 * Called by DialogBuilderFactory.showProgressDialog, which shows the returned dialog
	 * immediately. The future is handed through from that caller unchanged.
	 */
	public DialogProgress createProgressDialog(TextRes f_title,
	                                           TextRes f_message,
	                                           Future<?> f_future);


	/**
	 * Sets the dialog title.
	 *
	 * @param f_text
	 */
	public DialogBuilderProgress setTitle(final TextRes f_text);

	/**
	 * Defines if the progress is indeterminate or not.
	 *
	 * @param f_indeterminate
	 */
	public DialogBuilderProgress setIndeterminate(final boolean f_indeterminate);

	/**
	 * Adds a button with the given text and listener. Buttons are only displayed by resize demand, so cancel and ok are only showed in portrait mode by default
	 * (new look).
	 *
	 * @param f_textResId Text for the button.
	 * @param f_listener  Button click listener.
	 */
	public DialogBuilderProgress addButton(final int f_textResId, final OnClickListener f_listener);

	/**
	 * Returns the progress dialog after builder setup are been configured.
	 *
	 * @return Progress dialog (shown or hidden)
	 */
	public DialogProgress create();
}
