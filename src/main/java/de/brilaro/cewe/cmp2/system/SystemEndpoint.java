/*
 * Groups system endpoints under this endpoint's path; the constructor creates one child, a
 * redirect endpoint under the path "redirect", with this endpoint as its parent.
 */
package de.brilaro.cewe.cmp2.system;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.system.redirect.RedirectEndpoint;

public class SystemEndpoint extends APIEndpoint {

    public final RedirectEndpoint redirect;

    public SystemEndpoint(API api, APIEndpoint parent, String... path) {
        super(api, parent, path);
        this.redirect = new RedirectEndpoint(api, this, "redirect");
    }
}
