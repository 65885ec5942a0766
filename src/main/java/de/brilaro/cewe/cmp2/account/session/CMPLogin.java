package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.core.json.JSONObject;

/**
 * {@link CMPLogin} contains common information for the login.
 */
public abstract class CMPLogin {
    private String login;
    private String deviceName;

    /**
     * Create a new {@link CMPLogin} for Email / Username or Number.
     *
     * @param login      the login (Not the name of the service!)
     * @param deviceName a name of the device used for this login (e.g. "iPhone 13 Pro (iOS)")
     */
    public CMPLogin(String login, String deviceName) {
        this.login = login;
        this.deviceName = deviceName;
    }

    /**
     * Transform the data into a JSONObject to send to /session
     *
     * @return JSONObject
     */
    public JSONObject toJSON() {
        JSONObject body = new JSONObject();
        // These keys are shared by every login kind; subclasses call super.toJSON() and add to the
        // same object.
        body.put("login", this.login);
        body.put("deviceName", this.deviceName);
        // one year in milliseconds
        body.put("lifetime", 31536000000L);
        return body;
    }

}
