/*
 * Turns one preview JSON object into a read-only value with a typed preview kind. It also supplies
 * response factories that parse a response body string into one preview or into a list of them.
 * The nested enum maps the service's lowercase type strings to constants and back.
 */
package de.brilaro.cewe.cmp2.projects.previews;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CMPPreview {
    private String id;
    private PreviewType type;
    private String mimeType;
    private Integer width;
    private Integer height;
    private Integer orderIndex;


    /**
     * id and mimeType are read unconditionally. width, height and orderIndex become null when
     * their key is absent. type becomes null when it is absent, empty or unrecognised, so callers
     * must handle a null type.
     */
    public CMPPreview(JSONObject jsonObject) {
        id = jsonObject.getString("id");
        type = PreviewType.fromString(jsonObject.optString("type", null));
        mimeType = jsonObject.getString("mimeType");
        width = jsonObject.has("width") ? jsonObject.getInt("width") : null;
        height = jsonObject.has("height") ? jsonObject.getInt("height") : null;
        orderIndex = jsonObject.has("orderIndex") ? jsonObject.getInt("orderIndex") : null;
    }


    public static CMPResponseFactory<List<CMPPreview>> listFactory() {
        return json -> {
            // Expects a top-level object holding a "previews" array, e.g.
            // {"previews":[{...},{...}]} yields a two-element list in array order.
            final JSONObject jo = new JSONObject(json);
            final JSONArray ja = jo.getJSONArray("previews");

            List<CMPPreview> previews = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                previews.add(new CMPPreview(ja.getJSONObject(i)));
            }
            return previews;
        };
    }


    public static CMPResponseFactory<CMPPreview> factory() {
        return json -> new CMPPreview(new JSONObject(json));
    }


    public String getId() {
        return id;
    }


    public PreviewType getType() {
        return type;
    }


    public String getMimeType() {
        return mimeType;
    }


    public Integer getWidth() {
        return width;
    }


    public Integer getHeight() {
        return height;
    }


    public Integer getOrderIndex() {
        return orderIndex;
    }


    public enum PreviewType {
        PREVIEW("preview"),
        SINGLE_PAGE("single_page"),
        COVER_BACK("cover_back"),
        COVER_SPINE("cover_spine"),
        COVER_FRONT("cover_front");

        PreviewType(String v) {
            this.value = v;
        }

        private String value;


        /**
         * This wire string is what the endpoint sends as the type query parameter and as the
         * multipart type field.
         */
        public String getValue() {
            return value;
        }


        /**
         * Matching ignores case: "Cover_Front" lowercases to "cover_front" and gives COVER_FRONT.
         * Unknown strings return null rather than throwing.
         */
        public static PreviewType fromString(String v) {
            if (v == null || v.isEmpty()) {
                return null;
            }
            switch (v.toLowerCase()) {
                case "preview":
                    return PREVIEW;
                case "single_page":
                    return SINGLE_PAGE;
                case "cover_back":
                    return COVER_BACK;
                case "cover_spine":
                    return COVER_SPINE;
                case "cover_front":
                    return COVER_FRONT;
                default:
                    return null;
            }
        }
    }
}
