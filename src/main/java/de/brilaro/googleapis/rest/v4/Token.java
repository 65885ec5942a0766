/*
 * Calls the OAuth2 token endpoint to exchange an authorization code, or a refresh token, for an
 * access token. Each query object is serialized by Gson into the JSON body of a POST, and the
 * reply is mapped onto the matching response class. Field names must therefore match the wire
 * names exactly, which is why they use underscores.
 */
package de.brilaro.googleapis.rest.v4;

import de.brilaro.google.GoogleClient;
import de.brilaro.google.exceptions.GoogleException;

public class Token
{

    public static final String SERVICE_URL = "https://www.googleapis.com/oauth2/v4/token";

    public static class CodeExchangeResponse
    {
        public String access_token;
        /**
         * Lifetime of the access token in seconds, as defined by the OAuth2 standard.
         */
        public int expires_in;
        public String token_type;
        public String refresh_token;
    }

    public static class CodeExchangeQuery
    {

        /**
         * Leaves every field except grant_type null. Gson omits null fields from the JSON by
         * default, so any field left unset is not sent.
         */
        public CodeExchangeQuery()
        {
        }

        public CodeExchangeQuery(String code, String client_id, String client_secret, String redirect_uri)
        {
            this.code = code;
            this.client_id = client_id;
            this.client_secret = client_secret;
            this.redirect_uri = redirect_uri;
        }

        public String code;
        public String client_id;
        public String client_secret;
        public String redirect_uri;
        /**
         * Preset so that callers never need to set the grant type for a code exchange.
         */
        public String grant_type  ="authorization_code";
    }

    public static class RefreshResponse
    {
        public String access_token;
        public int expires_in;
        public String token_type;
    }

    public static class RefreshQuery
    {

        public RefreshQuery()
        {
        }

        /**
         * The refresh response class has no refresh_token field, so the caller must keep the one
         * it already holds.
         */
        public RefreshQuery(String refresh_token, String client_id, String client_secret)
        {
            this.refresh_token = refresh_token;
            this.client_id = client_id;
            this.client_secret = client_secret;
        }

        public String refresh_token;
        public String client_id;
        public String client_secret;
        /**
         * Preset so that the same endpoint treats this request as a token refresh.
         */
        public String grant_type = "refresh_token";
    }

    public static CodeExchangeResponse exchangeCode(CodeExchangeQuery query) throws GoogleException, InterruptedException
    {
        // Goes through the Object overload, so the query is always sent as a JSON POST.
        return GoogleClient.post(SERVICE_URL, CodeExchangeResponse.class, query);
    }

    public static RefreshResponse refresh(RefreshQuery query) throws GoogleException, InterruptedException
    {
        return GoogleClient.post(SERVICE_URL, RefreshResponse.class, query);
    }

}
