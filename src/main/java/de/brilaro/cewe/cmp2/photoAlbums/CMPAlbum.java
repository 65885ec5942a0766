/*
 * Parses one album or event object from the CMP server's JSON and converts it into a DTO for the
 * "cwcloud" data source. factory parses a response body holding a single object, while listFactory
 * parses the "albums" array and drops entries with no photos. asDTO uses the private Type enum to
 * pick the parent node from the type string. It then derives id, last-modified time, revision,
 * display name and one representative photo from the parsed fields.
 */
package de.brilaro.cewe.cmp2.photoAlbums;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;

/**
 * A CMPAlbum is a set of photos based on events or user collections.
 */
public class CMPAlbum {

    // fields of the JSON response from the CMP server
    // "id"            -- Identifier for this object
    // "type"          -- Type of collection: "event" for events and "album" for collections
    // "name"          -- Name of the collection or event
    // "startDate"     -- Start timestamp as unix time
    // "tsCreated"     -- Creation timestamp as unix time
    // "photoCount"    -- Number of photos in the collection or event
    // "coverPhotoId"  -- Identifier for the representing photo
    // "photoIds"      -- Identifiers of the contained photos
    // "linked"        -- true | false

    private String id;
    private String name;
    private String coverPhotoId;
    private List<String> photoIds;
    private String type;
    private int photoCount;
    private long tsCreated;
    private boolean linked;
    /**
     * Boxed so that null can mark a missing "startDate"; a stored value of -1 also ends up null,
     * because -1 is the default passed to optLong.
     */
    private Long startDate;

    public CMPAlbum(JSONObject data) throws JSONException {
        // id, type, photoCount, tsCreated and linked are read with get* calls; name, coverPhotoId,
        // photoIds and startDate use opt* calls with defaults, so only those may be absent.
        id = data.getString("id");
        name = data.optString("name", null);
        coverPhotoId = data.optString("coverPhotoId", null);
        JSONArray jsonPhotoIds = data.optJSONArray("photoIds");
        // Always a list, never null: it stays empty when "photoIds" is missing, and empty or
        // missing entries are skipped.
        photoIds = new ArrayList<>();
        if (jsonPhotoIds != null) {
            for (int i = 0; i < jsonPhotoIds.length(); ++i) {
                // This local shadows the id field; it holds one photo id, not the album id.
                final String id = jsonPhotoIds.optString(i);
                if (id != null && !id.isEmpty()) {
                    photoIds.add(id);
                }
            }
        }
        type = data.getString("type");
        photoCount = data.getInt("photoCount");
        tsCreated = data.getLong("tsCreated");
        linked = data.getBoolean("linked");
        // Example: with no "startDate" key, optLong returns -1 and startDate becomes null; with
        // 1500000000000, the value is kept.
        long tmpStartDate = data.optLong("startDate", -1);
        if (tmpStartDate != -1) {
            startDate = tmpStartDate;
        } else {
            startDate = null;
        }
    }

    public static CMPResponseFactory<CMPAlbum> factory() {
        // The whole response body s must be one album object; JSONException from parsing
        // propagates out of the factory.
        return s -> new CMPAlbum(new JSONObject(s));
    }

    public static CMPResponseFactory<List<CMPAlbum>> listFactory() {
        return s -> {
            JSONObject globalObject = new JSONObject(s);
            // Expects a body of the form {"albums":[...]}. Albums with a photoCount of 0 or less
            // are skipped, so photo counts [3, 0, 5] yield a list of two albums.
            JSONArray jsonArray = globalObject.getJSONArray("albums");

            List<CMPAlbum> albumsList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                CMPAlbum album = new CMPAlbum(jsonArray.getJSONObject(i));
                // filter all albums with zero photos
                if (album.getPhotoCount() > 0)
                    albumsList.add(album);
            }
            return albumsList;
        };
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPhotoId() {
        return coverPhotoId;
    }

    public String getType() {
        return type;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public long getTsCreated() {
        return tsCreated;
    }

    public DateTime getTsCreatedAsDateTime() {
        // DateTime.forInstant takes milliseconds, so tsCreated is treated here as epoch
        // milliseconds in UTC.
        return DateTime.forInstant(tsCreated, API.UTC);
    }

    public Long getStartDate() {
        return startDate;
    }

    public DateTime getStartDateAsDateTime() {
        // Returns null rather than a date when the JSON had no startDate.
        if (startDate == null) return null;
        return DateTime.forInstant(startDate, API.UTC);
    }

    public boolean isLinked() {
        return linked;
    }

    public Result<DTO, DSErr> asDTO() {

        DTOBuilder builder = DTO.define("cwcloud");

        // set id and parent id
        Id parentId;
        // "event" (any case) maps to the events node and "album" to the collections node; any
        // other string, or null, falls back to the root node.
        switch (CMPAlbum.Type.from(type)) {
            case Collection:
                parentId = DataSourceCeweMyPhotos.COLLECTIONS_ID;
                break;
            case Event:
                parentId = DataSourceCeweMyPhotos.EVENT_ID;
                break;
            default:
                parentId = DataSourceCeweMyPhotos.ROOT_ID;
        }
        // The id combines "cwcloud", the last segment of the chosen parent and the album id. The
        // same album id therefore gives different DTO ids under events and under collections.
        builder.put(DTId.class, new DTId(Id.create("cwcloud", parentId.getLastSegment(), String.valueOf(getId()))));
        builder.put(DTParentId.class, new DTParentId(parentId));

        // set entry type
        builder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));

        // Last-modified prefers the start date and falls back to the creation timestamp.
        if (getStartDate() != null) {
            // Converting through UTC gives back the original epoch milliseconds,
            // since forInstant used UTC.
            builder.put(DTLastMod.class, new DTLastMod(getStartDateAsDateTime().getMilliseconds(API.UTC)));
        } else {
            builder.put(DTLastMod.class, new DTLastMod(getTsCreatedAsDateTime().getMilliseconds(API.UTC)));
        }
        // The revision always comes from tsCreated, even when startDate drives last-modified, so
        // it only changes with the creation timestamp.
        builder.put(DTRevision.class, new DTRevision(String.valueOf(getTsCreatedAsDateTime().getMilliseconds(API.UTC))));

        if (getName() != null) {
            builder.put(DTDisplayName.class, new DTDisplayName(getName()));
        } else if (getStartDate() != null || getTsCreatedAsDateTime() != null) {
            // Without a name, the start date is used, or else the creation time; the value is read
            // as epoch milliseconds.
            long dateInMs = getStartDate() != null ? getStartDate() : getTsCreated();
            // without a name, use the start date (or creation date) in short format as display name
            Date d = new Date(dateInMs);
            // The short date style and the time zone both come from the JVM default locale and
            // zone, so the same album can show different names on different machines.
            String date = DateFormat.getDateInstance(DateFormat.SHORT).format(d);
            builder.put(DTDisplayName.class, new DTDisplayName(date));
        }

        // get cover photo and transform to representatives with single entry
        if (coverPhotoId != null && !coverPhotoId.isEmpty()){
            // Exactly one representative is set: coverPhotoId when it is non-empty, otherwise the
            // first of photoIds, and none when both are empty.
            List<Id> reps = new ArrayList<>(1);
            reps.add(Id.create("cwcloud",DataSourceCeweMyPhotos.PHOTO_ID.getLastSegment(), coverPhotoId));
            builder.put(DTRepresentatives.class, new DTRepresentatives(reps));
        } else if (photoIds != null && !photoIds.isEmpty()) {
            List<Id> reps = new ArrayList<>(1);
            reps.add(Id.create("cwcloud",DataSourceCeweMyPhotos.PHOTO_ID.getLastSegment(), photoIds.get(0)));
            builder.put(DTRepresentatives.class, new DTRepresentatives(reps));
        }

        // No path in this method produces an err result.
        return Result.ok(builder.create());
    }

    /**
     * Maps the JSON "type" string to a parent category; Unknown has a null key and is only reached
     * as the fallback.
     */
    private enum Type {
        Event("event"),
        Collection("album"),
        Unknown((String) null);

        private String key;

        Type(String key) {
            this.key = key;
        }

        static Type from(String key) {
            if (key != null) {
                for (CMPAlbum.Type value : values()) {
                    // Matching ignores case, so "EVENT" gives Event; equalsIgnoreCase(null) is
                    // false, so Unknown is never matched in this loop.
                    if (key.equalsIgnoreCase(value.key)) {
                        return value;
                    }
                }
            }
            return Unknown;
        }

    }
}
