/*
 * Builds a comma-joined feature filter string for a product id, chosen by id prefix. Ids starting
 * with "ALB106" get the fifteen base features plus "pure-book". Other "ALB" ids get the fifteen
 * base features. All remaining ids get null, and the static arrays are never modified.
 */
package de.brilaro.ds.onlineassets;

import de.brilaro.core.collections.Arrays;
import de.brilaro.core.text.UtilText;

public class StyleV2SupportedFeatures {

    private static final String[] StyleV2_mpsFeatures = {
            "text:basic",
            "text:fontWeight",
            "text:alignmentVertical",
            "text:backgroundColor",
            "clipart:basic",
            "clipart:mirror",
            "clipart:color",
            "clipart:color:transparency",
            "mask:basic",
            "frames:basic",
            "border:basic",
            "border:position:inside",
            "border:position:center",
            "background:basic",
            "layout:v2"
    };

    /**
     * Computed once at class load from the base array plus "pure-book".
     */
    private static final String[] StyleV2_mpsFeaturesPure = Arrays.concat(StyleV2_mpsFeatures, new String[] {"pure-book"});

    private static String[] getStyleV2Features(String productId) {
        // "ALB106" must be tested before "ALB", because every ALB106 id also starts with ALB. The
        // id must be non-null, or startsWith throws.
        if (productId.startsWith("ALB106")) {
            return StyleV2_mpsFeaturesPure;
        } else if (productId.startsWith("ALB")) {
            return StyleV2_mpsFeatures;
        } else {
            return null;
        }
    }

    public static String getStyleV2FeatureFilter(String productId) {
        String[] features = getStyleV2Features(productId);
        if (features == null) {
            // A null result means no filter applies to this product, not an empty filter.
            return null;
        } else {
            return UtilText.join(features, ',');
        }
    }

}
