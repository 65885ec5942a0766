/*
 * Models one configurable salutation text resource as a config key paired with its text. The
 * factory parses the raw response as a JSON object, reads its textResources array and builds one
 * instance per element in array order. An empty array yields an empty list.
 */
package de.brilaro.cewe.cmp2.textResources.userConfigTextResources;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CMPTextResourceSalutation {
    private String configKey;
    private String textResource;

    /**
     * A JSONException from reading configKey or textResource propagates out of this constructor
     * and out of the factory's loop, so one bad element fails the whole list.
     */
    public CMPTextResourceSalutation(JSONObject jsonObject) throws JSONException {
        this.configKey = jsonObject.getString("configKey");
        this.textResource = jsonObject.getString("textResource");
    }

    public static CMPResponseFactory<List<CMPTextResourceSalutation>> factory() {
        return response -> {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray textResourcesJsonArray = jsonObject.getJSONArray("textResources");
            List<CMPTextResourceSalutation> textResources = new ArrayList<>();
            for (int i = 0; i < textResourcesJsonArray.length(); i++) {
                JSONObject textResourceJsonObj = textResourcesJsonArray.getJSONObject(i);
                textResources.add(new CMPTextResourceSalutation(textResourceJsonObj));
            }
            return textResources;
        };
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getTextResource() {
        return textResource;
    }
}
