/*
 * Packages one detached-project import as a Callable: the constructor captures a workspace, a
 * project and shared progress state, and call() hands them all to a single workspace method and
 * returns its result unchanged.
 */
package de.brilaro.cewe.project;

import java.util.List;
import java.util.concurrent.Callable;

import std.RefInt;
import std.concurrent.Progress;

/**
 * Callable used by {@link CWWorkspace} to import a single detached project.
 */
public final class CWWorkspaceImportCallable implements Callable {

	public final CWWorkspace workspace;
	public final CWWorkspace.CWDetachedProject project;
	public final List projects;
	public final RefInt counter;
	public final Progress progress;
	public final List results;

	public CWWorkspaceImportCallable(CWWorkspace workspace,
							  CWWorkspace.CWDetachedProject project,
							  List projects,
							  RefInt counter,
							  Progress progress,
							  List results) {
		// Only references are stored, so the callee sees and may change the caller's own lists,
		// counter and progress object.
		this.workspace = workspace;
		this.project = project;
		this.projects = projects;
		this.counter = counter;
		this.progress = progress;
		this.results = results;
	}

	@Override
	public Object call() {
		return workspace._lambda$importDetachedProjects$22$CWWorkspace(project, projects, counter, progress, results);
	}
}
