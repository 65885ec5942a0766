/*
 * Shows the details panel for a project in an error state, with retry, send-report and unlock
 * options. setProject splits the project Id into a local and a remote id and looks up the last
 * failure for the primary id; retry passes that failure to ViewProject.onRetry. Send report asks
 * for confirmation, then runs a background task that waits on a future fed by the crash service's
 * silent submission. It then shows either the submission ids or a failure message. Unlock calls
 * forceLock and then cancel with the primary id, and closes the view.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.view.View;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.SettableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;

import std.Err;
import std.Function;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.services.Services;

public class ViewProjectDetailsError extends ViewProjectDetails {
	public ViewProjectDetailsError(UIController controller, ServiceProjects serviceProjects) {
		super(controller, serviceProjects);
	}

	@Override
	protected IOptions createOptions() {
		return new ErrorOptions();
	}

	protected class ErrorOptions extends OptionsBase {
		// common infos
		private String mLocalProjectId;
		private String mRemoteProjectId;
		/**
		 * Null when no failure is recorded for the primary id; it is handed unchanged to
		 * ViewProject.onRetry.
		 */
		private Throwable mFailReason;

		// options
		private View mOptionRetry;
		private View mOptionSendReport;
		private View mOptionUnlock;

		protected ErrorOptions() {

		}

		@Override
		public void setProject(DTO dto) throws InterruptedException {
			Id pid = dto.get(DTId.class).assertOk().get();

			// For segments [r, l], the local id is l and the remote id r, so the primary id used
			// below is r; a one-segment Id uses its only segment.
			mLocalProjectId = pid.getLastSegment();

			if (pid.getSegmentCount() > 1) {
				mRemoteProjectId = pid.getSegment(0);
			} else {
				mRemoteProjectId = null;
			}

			// Read once here, so a retry uses the failure known when the project was set, not one
			// recorded later.
			mFailReason = mServiceProjects.getLastFailure(getPrimaryProjectId()).asNullable();

			isLoaded();
			post(() -> {
				mOptionRetry.setVisibility(View.VISIBLE);
				mOptionSendReport.setVisibility(View.VISIBLE);
				mOptionUnlock.setVisibility(View.VISIBLE);
				setTextLine1(getContext().getString(R.string.editor_contextmenu_error));
				setTextLine2(null);
			});
		}

		@Override
		protected void createOptions() {
			mOptionRetry = super.option(R.string.editor_contextmenu_error_retry, this::onClickRetry, null);

			mOptionSendReport = super.option(R.string.editor_contextmenu_error_send, this::onClickSendReport, null);

			mOptionUnlock = super.option(R.string.editor_contextmenu_error_unlock, this::onClickUnlock, null);
		}

		private String getPrimaryProjectId() {
			return mRemoteProjectId == null ? mLocalProjectId : mRemoteProjectId;
		}

		private void onClickRetry(View v) {
			// Each click accepted by the 500 ms debounce retries the project with the stored
			// failure and then closes the panel.
			mDebounceLock.tryDebounced(500, () -> {
				ViewProject.onRetry(getContext(), mServiceProjects, getPrimaryProjectId(), mFailReason);
				parentCloseView();
			});
		}

		private void onClickSendReport(View v) {
			mDebounceLock.tryDebounced(500, () -> {
				DialogBuilderMessage dialogBuilder = Dlg.buildMessage(getContext());
				dialogBuilder.setMessage(getContext().getResources().getString(R.string.online_projects_error_report_dialog_msg));
				dialogBuilder.addButton(getContext().getString(R.string.libwdy1_CrashHandler_send_now), (Dialog dialog) -> {
					dialog.dismiss();
					//Do sending
					Task<List<ServiceAndroidCrashUI.Submission>> t = submitSilently();
					t.whenDone(Exec.inMain(), result -> {
						// A failed submission sets the future to null, which arrives here as an ok
						// result holding null, so the null check routes it to the failure message.
						if (result.isOk() && result.get() != null) {
							// sent, show the tracking numbers to the user

							List<ServiceAndroidCrashUI.Submission> submissions = result.get();

							// Joins the submission ids with a comma and a space, so ids A and B
							// give "A, B"; an empty list gives an empty string yet still shows the
							// success dialog.
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < submissions.size(); i++) {
								if (i > 0) {
									builder.append(", ");
								}
								ServiceAndroidCrashUI.Submission sub = submissions.get(i);
								builder.append(sub.getId());

							}


							DialogBuilderMessage dialogBuilder2 = Dlg.buildMessage(getContext());
							dialogBuilder2.setMessage(getContext().getResources().getString(R.string.libwdy1_CrashHandler_sendSuccesful_trackingNumber, builder.toString()));
							dialogBuilder2.addButtonClose(Dialog::dismiss).create().show();

						} else {

							// sending failed, inform the user
							DialogBuilderMessage dialogBuilder2 = Dlg.buildMessage(getContext());
							dialogBuilder2.setMessage(getContext().getString(R.string.libwdy1_CrashHandler_sendUnsuccesful));
							dialogBuilder2.addButtonClose(Dialog::dismiss).create().show();
						}
						return Result.none();
					});
					// Shown after the handler is registered; the non-cancelable progress dialog
					// covers the wait for submission.
					Dlg.showTask(getContext(), Optional.<String>none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, t);

				}).create().show();
			});
		}

		private void onClickUnlock(View v) {
			// Uses tryLocked instead of the 500 ms debounce used by the other options; forceLock
			// runs before cancel, both with the primary id.
			mDebounceLock.tryLocked(() -> {
				mServiceProjects.forceLock(getPrimaryProjectId());
				mServiceProjects.cancel(getPrimaryProjectId());
				parentCloseView();
			});
		}

		/**
		 * Turns the crash service's callback into a blocking result: the background task waits on
		 * a future that the callback sets to the submission list, or to null on error. An
		 * interrupt or execution failure while waiting becomes a DSErr.
		 */
		private Task<List<ServiceAndroidCrashUI.Submission>> submitSilently() {

			return Task.create(Exec.inBackground(), () -> {
				SettableFuture<List<ServiceAndroidCrashUI.Submission>> future = SettableFuture.create();
				Services.runOnce(mController, ServiceAndroidCrashUI.class, ui -> ui.submitSilently(Thread.currentThread(), new RuntimeException("Crashed to submit information on locked project"))
						.whenDone(Exec.inBackground(), (Function<Result<List<ServiceAndroidCrashUI.Submission>, ? extends Err<?>>, Result<List<ServiceAndroidCrashUI.Submission>, AsyncErr>>) result -> {
							if (result.isOk()) {
								future.set(result.get());

							} else {
								future.set(null);
							}
							return result;
						}))
				;

				try {

					// Blocks this background thread until the submission callback has set the
					// future.
					return Result.ok(future.get());
				} catch (InterruptedException | ExecutionException e) {
					return Result.err(DSErr.auto(e));
				}
			});
		}

	}
}
