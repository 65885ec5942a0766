/*
 * Adapts the data-source OAuth2 abstraction to the Dropbox service. Each call converts the
 * abstraction's Client into a DbxClient and creates a fresh DbxService from it, so no service
 * state is kept between calls. oauthStart returns the authorization URL. oauthFinish exchanges the
 * redirect URL for a token and packs the uid into the token's extra map. oauthUpdateAuthentication
 * reads that uid back, builds a session and installs it on the parent data source. Dropbox errors
 * are turned into DSErr through DataSourceDropbox.mapDbxErr.
 */
package de.brilaro.dbx.vfs;

import de.brilaro.dbx.DBXErr;
import de.brilaro.dbx.DbxClient;
import de.brilaro.dbx.DbxService;
import de.brilaro.dbx.DbxSession;
import de.brilaro.dbx.DbxToken;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import std.None;
import std.Panic;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

class DbxDSAuthenticationOAuth2 implements DSAuthenticationOAuth2 {
    private final DataSourceDropbox mParent;

    public DbxDSAuthenticationOAuth2(DataSourceDropbox parent) {
        mParent = parent;
    }

    /**
     * Copies id, secret and redirect URL as strings and maps the flow enum one to one; a flow
     * other than Code or Token throws InternalError.
     */
    private DbxClient convert(Client client) {
        final String id = client.getId();
        final String secret = client.getSecret();
        final String redirect = client.getRedirectURL().toString();
        final DbxClient.DbxAuthorizationFlow flow;
        switch (client.getFlow()) {
            case Code:
                flow = DbxClient.DbxAuthorizationFlow.Code;
                break;
            case Token:
                flow = DbxClient.DbxAuthorizationFlow.Token;
                break;
            default:
                throw new InternalError();
        }
        return new DbxClient(id, secret, flow, redirect);

    }

    private DbxToken convert(Token token) {
        // The uid is read from the extra map under "uid", the key oauthFinish writes; if that key
        // is absent, Map.get gives null for the uid.
        return new DbxToken(token.getAccessToken(), token.getTokenType(), token.getExtra().get("uid"));
    }

    @Override
    public URL oauthStart(Client client) {
        DbxService dbxService = DbxService.create(convert(client));
        try {
            return new URL(dbxService.oauthStart());
        } catch (MalformedURLException e) {
            // A service URL string that is not a valid URL ends in a Panic instead of a returned
            // error.
            throw new Panic(e);
        }
    }

    @Override
    public Result<Token, DSErr> oauthFinish(Client client, URL url) {
        Result<DbxToken, DBXErr> stringDBXErrResult = DbxService.create(convert(client)).oauthFinish(url.toString());
        if (stringDBXErrResult.isOk()) {
            DbxToken dbxToken = stringDBXErrResult.get();
            // The abstraction's Token has no Dropbox-specific field, so the uid has to travel as a
            // string entry in extra.
            Map<String, String> extra = new TreeMap<>();
            extra.put("uid", dbxToken.getUid());
            return Result.ok(new Token(dbxToken.getAccessToken(), dbxToken.getTokenType(), extra));
        }

        return Result.err(DataSourceDropbox.mapDbxErr(stringDBXErrResult));
    }

    @Override
    public Result<None, DSErr> oauthUpdateAuthentication(Client client, Token token, boolean test) {
        final DbxClient dbxClient = convert(client);
        // convert back the uid to the normal java value, because the extra value is a parse hack for the datasource abstraction inevitable dto thing
        // since our token does not store our dbx specific class (which is not a dto, just somehow like a dto)
        final DbxToken dbxToken = convert(token);
        Result<DbxSession, DBXErr> sessionResult = DbxService.create(dbxClient).createSession(dbxToken, test);
        if (sessionResult.isOk()) {
            // On success the new session replaces the parent's session, and the lambda turns the
            // session into an empty ok result.
            mParent.updateSession(sessionResult.get());
            return DataSourceDropbox.mapDbxErr(sessionResult.ifOk((DbxSession value) -> Result.none()));
        } else {
            // just to be sure. If the session is bound but weak, we override it anyway
            mParent.updateSession(null);
        }
        // Reached only on failure, after the parent session has been cleared; the session error is
        // rewrapped and mapped.
        return DataSourceDropbox.mapDbxErr(Result.err(sessionResult));
    }


}
