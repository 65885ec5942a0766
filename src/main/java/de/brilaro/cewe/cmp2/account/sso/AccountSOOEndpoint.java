package de.brilaro.cewe.cmp2.account.sso;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.account.sso.connect.AccountSSOConnectEndpoint;
import de.brilaro.cewe.cmp2.account.sso.session.AccountSSOSessionEndpoint;

/**
 * SSO handling
 */
public class AccountSOOEndpoint extends APIEndpoint {

    /**
     * Path segments are handed to APIEndpoint unchanged; this class adds no segments of its own.
     */
    public AccountSOOEndpoint(API api, APIEndpoint parent, String... paths) {
        super(api, parent, paths);
    }

    /**
     * Should be used to check the XTCI login state
     */
    public AccountSSOConnectEndpoint connect(String providerId) {
        // Builds a new child endpoint on every call, with the provider id and "connect" as its
        // path segments.
        return new AccountSSOConnectEndpoint(api, this, providerId, "connect");
    }

    /**
     * Create or get an session for XTCI
     */
    public AccountSSOSessionEndpoint session(String providerId) {
        // Builds a new child endpoint on every call, with the provider id and "session" as its
        // path segments.
        return new AccountSSOSessionEndpoint(api, this, providerId, "session");
    }
}
