/*
 * Sends HTTP requests and maps each JSON response body onto an object of the requested class using
 * Gson. Both public entry points end in the String-bodied post, which sends POST when a body is
 * given and GET otherwise, applies 30-second timeouts, and collects the status code and body text
 * in a callback. After the exchange, a failure whose trace contains an interrupt becomes
 * InterruptedException and any other failure becomes TransportException. A response code other
 * than 0 or 200, or a body that cannot be parsed, becomes StatusException. All calls share one
 * lazily created Gson instance.
 */
package de.brilaro.google;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.io.UtilIO;
import de.brilaro.core.lang.Pair;
import de.brilaro.google.exceptions.GoogleException;
import de.brilaro.google.exceptions.StatusException;
import de.brilaro.google.exceptions.TransportException;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.HTTPResponse;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import std.Result;

public class GoogleClient
{

    protected static Gson sGson;

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized Gson gson()
    {
        if (sGson == null)
        {
            sGson = new Gson();
        }

        return sGson;
    }

    /**
     * Accepts code 0 as well as 200, because 0 is the starting value in post when the callback
     * never records a code. A null body or any other code fails with the raw content kept in the
     * exception.
     */
    public static <T> T tryParseObject(String statusContent, int responseCode, Class<T> type) throws StatusException
    {
        if (statusContent == null || !(responseCode == 0 || responseCode == 200))
        {
            throw new StatusException(responseCode, statusContent, null);
        }
        try
        {
            T posts = gson().fromJson(statusContent, type);
            // Gson can return null instead of throwing, so null is treated as a syntax error and
            // callers never receive null.
            if (posts == null)
            {
                throw new JsonSyntaxException("parsed (null)-object");
            }
            else
            {
                return posts;
            }
        }
        catch (JsonSyntaxException je)
        {
            // The message names the target class and includes the raw body, which helps tell a
            // wrong response shape apart from an HTTP error.
            throw new StatusException(responseCode, String.format("failed to parse into %s: %s", type.getName(), statusContent), null);
        }
    }

    public static <T> T get(String url, Class<T> type, Header... headers) throws InterruptedException, GoogleException
    {
        // A null literal selects the more specific String overload, which sends a GET with no
        // body.
        return post(url, type, null, headers);
    }

    /**
     * Each header is added to the request in the order given.
     */
    public static class Header
    {
        public String key;
        public String value;

        public Header(String key, String value)
        {
            this.key = key;
            this.value = value;
        }
    }

    public static <T> T post(String url, Class<T> type, Object json, Header... headers) throws InterruptedException, GoogleException {
        // Gson turns a null object into the text "null", so a null passed here still produces a
        // POST with that body.
        return post(url,type,gson().toJson(json),headers);
    }

    public static <T> T post(String url, Class<T> type, String json, Header... headers) throws InterruptedException, GoogleException
    {
        HTTPRequestBuilder builder;

        builder = new HTTPRequestBuilder();
        builder.setURL(url);
        if (headers != null) {
            for (Header header : headers) {
                builder.putHeader(header.key, header.value);
            }
        }
        // a body makes it a POST, otherwise a plain GET
        if (json != null) {
            builder.setMethod("POST");
        } else {
            builder.setMethod("GET");
        }
        builder.setReadWriteTimeout(30, TimeUnit.SECONDS);
        builder.setConnectionTimeout(30, TimeUnit.SECONDS);
        builder.setForceTimeout(true);

        // Holders are used because the lambda can only capture effectively final locals. The
        // callback writes into them instead of returning values.
        AtomicReference<Throwable> ex = new AtomicReference<>();
        Pair<Integer, String> result = new Pair<>(0, "");
        try {
            if (json != null) {
                builder.setBody(HTTPBody.createFromJSON(json));
            }

            // Errors inside the callback, such as a failed body read, are stored rather than
            // thrown, so they are handled the same way as errors from the call itself.
            Result<?, HTTPErr> httpResp = builder.prepare().execute((resp, content) ->
            {
                try {
                    result.setFirst(resp.getCode());
                    result.setSecond(new String(UtilIO.read(content)));
                } catch (Throwable th) {
                    ex.set(th);
                }
                return Result.none();
            });


            httpResp.assertOk();

        } catch (Throwable th) {
            ex.set(th);
        }

        // Runs before the stored failure is examined.
        Interrupt.check();

        if(ex.get() != null) {
            Throwable th = ex.get();
            // Interruption can arrive wrapped inside transport errors. Searching the trace lets it
            // be reported as InterruptedException rather than as a transport failure.
            if (Interrupt.traceContainsInterrupt(th)) {
                throw new InterruptedException();
            } else {
                throw new TransportException(th);
            }
        }

        return tryParseObject(result.getSecond(),result.getFirst(),type);
    }

}
