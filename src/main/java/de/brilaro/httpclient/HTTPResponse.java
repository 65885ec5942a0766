/*
 * Holds a status code, the originating request, the response headers and typed content, with no
 * setters. create copies the header entries into a new sorted map, wrapping each value list
 * read-only and skipping null keys, which a naturally ordered TreeMap would reject. setContent
 * derives a response with a different content type that shares the same code, request and headers.
 */
package de.brilaro.httpclient;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import std.Optional;

/**
 * The immutable response of the server
 */
public class HTTPResponse<E> {
    private final int mCode;
    private final HTTPRequest mRequest;
    private final Optional<E> mContent;
    private final Map<String, List<String>> mHeadersResponse;


    private HTTPResponse(int code, HTTPRequest request, Map<String, List<String>> headersResponse, E content) {
        mCode = code;
        mRequest = request;
        mHeadersResponse = headersResponse;
        mContent = Optional.some(content);
    }


    public static <T> HTTPResponse<T> create(HTTPRequest request, int code, Map<String, List<String>> headers, T value) {
        TreeMap<String, List<String>> tree = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null) {
                tree.put(e.getKey(), Collections.unmodifiableList(e.getValue()));
            }
        }

        return new HTTPResponse<>(code, request, tree, value);
    }


    /**
     * Returns a new response with the internal state of the current one and sets the given object as the new payload.
     */
    public <T> HTTPResponse<T> setContent(T v) {
        // The header map and the request are shared, not copied, between the old and the new
        // response.
        return new HTTPResponse<>(mCode, mRequest, mHeadersResponse, v);
    }

    public Optional<E> getResponseContent() {
        return mContent;
    }

    public int getCode() {
        return mCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return mHeadersResponse;
    }

    public HTTPRequest getRequest() {
        return mRequest;
    }

    @Override
    public String toString() {
        return "HTTPResponse{" +
                "mCode=" + mCode +
                ", mHeadersResponse=" + mHeadersResponse +
                ", mContent='" + mContent + '\'' +
                '}';
    }


}
