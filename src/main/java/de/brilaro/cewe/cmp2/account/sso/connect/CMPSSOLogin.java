package de.brilaro.cewe.cmp2.account.sso.connect;

import de.brilaro.core.json.JSONObject;

/**
 * Base for SSO login payloads: toJSON writes the "login" key, and subclasses add their own
 * credential key to the returned object.
 */
public abstract class CMPSSOLogin {
    private String login;

    /**
     * SSO Login
     *
     * @param login - login of user
     */
    public CMPSSOLogin(String login) {
        this.login = login;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("login", login);
        return json;
    }
}
