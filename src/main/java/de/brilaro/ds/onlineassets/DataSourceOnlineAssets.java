/*
 * Exposes the online asset service as a DataSource. Its declared capabilities are two filter-id
 * queries, isolation levels None and Default, id-read, thumbnail and remote abstractions, and five
 * projections. execute hands each job a new DataSourceOnlineAssetsTransaction bound to this source
 * and the shared CWClient. The static getApiURL performs the HTTP lookup of the base URL that
 * CWClient calls and caches, mapping each outcome to a Result.
 */
package de.brilaro.ds.onlineassets;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;
import de.brilaro.httpclient.URLBuilder;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;

public class DataSourceOnlineAssets implements DataSource {
    /**
     * Built once in the constructor and returned unchanged by getCapabilities; it must agree with
     * what execute accepts.
     */
    private final Capabilities capabilities;

    private CWClient mCWClient;

    public DataSourceOnlineAssets(CWClient cwClient) {
        this.mCWClient = cwClient;
        this.capabilities = Capabilities.CapabilitiesBuilder
                .declare()
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
                .addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
                
                .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None))
                .addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default))

                .addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSImageThumbnails.class))
                .addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class))

                .addProjection(Capabilities.Cap.guaranteed(DTId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
                .addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
                .addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
                .addProjection(Capabilities.Cap.guaranteed(DTRevision.class))

                .create();
    }

    @Deprecated
    public void setCategoryId(String id){

    }

    @Deprecated
    public void setProductType(String type){

    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> job) {
        // Only None and Default are served, matching the declared isolation capabilities. Any
        // other level returns invalidIsolationLevel without running the job. Each call gets its
        // own transaction object.
        if (IsolationLevel.Default == isolationLevel || IsolationLevel.None == isolationLevel){
            return job.apply(new DataSourceOnlineAssetsTransaction(this, mCWClient));
        }else {
            return Result.err(DSErr.invalidIsolationLevel(isolationLevel));
        }
    }

    @Override
    public String getId() {
        // Fixed identifier for this data source.
        return "onlineassets";
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * Fetches a JSON document with a GET request and returns its "base-url" value. Transport
     * failure, status codes and body problems each become a DSErr instead of an exception.
     */
    public static Result<String, DSErr> getApiURL() {
        String apiURL = "https://assets.service.example/api.json";
        Result<HTTPResponse<String>, HTTPErr> result = HTTPRequestBuilder.asText(
                new HTTPRequestBuilder().setURL(new URLBuilder(apiURL)).setMethod("GET").prepare()
        );
        if (result.isOk()){
            HTTPResponse<String> response = result.get();
            int code = response.getCode();
            DSErr dsErr = null;
            // Status codes 200 and 201 go to body parsing. Every other case sets dsErr and breaks
            // out to the shared return below the switch.
            switch (code) {
                case 200:
                case 201:

                    JSONObject mainObj = new JSONObject();
                    try {
                        // An empty body is a ChannelError, since there is nothing to parse.
                        if (!(response.getResponseContent().get().equals(""))) {
                            mainObj = new JSONObject(response.getResponseContent().get());
                            String baseUrl = mainObj.optString("base-url");

                            // A present but null or blank base-url is treated as a ChannelError,
                            // the same as an empty body.
                            if (baseUrl == null || baseUrl.trim().isEmpty()) {
                                return Result.err(new DSErr(DSErr.DSErrType.ChannelError, response.toString()));
                            }
                            return Result.ok(baseUrl);
                        } else {
                            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, response.toString()));
                        }

                    } catch (JSONException e) {
                        // Unparsable JSON maps to ServiceUnavailable rather than ChannelError.
                        return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, response.toString()));
                    }

                // Request-shape rejections map to ProtocolError, 401 to AuthenticationDenied, 404
                // to ResourceNotFound, and 500 or 503 to ServiceUnavailable. Any other code, for
                // example 302, becomes ChannelError.
                case 400:
                case 405:
                case 411:
                case 412:
                    dsErr = new DSErr(DSErr.DSErrType.ProtocolError, response.toString());
                    break;
                case 401:
                    dsErr = new DSErr(DSErr.DSErrType.AuthenticationDenied, response.toString());
                    break;
                case 404:
                    dsErr = new DSErr(DSErr.DSErrType.ResourceNotFound, response.toString());
                    break;
                case 500:
                case 503:
                    dsErr = new DSErr(DSErr.DSErrType.ServiceUnavailable, response.toString());
                    break;
                default:
                    dsErr = new DSErr(DSErr.DSErrType.ChannelError, response.toString());
                    break;
            }
            return Result.err(dsErr);

        }
        // Reached only when the HTTP call itself failed; the transport error is wrapped as a
        // ChannelError.
        return Result.err(new DSErr(DSErr.DSErrType.ChannelError, result.getErr()));
    }

}
