/*
 * Lists trading partners with an unauthenticated GET to this endpoint's path. It sends
 * includeInactive as a query parameter and parses the response into a list with
 * CMPTradingPartner's factory. A failure to get the service URL is returned as an error before the
 * request is built.
 */
package de.brilaro.cewe.cmp2.tradingPartners;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import std.Err;
import std.Result;

public class TradingPartnersEndpoint extends APIEndpoint {
    public TradingPartnersEndpoint(API api, APIEndpoint parent, String path) {
        super(api, parent, path);
    }

    /**
     * Defaults to leaving out inactive partners by passing false, so the query always carries
     * includeInactive set to false.
     */
    public Result<List<CMPTradingPartner>, Err> get() {
        return get(false);
    }

    /**
     * Returns the list of trading partners, including inactive ones if requested.
     *
     * @return result with the trading partners
     */
    public Result<List<CMPTradingPartner>, Err> get(boolean includeInactive) {
        Result<URLBuilder, Err> url = api.getServiceURL();
        if (url.hasErr()) {
            return Result.err(url.getErr());
        }

        URLBuilder builder = url.get();
        builder.addPath(getFullPath());
        builder.addQuery("includeInactive", includeInactive);

        HTTPRequestBuilder builderReq = api.getServiceRequest();
        builderReq.setMethod(Method.GET);
        builderReq.setURL(builder);

        return api.getResponseObject(builderReq.prepare(), CMPTradingPartner.factory());
    }
}
