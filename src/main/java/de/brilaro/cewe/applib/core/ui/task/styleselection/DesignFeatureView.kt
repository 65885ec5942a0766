/*
 * Shows a single design feature icon. The icon can be set from a feature name string, from a
 * FeaturesOnlineAssets value or directly from a drawable resource id. Only the resource id
 * overload is not declared to throw DesignFeatureNotFound.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.databinding.DesignFeatureViewBinding
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets

class DesignFeatureView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding : DesignFeatureViewBinding = DesignFeatureViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Children are not clipped, so content of the inflated layout may draw beyond this view's
     * bounds.
     */
    init {
        clipChildren = false
    }

    @Throws(DesignFeature.DesignFeatureNotFound::class)
    fun setup(feature: String) {
        binding.designFeatureIcon.setImageResource(DesignFeature.icon(feature))
    }

    @Throws(DesignFeature.DesignFeatureNotFound::class)
    fun setup(feature: FeaturesOnlineAssets) {
        binding.designFeatureIcon.setImageResource(DesignFeature.icon(feature))
    }

    fun setup(icon: Int) {
        binding.designFeatureIcon.setImageResource(icon)
    }
}
