/*
 * Holds one OAuth token response: type, lifetime in seconds from "expires_in", access token and an
 * optional refresh token. It is built either directly or from the JSON response fields. The
 * two-argument JSON constructor lets a refresh response that omits refresh_token keep the refresh
 * token known before.
 */
package de.brilaro.picasa;

import de.brilaro.core.json.JSONObject;

/**
 * A token holds temporary authorization to account resources.
 */
public class PicasaToken {

    /**
     * represents the type of token (valid authorization)
     */
    private final String tokenType;

    /**
     * the "expires_in" value of the token response
     */
    private final long expiresIn;


    /**
     * used to obtain new access tokens
     */
    private String refreshToken;


    /**
     * The token to valid requests call.
     */
    private final String accessToken;


    public PicasaToken(String tokenType, long expiresIn, String accessToken, String refreshToken) {
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
    }

    public PicasaToken(JSONObject json) {
        // token_type, expires_in and access_token are required; getString and getLong throw when
        // one is missing.
        this.tokenType = json.getString("token_type");
        this.expiresIn = json.getLong("expires_in");
        // refreshToken stays null when the response has none.
        if (json.has("refresh_token")) {
            this.refreshToken = json.getString("refresh_token");
        }
        this.accessToken = json.getString("access_token");
    }

    public PicasaToken(JSONObject json, String refreshTokenParam) {
        this.tokenType = json.getString("token_type");
        this.expiresIn = json.getLong("expires_in");
        // The response's own refresh token takes precedence over the passed one, which fills in
        // only when the response lacks it.
        if (json.has("refresh_token")) {
            this.refreshToken = json.getString("refresh_token");
        } else if (refreshTokenParam != null) {
            this.refreshToken = refreshTokenParam;
        }
        this.accessToken = json.getString("access_token");

    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }


    @Override
    public String toString() {
        return "Token{" +
                "tokenType='" + tokenType + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }

}
