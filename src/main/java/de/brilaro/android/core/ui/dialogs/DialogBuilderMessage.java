package de.brilaro.android.core.ui.dialogs;

import de.brilaro.android.core.ui.TextRes;

/**
 * DB is the concrete builder type, so methods that return DB keep the subtype for chaining.
 */
public interface DialogBuilderMessage<DB extends DialogBuilderMessage>
		extends DialogBuilder<DB, DialogMessage>
{
	/**
	 * Creates a default message dialog instance with the passed parameters.
	 *
	 * @param f_title   The dialog title
	 * @param f_message The dialog message
	 *
	 * @return Dialog instance
	 */
	DialogMessage createMessageDialog(TextRes f_title, TextRes f_message);

	/**
	 * Creates a default 'no yes' dialog instance with the passed parameters.
	 *
	 * @param f_title        The dialog title
	 * @param f_message      The dialog message
	 * @param f_listenerNo
	 * @param f_listenerYes
	 *
	 * @return
	 */
	DialogMessage createNoYesDialog(TextRes f_title, TextRes f_message,
			OnClickListener f_listenerNo, OnClickListener f_listenerYes);

	/**
	 * Sets the dialog message.
	 *
	 * @param f_messageResId
	 *
	 * @return
	 */
	public DialogBuilderMessage setMessage(final int f_messageResId);

	/**
	 * Sets the dialog message.
	 *
	 * @param f_messageText
	 *
	 * @return
	 */
	public DialogBuilderMessage setMessage(final CharSequence f_messageText);

	/**
	 * Sets the dialog message.
	 *
	 * @param f_messageResId
	 *
	 * @return
	 */
	public DialogBuilderMessage setMessage(final TextRes f_messageResId);

	/**
	 * Sets the dialog title.
	 *
	 * @param f_titleResId
	 */
	public DialogBuilderMessage setTitle(final int f_titleResId);

	/**
	 * Sets the dialog title.
	 *
	 * @param f_titleText
	 */
	public DialogBuilderMessage setTitle(final CharSequence f_titleText);

	/**
	 * Sets the dialog title.
	 *
	 * @param f_titleText
	 */
	public DialogBuilderMessage setTitle(final TextRes f_titleText);

	/**
	 * Adds a 'OK' button with given listener.
	 *
	 * @param f_listener
	 */
	public DialogBuilderMessage addButtonOk(final OnClickListener f_listener);

	/**
	 * Adds a 'Cancel' button with given listener.
	 *
	 * @param f_listener
	 */
	public DialogBuilderMessage addButtonCancel(final OnClickListener f_listener);

	/**
	 * Adds a 'No' button with given listener.
	 *
	 * @param f_listener
	 */
	public DialogBuilderMessage addButtonNo(final OnClickListener f_listener);

	/**
	 * Adds a 'Yes' button with given listener.
	 *
	 * @param f_listener
	 */
	public DialogBuilderMessage addButtonYes(final OnClickListener f_listener);

	/**
	 * Adds a 'Close' button with given listener.
	 *
	 * @param f_listener
	 */
	public DialogBuilderMessage addButtonClose(final OnClickListener f_listener);

	/**
	 * Adds a free text button with given listener.
	 *
	 * @param f_rTextId
	 * @param f_listener
	 */
	public DialogBuilderMessage addButton(final int f_rTextId, final OnClickListener f_listener);

	/**
	 * Adds a free text button with given listener.
	 *
	 * @param f_text
	 * @param f_listener
	 */
	public DialogBuilderMessage addButton(final TextRes f_text, final OnClickListener f_listener);

	/**
	 * Adds a free text button with given listener.
	 *
	 * @param f_text
	 * @param f_listener
	 */
	public DialogBuilderMessage addButton(final CharSequence f_text, final OnClickListener f_listener);

	/**
	 * Returns the message dialog after builder setup are been configured.
	 *
	 * @return Message dialog (shown or hidden)
	 */
	public DialogMessage create();


	// Overrides ////////////////////////////////////////////////////////////////////////////////////////////////////
	public DialogBuilderMessage freezeOrientation(DialogBuilder.FreezeOrientationStrategy f_strategy);

	/**
	 * Narrowed to DB so a chain through setOnDismissListener keeps the concrete builder type.
	 * Setters declared here to return DialogBuilderMessage drop back to the base type, and chains
	 * through them lose subtype methods.
	 */
	@Override
	public DB setOnDismissListener(Dialog.ListenerOnDismiss<DialogMessage> f_listener);
}
