package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

/**
 * {@link CMPSession} contains the information about a session and (corresponding to the
 * used login information) the refreshToken.
 */
public class CMPSession {

    private JSONObject rawJSON;

    private Session session;
    private Client client;
    private User user;
    private TradingPartner tradingPartner;
    private RefreshToken refreshToken;

    /**
     * Create a CMPSession from the parsed JSON result by the server.
     *
     * @param response the JSONObject returned by the server
     * @throws JSONException if required session properties are missing
     */
    public CMPSession(JSONObject response) throws JSONException {
        this.rawJSON = response;

        // Two response shapes are accepted: a wrapped one with a "session" key and a flat one that
        // is the session itself.
        if (!rawJSON.has("session")) {
            // Without a "session" key the entire result is the session itself
            this.session = new Session(response);
            // The flat shape carries no client, user, tradingPartner or refreshToken, so all of
            // them stay null.
            this.client = null;
            this.user = null;
            this.tradingPartner = null;
            this.refreshToken = null;
        } else {
            this.session = new Session(response.getJSONObject("session"));
            this.client = response.has("client") ? new Client(response.getJSONObject("client")) : null;
            this.user = response.has("user") ? new User(response.getJSONObject("user")) : null;
            // TradingPartner is read from the same "client" object as Client, so both are null or
            // both are set together.
            this.tradingPartner = response.has("client") ? new TradingPartner(response.getJSONObject("client")) : null;

            // optJSONObject gives null instead of throwing when the token is absent, which happens
            // when none was requested.
            JSONObject rt = response.optJSONObject("refreshToken");
            this.refreshToken = rt != null ? new RefreshToken(rt) : null;
        }

    }

    /**
     * Get the rawJSON to access additional properties
     *
     * @return the JSON returned by the server
     */
    public JSONObject getRawJSON() {
        return this.rawJSON;
    }

    /**
     * Get the session properties.
     *
     * @return the session properties
     */
    public Session getSession() {
        return this.session;
    }

    /**
     * Get Client data
     *
     * @return client data or null if not available
     */
    public Client getClient() {
        return this.client;
    }

    /**
     * Get User data
     *
     * @return user data or null if not available
     */
    public User getUser() {
        return this.user;
    }

    /**
     * Get TradingPartner data
     *
     * @return tradingPartner data or null if not available
     */
    public TradingPartner getTradingPartner() {
        return this.tradingPartner;
    }

    /**
     * Get the refreshToken (might be null)
     *
     * @return refreshToken only if received, otherwise null
     */
    public RefreshToken getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * A Factory which can be used by the API to parse any response into CMPSession.
     *
     * @return CMPResponseFactory which parses the JSON into a CMPSession
     */
    public static CMPResponseFactory<CMPSession> factory() {
        return new CMPResponseFactory<CMPSession>() {
            @Override
            public CMPSession instance(String json) throws JSONException {
                // Invalid JSON or a missing required session field surfaces as JSONException from
                // this factory.
                JSONObject obj = new JSONObject(json);
                return new CMPSession(obj);
            }
        };
    }

    /**
     * Structure to parse the session information.
     */
    public class Session {
        /**
         * Inner non-static classes, so each instance is tied to its enclosing CMPSession.
         */
        private String cldId;
        private String deviceName;
        private String remoteIp;
        private int clientId;
        private long validUntil;
        private long createdAt;
        private boolean secure;
        private boolean uploadOnly;
        private boolean restricted;

        /**
         * Create session information from the relevant part of JSON returned by the server.
         *
         * @param obj JSON returned by the server
         * @throws JSONException if a required property is missing
         */
        public Session(JSONObject obj) throws JSONException {
            this.cldId = obj.getString("cldId");
            this.deviceName = obj.getString("deviceName");
            // remoteIp is optional and stays null when absent; all other fields are required and
            // throw if missing.
            this.remoteIp = obj.optString("remoteIp", null);
            this.clientId = obj.getInt("clientId");
            // validUntil and createdAt are milliseconds since 1970, read as long to avoid int
            // overflow.
            this.validUntil = obj.getLong("validUntil");
            this.createdAt = obj.getLong("createdAt");
            this.secure = obj.getBoolean("secure");
            this.uploadOnly = obj.getBoolean("uploadOnly");
            this.restricted = obj.getBoolean("restricted");
        }

        /**
         * Return the cldId of the session.
         *
         * @return the cldId
         */
        public String getCldId() {
            return this.cldId;
        }

        /**
         * Return the name of the device used for this login (e.g. "iPhone 13 Pro (iOS)")
         *
         * @return name of the device
         */
        public String getDeviceName() {
            return this.deviceName;
        }

        /**
         * Return the remoteIp or null if not sent.
         *
         * @return the remoteIp or null
         */
        public String getRemoteIp() {
            return this.remoteIp;
        }

        /**
         * Return the clientId of the session.
         *
         * @return clientId
         */
        public int getClientId() {
            return this.clientId;
        }

        /**
         * Return the time, this session is valid in msec since 1970.
         *
         * @return time the session is valid
         */
        public long getValidUntil() {
            return this.validUntil;
        }

        /**
         * Return the time, this session was created in msec since 1970.
         *
         * @return time the session was created
         */
        public long getCreatedAt() {
            return this.createdAt;
        }

        /**
         * Is the session secure?
         *
         * @return the secure flag
         */
        public boolean isSecure() {
            return this.secure;
        }

        /**
         * Can only upload be performed?
         *
         * @return the uploadOnly flag
         */
        public boolean isUploadOnly() {
            return this.uploadOnly;
        }

        /**
         * Is the session restricted?
         *
         * @return the restricted flag
         */
        public boolean isRestricted() {
            return this.restricted;
        }
    }

    /**
     * Structure to parse the client information.
     */
    public class Client {
        /**
         * The client object is only checked for presence; no fields are read from it.
         */
        public Client(JSONObject obj) throws JSONException {

        }
    }

    /**
     * Structure to parse the user information.
     */
    public class User {
        private String login;


        public User(JSONObject obj) throws JSONException {
            // optString gives an empty string, not null, when login is missing.
            this.login = obj.optString("login");
        }

        /**
         * Return the login, which is used for this session.
         *
         * @return the login
         */
        public String getLogin() {
            return this.login;
        }
    }

    /**
     * Structure to parse the tradingPartner information.
     */
    public class TradingPartner {

        public TradingPartner(JSONObject obj) throws JSONException {

        }
    }

    /**
     * Structure to parse information about the refreshToken.
     */
    public class RefreshToken {
        private String id;
        private Integer clientId;
        private String clientVersion;
        private String deviceName;
        private String comment;
        private long createdAt;
        private long validUntil;
        private String remoteIp;
        private long lastUsed;

        /**
         * Create refreshToken information from the part of JSON returned by the server.
         *
         * @param obj the information about the refreshToken
         * @throws JSONException if a required property is missing
         */
        public RefreshToken(JSONObject obj) throws JSONException {
            this.id = obj.getString("id");
            // clientId is boxed so that its absence can be kept as null rather than 0.
            this.clientId = obj.has("clientId") ? obj.getInt("clientId") : null;
            // clientVersion, comment and remoteIp are optional and stay null when absent.
            this.clientVersion = obj.optString("clientVersion", null);
            this.deviceName = obj.getString("deviceName");
            this.comment = obj.optString("comment", null);
            this.createdAt = obj.getLong("createdAt");
            this.validUntil = obj.getLong("validUntil");
            this.remoteIp = obj.optString("remoteIp", null);
            // lastUsed is required here, so a token that the server sends without it fails the
            // whole session parse.
            this.lastUsed = obj.getLong("lastUsed");
        }

        /**
         * Return id of the refreshToken.
         *
         * @return id of token
         */
        public String getId() {
            return this.id;
        }

        /**
         * Return the clientId connected to refreshToken or null if not available
         *
         * @return the clientId or null
         */
        public Integer getClientId() {
            return this.clientId;
        }

        /**
         * Return the clientVersion if sent while refreshToken was created.
         *
         * @return the clientVersion or null
         */
        public String getClientVersion() {
            return this.clientVersion;
        }

        /**
         * Return the deviceName of the device using this refreshToken (e.g. "iPhone 13 Pro (iOS)")
         *
         * @return the deviceName
         */
        public String getDeviceName() {
            return this.deviceName;
        }

        /**
         * Return a comment about the refreshToken or null if not available.
         *
         * @return the comment or null
         */
        public String getComment() {
            return this.comment;
        }

        /**
         * Get the time this refreshToken was created in msec since 1970.
         *
         * @return time refreshToken was createdAt
         */
        public long getCreatedAt() {
            return this.createdAt;
        }

        /**
         * Get the time this refreshToken will be valid in msec since 1970
         *
         * @return time refreshToken is valid until
         */
        public long getValidUntil() {
            return this.validUntil;
        }

        /**
         * Return the (last) remoteIp, which used this refreshToken.
         *
         * @return the (last) remoteIp
         */
        public String getRemoteIp() {
            return this.remoteIp;
        }

        /**
         * Return the last time the refreshToken was used in msec since 1970.
         *
         * @return the last time the refreshToken was used
         */
        public long getLastUsed() {
            return this.lastUsed;
        }
    }

}
