/*
 * Shows a brief toast-like overlay with an icon and text, then fades it out and dismisses it. The
 * window neither dims, takes focus nor catches touches, so the screen below stays usable while it
 * is visible.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.content.Context
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.cewe.applib.core.ui.dialog.OverlayDialog

class ToastOverlay @JvmOverloads constructor(
    context: Context,
    val layout: ToastOverlayView = ToastOverlayView(context)
) : OverlayDialog(layout) {

    /**
     * Milliseconds the toast stays fully opaque before the fade starts.
     */
    val fadeDelay: Long = 600
    /**
     * Fade length in milliseconds; together with the delay, the toast lasts about 1600 ms.
     */
    val fadeDuration: Long = 1000

    init {
        //Disable dimming.
        this.window?.setDimAmount(0f)

        //Don't take focus, so the underlying Activity keeps handling key events.
        this.getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        //Let touches pass through the overlay.
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    fun show(@DrawableRes drawable: Int, @StringRes text: Int) {
        layout.binding.toastDrawable.setImageResource(drawable)
        layout.binding.toastText.setText(text)

        // Icon and text are set before showing, so the first frame already has the right content.
        super.show()

        val anim = AlphaAnimation(1.0f, 0.0f).apply {
            duration = fadeDuration
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(p0: Animation?) {
                    // Dismissing only once the fade ends keeps the dialog from vanishing
                    // mid-animation.
                    this@ToastOverlay.dismiss()
                }

                override fun onAnimationStart(p0: Animation?) {
                    //nothing
                }

                override fun onAnimationRepeat(p0: Animation?) {
                    //nothing
                }
            })
        }

        layout.postDelayed({ layout.startAnimation(anim) }, fadeDelay)
    }
}
