package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.meta.DTProjectType;

import std.Optional;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.Id;

/**
 * What the app keeps about a local project in the client meta info of its remote (CMP) project,
 * as JSON: the local project id ("id", which a pull creates the local project under), the name,
 * the project type and the time of the last change.
 */
public final class CFWAClientMetaInfo {
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TYPE = "type";
    private static final String KEY_LASTMOD = "lastmod";

    /**
     * The data source id under which remote projects are listed.
     */
    static final String REMOTE_DATASOURCE_ID = "cmp-only-project";

    private final String mLocalProjectId;
    private final String mTitle;
    private final String mProjectType;
    private final long mLastMod;

    private CFWAClientMetaInfo(String localProjectId, String title, String projectType, long lastMod) {
        mLocalProjectId = localProjectId;
        mTitle = title;
        mProjectType = projectType;
        mLastMod = lastMod;
    }

    /**
     * @param dto a project entry of the workspace index
     */
    public static CFWAClientMetaInfo fromDTO(DTO dto) {
        Id id = dto.get(DTId.class, null);
        return new CFWAClientMetaInfo(id == null ? "" : id.getLastSegment(), dto.get(DTDisplayName.class, "")
                , dto.get(DTProjectType.class, ""), dto.get(DTLastMod.class, 0L));
    }

    public static CFWAClientMetaInfo fromJson(JSONObject json) {
        return new CFWAClientMetaInfo(json.optString(KEY_ID, ""), json.optString(KEY_TITLE, "")
                , json.optString(KEY_TYPE, ""), json.optLong(KEY_LASTMOD, 0L));
    }

    public static CFWAClientMetaInfo setLocalProjectId(CFWAClientMetaInfo metaInfo, String localProjectId) {
        return new CFWAClientMetaInfo(localProjectId, metaInfo.mTitle, metaInfo.mProjectType, metaInfo.mLastMod);
    }

    /**
     * The entry of a remote project in the project list: its id is the remote id, and name, type
     * and last change come from the meta info. None for a remote project that the app did not
     * write (no meta info with a local project id).
     */
    public static Optional<DTO> createOnlineDTO(CMPProject remote) {
        if (remote.getClientMetaInfo() == null) {
            return Optional.none();
        }
        CFWAClientMetaInfo metaInfo;
        try {
            metaInfo = fromJson(new JSONObject(remote.getClientMetaInfo()));
        } catch (JSONException e) {
            return Optional.none();
        }
        if (metaInfo.getLocalProjectId().isEmpty()) {
            return Optional.none();
        }
        DTOBuilder b = DTOBuilder.define(REMOTE_DATASOURCE_ID);
        b.put(DTId.class, new DTId(Id.create(REMOTE_DATASOURCE_ID, remote.getId())));
        b.put(DTRemoteProjectId.class, new DTRemoteProjectId(remote.getId()));
        b.put(DTDisplayName.class, new DTDisplayName(metaInfo.getTitle().isEmpty() ? remote.getTitle() : metaInfo.getTitle()));
        b.put(DTProjectType.class, new DTProjectType(metaInfo.mProjectType));
        b.put(DTLastMod.class, new DTLastMod(metaInfo.mLastMod != 0 ? metaInfo.mLastMod : remote.getTsContentChanged()));
        return Optional.some(b.create());
    }

    public String getLocalProjectId() {
        return mLocalProjectId;
    }

    public String getTitle() {
        return mTitle;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(KEY_ID, mLocalProjectId);
        json.put(KEY_TITLE, mTitle);
        json.put(KEY_TYPE, mProjectType);
        json.put(KEY_LASTMOD, mLastMod);
        return json;
    }
}
