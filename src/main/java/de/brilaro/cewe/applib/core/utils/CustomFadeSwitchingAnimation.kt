/*
 * Supplies a fade-out for the disappearing view and no appear animation; both methods ignore the
 * reverse flag, so forward and backward switches look the same.
 */
package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.provider.Settings
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator

import de.brilaro.android.core.ui.lifecycle.CustomSwitchingAnimation

/**
 * Custom switching animation that fades the disappearing view out; there is no appear animation.
 */
object CustomFadeSwitchingAnimation : CustomSwitchingAnimation {

  override fun getDisappearAnimation(context: Context, reverse: Boolean): Animation {
    return AlphaAnimation(1f, 0f).also { alphaAnim ->
      alphaAnim.duration = 300
      // The 300 ms duration is multiplied by the system animator duration scale, which defaults to
      // 1 when unset; a scale of 0.5 gives 150 ms and a scale of 0 gives none.
      alphaAnim.scaleCurrentDuration(Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f))
      alphaAnim.interpolator = DecelerateInterpolator()
      alphaAnim.fillAfter = true
    }
  }

  override fun getAppearAnimation(context: Context, reverse: Boolean): Animation? {
    return null
  }
}
