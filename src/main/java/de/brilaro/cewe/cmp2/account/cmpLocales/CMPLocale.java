package de.brilaro.cewe.cmp2.account.cmpLocales;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Locale of a CMP.
 */
public class CMPLocale {
    private String locale;
    private String name;
    private int requiredAge;

    /**
     * Parsing the JSON into a CMPLocale.
     *
     * @param json a single entry of the cmpLocales array
     * @throws JSONException if locale or name is missing
     */
    public CMPLocale(JSONObject json) throws JSONException {
        // getString throws JSONException when locale or name is missing, so one bad entry fails
        // the whole list.
        this.locale = json.getString("locale");
        this.name = json.getString("name");
        // A missing requiredAge becomes 0 instead of failing.
        this.requiredAge = json.optInt("requiredAge", 0);
    }


    /**
     * A Factory which can be used by the API to parse any response into a List of CMPLocale.
     *
     * @return CMPResponseFactory which parses the JSON into a List<CMPLocale>
     */
    public static CMPResponseFactory<List<CMPLocale>> factory() {
        return new CMPResponseFactory<List<CMPLocale>>() {
            @Override
            public List<CMPLocale> instance(String json) throws JSONException {
                JSONObject obj = new JSONObject(json);

                // The locales are wrapped in a "cmpLocales" array; a response without it fails
                // with JSONException rather than giving an empty list.
                JSONArray array = obj.getJSONArray("cmpLocales");
                List<CMPLocale> ret = new ArrayList<CMPLocale>();
                // Order of the result follows the server array; an empty array gives an empty
                // list.
                for (int i = 0; i < array.length(); i++) {
                    ret.add(new CMPLocale(array.getJSONObject(i)));
                }
                return ret;
            }
        };
    }

    /**
     * Get the Locale (like "de-DE")
     *
     * @return the locale
     */
    public String getLocale() {
        return this.locale;
    }

    /**
     * Get the name (like "Deutschland")
     *
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Get the required age.
     *
     * @return the required age or 0
     */
    public int getRequiredAge() {
        return this.requiredAge;
    }
}
