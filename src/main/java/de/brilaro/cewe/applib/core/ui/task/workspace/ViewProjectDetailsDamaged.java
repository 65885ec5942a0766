/*
 * Shows the details panel for a project marked damaged and offers three options: send a report,
 * repair, and delete. setProject must run first. It stores the DTO and splits its Id into a local
 * and a remote id, which the click handlers and logDetails then read. Repair rebuilds the damaged
 * directory into a newly started custom project with a random UUID on a background task. Back on
 * the main thread it reads that id from the workspace index and reports success only when the
 * project's health status is OK.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.view.View;

import com.brilaro.wiz.Repair;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ManagementTools;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Function;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.Id;
import std.services.Services;

public class ViewProjectDetailsDamaged extends ViewProjectDetails {
	public ViewProjectDetailsDamaged(UIController controller, ServiceProjects serviceProjects) {
		super(controller, serviceProjects);
		mPreview.setImageMissingResource(R.drawable.ic_error_outline_black_48dp);
	}

	@Override
	protected IOptions createOptions() {
		return new ErrorOptions();
	}

	protected class ErrorOptions extends OptionsBase {
		// common infos
		private String mLocalProjectId;
		/**
		 * Null when the Id has a single segment; otherwise it holds the first segment and takes
		 * precedence over the local id in getPrimaryProjectId.
		 */
		private String mRemoteProjectId;

		// options
		private View mOptionRepairProject;
		private View mOptionSendReport;
		private View mOptionDelete;

		/**
		 * Kept from setProject so that onClickRepair and logDetails can read the project's local
		 * directory through DTLocalFile.
		 */
		private DTO mDTO;

		protected ErrorOptions() {

		}

		@Override
		public void setProject(DTO dto) throws InterruptedException {
			mDTO = dto;
			Id pid = dto.get(DTId.class).assertOk().get();

			// For an Id with segments [r, l], the local id becomes l and the remote id r; a
			// one-segment Id [l] leaves the remote id null.
			mLocalProjectId = pid.getLastSegment();

			if (pid.getSegmentCount() > 1) {
				mRemoteProjectId = pid.getSegment(0);
			} else {
				mRemoteProjectId = null;
			}

			isLoaded();
			// The option views are assigned in createOptions, so they must exist before this
			// queued block runs or these setVisibility calls fail on null fields.
			post(() -> {
				mOptionSendReport.setVisibility(View.VISIBLE);
				mOptionRepairProject.setVisibility(View.VISIBLE);
				mOptionDelete.setVisibility(View.VISIBLE);
				setTextLine1(getContext().getString(R.string.pm_damaged_msg));
				setTextLine2(null);
			});
		}

		@Override
		protected void createOptions() {
			mOptionSendReport = super.option(R.string.pm_damaged_upload, this::onClickSendProject, null);

			mOptionRepairProject = super.option(R.string.pm_damaged_repair, this::onClickRepair, null);

			mOptionDelete = super.option(R.string.editor_contextmenu_delete, this::onClickDelete, null);
		}

		/**
		 * Prefers the remote id: [r, l] yields r, while [l] yields l.
		 */
		private String getPrimaryProjectId() {
			return mRemoteProjectId == null ? mLocalProjectId : mRemoteProjectId;
		}

		private void onClickSendProject(View v) {
			// Calls within 500 ms of an earlier accepted click are dropped by the shared debounce
			// lock, as in every handler here.
			mDebounceLock.tryDebounced(500, () -> {

				LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("customer has a broken project and wants to submit it to the service:");
				logDetails();
				try {
					ManagementTools managementTools = new ManagementTools(getController());
					// Zips the local project's directories for a crash report; the silent crash
					// submission below starts only if this throws.
					managementTools.prepareProjectDirsZipForCrashReport(mLocalProjectId);
				} catch (Exception e) {
					LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).info("Caught an exception in ManaagementToolsFunction");

					// The callback does not inspect the submission result; it only logs and
					// returns the result unchanged.
					Services.runOnce(mController, ServiceAndroidCrashUI.class, ui -> ui.submitSilently(Thread.currentThread(), new RuntimeException("Crashed to submit information on locked project"))
							.whenDone(Exec.inBackground(), (Function<Result<List<ServiceAndroidCrashUI.Submission>, ? extends Err<?>>, Result<List<ServiceAndroidCrashUI.Submission>, AsyncErr>>) result -> {
								LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).info("This is within exception.when()");
								return result;
							}))
					;

				}



			});
		}

		private void onClickRepair(View v) {
			mDebounceLock.tryDebounced(500, () -> {
				LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("customer has a broken project and wants to repair it:");

				logDetails();

				// If the DTO has no local directory the click does nothing: no task, no dialog,
				// and the view stays open.
				File dir = mDTO.get(DTLocalFile.class, null);
				// A fresh id, so the repair writes into a new project folder and never into the
				// damaged one it reads from.
				String newId = UUID.randomUUID().toString();

				//check for local file not null
				if (dir != null) {
					Task<Boolean> t = Task.create(Exec.inBackground(), () -> {
						File destination = null;
						try {

							// Starting the custom project yields the destination directory that
							// Repair fills; it is stopped again before the task returns.
							destination = mServiceProjects.getWorkspace().startCustomProject(newId, true);

							LoggerFactory.getLogger(getClass()).warn("restoring project into: {}", (Object) newId);
							com.brilaro.wiz.Options options = com.brilaro.wiz.Options.OptionsBuilder.createDefaultV1().create();
							new Repair(dir, destination).repair(options, Repair.RepairMode.FULL_HISTORY_REBUILD);

							//important close project again!
							mServiceProjects.getWorkspace().stopCustomProject(newId);


							return Result.ok(true);

						} catch (IOException e) {
							e.printStackTrace();

							// cleanup
							if (destination != null) {
								try {
									Files.delete(destination);
								} catch (IOException ioe) {
									ioe.printStackTrace();
								}
							}

							// The error result makes the main-thread callback below show the
							// not-repaired message.
							return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
						}
					});

					// The non-cancelable progress dialog blocks the user while t runs; the
					// completion handler then runs on the main thread.
					Dlg.showTask(getContext(), Optional.<String>none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, t);
					t.whenDone(Exec.inMain(), result -> {
						if (result.hasErr()) {
							Dlg.showMessage(getContext(), R.string.editor_msg_project_not_repaired);
						} else {


							Result<DataSource, DSErr> ds = mServiceProjects.getWorkspace().getIndex();
							// dtoResult stays null when the index is unavailable; the check below
							// tests ds.isOk() first, so the null is never dereferenced.
							Result<DTO, DSErr> dtoResult = ds.isOk() ? DS.get(ds.get(), Id.create(ds.get().getId(), newId)) : null;

							//check if dto is okay
							if (ds.isOk() && dtoResult.isOk()) {
								DTO dto = dtoResult.get();
								//check if dto is really okay
								if (dto.getAbstraction(DTProjectHealthStatus.class).isOk() && dto.getAbstraction(DTProjectHealthStatus.class).get().getValue() == DTProjectHealthStatus.ProjectHealthStatus.OK) {
									Dlg.showMessage(getContext(), R.string.editor_msg_project_repaired);
								} else {

									Dlg.showMessage(getContext(), R.string.editor_msg_project_not_repaired);
								}
							} else {

								Dlg.showMessage(getContext(), R.string.editor_msg_project_not_repaired);
							}

						}

						// The view closes in every outcome, after the matching message has been
						// shown.
						parentCloseView();

						return result;
					});
				}
			});
		}

		/**
		 * Logs at warn level the ids, the last failure recorded for the primary id, and the local
		 * directory; it reads mDTO, so setProject must have run.
		 */
		private void logDetails() {
			LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("local project id: {}", mLocalProjectId);
			LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("remote project id: {}", mRemoteProjectId);
			LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("last failure: {}", mServiceProjects.getLastFailure(getPrimaryProjectId()));
			LoggerFactory.getLogger(ViewProjectDetailsDamaged.class).warn("location: {}", (Object) mDTO.get(DTLocalFile.class, null));
		}


	}
}
