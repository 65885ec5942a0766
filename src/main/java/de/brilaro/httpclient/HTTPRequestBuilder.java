/*
 * Collects method, URL, headers, body, timeouts and a metrics flag through chained setters, and
 * prepare turns them into an HTTPRequest. prepare copies the header map and adds the shared
 * force-timeout executor and the client engine. Each new builder's field initializers read the
 * static timeout and force-timeout defaults, so setDefaultTimeouts and setForceTimeoutDefault only
 * affect builders created afterwards. Static initializers size the executor from the Android SDK
 * level when one is present and install a URL-connection engine as the default. The static helpers
 * asText and postForm execute a prepared request and decode the buffered body as text.
 */
package de.brilaro.httpclient;

import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;

import io.IOErr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.None;
import std.Result;

/**
 * Builder for immutable {@link HTTPRequest}s.
 */
public class HTTPRequestBuilder {
    private static Logger sLogger = LoggerFactory.getLogger(HTTPRequestBuilder.class);


    // builder internal values
    private String mMethod;
    private CharSequence mUrl;
    /**
     * TreeMap keeps headers sorted by name in case-sensitive String order, so keys that differ
     * only in case are separate entries.
     */
    private Map<String, List<String>> mHeaders = new TreeMap<>();
    private HTTPBody mBody;
    private long mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT_MS;
    /**
     * Derived from the field above, which is already assigned because instance initializers run in
     * textual order: the default of -1 gives a null unit, while a default of 5000 would give
     * MILLISECONDS.
     */
    private TimeUnit mConnectionTimeoutTU = mConnectionTimeout >= 0 ? TimeUnit.MILLISECONDS : null;
    private long mRequestTimeout = DEFAULT_REQUEST_TIMEOUT_MS;
    private TimeUnit mRequestTimeoutTU = DEFAULT_REQUEST_TIMEOUT_MS >= 0 ? TimeUnit.MILLISECONDS : null;
    private boolean mForceTimeout = mForceTimeoutDefault;
    private boolean mMetrics = false;

    /**
     * Static initialization finishes before any instance is built, so the instance initializers
     * above see whatever values these hold at construction time.
     */
    private static long DEFAULT_CONNECTION_TIMEOUT_MS = -1;
    private static long DEFAULT_REQUEST_TIMEOUT_MS = -1;
    private static boolean mForceTimeoutDefault = false;




    private static ThreadGroup sThreadGroup;
    private static ExecutorService sForcedTimeoutExecutor;

    private static HTTPClientEngine sHttpDefaultEngine;
    private HTTPClientEngine mHttpEngine;

    public HTTPRequestBuilder setMethod(String method) {
        mMethod = method;
        return this;
    }

    /**
     * Sets the default timeouts (in milliseconds) used by builders created afterwards.
     */
    public static void setDefaultTimeouts(long connectionTimeoutMs, long requestTimeoutMs) {
        // Plain static writes with no synchronization; existing builders keep the values they
        // copied when they were created.
        DEFAULT_REQUEST_TIMEOUT_MS = requestTimeoutMs;
        DEFAULT_CONNECTION_TIMEOUT_MS = connectionTimeoutMs;
    }

    public static void setForceTimeoutDefault(boolean forceTimeoutDefault) {
        mForceTimeoutDefault = forceTimeoutDefault;
    }

    public HTTPRequestBuilder setMethod(Method method) {
        mMethod = method.name();
        return this;
    }

    public HTTPRequestBuilder setURL(CharSequence url) {
        mUrl = url;
        return this;
    }

    /**
     * Appends values to any existing list for the key rather than replacing it, so repeated calls
     * or duplicate values accumulate; calling with no values still creates an empty entry.
     */
    public HTTPRequestBuilder putHeader(String key, String... values) {
        List<String> headers = mHeaders.get(key);
        if (headers == null) {
            headers = new ArrayList<>(2);
            mHeaders.put(key, headers);
        }
        for (String value : values) {
            headers.add(value);
        }
        return this;
    }

    public HTTPRequestBuilder setBody(HTTPBody body) {
        mBody = body;
        // The body must be non-null because its content type is read here.
        String contentType = body.getContentType();
        if (contentType != null) {
            // Removes any earlier Content-Type so that the body's type becomes the only value; if
            // the body reports no type, an existing header stays.
            mHeaders.remove("Content-Type");
            putHeader("Content-Type", contentType);
        }
        return this;
    }

    /**
     * Returns an immutable http request object. This does not validate the parameters. Caused by the immutability,
     * this method can be called repeatedly.
     *
     * @return the prepared request.
     */
    public HTTPRequest prepare() {
        // lets copy all elements and cast them to unmodifiable, which breaks any concurrency issues
        // so that no one can change this
        Map<String, List<String>> headers = new TreeMap<>();
        // Each call builds a fresh outer map, so header keys added to the builder later do not
        // appear in requests prepared earlier.
        for (Map.Entry<String, List<String>> e : mHeaders.entrySet()) {
            headers.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
        }

        // An engine set on this builder takes priority; otherwise the default installed by the
        // static initializer is used.
        HTTPClientEngine httpEngine = mHttpEngine == null ? sHttpDefaultEngine : mHttpEngine;

        HTTPRequest req = new HTTPRequest(mBody,
                Collections.unmodifiableMap(headers),
                mConnectionTimeout,
                mConnectionTimeoutTU,
                mRequestTimeout,
                mRequestTimeoutTU,
                mForceTimeout, sForcedTimeoutExecutor, mUrl,
                mMethod, mMetrics, httpEngine
                );



        return req;

    }

    public HTTPRequestBuilder setMetricsEnabled(boolean enabled){
        mMetrics = enabled;
        return this;
    }

    public HTTPRequestBuilder setConnectionTimeout(long timeout, TimeUnit tu) {
        mConnectionTimeout = timeout;
        mConnectionTimeoutTU = tu;
        return this;
    }

    public HTTPRequestBuilder setReadWriteTimeout(long timeout, TimeUnit tu) {
        mRequestTimeout = timeout;
        mRequestTimeoutTU = tu;
        return this;
    }

    public HTTPRequestBuilder setForceTimeout(boolean forceTimeout) {
        mForceTimeout = forceTimeout;
        return this;
    }

    @Override
    public String toString() {
        return "HTTPRequestBuilder{" +
                " method='" + mMethod + '\'' +
                ", url=" + mUrl +
                ", headers=" + mHeaders +
                ", body=" + mBody +
                "}";
    }


    /**
     * Executes the given request and returns the response content decoded as UTF-8 text.
     *
     * @param r the request to execute
     * @return the result of the response.
     */
    public static Result<HTTPResponse<String>, HTTPErr> asText(HTTPRequest r) {
        // The whole response body is collected in memory before it is decoded.
        BBuffer buffer = new BBuffer();
        Result<HTTPResponse<None>, HTTPErr> result = r.execute(buffer);
        String response;
        try {
            // Decoding runs on the buffer even when execute failed, and it reads only the first
            // size() bytes of the backing array.
            response = InternalUtil.readUTF(new ByteArrayInputStream(buffer.getBackingBuffer(), 0, buffer.size()));
        } catch (IOException e) {
            // A decoding failure is reported as an Io error and takes precedence over whatever
            // execute returned.
            return Result.err(new HTTPErr(HTTPErr.HTTPErrType.Io, IOErr.fromException(e)));
        }
        // The response is rebuilt through setContent with the text as content, keeping its code,
        // headers and request.
        return result.ifOk(v -> Result.ok(v.setContent(response)));
    }

    public static <T> Result<HTTPResponse<T>, HTTPErr> asInputStream(HTTPRequest r, HttpResponseStreamConsumer<T> contentConsumer) {
        return r.execute(contentConsumer);
    }


    /**
     * Posts the given parameters form-url-encoded and returns the response as text.
     */
    public static Result<HTTPResponse<String>, HTTPErr> postForm(CharSequence url, Map<String, String> params) {
        HTTPRequestBuilder requestBuilder = new HTTPRequestBuilder();
        requestBuilder.setURL(url);
        // The default headers come first; setBody later adds the form body's Content-Type.
        requestBuilder.putHeader("User-Agent", "wdy-httpclient");
        requestBuilder.putHeader("Accept", "application/json");
        requestBuilder.putHeader("Accept-Encoding", "gzip", "deflate");
        HTTPBody.HTTPFormURLEncodeBuilder b = HTTPBody.createFormURLEncoded();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.addParam(e.getKey(), e.getValue());
        }
        requestBuilder.setBody(b.finish());
        requestBuilder.setMethod(Method.POST);
        return asText(requestBuilder.prepare());
    }

    /**
     * Posts the given parameters form-url-encoded with the additional headers and returns the response as text.
     */
    public static Result<HTTPResponse<String>, HTTPErr> postForm(CharSequence url, Map<String, String> headers, Map<String, String> params) {
        HTTPRequestBuilder requestBuilder = new HTTPRequestBuilder();
        requestBuilder.setURL(url);
        requestBuilder.putHeader("User-Agent", "wdy-httpclient");
        requestBuilder.putHeader("Accept", "application/json");
        requestBuilder.putHeader("Accept-Encoding", "gzip", "deflate");
        // Caller headers are appended after the defaults, so passing Accept yields two Accept
        // values rather than replacing application/json.
        for (Map.Entry<String, String> e : headers.entrySet()) {
            requestBuilder.putHeader(e.getKey(), e.getValue());
        }
        HTTPBody.HTTPFormURLEncodeBuilder b = HTTPBody.createFormURLEncoded();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.addParam(e.getKey(), e.getValue());
        }
        requestBuilder.setBody(b.finish());
        requestBuilder.setMethod(Method.POST);
        return asText(requestBuilder.prepare());
    }


    /**
     * This sets the thread count of the force-timeout executor. Static initializers run in textual
     * order, so this value and the Android check below are settled before the executor is created.
     */
    static int NUM_CHECK_THREADS = 16;

    static {
        try {
            // Reflection detects Android without a compile-time dependency; off Android the lookup
            // throws and the count stays at 16.
            Class<?> vv = Class.forName("android.os.Build$VERSION");
            NUM_CHECK_THREADS = 4;
            int SDK_INT = (int) vv.getDeclaredField("SDK_INT").get(vv);
            // Example: SDK 22 first sets 4, then 8 here, and the check for 23 fails, so the
            // executor gets 8 threads.
            if (SDK_INT >= 21) { // lollipop
                NUM_CHECK_THREADS = 8;
            }
            if (SDK_INT >= 23) { // m
                NUM_CHECK_THREADS = 16;
            }

        } catch (Exception e) {
            // ok not running on android, but still I don't want to add a dependency -> cannot be checked at compile time
        }
    }

    static {
        sThreadGroup = ThreadUtils.getUppermostThreadGroup();
        // One executor is shared by every prepared request; its threads are placed in a named
        // group under the uppermost thread group.
        sForcedTimeoutExecutor = new ForkedExecutorService(NUM_CHECK_THREADS, new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), "HTTPClient-forceTimeout"));

        // by default fall back to the standalone java client
        sHttpDefaultEngine = new ImplClientEngineURLConnection();
    }
}
