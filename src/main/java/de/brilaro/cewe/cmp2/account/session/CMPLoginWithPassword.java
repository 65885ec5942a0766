package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.core.json.JSONObject;

/**
 * {@link CMPLoginWithPassword} is used for the data whenever logging in via login / password
 */
public class CMPLoginWithPassword extends CMPLogin {
    private String password;
    private String secondFactor;
    private boolean createRefreshToken;

    /**
     * Create a new {@link CMPLoginWithPassword} for Email / Username or Number.
     * This constructor doesn't allow secondFactor or createRefreshToken.
     *
     * @param login      the login (Not the name of the service!)
     * @param deviceName a name of the device used for this login (e.g. "iPhone 13 Pro (iOS)")
     * @param password   the password belonging to the login
     */
    public CMPLoginWithPassword(String login, String deviceName, String password) {
        // The cast picks the String overload; a bare null would be ambiguous between the String
        // and boolean-free overloads.
        this(login, deviceName, password, (String) null);
    }

    /**
     * Create a new {@link CMPLoginWithPassword} for Email / Username or Number.
     * This constructor doesn't allow createRefreshToken.
     *
     * @param login        the login (Not the name of the service!)
     * @param deviceName   a name of the device used for this login (e.g. "iPhone 13 Pro (iOS)")
     * @param password     the password belonging to the login
     * @param secondFactor a code to be used for 2FA
     */
    public CMPLoginWithPassword(String login, String deviceName, String password, String secondFactor) {
        this(login, deviceName, password, secondFactor, false);
    }

    /**
     * Create a new {@link CMPLoginWithPassword} for Email / Username or Number.
     * This constructor doesn't allow secondFactor.
     *
     * @param login              the login (Not the name of the service!)
     * @param deviceName         a name of the device used for this login (e.g. "iPhone 13 Pro (iOS)")
     * @param password           the password belonging to the login
     * @param createRefreshToken should the result contain a refreshToken?
     */
    public CMPLoginWithPassword(String login, String deviceName, String password, boolean createRefreshToken) {
        // Passing null here means no secondFactor key is sent, because toJSON skips null values.
        this(login, deviceName, password, null, createRefreshToken);
    }

    /**
     * Create a new {@link CMPLoginWithPassword} for Email / Username or Number.
     *
     * @param login              the login (Not the name of the service!)
     * @param deviceName         a name of the device used for this login (e.g. "iPhone 13 Pro (iOS)")
     * @param password           the password belonging to the login
     * @param secondFactor       a code to be used for 2FA
     * @param createRefreshToken should the result contain a refreshToken?
     */
    public CMPLoginWithPassword(String login, String deviceName, String password, String secondFactor, boolean createRefreshToken) {
        super(login, deviceName);
        this.password = password;
        this.secondFactor = secondFactor;
        this.createRefreshToken = createRefreshToken;
    }

    /**
     * Transform the data into a JSONObject to send to /session
     *
     * @return JSONObject
     */
    @Override
    public JSONObject toJSON() {
        JSONObject body = super.toJSON();
        body.put("password", this.password);
        // createRefreshToken is always sent, as false when not asked for, unlike secondFactor.
        body.put("createRefreshToken", createRefreshToken);
        // A null or empty secondFactor leaves the key out entirely rather than sending an empty
        // code.
        if (this.secondFactor != null && !this.secondFactor.isEmpty()) {
            body.put("secondFactor", this.secondFactor);
        }
        return body;
    }
}
