/*
 * Parses the partners array of a trading-partner response into a list, one instance per element in
 * array order; an empty array yields an empty list. From each partner object the constructor reads
 * only the integer id, and getId is the only accessor, so the other fields keep their Java
 * defaults.
 */
package de.brilaro.cewe.cmp2.tradingPartners;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CMPTradingPartner {
    private boolean active;
    private boolean hideNavLogo;
    private boolean visible;
    private int id;
    private long tsCreated;
    private long tsChanged;
    private String calendarStatus;
    private String cardsStatus;
    private String country;
    private String giftsStatus;
    private String name;
    private String photobookStatus;
    private String printsStatus;
    private String resourceBaseUrl;
    private String systemStatus;
    private String wallArtStatus;

    /**
     * A JSONException from reading id propagates out of the factory's loop, so one element without
     * a readable id fails the whole list.
     */
    public CMPTradingPartner(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
    }

    public static de.brilaro.cewe.cmp2.CMPResponseFactory<List<CMPTradingPartner>> factory() {
        return response -> {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray partnersJsonArray = jsonObject.getJSONArray("partners");
            List<CMPTradingPartner> partners = new ArrayList<>();
            for (int i = 0; i < partnersJsonArray.length(); i++) {
                JSONObject partnerJsonObj = partnersJsonArray.getJSONObject(i);
                partners.add(new CMPTradingPartner(partnerJsonObj));
            }
            return partners;
        };
    }

    public int getId() {
        return id;
    }
}
