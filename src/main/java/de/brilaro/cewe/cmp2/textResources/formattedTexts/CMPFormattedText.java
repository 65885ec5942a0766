/*
 * Extracts one text from a response's texts object, keyed by the requested type's value; for
 * example, type Imprint reads texts.imprint. The factory captures the type, so the key sent in the
 * request query also selects the text in the response.
 */
package de.brilaro.cewe.cmp2.textResources.formattedTexts;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONObject;

public class CMPFormattedText {
    private String text;

    public CMPFormattedText(FormattedTextsEndpoint.Type type, JSONObject jsonObject){
        JSONObject jsonObjectTexts = jsonObject.getJSONObject("texts");
        this.text = jsonObjectTexts.getString(type.getValue());
    }

    public static CMPResponseFactory<CMPFormattedText> factory(FormattedTextsEndpoint.Type type) {
        return response -> new CMPFormattedText(type, new JSONObject(response));
    }

    public String getText() {
        return text;
    }
}
