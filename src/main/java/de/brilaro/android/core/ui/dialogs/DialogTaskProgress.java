/*
 * Dialog holding the task list view, which Dlg fetches to add rows.
 */
package de.brilaro.android.core.ui.dialogs;

import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;

public interface DialogTaskProgress extends Dialog
{
	ViewProgressTaskList getCurrentView();
}
