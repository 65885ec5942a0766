package de.brilaro.cewe.cmp2.account;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.account.cmpLocales.CMPLocalesEndpoint;
import de.brilaro.cewe.cmp2.account.session.SessionEndpoint;
import de.brilaro.cewe.cmp2.account.sso.AccountSOOEndpoint;
import de.brilaro.cewe.cmp2.account.user.UserEndpoint;

/**
 * The endpoint for /account
 */
public class AccountEndpoint extends APIEndpoint {

    public final CMPLocalesEndpoint cmpLocales;
    public final SessionEndpoint session;
    public final AccountSOOEndpoint sso;
    public final UserEndpoint user;


    /**
     * Create a new EndPoint relative to a parent one.
     *
     * @param api      the parent api
     * @param endpoint the parent endpoint
     * @param sub      the sub path, which can contain multiple path elements
     */
    public AccountEndpoint(API api, APIEndpoint endpoint, String sub) {
        super(api, endpoint, sub);

        // Each child is built after super() so this.api and this as parent are set, and each child
        // path nests under this endpoint's path; the four names are the path elements of the
        // children.
        this.cmpLocales = new CMPLocalesEndpoint(this.api, this, "cmpLocales");
        this.session = new SessionEndpoint(this.api, this, "session");
        this.sso = new AccountSOOEndpoint(this.api, this, "sso");
        this.user = new UserEndpoint(this.api, this, "user");
    }
}
