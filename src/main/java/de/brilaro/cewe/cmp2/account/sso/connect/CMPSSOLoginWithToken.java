/*
 * Login payload for providers that authorize by refresh token; toJSON extends the base object, so
 * the body holds both "login" and "refreshToken".
 */
package de.brilaro.cewe.cmp2.account.sso.connect;

import de.brilaro.core.json.JSONObject;

/**
 * Login data for provider, that authorizes via refresh token
 */
public class CMPSSOLoginWithToken extends CMPSSOLogin {
    private String refreshToken;

    public CMPSSOLoginWithToken(String login, String refreshToken) {
        super(login);
        this.refreshToken = refreshToken;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        json.put("refreshToken", refreshToken);
        return json;
    }
}
