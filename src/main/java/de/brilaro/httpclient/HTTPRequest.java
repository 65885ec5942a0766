/*
 * Carries the settings a request was prepared with, together with the engine that will run it. The
 * settings are body, headers, the two timeouts with their units, the forced-timeout flag and
 * executor, URL, method and metrics flag. The package-private constructor only stores them.
 * execute hands this object to that engine, which reads the settings back through the getters.
 */
package de.brilaro.httpclient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import std.Result;

/**
 * An immutable HTTP request, made by HTTPRequestBuilder.prepare(); execute runs it on its engine.
 * A timeout of -1 leaves the engine's default.
 */
public class HTTPRequest {
    private final HTTPBody mBody;
    private final Map<String, List<String>> mHeaders;
    private final long mConnectionTimeout;
    private final TimeUnit mConnectionTimeoutTU;
    private final long mRequestTimeout;
    private final TimeUnit mRequestTimeoutTU;
    private final boolean mForceTimeout;
    private final ExecutorService mForcedTimeoutExecutor;
    private final CharSequence mUrl;
    private final String mMethod;
    private final boolean mMetrics;
    private final HTTPClientEngine mEngine;

    HTTPRequest(HTTPBody body, Map<String, List<String>> headers, long connectionTimeout, TimeUnit connectionTimeoutTU, long requestTimeout, TimeUnit requestTimeoutTU,
                boolean forceTimeout, ExecutorService forcedTimeoutExecutor, CharSequence url, String method, boolean metrics, HTTPClientEngine engine) {
        mBody = body;
        mHeaders = headers;
        mConnectionTimeout = connectionTimeout;
        mConnectionTimeoutTU = connectionTimeoutTU;
        mRequestTimeout = requestTimeout;
        mRequestTimeoutTU = requestTimeoutTU;
        mForceTimeout = forceTimeout;
        mForcedTimeoutExecutor = forcedTimeoutExecutor;
        mUrl = url;
        mMethod = method;
        mMetrics = metrics;
        mEngine = engine;
    }

    /**
     * Runs the request; the consumer reads the response body into the response's content.
     */
    public <T> Result<HTTPResponse<T>, HTTPErr> execute(HttpResponseStreamConsumer<T> consumer) {
        // Passes itself to the engine, so the result, including any HTTPErr failure, is whatever
        // that engine returns.
        return mEngine.execute(this, consumer);
    }

    public HTTPBody getBody() {
        return mBody;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    /**
     * Read together with getConnectionTimeoutTU, since the number alone carries no unit.
     */
    public long getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public TimeUnit getConnectionTimeoutTU() {
        return mConnectionTimeoutTU;
    }

    /**
     * Returns the request timeout, whose unit is getRequestTimeoutTU and not the connection
     * timeout's unit.
     */
    public long getReadWriteTimeout() {
        return mRequestTimeout;
    }

    public TimeUnit getRequestTimeoutTU() {
        return mRequestTimeoutTU;
    }

    public boolean isForceTimeout() {
        return mForceTimeout;
    }

    public ExecutorService getForcedTimeoutExecutor() {
        return mForcedTimeoutExecutor;
    }

    public CharSequence getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public boolean areMetricsEnabled() {
        return mMetrics;
    }

    @Override
    public String toString() {
        // Shows only method, URL and headers; the body and the timeouts are left out.
        return "HTTPRequest{method='" + mMethod + "', url=" + mUrl + ", headers=" + mHeaders + "}";
    }
}
