/*
 * Judges a client id and secret by asking Picasa for a session built from a fixed token and
 * sorting the reply by its error type. Success or a protocol error counts as valid API data, an
 * invalid-auth-token error counts as invalid, and any other error is returned mapped.
 */
package de.brilaro.ds.picasa;

import de.brilaro.core.json.JSONObject;
import de.brilaro.picasa.PicasaClient;
import de.brilaro.picasa.PicasaErr;
import de.brilaro.picasa.PicasaErrorType;
import de.brilaro.picasa.Service;
import de.brilaro.picasa.Session;

import java.util.Map;

import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.ds.DSApiDataValidation;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;

class DatasourcePicasaApiDataValidation implements DSApiDataValidation {

    /**
     * Read-only scope, the redirect URL "test" and the Token flow are fixed; only the id and
     * secret vary between checks.
     */
    private PicasaClient createTestClient(String clientId, String iSecretDecrypted) {
        return new PicasaClient(clientId, iSecretDecrypted, PicasaClient.Scope.fromId(
                PicasaClient.Scope.PICASA_READ.getId()), "test", PicasaClient.ResponseType.Token);

    }

    @Override
    public Result<Boolean, DSErr> checkApiData(String clientId, String iSecretDecrypted, Map<String, String> options) {
        Service service = Service.create(createTestClient(clientId, iSecretDecrypted));

        // The token goes through Token.fromJson and then DataSourcePicasaAuthentication.convert.
        // This means expires_in must be a numeric string ("3600" here) and refresh_token must be
        // set under that key.
        final String token = "{\"refresh_token\":\"1234\",\"tokenType\":\"Bearer\",\"accessToken\":\"" +
                "ACCESS_TOKEN_PLACEHOLDER\",\"expires_in\":\"3600\"}";

        Result<Session, PicasaErr> r = service.getSession(DataSourcePicasaAuthentication
                .convert(DSAuthenticationOAuth2.Token.fromJson(new JSONObject(token))));

        if (r.isOk()) {
            // sounds weird when the refresh token is valid ;-)
            return Result.ok(true);
        }

        // Picasa rejected the credentials themselves, so the data is reported as invalid rather
        // than as an error.
        if (r.getErr().getType() == PicasaErrorType.InvalidAuthToken) {
            return Result.ok(false);
        }

        if (r.getErr().getType() == PicasaErrorType.ProtocolError) {
            // sounds also weird when the refresh token is really invalid -.-
            return Result.ok(true);
        }
        // may be an IO error or something else..
        return Result.castErr(DataSourcePicasa.mapErr(r));
    }
}
