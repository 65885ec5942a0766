/*
 * Rolls a local project back to a snapshot. The job waits, opens the project's data source, and in
 * one transaction asks its DSTransactionReverseCommit abstraction to reverse-commit to the stored
 * snapshot. It then forces revalidation of the project's cache entry, whose key is "data" followed
 * by the project id. A failed data source load or transaction fails the job, while a cache error
 * is only logged. The snapshot's fields are persisted in toJson and rebuilt in parse.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Snapshot;
import std.datasource.abstractions.ds.DSTransactionReverseCommit;
import std.datasource.implementations.DataSourceCache;

public class ProjectJobRestore extends ProjectJob {
	/**
	 * Holds the restore target; its id, name, message and timestamp are what toJson persists.
	 */
	private final Snapshot mSnapshot;

	ProjectJobRestore(ServiceProjects parent, String projectId, Snapshot snapshot) {
		super(parent, projectId);
		mSnapshot = snapshot;
	}

	private ProjectJobRestore(ServiceProjects parent, String jobId, String projectId, Snapshot snapshot) {
		super(parent, jobId, projectId);
		mSnapshot = snapshot;
	}


	@Override
	public void process() throws ProcessingException {
		waitOrCancel();
		Result<DataSource, DSErr> eDs = getWorkspace().loadProjectDataSource(getProjectId());
		if (eDs.hasErr()) {
			throw new ProcessingException(eDs.getErr().asException());
		}

		Result<?, DSErr> tx = DS.executeTransaction(
				eDs.get(),
				DataSource.IsolationLevel.Default,
				(DataSourceTransaction t) -> t.getAbstraction(DSTransactionReverseCommit.class)
						.ifOk(c -> c.reverseCommit(mSnapshot)));
		// Transaction errors end the job before the cache step runs.
		if (tx.hasErr()) {
			throw new ProcessingException("failed to restore snapshot", tx.getErr().asException());
		}

		// For a project id of "p1", the cache key is "datap1".
		Result<Object, DSErr> eCache = DataSourceCache.forceRevalidate(VFS.getCache(), "data" + getProjectId()).logErr();
		if (eCache.hasErr()) {
			Log.e(ProjectJobRestore.class, "Error while updating cache");
		}
	}

	@Override
	public QueueJobKind getKind() {
		return QueueJobKind.RESTORE;
	}

	@Override
	JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", getKind().name());
		jsonObject.put("localId", getProjectId());
		// snapshotKind is written here, but parse does not read it back.
		jsonObject.put("snapshotKind", mSnapshot.getKind());
		jsonObject.put("snapshotId", mSnapshot.getId());
		jsonObject.put("snapshotMSG", mSnapshot.getMessage());
		jsonObject.put("snapshotName", mSnapshot.getName());
		jsonObject.put("snapshotTS", mSnapshot.getTimestamp());
		jsonObject.put("id", getJobId());
		return jsonObject;
	}

	static Optional<ProjectJobRestore> parse(ServiceProjects parent, JSONObject entry) {
		if (!entry.optString("type", "").equals(QueueJobKind.RESTORE.name())) {
			return Optional.none();
		}
		// The snapshot is always rebuilt with kind Tag, whatever kind was stored.
		Snapshot snapshot = Snapshot.create(entry.getString("snapshotId"),
				entry.getString("snapshotName"),
				entry.getString("snapshotMSG"),
				entry.getLong("snapshotTS"),
				Snapshot.SnapshotKind.Tag);
		return Optional.some(new ProjectJobRestore(parent, entry.getString("id"),entry.getString("localId"), snapshot));
	}
}
