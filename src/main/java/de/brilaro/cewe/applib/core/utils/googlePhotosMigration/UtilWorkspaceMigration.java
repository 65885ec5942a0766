/*
 * Walks every entry of the workspace index to find projects that still hold Picasa image ids.
 * Entries already marked with DTPicasaUrisMigrated, or whose project type has no migratable model
 * kind, are skipped without loading the project. In quick mode (stopAfterNonEmptyResult true) it
 * returns at the first project that needs migration and writes nothing. In a full scan it looks at
 * every project, gathers the ids into outPicasaIds when that list is given, and marks clean
 * projects so later scans skip them.
 */
package de.brilaro.cewe.applib.core.utils.googlePhotosMigration;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTPicasaUrisMigrated;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.projectmanager.meta.DTProjectType;

import java.util.List;

import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public class UtilWorkspaceMigration {
    public static boolean scanForProjectsWithPicasaIds(CWWorkspace workspace, boolean stopAfterNonEmptyResult, List<Id> outPicasaIds) throws Exception {
        try {
            DataSource index = workspace.getIndex().get();
            boolean result = false;
            List<DTO> items = DS.list(index, Id.createEmpty(index.getId())).get();

            for (DTO item: items) {
                try {
                    // A missing marker reads as 0, so an unmarked project is still checked.
                    if (item.get(DTPicasaUrisMigrated.class, (long) 0) > 0) {   // if the project doesn't need modifications
                        continue;
                    }
                    String type = item.get(DTProjectType.class).get();
                    Class projectModelKind = workspace.getProjectModelKinds().get(type);
                    // Types the workspace has no model kind for are skipped.
                    if (projectModelKind == null) {
                        continue;
                    }
                    if (!GooglePhotosMigration.canMigrateProjectType(projectModelKind)) {
                        continue;
                    }
                }
                catch (Throwable err1) {
                    // An entry whose metadata cannot be read is skipped, unless the failure is an
                    // interrupt.
                    Interrupt.rethrow(err1);
                    continue;
                }
                // If the project hasn't been checked, check it
                CWProject project;
                try {
                    Id projectId = item.get(DTId.class).get();
                    project = workspace.load(projectId.getLastSegment()).get();
                } catch (Throwable err) {
                    // Projects that fail to load are skipped silently unless the failure is an interrupt.
                    Interrupt.rethrow(err);
                    continue;
                }
                try {
                    // outPicasaIds may be null. In a full scan it gathers ids across all projects.
                    if (GooglePhotosMigration.projectNeedsMigration(project, outPicasaIds)) {
                        if (stopAfterNonEmptyResult) {
                            return true;
                        }
                        result = true;
                    }
                    else {
                        if (!stopAfterNonEmptyResult) { // only mark up the project on a full scan
                            project.getData().execute(DataSource.IsolationLevel.Default, transaction -> {
                                return DTPicasaUrisMigrated.write(transaction, new DTPicasaUrisMigrated());
                            });
                        }
                    }
                }
                catch (Throwable err2) {
                    // A failure while checking or marking one project is dropped, unless it is an
                    // interrupt, and the scan moves on to the next entry.
                    Interrupt.rethrow(err2);
                }
            }
            return result;
        } catch (Throwable err) {
            throw new Exception(err);
        }
    }
}
