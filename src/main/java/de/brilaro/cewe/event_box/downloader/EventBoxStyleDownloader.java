/*
 * Fetches a JSON array of template designs for one category from a listing service and maps each
 * entry onto DesignElement objects. listDesigns builds the request URL with buildListingUrl,
 * fetches the array through SimpleHttp, then lets JsonTransform fill each DesignElement and its
 * nested Tags. Category holds category strings that callers can pass as the category argument.
 */
package de.brilaro.cewe.event_box.downloader;

import de.brilaro.http_utils.SimpleHttp;
import de.brilaro.json_utils.JsonTransform;

import java.io.IOException;
import java.util.Arrays;

public class EventBoxStyleDownloader {
    public static class DesignElement {
        /**
         * The fields start as empty strings and an empty tag array, not null.
         */
        public String designElementId = "";
        public String productionId = "";
        public Tags tags = new Tags();

        public boolean isTestDesign() {
            // Returns true only when the FEATURE array holds the exact string "feature-test"; the
            // default empty array gives false.
            return Arrays.asList(tags.FEATURE).contains("feature-test");
        }

        public static class Tags {
            public String[] FEATURE = new String[]{};
        }
    }

    public enum Category {
        VALENTINES_DAY("category-valentines_day"),
        EASTER("category-easter");

        String mCat;

        Category(String cat) {
            mCat = cat;
        }

        public String get() {
            return mCat;
        }
    }

    public static DesignElement[] listDesigns(String mUrl, String category, int eStoreId, String appVersion, String language, int keyaccount, String product) throws IOException, SimpleHttp.UnexpectedResponse, org.json.JSONException {
        String url = buildListingUrl(mUrl, category, eStoreId, appVersion, language, keyaccount, product);
        // The second argument to getJsonArray is 60*60*24*1000 = 86,400,000 milliseconds, which is
        // one day.
        return JsonTransform.toArray(SimpleHttp.getJsonArray(url, 60 * 60 * 24 * 1000L/*1 day*/), null, null, DesignElement.class);
    }

    static String buildListingUrl(String mUrl, String category, int eStoreId, String appVersion, String language, int keyaccount, String product) {
        // The base is joined directly to "categories/", so mUrl must end with a separator, and no
        // value is URL-encoded; base "B/" with category "category-easter" and client id 7 starts
        // "B/categories/category-easter?type=template&clientid=7".
        return mUrl +
                String.format("categories/%s", category) +
                "?type=template" +
                String.format("&clientid=%d", eStoreId) +
                String.format("&version=%s", appVersion) +
                String.format("&language=%s", language) +
                String.format("&keyaccount=%d", keyaccount) +
                String.format("&product=%s", product);
    }
}
