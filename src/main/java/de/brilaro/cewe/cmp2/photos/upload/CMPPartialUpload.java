/*
 * Models the service's view of an upload in progress, read from JSON, and gives factories that
 * parse a response body into one instance or into a list from its "photos" array. clientKey and
 * the three size fields are read with getString/getLong, which have no default. id, md5Hash,
 * filesize, width and height fall back to null or -1 when the key is missing.
 */
package de.brilaro.cewe.cmp2.photos.upload;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CMPPartialUpload {
    private String clientKey;
    private long currentFileSizeInBytes;
    private long chunkSizeInBytes;
    private long expectedFileSizeInBytes;
    private String id;
    private String md5Hash;
    private long filesize;

    /**
     * ValueOrNegative marks a dimension that holds its real value, or -1 when the response left it
     * out.
     */
    @ValueOrNegative
    private int width;

    @ValueOrNegative
    private int height;


    public CMPPartialUpload(JSONObject jsonObject) {
        clientKey = jsonObject.getString("clientKey");
        currentFileSizeInBytes = jsonObject.getLong("currentFileSizeInBytes");
        chunkSizeInBytes = jsonObject.getLong("chunkSizeInBytes");
        expectedFileSizeInBytes = jsonObject.getLong("expectedFileSizeInBytes");
        id = jsonObject.optString("id", null);
        md5Hash = jsonObject.optString("md5Hash", null);
        // Both a missing filesize and one reported as -1 end up as -1, and setFilesize can
        // overwrite it later.
        filesize = jsonObject.optLong("filesize", -1);
        width = jsonObject.optInt("width", -1);
        height= jsonObject.optInt("height", -1);
    }

    /**
     * The body must be an object with a "photos" array. Each element becomes one instance in array
     * order, and an empty array gives an empty list.
     */
    public static CMPResponseFactory<List<CMPPartialUpload>> listFactory(){
        return json -> {
            final JSONObject jsonObject = new JSONObject(json);
            final JSONArray jsonArray = jsonObject.getJSONArray("photos");
            List<CMPPartialUpload> list = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                list.add(new CMPPartialUpload(jsonArray.getJSONObject(i)));
            }
            return list;
        };
    }

    public static CMPResponseFactory<CMPPartialUpload> factory(){
        // Used for replies that describe a single upload, such as the POST, GET by id and PUT in
        // PhotosUploadEndpoint.
        return json -> new CMPPartialUpload(new JSONObject(json));
    }

    public String getClientKey() {
        return clientKey;
    }

    public long getCurrentFileSizeInBytes() {
        return currentFileSizeInBytes;
    }

    public long getChunkSizeInBytes() {
        return chunkSizeInBytes;
    }

    public long getExpectedFileSizeInBytes() {
        return expectedFileSizeInBytes;
    }

    public String getId() {
        return id;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    /**
     * The annotation has no members and no retention is declared, so it marks these fields and
     * accessors without affecting runtime behaviour.
     */
    @interface ValueOrNegative{

    }

    @ValueOrNegative
    public int getWidth() {
        return width;
    }

    public void setWidth(@ValueOrNegative int width) {
        this.width = width;
    }

    @ValueOrNegative
    public int getHeight() {
        return height;
    }

    public void setHeight(@ValueOrNegative int height) {
        this.height = height;
    }
}
