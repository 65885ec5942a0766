/*
 * Holds the OAuth client settings for the photo service: client id, secret, requested scope,
 * redirect URI and response type. All are fixed at construction and read through getters. The
 * enums map each option to the string sent in requests.
 */
package de.brilaro.picasa;

/**
 * Picasa Client is a OAuth Prerequisite
 */
public class PicasaClient {
    /**
     * A Scope defines the openid access permission the user should accept for the given request.
     */
    public enum Scope {

        PICASA_READ("https://picasaweb.google.com/data");

        private final String mId;

        Scope(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        /**
         * Compares the exact string; any unknown id throws a RuntimeException rather than
         * returning null.
         */
        public static Scope fromId(String id){
            Scope[] values = values();
            for (Scope scope : values) {
                if (scope.getId().equals(id)){
                    return scope;
                }
            }
            throw new RuntimeException("No picasa scope with this id present! Implement me!");
        }
    }

    public enum ResponseType {

        /**
         * The ids are the OAuth response_type values for the authorization code and implicit token
         * flows.
         */
        Code("code"), Token("token");

        private final String mId;

        ResponseType(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    private final String mId;
    private final String mSecret;
    private final Scope mScope;
    private final String mRedirectURI;
    private final ResponseType responseType;

    public PicasaClient(String id, String secret, Scope scope, String redirectURI, ResponseType responseType) {
        this.responseType = responseType;
        mId = id;
        mSecret = secret;
        mScope = scope;
        mRedirectURI = redirectURI;
    }

    public String getId() {
        return mId;
    }


    public Scope getScope() {
        return mScope;
    }

    public String getSecret() {
        return mSecret;
    }


    public String getRedirectURI() {
        return mRedirectURI;
    }

    public ResponseType getResponseType() {
        return responseType;
    }
}
