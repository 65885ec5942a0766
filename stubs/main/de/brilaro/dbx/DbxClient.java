// Plain stand-in for the Dropbox client (de.brilaro.dbx, not in the first commit; Dropbox is a
// sign-in service and is not rebuilt): the app's client registration that DbxService signs in with.
package de.brilaro.dbx;

public class DbxClient {
    public enum DbxAuthorizationFlow {
        Code, Token
    }

    final String mId;
    final String mSecret;
    final DbxAuthorizationFlow mFlow;
    final String mRedirect;

    public DbxClient(String id, String secret, DbxAuthorizationFlow flow, String redirect) {
        mId = id;
        mSecret = secret;
        mFlow = flow;
        mRedirect = redirect;
    }
}
