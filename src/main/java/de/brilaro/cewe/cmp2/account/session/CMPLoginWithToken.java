package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.core.json.JSONObject;

/**
 * {@link CMPLoginWithToken} is used for the data whenever logging in via refreshToken
 */
public class CMPLoginWithToken extends CMPLogin {

    private String refreshToken;

    /**
     * Create a new {@link CMPLoginWithToken} for Email / Username or Number.
     *
     * @param login        the login (Not the name of the service!)
     * @param deviceName   a name of the device used for this login (e.g. "iPhone 13 Pro (iOS)")
     * @param refreshToken the refreshToken belonging to the login
     */
    public CMPLoginWithToken(String login, String deviceName, String refreshToken) {
        super(login, deviceName);
        this.refreshToken = refreshToken;
    }

    /**
     * Transform the data into a JSONObject to send to /session
     *
     * @return JSONObject
     */
    @Override
    public JSONObject toJSON() {
        JSONObject body = super.toJSON();
        // The refreshToken is sent in place of a password; this body has no password key.
        body.put("refreshToken", this.refreshToken);
        return body;
    }


}
