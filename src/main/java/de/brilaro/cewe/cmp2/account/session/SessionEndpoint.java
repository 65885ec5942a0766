package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import std.Err;
import std.None;
import std.Result;

/**
 * The endpoint for /account/session
 */
public class SessionEndpoint extends APIEndpoint {

    /**
     * Create a new EndPoint relative to a parent one.
     *
     * @param api      the parent api
     * @param endpoint the parent endpoint (account)
     * @param sub      the sub path, which can contain multiple path elements (session)
     */
    public SessionEndpoint(API api, APIEndpoint endpoint, String sub) {
        super(api, endpoint, sub);
    }

    /**
     * Post a new session (aka Login).
     *
     * @param login the information about the login performed (e.g. via password)
     * @return Result with the Login information or Err
     */
    public Result<CMPSession, Err> post(CMPLogin login) {
        Result<URLBuilder, Err> urlBuilderRes = this.api.getServiceURL();
        if (urlBuilderRes.hasErr()) {
            return Result.err(urlBuilderRes.getErr());
        }
        URLBuilder urlBuilder = urlBuilderRes.get();

        urlBuilder.addPath(this.getFullPath());

        HTTPRequestBuilder requestBuilder = this.api.getServiceRequest();
        requestBuilder.setMethod(Method.POST);
        requestBuilder.setURL(urlBuilder);
        // The login subclass decides the body; the request itself is the unauthenticated service
        // request, since no session exists yet.
        requestBuilder.setBody(HTTPBody.createFromJSON(login.toJSON().toString()));

        return this.api.getResponseObject(requestBuilder.prepare(), CMPSession.factory());
    }

    /**
     * Logout the current session and invalidate the relating refreshToken.
     *
     * @return Result with Err if something went wrong
     */
    public Result<None, Err> delete() {
        // The no-argument form always invalidates the refreshToken as well.
        return this.delete(true);
    }

    /**
     * Logout the current session and (optional) invalidate the relating refreshToken.
     *
     * @param invalidateRefreshToken should the refreshToken get invalidated?
     * @return Result with Err if something went wrong
     */
    public Result<None, Err> delete(boolean invalidateRefreshToken) {
        Result<URLBuilder, Err> urlBuilderRes = this.api.getServiceURL();
        if (urlBuilderRes.hasErr()) {
            return Result.err(urlBuilderRes.getErr());
        }
        URLBuilder urlBuilder = urlBuilderRes.get();

        urlBuilder.addPath(this.getFullPath());
        // The flag is sent as a query parameter in both cases, so false is sent explicitly and not
        // left out.
        urlBuilder.addQuery("invalidateRefreshToken", invalidateRefreshToken);

        // Logout needs an authenticated request; if none can be built the error is returned and no
        // request is sent.
        Result<HTTPRequestBuilder, Err> requestBuilderRes = this.api.getAuthenticatedServiceRequest();
        if (requestBuilderRes.hasErr()) {
            return Result.err(requestBuilderRes.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestBuilderRes.get();
        requestBuilder.setMethod(Method.DELETE);
        requestBuilder.setURL(urlBuilder);

        // A successful logout carries no payload, so the response is read as None.
        return this.api.getResponseObject(requestBuilder.prepare(), NoneReponseFactory.factory());
    }

}
