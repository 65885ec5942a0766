/*
 * Parses URL text into an immutable wrapper and exposes its query and its fragment as decoded
 * key-value maps. parse reports bad input as an HTTPErr of type InvalidUri instead of throwing.
 * The maps are built on first request, cached and handed out read-only. The CharSequence methods
 * read the wrapped URL's text.
 */
package de.brilaro.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import std.Panic;
import std.Result;

public class URL implements CharSequence {
    private final java.net.URL mURL;
    private Map<String, String> mParamCache;
    private Map<String, String> mFragmentCache;

    private URL(java.net.URL url) {
        mURL = url;
    }

    public static Result<URL, HTTPErr> parse(String str) {
        try {
            return Result.ok(new URL(new java.net.URL(str)));
        } catch (Exception e) {
            return Result.err(new HTTPErr(HTTPErr.HTTPErrType.InvalidUri, e));
        }
    }

    public Map<String, String> getQueryParameters() {
        if (mParamCache == null) {
            mParamCache = Collections.unmodifiableMap(getQueryParameters(mURL));
        }
        return mParamCache;
    }

    public Map<String, String> getFragmentParameters() {
        if (mFragmentCache == null) {
            mFragmentCache = Collections.unmodifiableMap(getFragmentParameters(mURL));
        }
        return mFragmentCache;
    }

    /**
     * Pairs are split on '&' and then at the first '=', so "a=b=c" gives a -> "b=c". A repeated
     * key keeps its first position but takes the last value, so "a=1&a=2" gives a -> "2". An empty
     * piece, as in "a&&b", adds an entry with an empty key, while a trailing '&' adds nothing
     * because split drops trailing empty strings.
     */
    private static Map<String, String> getQueryParameters(java.net.URL url) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            String query = url.getQuery();
            if (query == null) {
                return params;
            }
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx == -1) {
                    // key without a value
                    params.put(decode(pair), "");
                    continue;
                }
                params.put(decode(pair.substring(0, idx)), decode(pair.substring(idx + 1)));
            }
            return params;
        } catch (UnsupportedEncodingException e) {
            throw new Panic(e);
        }
    }

    /**
     * Applies the query rules to the text after '#', so "#k=v&x" gives k -> "v" and x -> "".
     */
    private static Map<String, String> getFragmentParameters(java.net.URL url) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            String query = url.getRef();
            if (query == null) {
                return params;
            }
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx == -1) {
                    // key without a value
                    params.put(decode(pair), "");
                    continue;
                }
                params.put(decode(pair.substring(0, idx)), decode(pair.substring(idx + 1)));
            }
            return params;
        } catch (UnsupportedEncodingException e) {
            throw new Panic(e);
        }
    }

    /**
     * URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters. A malformed
     * escape such as "%zz" makes it throw, and the piece is then kept undecoded. Every Java
     * platform must support UTF-8, so the checked exception does not arise in practice.
     */
    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    @Override
    public int length() {
        return mURL.toString().length();
    }

    @Override
    public char charAt(int index) {
        return mURL.toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return mURL.toString().subSequence(start, end);
    }

    @Override
    public String toString() {
        return mURL.toString();
    }
}
