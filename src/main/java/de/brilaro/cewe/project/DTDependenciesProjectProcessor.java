package de.brilaro.cewe.project;

import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Gathers the dependencies (fonts, cliparts, designs ...) of the project document and writes them into the project,
 * where {@link CWProjectIndex#readProjectDependencies(DataSourceTransaction)} reads them.
 */
public class DTDependenciesProjectProcessor implements ProjectProcessor<None> {
    private final ProjectDocument mDocument;

    public DTDependenciesProjectProcessor(ProjectDocument document) {
        mDocument = document;
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        DTDependencies.CCWDependencies dependencies = new DTDependencies.CCWDependencies();
        // The document is locked while gathering, so it cannot change half way.
        synchronized (mDocument) {
            mDocument.gatherDependencies(dependencies);
        }
        return CWProjectIndex.writeProjectDependencies(tx, new DTDependencies(dependencies));
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
