/*
 * Shows one design feature as an icon with its description, both looked up through DesignFeature
 * from the given FeaturesOnlineAssets value, in a layout inflated into this FrameLayout.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.databinding.DesignFeatureDetailViewBinding
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets

class DesignFeatureDetailView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding : DesignFeatureDetailViewBinding = DesignFeatureDetailViewBinding.inflate(LayoutInflater.from(context), this, true)


    /**
     * Propagates DesignFeatureNotFound from the DesignFeature lookups; if the icon lookup throws,
     * the description is never set.
     */
    @Throws(DesignFeature.DesignFeatureNotFound::class)
    fun setup(feature: FeaturesOnlineAssets) {
        binding.designFeatureIcon.setImageResource(DesignFeature.icon(feature))
        binding.designFeatureDescription.setText(DesignFeature.text(feature))
    }


}
