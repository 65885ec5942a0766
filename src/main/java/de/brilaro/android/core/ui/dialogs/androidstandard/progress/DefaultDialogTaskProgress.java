/*
 * Pairs a Dialog with the task-list view it shows. Showing, dismissing, visibility checks and the
 * dismiss listener all go straight to the wrapped dialog, and getCurrentView hands out the list so
 * TaskListener can remove rows from it.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard.progress;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogTaskProgress;

public class DefaultDialogTaskProgress implements DialogTaskProgress {

	private Dialog mDlg;
	private ViewProgressTaskList mTaskList;

	public DefaultDialogTaskProgress(Dialog dlg, ViewProgressTaskList tasklist) {
		mDlg = dlg;
		mTaskList = tasklist;
	}

	@Override
	public boolean isShowing() {
		return mDlg.isShowing();
	}

	@Override
	public ViewProgressTaskList getCurrentView() {
		// Returns the same list instance given to the constructor, so rows removed through it
		// vanish from this dialog's content.
		return mTaskList;
	}

	@Override
	public Dialog show() {
		return mDlg.show();
	}

	@Override
	public Dialog dismiss() {
		return mDlg.dismiss();
	}

	@Override
	public void setOnDismissListener(Dialog.ListenerOnDismiss dismiss) {
		mDlg.setOnDismissListener(dismiss);
	}
}
