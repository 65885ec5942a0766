/*
 * Exception for an activity that returned something other than success, keeping its result code
 * and returned Intent and reporting both as JSON.
 */
package de.brilaro.android.core.fragment;

import android.content.Intent;

import de.brilaro.android.core.utils.UtilBundle;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLaunchFailedException extends Exception {
    int mResultCode;
    Intent mData;

    public ActivityLaunchFailedException(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }


    @Override
    public String getMessage() {
        // The message is built on every call: {"resultCode": code}, plus "data" holding the Intent
        // extras converted by UtilBundle.toJSON when an Intent exists.
        JSONObject o = new JSONObject();
        try {
            o.put("resultCode", mResultCode);
            if (mData != null) {
                o.put("data", UtilBundle.toJSON(mData.getExtras()));
            }
        } catch (JSONException e) {

        }

        // A JSONException is swallowed above, so the message may contain only the fields added
        // before it.
        return o.toString();
    }
}
