package de.brilaro.cewe.cmp2;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

/**
 * represents a minimal discovery answer
 */
public class CMPDiscovery {


    private String url;

    /**
     * reads the info
     *
     * @param json the json
     * @throws JSONException if the json has no url
     */
    public CMPDiscovery(String json) throws JSONException {
        // Throws if "url" is absent, which the API turns into an UNEXPECTED_JSON error.
        this.url = new JSONObject(json).getString("url");
    }


    /**
     * creates a factory to consume the json
     *
     * @return the factory to consume the result
     */
    public static CMPResponseFactory<CMPDiscovery> factory() {
        return (String json) -> new CMPDiscovery(json);
    }

    /**
     * gets the discovered url
     *
     * @return the url where to do further queries
     */
    public String getUrl() {
        return url;
    }
}
