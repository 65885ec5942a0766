// Plain stand-in for the Dropbox client (de.brilaro.dbx, not in the first commit; Dropbox is a
// sign-in service and is not rebuilt): an access token as the OAuth2 sign-in hands it over.
package de.brilaro.dbx;

public class DbxToken {
    private final String mAccessToken;
    private final String mTokenType;
    private final String mUid;

    public DbxToken(String accessToken, String tokenType, String uid) {
        mAccessToken = accessToken;
        mTokenType = tokenType;
        mUid = uid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public String getUid() {
        return mUid;
    }
}
