package de.brilaro.cewe.applib.core.service.projects;

import android.content.Context;

import de.brilaro.android.abstractfile.contracts.IFile;
import de.brilaro.cewe.applib.core.sources.Common;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Exports a local project into a file that the user chose. Unless the external data sources are
 * excluded, the photos of the project's online sources are copied into the export as well. The
 * job writes no JSON: the chosen file is not kept over a restart.
 */
public class ProjectJobExport extends ProjectJob {
    private final Context mContext;
    private final IFile mTarget;
    private final boolean mExcludingExternalDataSources;

    ProjectJobExport(Context context, ServiceProjects parent, String projectId, IFile target, boolean excludingExternalDataSources) {
        super(parent, projectId);
        mContext = context;
        mTarget = target;
        mExcludingExternalDataSources = excludingExternalDataSources;
    }

    @Override
    public void process() throws ProcessingException {
        waitOrCancel();
        Collection<String> backends = new ArrayList<>();
        if (!mExcludingExternalDataSources) {
            Result<? extends Collection<String>, DSErr> sources = Common.scanProjectForOnlineSources(getWorkspace(), getProjectId());
            if (sources.hasErr()) {
                throw new ProcessingException("failed to scan the project's sources", sources.getErr().asException());
            }
            backends.addAll(sources.get());
        }
        Result<None, DSErr> exported = getWorkspace().exportProject(mContext, getProjectId(), mTarget, getProgressContext(), backends);
        if (exported.hasErr()) {
            throw new ProcessingException("failed to export project " + getProjectId(), exported.getErr().asException());
        }
    }

    @Override
    public QueueJobKind getKind() {
        return QueueJobKind.EXPORT;
    }

    @Override
    JSONObject toJson() {
        return null;
    }
}
