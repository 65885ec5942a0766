package de.brilaro.cewe.cmp2.account.sso.session;

import de.brilaro.core.json.JSONObject;

/**
 * Login API for xTCI
 *
 */
public class CMPXTCILogin{
    private String deviceName;

    /**
     * Login data for xTCI login
     *
     * @param deviceName name of the device
     */
    public CMPXTCILogin(String deviceName){
        this.deviceName = deviceName;
    }

    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        // "deviceName" is the only field sent to create an xTCI session.
        json.put("deviceName", deviceName);
        return json;
    }
}
