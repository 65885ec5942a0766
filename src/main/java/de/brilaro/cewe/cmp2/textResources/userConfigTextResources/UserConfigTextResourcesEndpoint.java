/*
 * Fetches the salutation text resources for a locale with an unauthenticated GET to this
 * endpoint's path followed by the salutation path, with the locale as a query parameter.
 * CMPTextResourceSalutation's factory parses the response into a list. A failure to get the
 * service URL is returned as an error before any request is built.
 */
package de.brilaro.cewe.cmp2.textResources.userConfigTextResources;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.Result;

public class UserConfigTextResourcesEndpoint extends APIEndpoint {

    private static final String SALUTATION = "salutation";
    private static final String AUTOUPLOAD = "autoupload";

    public UserConfigTextResourcesEndpoint(API api, APIEndpoint parent, String path) {
        super(api, parent, path);
    }

    /**
     * Returns the user configurable salutation text resources. The text resources may differ between the locales.
     *
     * @return result with the salutation text resources
     */
    public Result<List<CMPTextResourceSalutation>, Err> get(String locale) {
        Result<URLBuilder, Err> url = api.getServiceURL();
        if (url.hasErr()) {
            return Result.err(url.getErr());
        }

        URLBuilder builder = url.get();
        builder.addPath(getFullPath());
        // The salutation path is added after the endpoint's own path, so get always requests the
        // salutation resources and no other kind.
        builder.addPath(SALUTATION);
        builder.addQuery("locale", locale);

        HTTPRequestBuilder builderReq = api.getServiceRequest();
        builderReq.setMethod(Method.GET); // GET
        builderReq.setURL(builder);

        return api.getResponseObject(builderReq.prepare(), CMPTextResourceSalutation.factory());
    }
}
