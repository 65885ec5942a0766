package de.brilaro.cewe.applib.core.utils;

import java.nio.charset.StandardCharsets;

import de.brilaro.core.json.JSONObject;
import de.brilaro.http_utils.HttpResponse;
import de.brilaro.http_utils.SimpleHttp;

import std.Result;
import std.datasource.DSErr;

public final class UtilHttp {
    private UtilHttp() {
    }

    /**
     * The JSON object that the url answers, fetched anew (never from the cache); a failed request,
     * an answer other than 200 or one that is no JSON object gives the error.
     */
    public static Result<JSONObject, DSErr> getCheckJSON(String url) {
        try {
            HttpResponse response = SimpleHttp.getResponse(url, 0, null);
            if (response.code != 200) {
                throw new SimpleHttp.UnexpectedResponse(url, response);
            }
            return Result.ok(new JSONObject(new String(response.content, StandardCharsets.UTF_8)));
        } catch (Throwable t) {
            return Result.err(DSErr.auto(t));
        }
    }
}
