/*
 * Progress dialog contract: set the message, indeterminate mode, cancelability and cancel
 * listener, then call show, push progress values and finally dismiss.
 */
package de.brilaro.android.core.ui.dialogs;

import de.brilaro.android.core.ui.TextRes;

public interface DialogProgress extends Dialog<DialogProgress>
{

	void setIndeterminate(boolean indeterminate);

	void setMessage(TextRes title);

	void setTaskCancelable(boolean cancelable);

	void setListenerOnCanceled(ListenerOnCanceled listenerOnCanceled);

	DialogProgress show();

	void setProgress(float progress);

	DialogProgress dismiss();

	public interface ListenerOnCanceled
	{

		void onCanceled();
	}
}
