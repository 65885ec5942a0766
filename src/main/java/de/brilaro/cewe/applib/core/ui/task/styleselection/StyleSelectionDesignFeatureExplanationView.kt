/*
 * Rebuilds a list of feature rows into the designFeatures container each time display is called,
 * one DesignFeatureDetailView per FeaturesOnlineAssets entry. It opts out of SpacingItemDecoration
 * spacing through its Options implementation.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.databinding.StyleSelectionDesignFeatureExplanationViewBinding
import de.brilaro.cewe.applib.core.utils.SpacingItemDecoration
import de.brilaro.core.log.Log
import de.brilaro.ds.onlineassets.FeaturesOnlineAssets

class StyleSelectionDesignFeatureExplanationView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), SpacingItemDecoration.Options {

    override fun shouldApplySpacing(): Boolean = false

    private val binding = StyleSelectionDesignFeatureExplanationViewBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    fun display(features: List<FeaturesOnlineAssets>) {
        // Clearing first means repeated calls replace the rows rather than append to them; an
        // empty list leaves the container empty.
        binding.designFeatures.removeAllViews()
        features.forEach {
            try {
                val detailView = DesignFeatureDetailView(context)
                detailView.setup(it)
                binding.designFeatures.addView(detailView)
            } catch (e: DesignFeature.DesignFeatureNotFound) {
                Log.e(StyleSelectionPreviewView::class.java, e)
            }
        }
    }
}
