/*
 * Wraps an album feed JSON object and builds its child list from the entry array together with the
 * album's photo count.
 */
package de.brilaro.picasa;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import std.Result;

public class Folder extends Node {

    JSONObject jsonFolder;

    Folder(Session session, JSONObject json, String path) {
        super(session, json, path);
        jsonFolder = json;
    }

    public Result<NodeList, PicasaErr> getChildren() {
        // photo count is stored as "gphoto$numphotos": {"$t": <count>}
        final JSONObject photoNumObject = jsonFolder.optJSONObject("gphoto$numphotos");
        int photoNum;
        // A missing count object or missing $t value yields -1, which is passed on to
        // NodeList.create.
        if (photoNumObject != null) photoNum = photoNumObject.optInt("$t", -1);
        else photoNum = -1;

        // optJSONArray returns null when there is no entry array, and that null is passed on
        // unchanged.
        final JSONArray feeds = jsonFolder.optJSONArray("entry");
        return NodeList.create(getSession(), feeds, photoNum, getId());
    }

    public JSONArray getEntries(){
        return jsonFolder.optJSONArray("entry");
    }

    @Override
    public String toString() {
        return "Folder{" +
                "} " + super.toString();
    }
}
