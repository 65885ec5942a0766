package de.brilaro.httpclient;

import std.Result;

/**
 * Carries out prepared requests; the default engine is ImplClientEngineURLConnection.
 */
public interface HTTPClientEngine {
    <T> Result<HTTPResponse<T>, HTTPErr> execute(HTTPRequest request, HttpResponseStreamConsumer<T> consumer);
}
