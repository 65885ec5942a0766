/*
 * Maps online-asset design features to drawable and string resource IDs. The String overloads
 * parse the name with FeaturesOnlineAssets.fromString and delegate to the enum overloads. Names
 * that do not parse, and features with no mapping, throw DesignFeatureNotFound.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import de.brilaro.cewe.applib.core.R
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets

class DesignFeature {

    companion object {
        @JvmStatic
        @Throws(DesignFeatureNotFound::class)
        fun icon(feature: String): Int {
            // A name that fromString cannot resolve throws with that raw string.
            return (FeaturesOnlineAssets.fromString(feature) ?: throw DesignFeatureNotFound(feature)).let { features ->
                icon(features)
            }
        }

        @JvmStatic
        @Throws(DesignFeatureNotFound::class)
        fun icon(feature: FeaturesOnlineAssets): Int {
            // Only MULTICOLOR, CUSTOMIZABLE_BIRTHDAY_NUMBER and TEST_STATUS have icons; every
            // other value throws with its enum name.
            return when (feature) {
                FeaturesOnlineAssets.MULTICOLOR -> R.drawable.ic_legend_multicolor
                FeaturesOnlineAssets.CUSTOMIZABLE_BIRTHDAY_NUMBER -> R.drawable.ic_legend_birthday
                FeaturesOnlineAssets.TEST_STATUS -> R.drawable.ic_feature_test
                else -> throw DesignFeatureNotFound(feature.name)
            }
        }


        @JvmStatic
        @Throws(DesignFeatureNotFound::class)
        fun text(feature: String): Int =
            (FeaturesOnlineAssets.fromString(feature) ?: throw DesignFeatureNotFound(feature))
                .let { features ->
                    text(features)
                }


        @JvmStatic
        @Throws(DesignFeatureNotFound::class)
        fun text(feature: FeaturesOnlineAssets): Int {
            // Covers the same three features as icon, so a feature has a text exactly when it has
            // an icon.
            return when (feature) {
                FeaturesOnlineAssets.MULTICOLOR -> R.string.cewe_dlp_feature_multicolor
                FeaturesOnlineAssets.CUSTOMIZABLE_BIRTHDAY_NUMBER -> R.string.cewe_dlp_feature_variable_birthday_numbers
                FeaturesOnlineAssets.TEST_STATUS -> R.string.cewe_dlp_feature_test
                else -> throw DesignFeatureNotFound(feature.name)
            }
        }
    }

    /**
     * The feature string is also passed on as the exception message.
     */
    class DesignFeatureNotFound(var feature: String) : Exception(feature)
}
