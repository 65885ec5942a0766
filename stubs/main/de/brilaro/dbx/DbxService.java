// Plain stand-in for the Dropbox client (de.brilaro.dbx, not in the first commit; Dropbox is a
// sign-in service and is not rebuilt). Nobody is ever signed in: the authorization page is the
// client's own redirect address with the answer "access_denied"; finishing the sign-in refuses the
// app's key (BadOAuth, as the service answers a wrong app key: it knows none) and opening a session
// answers Unauthorized, so the data source stays without a session and reports
// AuthenticationDenied, as it does before any sign-in.
package de.brilaro.dbx;

import std.Result;

public class DbxService {
    private final DbxClient mClient;

    private DbxService(DbxClient client) {
        mClient = client;
    }

    public static DbxService create(DbxClient client) {
        return new DbxService(client);
    }

    public String oauthStart() {
        return mClient.mRedirect + (mClient.mRedirect.contains("?") ? "&" : "?") + "error=access_denied";
    }

    public Result<DbxToken, DBXErr> oauthFinish(String redirectedUrl) {
        return Result.err(new DBXErr(DBXErr.DBXErrType.BadOAuth, "app key " + mClient.mId + " refused: " + redirectedUrl));
    }

    public Result<DbxSession, DBXErr> createSession(DbxToken token, boolean test) {
        return Result.err(new DBXErr(DBXErr.DBXErrType.Unauthorized, "no Dropbox sign-in in this build"));
    }
}
