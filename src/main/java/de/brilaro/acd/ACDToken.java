package de.brilaro.acd;

import de.brilaro.core.json.JSONObject;
import de.brilaro.picasa.PicasaToken;

/**
 * An OAuth2 token of the ACD service; the same token response (token_type, expires_in,
 * access_token, refresh_token) as the one PicasaToken reads.
 */
public class ACDToken extends PicasaToken {

    public ACDToken(String tokenType, long expiresIn, String accessToken, String refreshToken) {
        super(tokenType, expiresIn, accessToken, refreshToken);
    }

    public ACDToken(JSONObject json) {
        super(json);
    }
}
