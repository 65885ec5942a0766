/*
 * Gives TextView a refinementType property that stores the type in a view tag. Setting it applies
 * one frame at once. For NONE it then clears the animation; for any other type it starts an
 * endless animation whose callback rebuilds the text paint's shader every frame from the current
 * device rotation.
 */
@file:JvmName("UtilTextViewRefinementKt")

package de.brilaro.cewe.applib.core.utils.refinement

import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.wdyppm.v1.RefinementType

var TextView.refinementType: RefinementType
    get() = getTag(R.id.view_refinement_type) as? RefinementType ?: RefinementType.NONE
    set(value) {
        setTag(R.id.view_refinement_type, value)
        animateRefinementType()
    }

private fun TextView.animateRefinementType() {
    setCurrentFrameRefinement(refinementType)
    setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
    when (refinementType) {
        RefinementType.NONE -> {
            animation = null
        }
        else -> startAnimation(object : Animation() {
            init {
                repeatCount = INFINITE
            }

            // This runs on each animation frame, so the shader follows both the sensor reading and
            // the animation offset.
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                setCurrentFrameRefinement(refinementType)
            }
        })
    }
}


private fun TextView.setCurrentFrameRefinement(refinementType: RefinementType) {
    // NONE, or no sensor reading yet, uses (0, 0). Otherwise the first two values of the last
    // rotation event act as pitch and roll.
    var (pitch, roll) = when (refinementType) {
        RefinementType.NONE -> null
        else -> DeviceRotationSensorManager.currentSensorRotation
    } ?: floatArrayOf(0f, 0f)
    var refinementShader: Shader? = UtilRefinementGradient.getCurrentFrameDiagonalRefinementGradient(
        refinementType = refinementType,
        size = 1000,
        pitch = pitch,
        roll = roll
    )
    if (refinementShader != null && refinementType == RefinementType.DIGITAL_EMBOSSING) {
        // Blend refinement shader with a text color shader for digital embossing effect
        val backgroundShader =
            LinearGradient(0f, 0f, 0f, 0f, intArrayOf(currentTextColor, currentTextColor), null, Shader.TileMode.REPEAT)
        refinementShader = ComposeShader(backgroundShader, refinementShader, PorterDuff.Mode.SRC_ATOP)
    }
    paint.shader = refinementShader
    invalidate()
}
