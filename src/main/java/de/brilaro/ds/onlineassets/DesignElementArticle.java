/*
 * Holds one article entry (token and id) read from JSON; toString writes both fields back out as a
 * JSON object.
 */
package de.brilaro.ds.onlineassets;

import de.brilaro.core.json.JSONObject;

public class DesignElementArticle {

    String mOtxtToken;
    int mId;

    public DesignElementArticle(JSONObject jo){
        // Missing keys fall back to the optString and optInt defaults instead of failing.
        mOtxtToken=jo.optString("otxtToken");
        mId=jo.optInt("id");
    }

    public int getId() {
        return mId;
    }

    @Override
    public String toString(){
        JSONObject jo=new JSONObject();
        jo.put("otxtToken", mOtxtToken);
        jo.put("id", mId);
        return jo.toString();
    }
}
