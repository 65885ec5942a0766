/*
 * Maps feature identifiers to enum constants. fromString does a linear search over values() and
 * returns null for any unmatched string, including null, because Objects.equals is null-safe.
 * supportedTemplateFeatures lists the five metadata feature strings and leaves out the four
 * refinement ones.
 */
package de.brilaro.ds.onlineassets;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public enum FeaturesOnlineAssets {

    //Refinement Features
    FEATURE_REFINEMENT_GOLD_FOIL("feature-refinement-gold-foil"),
    FEATURE_REFINEMENT_SILVER_FOIL("feature-refinement-silver-foil"),
    FEATURE_REFINEMENT_ROSE_FOIL("feature-refinement-rose-foil"),
    FEATURE_REFINEMENT_DIGITAL_EMBOSSING("feature-refinement-digital-embossing"),

    //MetaData Features
    CEWE_BRAND_EXCLUSIVE("feature-cewe-brand-exclusive"),
    INITIAL_TEXT("feature-initial-text"),
    MULTICOLOR("feature-multicolor"),
    TEST_STATUS("feature-test"),
    CUSTOMIZABLE_BIRTHDAY_NUMBER("feature-customizable-birthday-number");


    String value;

    FeaturesOnlineAssets(String value){
        this.value=value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares exact, case-sensitive strings; for example, "feature-multicolor" gives MULTICOLOR,
     * while "Feature-Multicolor" gives null.
     */
    public static FeaturesOnlineAssets fromString(String value){
        for(FeaturesOnlineAssets bit : FeaturesOnlineAssets.values()) {
            if (Objects.equals(bit.value,value)){
                return bit;
            }
        }
        return null;
    }

    /**
     * Arrays.asList returns a fixed-size list, so adding or removing entries throws.
     */
    static List<String> supportedTemplateFeatures= Arrays.asList(CEWE_BRAND_EXCLUSIVE.value,
            INITIAL_TEXT.value,
            MULTICOLOR.value,
            TEST_STATUS.value,
            CUSTOMIZABLE_BIRTHDAY_NUMBER.value);

}
