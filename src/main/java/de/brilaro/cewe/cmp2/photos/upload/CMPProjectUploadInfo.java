/*
 * Immutable project context for an upload: lockId goes into a request header, projectId into the
 * POST body, and name into the failure log.
 */
package de.brilaro.cewe.cmp2.photos.upload;

public class CMPProjectUploadInfo {
    private String projectId;
    private String lockId;
    private String name;

    public CMPProjectUploadInfo(String projectId, String lockId, String name) {
        this.projectId = projectId;
        this.lockId = lockId;
        this.name = name;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getLockId() {
        return lockId;
    }

    public String getName() {
        return name;
    }
}
