/*
 * Brings a remote (CMP) project into the local workspace, where the job's project id is the remote
 * id. The index is scanned for an entry carrying that remote id. If none exists, a new local
 * project is created under the id from the remote's client meta info and pulled into. Otherwise
 * the existing local project is pulled and then pushed. In LOCAL_STYLE resource mode, the
 * project's "hr" resources are then downloaded. ProgressDelegator maps each stage onto one overall
 * progress range. A LockException may trigger a single retry after the lock is deleted, when
 * force-lock is set.
 */
package de.brilaro.cewe.applib.core.service.projects;

import com.brilaro.wiz.MergeStrategy;
import com.brilaro.wiz.connector.datasource.WIZDataSource;
import com.brilaro.wiz.exception.LockException;
import com.brilaro.wiz.exception.PullException;
import com.brilaro.wiz.exception.PushException;

import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ProjectAction;
import de.brilaro.cewe.applib.core.sources.DataSourceHashResources;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.cewe.wdyppm.v1.ProjectResourceAccess;
import de.brilaro.core.json.JSONObject;
import de.brilaro.wiz.CMPRemotePackRepository;

import io.ByteProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Optional;
import std.Panic;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Pull,
 * handle lock,
 * handle missing remote project,
 * handle new local project for missing id
 * create local project if not yet existing,
 * download hashresources after pulling, depending on the setting in {@link ServiceProjects}.
 */
class ProjectJobPull extends ProjectJob {
	/**
	 * Shared by the pull, push and download stages; each stage sets the progress type first, so
	 * its values land in the matching part of the overall range.
	 */
	private final ProgressDelegator mProgressDelegator = new ProgressDelegator();

	/**
	 * True only while the one lock retry is running; it stops a second LockException from starting
	 * a further retry.
	 */
	private boolean mLockRetried;

	ProjectJobPull(ServiceProjects parent, String projectId) {
		super(parent, projectId);
	}

	/**
	 * Used by parse to restore a persisted job under its stored job id.
	 */
	private ProjectJobPull(ServiceProjects parent, String jobId, String projectId) {
		super(parent, jobId, projectId);
	}

	@Override
	public void process() throws ProcessingException {
		// wait for sync to happen (because this might either point to a new or to an already existing project)
		waitOrCancel();

		// search if the remote id is already known
		Result<DataSource, DSErr> eIndex = getWorkspace().getIndex();
		if (eIndex.hasErr()) {
			throw new ProcessingException("the index cannot be loaded", eIndex.getErr().asException());
		}


		// search if the CMP project has been pulled before
		DataSource ds = eIndex.get();
		// Lists the whole index with no filter or sorting; the match is found by the linear scan
		// below.
		List<DTO> allIndex =
				DS.list(
						ds,
						DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none())
				).assertOk().get();



		String remoteId = getProjectId();
		DTO idxEntry = null;
		for (DTO dto : allIndex) {
			// Entries without a remote id yield null and never match; if several entries share the
			// remote id, the first one listed wins.
			if (remoteId.equals(dto.get(DTRemoteProjectId.class, null))) {
				idxEntry = dto;
				break;
			}
		}

		try {
			String projectId;
			if (idxEntry == null) {
				Tracking.logAction(new TrackingAction(ProjectAction.DOWNLOAD.name(), ActionType.LOG_ONLY));

				projectId = pullNew(getCMP(), remoteId);


				// A null id means the remote project was not found; the job then ends without an
				// exception and skips the resource step.
				if (projectId == null) {
					// bad luck, the project does not exist anymore
					LoggerFactory.getLogger(getClass()).warn("failed to pull as new project {} because it does not exist anymore", remoteId);
					return;
				}
			} else {
				Tracking.logAction(new TrackingAction(ProjectAction.UPDATE_DOWN.name(), ActionType.LOG_ONLY));

				// The local project id is the last segment of the index entry's id.
				projectId = idxEntry.get(DTId.class).get().getLastSegment();

				// A missing remote is logged and tolerated inside pull, and processing then goes
				// on to the resource step.
				Result<CMPRemotePackRepository, DSErr> rRemote = CMPRemotePackRepository.open(getCMP(), remoteId, null);
				pull(projectId, rRemote, false);
			}
			switch (getOnlineResourceMode()) {

				case CLOUD_STYLE:
// we don't have to load anything, since it is lazily loaded from cmp on demand
					break;
				case LOCAL_STYLE:
					ensureHashResourcesOnDevice(projectId);
					break;
				default:
					// Reached only for a resource mode without a case here.
					throw new Panic();

			}
		} catch (LockException e) {

			// The lock is passed on as a failure unless force-lock was requested and no retry has
			// happened yet.
			if (!isForceLock() || mLockRetried) {
				throw new ProcessingException(e);
			}

			deleteLock(remoteId);
			// Retried once; if deleting the lock does not clear it, the exception is passed on.
			mLockRetried = true;
			try {
				// The retry reruns the whole job, including waitOrCancel and the index lookup, so
				// a project created before the lock error is found as an existing entry.
				process(); // retry
			} finally {
				// Reset in finally so the flag never outlives the retry, whether the retry
				// succeeds or throws.
				mLockRetried = false;
			}
		} catch (PullException | PushException e) {
			throw new ProcessingException(e);
		}
	}

	/**
	 * An incompatible protocol version only logs a warning and skips the download; any other load
	 * error, or a missing model, fails the job. Models that are not ProjectResourceAccess need no
	 * download.
	 */
	private void ensureHashResourcesOnDevice(String projectId) throws ProcessingException {
		Result<? extends CWProject<?>, DSErr> load = getWorkspace().load(projectId);
		if (load.isErr(DSErr.DSErrType.UnsupportedProtocolVersion)) {
			LoggerFactory.getLogger(getClass()).warn("downloaded an incompatible project, ignoring hashResources");
			return;
		} else if (load.hasErr()) {
			throw new ProcessingException("failed load project", load.getErr().asException());
		}

		Object object = load.get().getModel().asNullable();
		if (object == null) {
			throw new ProcessingException("Project has no model");
		}

		if (object instanceof ProjectResourceAccess) {
			ProjectResourceAccess projectResourceAccess = (ProjectResourceAccess) object;
			List<Id> hrRefs = new ArrayList<>();


			for (ProjectResourceAccess.ResourceHolder resourceHolder : projectResourceAccess.getResources()) {
				Id resRef = resourceHolder.getId();
				// Only references from the "hr" data source are collected; null ids are skipped.
				if (resRef == null
						|| !resRef.getDataSourceId().equals("hr")) {
					continue;
				}

				hrRefs.add(resRef);
			}

			DataSourceHashResources.HashResourceContext provider = getHashResources().createProvider(DataSourceHashResources.HRMode.JUST_DOWNLOAD, hrRefs);
			// download the actual resource data...
			mProgressDelegator.setProgressType(ProgressType.RESOURCE_DOWNLOAD);
			// Forwards the byte fraction to the delegator, which maps it to 0.1 + 0.9 × value; for
			// example, 0.5 becomes 0.55 overall.
			provider.downloadResources(new Progress<ByteProgress>() {
				@Override
				public void publishProgress(ByteProgress progress) {
					mProgressDelegator.publishProgress(progress.getProgress());
				}

				@Override
				public boolean isInterrupted() {
					return mProgressDelegator.isInterrupted();
				}
			});

			// With no references, this reports 0.9 in RESOURCE_DOWNLOAD mode, which is 0.1 + 0.9 ×
			// 0.9 = 0.91 overall.
			if (hrRefs.size() == 0) {
				mProgressDelegator.publishProgress(0.9f);
			}
		}
	}

	private String pullNew(ISession cmp, String remoteId) throws ProcessingException, LockException, PullException, PushException {
		Result<CMPProject, DSErr> project = cmp.getProject(remoteId);

		// ResourceNotFound yields null so the caller can treat the remote as gone; other errors
		// fail the job.
		if (project.isErr(DSErr.DSErrType.ResourceNotFound)) {
			// yeah... bad luck
			return null;
		} else if (project.hasErr()) {
			throw new ProcessingException(project.getErr().asException());
		}

		// The local project id comes from the "id" field of the remote project's client meta info.
		JSONObject json = new JSONObject(project.get().getClientMetaInfo());

		String projectId = json.getString("id");


		try {
			// create new project
			try {
				// Starting and stopping right away creates the empty local project that the pull
				// fills.
				getWorkspace().startCustomProject(projectId, true);
				getWorkspace().stopCustomProject(projectId);
			} catch (CWWorkspace.InvalidProjectId e) {
				// log here, because it is an unexpected error condition
				LoggerFactory.getLogger(getClass()).warn("failed to create custom project ", e);
				// if the project already exists, we are probably just recovering from an unclean state
				Result<DataSource, DSErr> ds = getWorkspace().loadProjectDataSource(projectId);
				// An InvalidProjectId is tolerated only if a data source for that id can already
				// be opened, for example after an earlier run stopped partway.
				if (ds.logErr().isOk()) {
					// we are fine, looks good
					LoggerFactory.getLogger(getClass()).info("looks good, was able to open it");
				} else {
					// we either didn't create it, or it was already deleted
					// bad luck
					throw new ProcessingException("unable to recover local project to pull a remote into. local=" + projectId + " remote=" + remoteId);
				}

			}

		} catch (IOException e) {
			throw new ProcessingException(e);
		}

		Result<CMPRemotePackRepository, DSErr> rRemote = CMPRemotePackRepository.open(cmp, remoteId, null);
		// Passed true so that progress for a new project uses the pull-only scale.
		pull(projectId, rRemote, true);

		return projectId;
	}

	/**
	 * A ResourceNotFound remote only logs and returns; any other error from opening the remote or
	 * the local data source fails the job.
	 */
	private void pull(String projectId, Result<CMPRemotePackRepository, DSErr> rRemote, boolean isPullOnly) throws ProcessingException, LockException, PullException, PushException {
		if (rRemote.isErr(DSErr.DSErrType.ResourceNotFound)) {
			LoggerFactory.getLogger(getClass()).warn("failed to pull remote into existing project {} because remote does not exist anymore", projectId);
			return;
		} else if (rRemote.hasErr()) {
			throw new ProcessingException(rRemote.getErr().asException());
		}

		Result<DataSource, DSErr> eDs = getWorkspace().loadProjectDataSource(projectId);
		if (eDs.hasErr()) {
			throw new ProcessingException(eDs.getErr().asException());
		}
		// The cast assumes the project's data source is a WIZDataSource.
		WIZDataSource ds = (WIZDataSource) eDs.get();
		try {
			if (isPullOnly) {
				mProgressDelegator.setProgressType(ProgressType.REPOSITORY_UPDATE_PULL_ONLY);
			} else {
				mProgressDelegator.setProgressType(ProgressType.REPOSITORY_UPDATE_PULL);
			}
			// Both pull and push use the "master" branch with AUTO_MERGE_OVERWRITE.
			ds.getWiz().pull("master", rRemote.get(), MergeStrategy.AUTO_MERGE_OVERWRITE, false, mProgressDelegator);

			// The push runs in both modes; in pull-only mode its progress keeps the pull-only
			// scale of 0.1 × value.
			if (!isPullOnly) {
				mProgressDelegator.setProgressType(ProgressType.REPOSITORY_UPDATE_PUSH);
			}
			ds.getWiz().push("master", rRemote.get(), false, MergeStrategy.AUTO_MERGE_OVERWRITE, mProgressDelegator);
			// An error from updating the index is only logged and does not fail the job.
			getWorkspace().updateIndex(projectId).logErr();
		} finally {
			// In finally, so the data source is destroyed even when pull or push throws.
			Lang.destroy(ds);
		}
	}

	@Override
	public QueueJobKind getKind() {
		return QueueJobKind.PULL;
	}

	/**
	 * The remote id is written under "cmpId". forceLock is not written, so parse falls back to
	 * false.
	 */
	@Override
	JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", getKind().name());
		jsonObject.put("cmpId", getProjectId());
		jsonObject.put("id", getJobId());
		return jsonObject;
	}

	/**
	 * Returns none for entries of any other type; the remote id is read back from "cmpId".
	 */
	static Optional<ProjectJobPull> parse(ServiceProjects parent, JSONObject entry) {
		if (!entry.optString("type", "").equals(QueueJobKind.PULL.name())) {
			return Optional.none();
		}

		ProjectJobPull p = new ProjectJobPull(parent, entry.getString("id"), entry.getString("cmpId"));
		p.setForceLock(entry.optBoolean("forceLock", false));
		return Optional.some(p);
	}

	/*
	The progress for different stages of the pull job is scaled differently.
	The pull/push steps are scaled with a factor of 0.05 (0.1 when only pulling), and resource downloads with 0.9
	 */
	private enum ProgressType {
		RESOURCE_DOWNLOAD,
		REPOSITORY_UPDATE_PULL,
		REPOSITORY_UPDATE_PUSH,
		REPOSITORY_UPDATE_PULL_ONLY
	}

	/**
	 * Maps stage progress in 0..1 onto overall ranges: pull 0–0.05, push 0.05–0.1, pull-only
	 * 0–0.1, and resource download 0.1–1.0. For example, push at 0.5 gives 0.05 + 0.025 = 0.075.
	 */
	private class ProgressDelegator implements Progress<Float> {
		/**
		 * Starts as REPOSITORY_UPDATE_PULL; process sets the type before each stage.
		 */
		ProgressType mType = ProgressType.REPOSITORY_UPDATE_PULL;

		public void setProgressType(ProgressType type) {
			mType = type;
		}

		@Override
		public void publishProgress(Float value) {
			switch (mType) {
				case REPOSITORY_UPDATE_PULL_ONLY:
					getProgressContext().publishProgress(0.1f * value);
					break;
				case REPOSITORY_UPDATE_PULL:
					getProgressContext().publishProgress(0.05f * value);
					break;
				case REPOSITORY_UPDATE_PUSH:
					getProgressContext().publishProgress(0.05f + 0.05f * value);
					break;
				case RESOURCE_DOWNLOAD:
					getProgressContext().publishProgress(0.1f + 0.9f * value);
					break;
			}
		}

		/**
		 * Interruption is read from the job's progress context, so cancelling the job also stops
		 * the delegated stages.
		 */
		@Override
		public boolean isInterrupted() {
			return getProgressContext().isInterrupted();
		}
	}
}
