/*
 * Turns one photo or video JSON object from the service into typed fields, and maps those fields
 * onto a data-source DTO. The constructor reads core keys with get methods and optional ones with
 * opt methods and defaults. The static factories turn a response body into one photo or a list.
 * asDTO exposes the result to the rest of the data source, linking the photo to a parent or the
 * timeline.
 */
package de.brilaro.cewe.cmp2.photos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTHashMD5;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;

/**
 * Wrapper around the photo json data
 */
public class CMPPhoto {

    /**
     * Filled only by the constructor from the "videoResolutions" array; getVideoResolutions hands
     * out this same list, so changes by a caller show up here.
     */
    private List<String> videoResolutions = new ArrayList<>();

    private String id;
    private String name;

    //holds the width of the image or video
    private int width;
    private int height;
    private long timestamp;
    private long tsChanged;
    private String mimeType;
    private Integer rating;
    private long duration;
    private String avgHexColor;
    private String md5Hash;
    private Integer filesize;

    private String originalFilename;

    public CMPPhoto(JSONObject obj) throws JSONException {
        this.id = obj.getString("id");
        this.name = obj.getString("name");
        this.width = obj.getInt("width");
        this.height = obj.getInt("height");
        this.originalFilename = obj.optString("originalFilename", null);
        this.timestamp = obj.getLong("timestamp");
        // When the key is absent the API default is used, and that value then also becomes the
        // DTO's last-modified time and revision.
        this.tsChanged = obj.optLong("tsChanged", API.MISSING_TIMESTAMP_DEFAULT);
        this.mimeType = obj.getString("mimeType");
        // Null rather than 0 when the key is absent, so "no rating" stays distinct from a rating
        // of 0.
        this.rating = obj.has("rating") ? obj.getInt("rating") : null;
        this.duration = obj.optLong("duration", 0);
        this.avgHexColor = obj.optString("avgHexColor", null);
        this.md5Hash = obj.optString("md5Hash", null);
        // -1 is a sentinel that is turned into null below: no "filesize" key gives -1, then null,
        // and asDTO then leaves out DTBlobSize; a stored value of -1 also ends up as null.
        this.filesize = obj.optInt("filesize", -1);
        if (this.filesize == -1) {
            this.filesize = null;
        }

        // A null result leaves the list empty; each element is read as a string in array order.
        JSONArray videoResolutions = obj.optJSONArray("videoResolutions");
        if (videoResolutions != null) {
            for (int i = 0; i < videoResolutions.length(); i++) {
                this.videoResolutions.add(videoResolutions.getString(i));
            }
        }
    }


    public String getOriginalFilename() {
        return originalFilename;
    }

    public String getMD5Hash() {
        return md5Hash;
    }

    public Integer getFilesize() {
        return filesize;
    }

    /**
     * Expects a wrapper object whose "photos" array holds photo objects; a JSONException from any
     * single element escapes the lambda and fails the whole list.
     */
    public static CMPResponseFactory<List<CMPPhoto>> listFactory() {
        return jsonString -> {

            JSONObject wrapper = new JSONObject(jsonString);
            JSONArray albums = wrapper.getJSONArray("photos");
            List<CMPPhoto> result = new ArrayList<>();
            for (int i = 0; i < albums.length(); i++) {
                JSONObject albumObj = albums.getJSONObject(i);
                CMPPhoto album = new CMPPhoto(albumObj);
                result.add(album);
            }
            return result;
        };
    }

    public static CMPResponseFactory<CMPPhoto> factory() {
        // The response body is taken to be a single photo object, not the wrapper used by
        // listFactory.
        return jsonString -> new CMPPhoto(new JSONObject(jsonString));
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return timestamp;
    }


    /**
     * timestamp is treated as epoch milliseconds and placed in UTC.
     */
    public DateTime getTimestampAsDateTime() {
        return DateTime.forInstant(timestamp, API.UTC);
    }

    public long getTsChanged() {
        return tsChanged;
    }

    public DateTime getTsChangedAsDateTime() {
        return DateTime.forInstant(tsChanged, API.UTC);
    }

    public String getMimeType() {
        return mimeType;
    }

    public Integer getRating() {
        return rating;
    }

    public long getDuration() {
        return duration;
    }

    public String getAvgHexColor() {
        return avgHexColor;
    }

    public List<String> getVideoResolutions() {
        return videoResolutions;
    }

    /**
     * Each path ends in Result.ok; a null parentID files the photo under the timeline instead of
     * an album or event.
     */
    public Result<DTO, DSErr> asDTO(Id parentID) {
        DTOBuilder builder = DTO.define("cwcloud");
        // The id joins the "cwcloud" source, the last segment of PHOTO_ID and the service photo
        // id.
        builder.put(DTId.class, new DTId(Id.create("cwcloud", DataSourceCeweMyPhotos.PHOTO_ID.getLastSegment(), String.valueOf(getId()))));
        builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));
        // Both instants are read as UTC and converted back to epoch milliseconds in UTC, so the
        // default zone plays no part, e.g. 1000 stays 1000.
        builder.put(DTLastMod.class, new DTLastMod(getTsChangedAsDateTime().getMilliseconds(API.UTC)));
        //Time the photo was taken at
        builder.put(DTTakenAt.class, new DTTakenAt(getTimestampAsDateTime().getMilliseconds(API.UTC)));

        builder.put(DTDisplayName.class, new DTDisplayName(getName()));
        //Set md5 hash if available
        if (this.md5Hash != null) {
            builder.put(DTHashMD5.class, new DTHashMD5(md5Hash));
        }
        //Set the filesize if available
        if (this.filesize != null) {
            // The boxed Integer is widened to a Long for the blob size.
            builder.put(DTBlobSize.class, new DTBlobSize(new Long(this.filesize)));
        }
        //The photo has a parent
        if (parentID != null) {
            builder.put(DTParentId.class, new DTParentId(parentID));
        } else {
            builder.put(DTParentId.class, new DTParentId(DataSourceCeweMyPhotos.TIMELINE_ID));
        }
        //The Version of the current photo object
        builder.put(DTRevision.class, new DTRevision(String.valueOf(getTsChangedAsDateTime().getMilliseconds(API.UTC))));
        //Photo or Video
        if (getMimeType().startsWith("video")) {
            builder.put(DTMimeType.class, new DTMimeType(DTMimeType.MimeType.Video));
        } else {
            builder.put(DTMimeType.class, new DTMimeType(DTMimeType.MimeType.Image));
        }
        //Dimensions for Image or Video
        builder.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(new DTPixelRotatedDimension.Dimension(this.getWidth(), this.getHeight())));
        return Result.ok(builder.create());
    }
}
