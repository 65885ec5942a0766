/*
 * Adapts CompatSession so that uploads into one configured project need no lock traffic: forceLock
 * returns the stored project, deleteLock does nothing and getFiles reports no files. setProject
 * must be called first; it keeps the project plus a second CMPProject built from its JSON with
 * lock hint and lock id nulled. getProject hands out that unlocked copy for the matching id, while
 * both upload overloads swap in the stored project before delegating to the superclass.
 * unlockForDownloads bypasses the no-op and deletes a lock through CompatSession.
 */
package de.brilaro.cewe.cmp2.compat;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.files.CMPFile;
import de.brilaro.httpclient.HTTPBody;

import java.util.ArrayList;
import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Session for uploading into one project.
 * <p/>
 * For that project it always looks like the project is still empty, and locks are neither set nor deleted.
 */
public class UploadOnlySession extends CompatSession {
    CMPProject mProject;
    CMPProject mUnlockedProject;

    public UploadOnlySession(API cmpClient) {
        super(cmpClient);
    }

    public CMPProject getProject() {
        return mProject;
    }

    public void setProject(CMPProject project) {
        mProject = project;
        if (mProject != null) {
            // Separate instance so getProject can hand out a lock-free view while uploads keep
            // using mProject with its lock fields.
            mUnlockedProject = new CMPProject(mProject.getJson());
            mUnlockedProject.setLockHint(null);
            mUnlockedProject.setLockId(null);
        } else {
            mUnlockedProject = null;
        }
    }

    @Override
    public Result<CMPProject, DSErr> forceLock(final CMPProject project) {
        // Matching is by id, so any instance of the configured project gets mProject back; other
        // projects are returned as passed, with no server call.
        if (mProject != null && mProject.getId().equals(project.getId())) {
            return Result.ok(mProject);
        } else {
            return Result.ok(project);
        }
    }

    @Override
    public Result<None, DSErr> deleteLock(CMPProject project) {
        // don't delete the lock, as we don't set them in the first place
        return Result.none();
    }

    @Override
    public Result<CMPProject, DSErr> getProject(String id) {
        if (mProject != null && mProject.getId().equals(id)) {
            return Result.ok(mUnlockedProject);
        } else {
            return super.getProject(id);
        }
    }

    /**
     * Unlocks the given project to allow downloading files.
     *
     * @param lockedProject the project to unlock
     */
    public Result<None, DSErr> unlockForDownloads(CMPProject lockedProject) {
        // Goes straight to CompatSession's lock deletion, skipping this class's no-op override.
        return super.deleteLock(lockedProject);
    }

    @Override
    public Result<List<CMPFile>, DSErr> getFiles(CMPProject project) {
        // Every project, not only the configured one, is reported as having no files.
        return Result.ok(new ArrayList<>());
    }

    @Override
    public <R> Result<CMPFile, DSErr> upload(CMPProject project, String filename, HTTPBody.MultipartStreamProducer<R> data, long length, String mediaType) {
        // An equal id swaps in the stored project, so the superclass gets mProject with its lock
        // fields rather than the unlocked copy from getProject.
        if (mProject != null && mProject.getId().equals(project.getId())) {
            project = mProject;
        }
        return super.upload(project, filename, data, length, mediaType);
    }

    @Override
    public <R> Result<CMPFile, DSErr> upload(CMPProject project, String filename, String title, String description, String projectCategoryId, HTTPBody.MultipartStreamProducer<R> data, long length, String mediaType) {
        if (mProject != null && mProject.getId().equals(project.getId())) {
            project = mProject;
        }
        return super.upload(project, filename, title, description, projectCategoryId, data, length, mediaType);
    }
}
