package de.brilaro.cewe.cmp2.account.sso.connect;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONObject;

/**
 * Account connect state with xTCI
 */
public class CMPSSOConnected {
    private Boolean connected;

    public CMPSSOConnected(JSONObject json) {
        // The has check keeps a missing key as null rather than false, so callers can tell "no
        // status" apart from "not connected".
        connected = json.has("connected") ? json.getBoolean("connected") : null;
    }

    public static CMPResponseFactory<CMPSSOConnected> factory() {
        // The factory receives the raw response text and parses it into a JSONObject here.
        return json -> new CMPSSOConnected(new JSONObject(json));
    }

    /**
     * xTCI connect status of account. null if the response contained no connect status
     */
    public Boolean getConnected() {
        return connected;
    }
}
