package de.brilaro.cewe.cmp2;

import de.brilaro.cewe.cmp2.account.AccountEndpoint;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.errors.APIError;
import de.brilaro.cewe.cmp2.photoAlbums.PhotoAlbumsEndpoint;
import de.brilaro.cewe.cmp2.photoEvents.PhotoEventsEndpoint;
import de.brilaro.cewe.cmp2.photos.PhotosEndpoint;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.ProjectsEndpoint;
import de.brilaro.cewe.cmp2.system.SystemEndpoint;
import de.brilaro.cewe.cmp2.textResources.TextResourcesEndpoint;
import de.brilaro.cewe.cmp2.tradingPartners.TradingPartnersEndpoint;
import de.brilaro.core.concurrent.ReferenceMap;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import std.Err;
import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * The <code>API</code> is the main interface to the CMP.
 * It provides access to all endpoints.
 */
public class API {

    /**
     * the time-zone used to create timestamps
     */
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * the default missing timestamp, if not nullable
     * <br/>
     * <b>DO NOT CHANGE THIS VALUE</b>
     */
    public static final long MISSING_TIMESTAMP_DEFAULT = DateTime.forDateOnly
            (1, 1, 1).getMilliseconds(UTC);

    /**
     * holds references to projects
     */
    public static final ReferenceMap<String, CMPProject> projectReferences = new ReferenceMap<>();

    /**
     * access to the account endpoint containing calls to the CMPs account service
     */
    public final AccountEndpoint account = new AccountEndpoint(this, null, "account");

    /**
     * access to the photoAlbums endpoint containing calls to the CMPs photo albums service
     */
    public final PhotoAlbumsEndpoint photoAlbums = new PhotoAlbumsEndpoint(this, null, "photoAlbums");

    /**
     * access to the photoEvents endpoint containing calls to the CMPs photo events service
     */
    public final PhotoEventsEndpoint photoEvents = new PhotoEventsEndpoint(this, null, "photoEvents");

    /**
     * access to the photos endpoint containing calls to the CMPs photo service
     */
    public final PhotosEndpoint photos = new PhotosEndpoint(this, null, "photos");

    /**
     * access to the projects endpoints containing calls to the CMPs project service
     */
    public final ProjectsEndpoint projects = new ProjectsEndpoint(this, null, "projects");

    /**
     * access to the textResources endpoint containing calls to the CMPs text resources service
     */
    public final TextResourcesEndpoint textResources = new TextResourcesEndpoint
            (this, null, "textResources");

    /**
     * access to the tradingPartners endpoint containing calls to the CMPs trading partners service
     */
    public final TradingPartnersEndpoint tradingPartners = new TradingPartnersEndpoint
            (this, null, "tradingPartners");

    /**
     * accesses the endpoint with general information about the CMP
     *
     * @see #system
     */
    public final SystemEndpoint system = new SystemEndpoint(this, null, "system");

    /**
     * the header for the apiAccessKey
     */
    private final String HEADER_APIACCESSKEY = "apiAccessKey";

    /**
     * the header for the clientVersion
     */
    private final String HEADER_CLIENTVERSION = "clientVersion";

    /**
     * the header for the lockId
     */
    public final String HEADER_LOCKID = "lockId";

    /**
     * if not null, a server url is overridden and does not do a discovery first
     */
    public static String apiURLOverride=null;

    /**
     * the api access key used to access the service
     */
    private String apiKey;

    /**
     * the version of the client accessing the service
     */
    private String clientVersion;

    /**
     * the discovered service uri
     */
    private String discoveredUri = null;

    /**
     * the discovery url
     */
    private String discoveryUrl;

    /**
     * client information about the current client
     */
    private Client client;

    /**
     * the current session
     */
    private CMPSession session;

    /**
     * creates a clone with all values set (except the endpoints, they will be reset)
     *
     * @param another the instance to copy
     */
    public API(API another) {
        // Endpoints are not copied; the field initialisers create new ones bound to this instance.
        this.apiKey = another.apiKey;
        this.clientVersion = another.clientVersion;
        this.discoveredUri = another.discoveredUri;
        this.discoveryUrl = another.discoveryUrl;

        if (another.client != null) {
            // Copies the client, but the contained CWVersion object is shared.
            this.client = new Client(another.client);
        }

        if (another.session != null) {
            // Rebuilds the session from its raw JSON so the clone does not share session state
            // with the source.
            this.session = new CMPSession(another.session.getRawJSON());
        }
    }

    /**
     * creates a new API instance
     *
     * @param apiKey       the api access key used to access the service
     * @param clientVersion the client version
     */
    public API(String apiKey, String clientVersion) {
        this(apiKey, clientVersion, null);
    }

    /**
     * creates a new API instance
     *
     * @param apiKey       the api access key used to access the service
     * @param clientVersion the client version in the form of 3.2.1-20130229-unittest-tablet
     * @param discoveryUrl the discovery url, pass null if you want the default discovery url
     */
    public API(String apiKey, String clientVersion, String discoveryUrl) {
        this.apiKey = apiKey;
        this.clientVersion = clientVersion;
        // Null picks the default discovery url.
        if (discoveryUrl == null) {
            //this is the default discovery url
            this.discoveryUrl = "https://cmp.api-host.example/discovery/discover";
        } else {
            this.discoveryUrl = discoveryUrl;
        }
    }

    /**
     * @return the current session or null for anonymous access
     */
    public CMPSession getSession() {
        return this.session;
    }

    /**
     * sets the current session
     *
     * @param session the session
     */
    public void setSession(CMPSession session) {
        this.session = session;
    }

    /**
     * creates a http request builder which contains all headers required for
     * common service calls. The {@link de.brilaro.cewe.cmp2.CMPResponseFactory} and {@link
     * de.brilaro.cewe.cmp2.CMPResponseFactory} to converts the response into the corresponding
     * object.
     *
     * @return the builder to reuse in subsequent calls
     */
    public HTTPRequestBuilder getServiceRequest() {
        return getServiceRequest(true);
    }

    /**
     * creates a http request builder which contains all headers required for
     * common service calls. The {@link de.brilaro.cewe.cmp2.CMPResponseFactory} and {@link
     * de.brilaro.cewe.cmp2.CMPResponseFactory} to converts the response into the corresponding
     * object.
     *
     * @param isAcceptJSON Give this 'false' if you do not want the header information to contain that the request will accept the JSON format.
     * @return the builder to reuse in subsequent calls
     */
    public HTTPRequestBuilder getServiceRequest(boolean isAcceptJSON) {
        HTTPRequestBuilder builder = new HTTPRequestBuilder();
        // Every request carries the api key and client version headers, whether or not it is
        // authenticated.
        builder.putHeader(this.HEADER_APIACCESSKEY, this.apiKey);
        builder.putHeader(this.HEADER_CLIENTVERSION, this.clientVersion);
        if (isAcceptJSON) {
            builder.putHeader("Accept", "application/json");
            builder.putHeader("Accept-Encoding", "gzip", "deflate");
        }
        // Both the connection and the read/write timeouts are 30 seconds, and they are enforced.
        builder.setConnectionTimeout(30, TimeUnit.SECONDS);

        builder.setReadWriteTimeout(30, TimeUnit.SECONDS);

        builder.setForceTimeout(true);
        return builder;
    }

    /**
     * if authenticated, the cldId header variable is assigned, otherwise the {@link
     * APIError.Cause#UNAUTHORIZED} is returned
     *
     * @return a {@link de.brilaro.cewe.cmp2.errors.APIError} or the builder to reuse in subsequent calls
     */
    public Result<HTTPRequestBuilder, Err> getAuthenticatedServiceRequest() {
        return getAuthenticatedServiceRequest(true);
    }

    /**
     * if authenticated, the cldId header variable is assigned, otherwise the {@link
     * APIError.Cause#UNAUTHORIZED} is returned
     *
     * @param isAcceptJSON Give this 'false' if you do not want the header information to contain that the request will accept the JSON format.
     * @return a {@link de.brilaro.cewe.cmp2.errors.APIError} or the builder to reuse in subsequent calls
     */
    public Result<HTTPRequestBuilder, Err> getAuthenticatedServiceRequest(boolean isAcceptJSON) {
        HTTPRequestBuilder serviceRequest = getServiceRequest(isAcceptJSON);
        // session defined?
        if (this.session != null) {
            // cldId contains something?
            if (!this.session.getSession().getCldId().isEmpty()) {
                String cldId = this.session.getSession().getCldId();
                serviceRequest.putHeader("cldId", cldId);
                return Result.ok(serviceRequest);
            }
        }

        // Reached when there is no session or the cldId is empty; the request is not sent and
        // UNAUTHORIZED is returned.
        JSONObject supportInformation = new JSONObject();
        supportInformation.put("Info", "cldId is nil or empty.");
        return Result.err(new APIError(APIError.Cause.UNAUTHORIZED, supportInformation));
    }

    /**
     * returns a new instance url builder pointing on the service context
     *
     * @param forceDiscover true if the service should do a new dsicovery
     * @return an error perhaps because of no connection
     */
    public synchronized Result<URLBuilder, Err> getServiceURL(boolean forceDiscover) {
        if (forceDiscover) {
            // Clearing the cache makes the following call run a discovery request again.
            this.discoveredUri = null;
        }
        return getServiceURL();
    }

    /**
     * returns a new instance url builder pointing on the service context.
     *
     * @return an error perhaps because of no connection
     */
    public synchronized Result<URLBuilder, Err> getServiceURL() {
        // use the override
        if(apiURLOverride!=null)
            return Result.ok(new URLBuilder(apiURLOverride));

        // do we still have a discovered uri?
        if (this.discoveredUri != null) {
            // Discovery runs only once per instance; later calls reuse the cached uri until
            // forceDiscover is used.
            return Result.ok(new URLBuilder(this.discoveredUri));
        }

        // no discoveredUri, so we need a discovery first
        URLBuilder url = new URLBuilder(this.discoveryUrl);
        url.addQuery("apiVersionHint", "2.0");

        // This uses the plain service request without cldId, because discovery does not need a
        // session.
        Result<CMPDiscovery, Err> errCMPDiscoveryResult = this.getResponseObject(this
                .getServiceRequest()
                .setURL(url.buildURL())
                .setMethod(Method.GET)
                .prepare(), CMPDiscovery.factory());

        // On failure nothing is cached, so the next call tries discovery again.
        if (errCMPDiscoveryResult.hasErr()) {
            return Result.castErr(errCMPDiscoveryResult);
        } else {
            // simply return the uri object
            this.discoveredUri = errCMPDiscoveryResult.get().getUrl();
            return Result.ok(new URLBuilder(this.discoveredUri));
        }
    }

    /**
     * returns a new instance url builder pointing on the service context
     *
     * @return an error perhaps because of no connection
     */
    public synchronized Result<URLBuilder, Err> getAuthenticatedServiceURL() {
        // May trigger a network discovery while holding this instance's lock.
        Result<URLBuilder, Err> errBuilderResult = this.getServiceURL();
        if (errBuilderResult.hasErr()) {
            return Result.castErr(errBuilderResult);
        } else {
            // get the URLBuilder and set the parameters
            URLBuilder builder = errBuilderResult.get();

            // session defined?
            if (this.session != null) {
                // cldId contains something?
                if (!this.session.getSession().getCldId().isEmpty()) {
                    String cldId = this.session.getSession().getCldId();
                    builder.addQuery("cldId", cldId);
                    // Authenticated urls carry cldId and clientVersion as query parameters rather
                    // than as headers.
                    builder.addQuery("clientVersion", clientVersion);
                    return Result.ok(builder);
                }
            }

            JSONObject supportInformation = new JSONObject();
            supportInformation.put("Info", "cldId is nil or empty.");
            return Result.err(new APIError(APIError.Cause.UNAUTHORIZED, supportInformation));
        }
    }

    /**
     * calls the service and expects a json response
     *
     * @param request  the request to call the service (including url, headers, data, ...)
     * @param factory  to transform the json response into the corresponding object
     * @param <T>      the return object type
     * @return an error perhaps because of no connection or wrong json encoding
     */
    public <T> Result<T, Err> getResponseObject(HTTPRequest request, CMPResponseFactory<T>
            factory) {

        Result<HTTPResponse<String>, HTTPErr> errHTTPResponseResult = HTTPRequestBuilder.asText
                (request);
        if (errHTTPResponseResult.hasErr()) {
            return Result.castErr(errHTTPResponseResult);
        } else {
            HTTPResponse<String> response = errHTTPResponseResult.get();

            // is there a server error
            Result<None, APIError> apiErrorResult = APIError.mapResponseError(response);
            if (apiErrorResult.hasErr()) {
                return Result.castErr(apiErrorResult);
            }

            // response present
            if (response.getResponseContent().isPresent()) {
                String sResult = response.getResponseContent().get();
                try {
                    return Result.ok(factory.instance(sResult));
                } catch (JSONException js) {
                    return Result.err(new APIError(APIError.Cause.UNEXPECTED_JSON, js, APIError
                            .getSupportInfo(response)));
                }
            } else {
                // An empty body is reported as UNEXPECTED_JSON, so factories never receive a
                // missing body.
                return Result.err(new APIError(APIError.Cause.UNEXPECTED_JSON, APIError
                        .getSupportInfo(response)));
            }
        }
    }

    /**
     * calls the service by providing an input stream.
     *
     * @param request  the request to call the service (including url, headers, data, ...)
     * @param factory  to transform the json response into the corresponding object. Attention: this
     *                 function gets an input stream which might already be zipped by the {@link de
     *                 .brilaro.httpclient.compression.Compression} decompression algo. The
     *                 function must not close the stream as it comes from the http client and the
     *                 client decides when to close (e.g. when the user does not consume the data
     *                 yet, the stream must be open). Thus do not use try-with-resources or a
     *                 similar auto closing mechanism in the factory block.
     * @return an error perhaps because of no connection or wrong json encoding
     */
    public <Res> Result<Res, Err> getResponseObject(
            HTTPRequest request,
            ExceptionalFunction<Result<Res, Err>, InputStream, IOException> factory) {

        // The factory runs inside the http client's stream callback, and the client owns the
        // stream and closes it.
        Result<HTTPResponse<Result<Res, Err>>, HTTPErr> result = request.execute(
                (httpResponse, in) -> factory.apply(in));

        if (result.hasErr()) {
            return Result.castErr(result);
        }

        HTTPResponse<Result<Res, Err>> response = result.get();

        // is there a server error
        Result<None, APIError> apiErrorResult = APIError.mapResponseError(response);
        if (apiErrorResult.hasErr()) {
            return Result.castErr(apiErrorResult);
        }

        // No content from the callback is reported as a NoData data-source error.
        return response.getResponseContent().getOrDefault(() -> Result.err(new
                DSErr(DSErr.DSErrType.NoData)));
    }

    /**
     * sets the client information about the current client
     *
     * @param client the current client
     */
    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * gets the client information about the current client
     *
     * @return the current client information
     */
    public Client getClient() {
        return client;
    }

    public void overrideServiceUrl(final String url) {
        // Sets the cached discovery uri directly, so discovery is skipped until forceDiscover is
        // used. The static override still wins over it.
        this.discoveredUri = url;
    }
}
