/*
 * Connects the generic OAuth2 authentication interface to the Picasa service. Each call converts
 * the generic client, and the token where there is one, into Picasa types. It builds a new Service
 * from that client for the call and maps Picasa results and errors back. The expiry and refresh
 * token travel in the generic token's extra map under the keys that both convert methods and
 * oauthFinish use. Updating authentication also stores the opened session on the parent data
 * source, or clears it when no session could be opened.
 */
package de.brilaro.ds.picasa;

import de.brilaro.picasa.Node;
import de.brilaro.picasa.PicasaClient;
import de.brilaro.picasa.PicasaErr;
import de.brilaro.picasa.PicasaErrorType;
import de.brilaro.picasa.PicasaToken;
import de.brilaro.picasa.Service;
import de.brilaro.picasa.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import std.Function;
import std.None;
import std.Panic;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

class DataSourcePicasaAuthentication implements DSAuthenticationOAuth2 {

    // store link
    private final DataSourcePicasa mParent;

    DataSourcePicasaAuthentication(DataSourcePicasa parent) {
        mParent = parent;
    }

    /**
     * Reads expires_in and refresh_token from the extra map, the same keys oauthFinish writes.
     * Long.valueOf throws NumberFormatException when expires_in is absent or not a decimal number.
     */
    static PicasaToken convert(DSAuthenticationOAuth2.Token token) {
        String tokenType = token.getTokenType();
        String accessToken = token.getAccessToken();
        String expiresIn = token.getExtra().get("expires_in");
        String refreshToken = token.getExtra().get("refresh_token");

        return new PicasaToken(tokenType, Long.valueOf(expiresIn), accessToken, refreshToken);
    }

    /**
     * The scope comes from the client's extra "scope" entry. Any flow other than Code or Token
     * ends in InternalError rather than a returned error.
     */
    private PicasaClient convert(DSAuthenticationOAuth2.Client client) {
        String id = client.getId();
        String secret = client.getSecret();
        String redirectUrl = client.getRedirectURL().toString();
        PicasaClient.ResponseType flow;

        switch (client.getFlow()) {
            case Code:
                flow = PicasaClient.ResponseType.Code;
                break;
            case Token:
                flow = PicasaClient.ResponseType.Token;
                break;
            default:
                throw new InternalError();
        }

        return new PicasaClient(id, secret,
                PicasaClient.Scope.fromId(client.getExtra().get("scope")), redirectUrl, flow);
    }


    /**
     * The service yields the authorization URL as a string; a malformed one is raised as a Panic,
     * not returned as a DSErr.
     */
    @Override
    public URL oauthStart(DSAuthenticationOAuth2.Client client) {
        Service service = Service.create(convert(client));

        try {
            return new URL(service.oauthStart());
        } catch (MalformedURLException e) {
            throw new Panic(e);
        }
    }

    @Override
    public Result<DSAuthenticationOAuth2.Token, DSErr> oauthFinish(DSAuthenticationOAuth2.Client client, URL url) {
        Service service = Service.create(convert(client));

        // The whole redirect URL is handed to the service, which extracts the token from it.
        Result<PicasaToken, PicasaErr> r = service.oauthFinish(url.toString());

        if (r.isOk()) {
            PicasaToken t = r.get();
            Map<String, String> extra = new TreeMap<>();

            // expires_in is stored as a decimal string so that convert(Token) can parse it back
            // with Long.valueOf.
            extra.put("expires_in", String.valueOf(t.getExpiresIn()));
            extra.put("refresh_token", t.getRefreshToken());

            return Result.ok(new Token(t.getAccessToken(), t.getTokenType(), extra));
        } else {
            return Result.err(DataSourcePicasa.mapErr(r));
        }
    }

    /**
     * Opens a session from the client and token. When checkRoot is set, the root node must also be
     * readable before the session is stored. A root lookup failing with ResourceNotFound is
     * reported as AuthenticationDenied, and other root errors are mapped as they are. On either
     * root failure the parent's session is left unchanged.
     */
    @Override
    public Result<None, DSErr> oauthUpdateAuthentication(Client client, Token token, boolean checkRoot) {

        Result<Session, PicasaErr> r = Service
                .create(convert(client))
                .getSession(convert(token));

        if (r.isOk()) {
            Session session = r.get();
            if (checkRoot) {
                Result<Node, PicasaErr> r2 = session.getRootNodeAsNode();

                if (!r2.isOk()) {
                    if (r2.getErr().getType() == PicasaErrorType.ResourceNotFound) {
                        return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied, r2.getErr()));
                    }
                    return DataSourcePicasa.mapErr(Result.err(r2));
                }
            }
            // Only reached once the session is opened and, if asked, the root check has passed.
            mParent.setPicasaSession(session);
            // Turns the Ok session into an Ok none, so callers receive only success or the mapped
            // error.
            return DataSourcePicasa.mapErr(r.ifOk((Function<Result<None, PicasaErr>, Session>) picasaSession -> Result.none()));
        } else {
            // A failed session lookup clears the parent's session instead of keeping the earlier
            // one.
            mParent.setPicasaSession(null);
            return DataSourcePicasa.mapErr(Result.err(r));
        }


    }
}
