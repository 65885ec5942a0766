/*
 * A FrameLayout side bar with a description, a price, a disclaimer and a "next" control that shows
 * either as a text button or as an icon. On creation it reads a navigation style from the XML
 * attributes and applies it through applyButtonNavigationStyle. Setters fill in the texts and wire
 * up listeners. Each next-button listener and enabled state goes to both the text button and the
 * icon, so they behave the same whichever one is visible.
 */
package de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.ButtonNavigationSideBarBinding

class ViewButtonNavigationSideBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Declared above the init block so the binding already exists when init applies the style.
     */
    private val binding: ButtonNavigationSideBarBinding =
        ButtonNavigationSideBarBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val attrList = R.styleable.ViewButtonNavigationSideBar
        val attributes = context.obtainStyledAttributes(attrs, attrList, 0, 0)
        // If the layout gives no buttonNavigationStyle, the default main style is used.
        val navigationStyle = attributes.getResourceId(
            R.styleable.ViewButtonNavigationSideBar_buttonNavigationStyle,
            R.style.ButtonNavigationStyle_CdMain
        )
        applyButtonNavigationStyle(navigationStyle)
        // Recycled only after the style id has been read and applied.
        attributes.recycle()
    }

    fun applyButtonNavigationStyle(styleRes: Int) {
        val navigationStyle = ButtonNavigationStyle.fromStyleRes(context, styleRes)
        // Any style property that is null is skipped, so the layout's own value stays in place.
        navigationStyle.nextButtonBackground?.apply {
            binding.nextButton.background = this
        }
        navigationStyle.nextButtonIconTint?.apply {
            binding.nextButtonIcon.imageTintList = this
        }
        navigationStyle.nextButtonPrimaryTextColor?.apply {
            binding.nextButton.setTextColor(this)
        }
        navigationStyle.nextButtonPrimaryTextSizeDp?.apply {
            binding.nextButton.setTextSize(10f, this.toFloat(), this.toFloat())
        }
        // This one color is applied to both the price text and the disclaimer text.
        navigationStyle.infoTextColor?.let { color ->
            // The info color is used for both the price and the disclaimer text
            binding.apply {
                sideBarPriceText.setTextColor(color)
                sideBarDisclaimer.setTextColor(color)
            }
        }
    }

    fun setDescription(text: CharSequence) {
        binding.descriptionText.text = text
    }

    fun setDisclaimerText(text: CharSequence) {
        binding.sideBarDisclaimer.text = text
    }

    fun setNextButtonText(text: CharSequence) {
        binding.nextButton.text = text
    }

    /**
     * Taps on the description, the disclaimer or the price all go to the same listener.
     */
    fun setInfoClickListener(l: OnClickListener?) {
        binding.apply {
            descriptionText.setOnClickListener(l)
            sideBarDisclaimer.setOnClickListener(l)
            sideBarPriceText.setOnClickListener(l)
        }
    }

    fun setPriceText(text: CharSequence) {
        binding.sideBarPriceText.text = text
    }

    fun setNextButtonClickListener(l: (v: View?) -> Unit) {
        // Wraps the lambda in an OnClickListener so both next views are set in one place.
        setNextButtonClickListener(OnClickListener { l.invoke(it) })
    }

    fun setNextButtonClickListener(l: OnClickListener?) {
        binding.nextButton.setOnClickListener(l)
        binding.nextButtonIcon.setOnClickListener(l)
    }

    fun setInfoClickListener(l: (v: View?) -> Unit) {
        setInfoClickListener(OnClickListener { l.invoke(it) })
    }

    fun setNextButtonIcon(@DrawableRes iconRes: Int) {
        binding.nextButtonIcon.setImageResource(iconRes)
        // Switches the display to the icon; no method here switches back to the text button.
        binding.nextButton.visibility = View.GONE
        binding.nextButtonIcon.visibility = View.VISIBLE
    }

    fun setNextButtonEnabled(isEnabled: Boolean) {
        binding.nextButton.isEnabled = isEnabled
        binding.nextButtonIcon.isEnabled = isEnabled
    }

}
