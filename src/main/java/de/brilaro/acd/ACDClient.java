/*
 * Holds the OAuth client settings for the cloud drive API: client id, secret, requested scope,
 * redirect URI and response type. Its enums map scopes and response types to their wire strings.
 */
package de.brilaro.acd;

public class ACDClient {

    private final String mId;
    private final String mSecret;
    private final Scope mScope;
    private final String mRedirectURI;
    private ResponseType responseType;

    public ACDClient(String id, String secret, Scope scope, String redirectURI, ResponseType responseType) {
        this.mId = id;
        this.mSecret = secret;
        this.mScope = scope;
        this.mRedirectURI = redirectURI;
        this.responseType = responseType;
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

    public enum Scope {
        CLOUDDRIVE_READ("clouddrive:read"), CLOUDDRIVE_WRITE("clouddrive:write"),
        CLOUDDRIVE_READ_IMAGE("clouddrive:read_image"),
        /**
         * The combined scope is the read id and the write id joined by one space, so fromId
         * matches it only for exactly that string.
         */
        CLOUDDRIVE_ALL(CLOUDDRIVE_READ.getId() + " " + CLOUDDRIVE_WRITE.getId());
        private final String mId;

        Scope(String id) {
            this.mId = id;
        }

        public String getId() {
            return mId;
        }

        /**
         * Compares the given string with each constant's id in declaration order and returns the
         * first match. An unknown id, or null, ends in a RuntimeException.
         */
        public static Scope fromId(String acdScope) {
            for (Scope s : Scope.values()) {
                if (s.getId().equals(acdScope)) {
                    return s;
                }
            }
            throw new RuntimeException("No acd scope with this id present! Implement me!");
        }
    }

    public enum ResponseType {
        Code("code"), Token("token");
        private final String mId;

        ResponseType(String id) {
            this.mId = id;
        }

        public String getId() {
            return mId;
        }

    }
}
