/*
 * Parses one design element from a JSON object into fields read through getters. Scalar values are
 * read with opt accessors, so missing keys yield defaults. The articles and designFamilies arrays
 * are each read in their own try, and a parse failure there is silently swallowed. The "tags"
 * object fills category, features, colors, style preview counts, supported orientations, and an
 * orientation bit mask. Every getter returns the internal field itself, not a copy.
 */
package de.brilaro.ds.onlineassets;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class DesignElement {

    String mElementType;
    boolean mVisible;
    List<DesignElementArticle> mArticles;
    int mDesignElementId;
    String mProductionId;
    int mScore;
    int mCustomScore;
    List<String> mDesignFamilies;
    long mLastChanged;
    long mPublishedAt;
    String mName;
    String mStatus;

    List<String> mFeatures;
    List<String> mStylePreviewCounts;
    List<String> mSupportedOrientations;
    String mCategory;
    /**
     * Initialised at declaration, unlike the other tag lists, which are created in the
     * constructor.
     */
    List<String> mColors=new ArrayList<>();

    /**
     * Bit mask built from the SVG_FORMAT tags.
     */
    int mOrientations=0;

    public DesignElement(JSONObject jo){
        mElementType=jo.optString("elementType");
        mName=jo.optString("name");
        mVisible=jo.optBoolean("visible");
        mArticles=new ArrayList<>();
        // A missing or malformed "articles" array leaves the list empty, or holding the entries
        // added before the failure.
        try {
            JSONArray articles=jo.getJSONArray("articles");
            for (int i=0; i<articles.length(); i++){
                mArticles.add(new DesignElementArticle((JSONObject)articles.get(i)));
            }
        }catch (JSONException e){

        }
        mDesignElementId =jo.optInt("designElementId");
        mProductionId=jo.optString("productionId");
        mScore=jo.optInt("score");
        mCustomScore=jo.optInt("customScore");
        mPublishedAt = jo.optLong("publishedAt", 0);
        // Defaults to null, whereas the other strings use optString without an explicit default.
        mStatus = jo.optString("status", null);
        // The list is only created after getJSONArray succeeds, so a missing "designFamilies" key
        // leaves mDesignFamilies null and getDesignFamilies returns null.
        try {
            JSONArray designFamilies=jo.getJSONArray("designFamilies");
            mDesignFamilies= new ArrayList<>();
            for (int i=0; i<designFamilies.length(); i++){
                mDesignFamilies.add((String)designFamilies.get(i));
            }
        }catch (JSONException e){

        }
        mLastChanged =jo.optLong("lastChanged");

        // Reset before tag parsing, so these lists are empty, never null, even when "tags" is
        // absent.
        mFeatures=new ArrayList<>();
        mStylePreviewCounts=new ArrayList<>();
        mSupportedOrientations=new ArrayList<>();
        mOrientations=0;
        // One try covers all tag arrays: a JSONException in any of them stops the remaining tags
        // from being read, logs it, and keeps what was already collected.
        try {
            JSONObject tags=jo.optJSONObject("tags");
            if (tags!=null){
                JSONArray categories=tags.optJSONArray("CATEGORY");
                if (categories!=null && categories.length()>0){
                    // Only the first CATEGORY entry is kept; with no entries mCategory stays null.
                    mCategory =categories.getString(0);
                }


                JSONArray features=tags.optJSONArray("FEATURE");
                if (features!=null){
                    for (int i=0; i<features.length(); i++){
                        mFeatures.add(features.getString(i));
                    }
                }

                JSONArray colorArray=tags.optJSONArray("COLOR");
                if (colorArray != null){
                    for (int i=0; i<colorArray.length(); i++){
                        mColors.add(colorArray.getString(i));
                    }
                }

                JSONArray stylePreviewCountsArray=tags.optJSONArray("STYLE_PREVIEW_COUNT");

                if (stylePreviewCountsArray!=null){
                    for (int i=0; i<stylePreviewCountsArray.length(); i++){
                        mStylePreviewCounts.add(stylePreviewCountsArray.getString(i));
                    }
                }


                JSONArray supportedOrientations=tags.optJSONArray("SUPPORTED_ORIENTATION");

                if (supportedOrientations!=null){
                    for (int i=0; i<supportedOrientations.length(); i++){
                        mSupportedOrientations.add(supportedOrientations.getString(i));
                    }
                }

                JSONArray orientationNames=tags.optJSONArray("SVG_FORMAT");

                // orientation bit flags: landscape = 1, portrait = 2, square = 4
                if (orientationNames!=null) {
                    // Each entry has its own try, so one unreadable entry is skipped without
                    // stopping the loop. Names match case-insensitively, unknown names add no bit,
                    // and duplicates are harmless under OR. For example, ["Portrait", "square"]
                    // gives 2 | 4 = 6.
                    for (int i = 0; i < orientationNames.length(); i++) {
                        try {
                            String currOrientation = orientationNames.getString(i);
                            if ("portrait".equalsIgnoreCase(currOrientation)) {
                                mOrientations = mOrientations | 2;
                            } else if ("landscape".equalsIgnoreCase(currOrientation)) {
                                mOrientations = mOrientations | 1;
                            } else if ("square".equalsIgnoreCase(currOrientation)) {
                                mOrientations = mOrientations | 4;
                            }
                        }catch (JSONException e){

                        }
                    }
                }
            }
        }catch (JSONException e){
            LoggerFactory.getLogger(this.getClass()).error("Error parsing JSON", e);
        }
    }

    public int getOrientations(){
        return mOrientations;
    }

    public List<String> getFeatures() {
        return mFeatures;
    }

    public List<String> getStylePreviewCounts(){
        return mStylePreviewCounts;
    }

    public List<String> getSupportedOrientations(){
        return mSupportedOrientations;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getElementType(){
        return mElementType;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public List<DesignElementArticle> getArticles() {
        return mArticles;
    }

    public int getDesignElementId() {
        return mDesignElementId;
    }

    public String getProductionId() {
        return mProductionId;
    }

    public int getScore() {
        return mScore;
    }

    public int getCustomScore() {
        return mCustomScore;
    }

    public List<String> getDesignFamilies() {
        return mDesignFamilies;
    }

    public long getLastChanged() {
        return mLastChanged;
    }

    public String getName() {
        return mName;
    }

    public List<String> getColors() {
        return mColors;
    }

    public String getStatus() {
        return mStatus;
    }
}
