package de.brilaro.cewe.cmp2.account.sso.connect;

import de.brilaro.core.json.JSONObject;

/**
 * Login data for provider, that needs the password to authorize
 */
public class CMPSSOLoginWithPassword extends CMPSSOLogin {
    private String password;

    public CMPSSOLoginWithPassword(String login, String password) {
        super(login);
        this.password = password;
    }

    @Override
    public JSONObject toJSON() {
        // Calling super first puts "login" into the object; "password" is then added to that same
        // object.
        JSONObject json = super.toJSON();
        json.put("password", password);
        return json;
    }
}
