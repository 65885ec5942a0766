/*
 * Renames a local project. After waitOrCancel, the job opens the project's data source and writes
 * the new name inside one transaction through Scrapers.writeProjectName. A failure to load the
 * data source or to run the transaction becomes a ProcessingException. toJson and parse round-trip
 * the job under the keys type, localId, name and id.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.Scrapers;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;

/**
 * Rename-handling in {@link ServiceProjects}.
 */
public class ProjectJobRename extends ProjectJob {
	/**
	 * Set once at construction and used by both the transaction and serialization.
	 */
	private final String mNewName;

	ProjectJobRename(ServiceProjects parent, String projectId, String newName) {
		super(parent, projectId);
		mNewName = newName;
	}

	/**
	 * Used by parse to restore a persisted job under its stored job id.
	 */
	private ProjectJobRename(ServiceProjects parent, String jobId, String projectId, String newName) {
		super(parent, jobId, projectId);
		mNewName = newName;
	}

	@Override
	public void process() throws ProcessingException {
		waitOrCancel();

		Result<DataSource, DSErr> eDS = getWorkspace().loadProjectDataSource(getProjectId());
		if (eDS.hasErr()) {
			throw new ProcessingException("failed to load project's datasource", eDS.getErr().asException());
		}

		// The write runs as a transaction at the default isolation level, and its error is checked
		// below.
		Result<?, DSErr> result = DS.executeTransaction(eDS.get(),
				DataSource.IsolationLevel.Default,
				(DataSourceTransaction tx) -> Scrapers.writeProjectName(tx, mNewName));
		if (result.hasErr()) {
			throw new ProcessingException("failed to update project's name", result.getErr().asException());
		}
	}

	@Override
	public QueueJobKind getKind() {
		return QueueJobKind.RENAME;
	}

	@Override
	JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", getKind().name());
		jsonObject.put("localId", getProjectId());
		jsonObject.put("name", mNewName);
		jsonObject.put("id", getJobId());
		return jsonObject;
	}

	/**
	 * Returns none unless the stored type is RENAME.
	 */
	static Optional<ProjectJobRename> parse(ServiceProjects parent, JSONObject entry) {
		if (!entry.optString("type", "").equals(QueueJobKind.RENAME.name())) {
			return Optional.none();
		}
		return Optional.some(new ProjectJobRename(parent, entry.getString("id"), entry.getString("localId"), entry.getString("name")));
	}
}
