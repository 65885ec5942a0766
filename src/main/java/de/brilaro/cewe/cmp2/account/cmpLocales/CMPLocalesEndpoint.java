package de.brilaro.cewe.cmp2.account.cmpLocales;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.Result;

/**
 * The endpoint for /account/cmpLocales
 */
public class CMPLocalesEndpoint extends APIEndpoint {

    /**
     * Create a new EndPoint relative to a parent one.
     *
     * @param api      the parent api
     * @param endpoint the parent endpoint (account)
     * @param sub      the sub path, which can contain multiple path elements (cmpLocales)
     */
    public CMPLocalesEndpoint(API api, APIEndpoint endpoint, String sub) {
        super(api, endpoint, sub);

    }

    /**
     * Get the CMPLocales (Without authentication).
     *
     * @return Result with the CMPLocales or Err
     */
    public Result<List<CMPLocale>, Err> get() {
        // A failure to build the service URL is passed on unchanged, before any request is made.
        Result<URLBuilder, Err> urlBuilderRes = this.api.getServiceURL();
        if (urlBuilderRes.hasErr()) {
            return Result.err(urlBuilderRes.getErr());
        }
        URLBuilder urlBuilder = urlBuilderRes.get();

        urlBuilder.addPath(this.getFullPath());

        // This uses the plain service request, not the authenticated one, so the call works
        // without a session.
        HTTPRequestBuilder requestBuilder = this.api.getServiceRequest();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(urlBuilder);

        return this.api.getResponseObject(requestBuilder.prepare(), CMPLocale.factory());
    }

}
