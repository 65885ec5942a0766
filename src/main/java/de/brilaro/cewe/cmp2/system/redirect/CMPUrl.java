/*
 * Holds the single url string read from a JSON response and offers a factory that parses the raw
 * response into a JSON object before building the instance. asURL parses the stored string on each
 * call and returns the parser's Result.
 */
package de.brilaro.cewe.cmp2.system.redirect;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPErr;
import de.brilaro.httpclient.URL;

import std.Result;

public class CMPUrl {
    private String url;

    public CMPUrl(JSONObject jsonObject){
        this.url = jsonObject.getString("url");
    }

    public static CMPResponseFactory<CMPUrl> factory() {
        return response -> new CMPUrl(new JSONObject(response));
    }

    public String getUrl() {
        return url;
    }

    public Result<URL, HTTPErr> asURL(){
        return de.brilaro.httpclient.URL.parse(url);
    }
}
