package de.brilaro.cewe.applib.core.ui.task.workspace;

import javax.annotation.Nonnull;

import std.datasource.abstractions.dao.Id;

/**
 * Helpers for project ids. A remote project id has more than one segment: the remote id first, the local id last.
 */
public class WorkspaceProjectId {

    public static boolean isRemoteProject(@Nonnull Id id){
        // One segment means a local project. Two or more means remote: for example "r1/l1" gives
        // remote "r1" and local "l1".
        return id.getSegmentCount() > 1;
    }


    /**
     * @return null if not a remote project
     */
    public static String getRemoteId(@Nonnull Id id){
        if (!isRemoteProject(id)){
            return null;
        }
        return id.getSegment(0);
    }

    /**
     * Always returns the local id. If a remote project is given, it returns the last segment,
     * otherwise the first segment.
     *
     * @param id must be a project id
     */
    public static String getLocalId(@Nonnull Id id){
        if (isRemoteProject(id)){
            // For a remote id, the local id is the last segment, even if there are more than two
            // segments.
            return id.getLastSegment();
        }
        return id.getSegment(0);
    }

    /**
     * Returns the remote id, if it is a remote project or the local id instead
     */
    public static String getPrimaryId(@Nonnull Id id){
        // Remote projects are keyed by their remote id, and local projects by their only segment.
        String remoteId = getRemoteId(id);
        if (remoteId==null){
            return getLocalId(id);
        }
        return remoteId;
    }

}
