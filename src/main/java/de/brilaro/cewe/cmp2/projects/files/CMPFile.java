/*
 * Holds the metadata of one stored project file, read from a JSON object, and supplies response
 * factories that turn a raw JSON response string into one file or a list of files. The list
 * factory reads the array under "files" and builds one CMPFile per element. The single factory
 * parses the whole response as one file object. Fields are set only in the constructor, and the
 * class exposes getters only.
 */
package de.brilaro.cewe.cmp2.projects.files;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CMPFile {

    private String id;
    private String projectId;
    private String title;
    String contentType;
    private String format;
    private String version;
    private long tsCreated;
    private long filesize;

    public CMPFile(JSONObject json) {
        this.id = json.getString("id");
        this.projectId = json.getString("projectId");
        this.title = json.getString("title");
        this.contentType = json.getString("contentType");
        // "format" and "version" are optional keys, so an absent key leaves null here and callers
        // of getFormat and getVersion must allow for that.
        this.format = json.has("format") ? json.getString("format") : null;
        this.version = json.has("version") ? json.getString("version") : null;
        // Unlike format and version, the timestamp and size are read without a presence check.
        this.tsCreated = json.getLong("tsCreated");
        this.filesize = json.getLong("filesize");
    }

    public static CMPResponseFactory<List<CMPFile>> listFactory() {
        return json -> {
            JSONObject jo = new JSONObject(json);
            // The list sits under the "files" key rather than at the top level of the response.
            JSONArray array = jo.getJSONArray("files");
            List<CMPFile> retVal = new ArrayList<>();

            // Elements keep the array's order, and an empty array gives an empty list.
            for (int i = 0; i < array.length(); i++) {
                retVal.add(new CMPFile(array.getJSONObject(i)));
            }
            return retVal;
        };
    }

    public static CMPResponseFactory<CMPFile> factory() {
        return json -> new CMPFile(new JSONObject(json));
    }

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFormat() {
        return format;
    }

    public String getVersion() {
        return version;
    }

    public long getTsCreated() {
        return tsCreated;
    }

    public long getFilesize() {
        return filesize;
    }

}
