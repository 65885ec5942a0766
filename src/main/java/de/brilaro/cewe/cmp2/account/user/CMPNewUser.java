package de.brilaro.cewe.cmp2.account.user;

import de.brilaro.core.json.JSONObject;

/**
 * New user data, that will be send to the backend.
 */
public class CMPNewUser {
    /**
     * The constructor always overwrites this default, so the initializer has no effect.
     */
    private boolean acceptAgeCheck = false;
    private String locale;
    private String salutation;
    private String firstname;
    private String lastname;
    private String login;
    private String password;
    private String deviceName;
    private String connectTokenXTCI;

    /**
     * User data for new user
     *
     * @param locale             for the user
     * @param salutation         of the user
     * @param login              login for user
     * @param password           of user
     * @param deviceName         the device name to use
     * @param acceptAgeCheck     true of user to accept legal age check
     * @param connectTokenXTCI   xTCI token to be used to connect account.
     *                           If null is given, no connect token is sent
     */
    public CMPNewUser(String locale,
            String salutation,
            String firstname,
            String lastname,
            String login,
            String password,
            String deviceName,
            boolean acceptAgeCheck,
            String connectTokenXTCI){
        this.locale = locale;
        this.salutation = salutation;
        this.firstname = firstname;
        this.lastname = lastname;
        this.login = login;
        this.password = password;
        this.deviceName = deviceName;
        this.acceptAgeCheck = acceptAgeCheck;
        this.connectTokenXTCI = connectTokenXTCI;
    }

    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        json.put("locale", this.locale);
        json.put("salutation", this.salutation);
        json.put("firstname", this.firstname);
        json.put("lastname", this.lastname);
        json.put("login", this.login);
        json.put("password", this.password);
        json.put("deviceName", this.deviceName);
        // acceptAgeCheck is a primitive, so it is always sent as true or false and never left out.
        json.put("acceptAgeCheck", this.acceptAgeCheck);
        // Only the connect token is skipped when null; every other field is put into the object
        // whatever its value.
        if (connectTokenXTCI != null){
            // The field is named connectTokenXTCI here, but it is sent under the JSON key
            // "connectToken".
            json.put("connectToken", this.connectTokenXTCI);
        }
        // Every registration asks for an upload-only session; callers cannot turn this off.
        json.put("createUploadOnlySession", true);
        return json;
    }

    public String getLocale(){
        return locale;
    }

    public String getSalutation(){
        return salutation;
    }

    public String getFirstname(){
        return firstname;
    }

    public String getLastname(){
        return lastname;
    }

    public String getLogin(){
        return login;
    }

    public String getPassword(){
        return password;
    }

    public String getDeviceName(){
        return deviceName;
    }

    public boolean isAcceptAgeCheck(){
        return acceptAgeCheck;
    }

    public String getConnectTokenXTCI(){
        return connectTokenXTCI;
    }
}
