/*
 * Builds a bottom bar with a next button, an icon form that can replace it, and an info area whose
 * click can open a popup overlay. A style resource is applied at construction, taken from the
 * layout attribute or a default. It sets colors and sizes, and whether the info text keeps its
 * line breaks, a rule that later setInfoText calls follow. Setting popup content creates a single
 * PopupOverlayDialog on first use and wires the info button to show it. Clearing the content drops
 * the dialog, unpresses the icon and disables the info button. HTML popup text is parsed through
 * getViewThreads and applied on the main thread.
 */
package de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.withStyledAttributes
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.transition.Slide
import androidx.transition.TransitionManager

import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.ButtonNavigationBottomBarBinding
import de.brilaro.cewe.applib.core.ui.dialog.popup.PopupOverlayDialog
import de.brilaro.cewe.applib.core.utils.CustomTagHandler
import de.brilaro.cewe.applib.core.utils.WDYHtml
import de.brilaro.cewe.applib.core.utils.getViewThreads

class ViewButtonNavigationBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        @JvmStatic
        fun getBottomBarHeight(context: Context): Int {
            // Reads the theme's bar height attribute, falling back to 56dp converted to pixels
            // when it is unset; the typed array is recycled before the value is returned.
            context.obtainStyledAttributes(intArrayOf(R.attr.buttonNavigationBottomBarHeight)).apply {
                val height =
                    getDimensionPixelSize(
                        0,
                        UIProperties.dipToPix(56f)
                    )
                recycle()
                return height
            }
        }
    }

    private val binding = ButtonNavigationBottomBarBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Captured from the inflated layout before any style changes it, so a style without the
     * line-break option can restore the original limit.
     */
    private val mInitialMaxLines = binding.infoText.maxLines
    /**
     * Written by applyButtonNavigationStyle; when true, setInfoText resets maxLines to the line
     * count of each new text.
     */
    private var mInfoTextAutoSizeKeepsOriginalLineBreaks = false

    private var mInfoIconUnpressedRes = R.drawable.ico_info_small_outline
    private var mInfoIconPressedRes = R.drawable.ico_info_active
    private var mIsInfoIconPressed = false

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // The info button stays disabled until a non-null click listener is set.
        setInfoEnabled(false)
        context.withStyledAttributes(attrs, R.styleable.ViewButtonNavigationBottomBar) {
            // Uses the style given by the buttonNavigationStyle attribute, or
            // ButtonNavigationStyle_CdMain when the attribute is absent.
            applyButtonNavigationStyle(
                getResourceId(
                    R.styleable.ViewButtonNavigationBottomBar_buttonNavigationStyle,
                    R.style.ButtonNavigationStyle_CdMain
                )
            )
        }
        hideInfoIcon()
        centerInfoText(true)
    }


    /**
     * Only non-null style values are applied, so any property the style leaves unset keeps its
     * current value.
     */
    fun applyButtonNavigationStyle(@StyleRes styleResId: Int) {
        val style = ButtonNavigationStyle.fromStyleRes(context, styleResId)

        style.nextButtonBackground?.let {
            binding.nextButton.background = it
            // The same drawable goes on both the text and the icon form, so either form of the
            // next button has the style's background.
            binding.nextButtonIcon.background = it
        }

        style.nextButtonIconTint?.let { binding.nextButtonIcon.imageTintList = it }

        style.nextButtonPrimaryTextColor?.let { binding.nextButtonTextBig.setTextColor(it) }

        style.nextButtonPrimaryTextSizeDp?.let {
            val size = it.toFloat()
            binding.nextButtonTextBig.setFontSize(10f, size, size)
        }

        style.nextButtonSecondaryTextColor?.let { binding.nextButtonTextSmall.setTextColor(it) }

        style.nextButtonSecondaryTextSizeDp?.let {
            val size = it.toFloat()
            binding.nextButtonTextSmall.setFontSize(8f, size, size)
        }

        style.infoIconTint?.let { binding.infoIcon.imageTintList = it }

        style.infoTextColor?.let { binding.infoText.setTextColor(it) }

        style.infoTextSizeDp?.let {
            binding.infoText.setAutoSizeMaxTextSizeInDp(it.toFloat())
        }

        // When line breaks must be kept, maxLines becomes the current text's line count, so "a\nb"
        // gives 2; otherwise the layout's original limit comes back.
        if (style.infoTextAutoSizeKeepsOriginalLineBreaks) {
            binding.infoText.text?.let {
                val numOriginalLines = it.lineSequence().count()
                binding.infoText.maxLines = numOriginalLines
            }
        } else {
            binding.infoText.maxLines = mInitialMaxLines
        }

        // Stored so that later setInfoText calls apply the same line-break rule.
        mInfoTextAutoSizeKeepsOriginalLineBreaks = style.infoTextAutoSizeKeepsOriginalLineBreaks
    }

    var nextButtonText: CharSequence
        get() = binding.nextButtonTextBig.text
        set(value) {
            binding.nextButtonTextBig.text = value
            // Blank text, including whitespace only, hides the label.
            binding.nextButtonTextBig.isVisible = value.isNotBlank()
        }

    var nextButtonSubText: CharSequence
        get() = binding.nextButtonTextSmall.text
        set(value) {
            binding.nextButtonTextSmall.text = value
            // Same visibility rule as the primary label.
            binding.nextButtonTextSmall.isVisible = value.isNotBlank()
        }


    //region Bottom Bar Info Button

    fun setInfoText(charSeq: CharSequence) {
        if (mInfoTextAutoSizeKeepsOriginalLineBreaks) {
            // Hack to prevent auto size removing original line breaks
            binding.infoText.maxLines = charSeq.lineSequence().count()
        }
        binding.infoText.text = charSeq
    }

    fun centerInfoText(center: Boolean) {
        if (center) {
            binding.infoText.gravity = Gravity.CENTER
        } else {
            binding.infoText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
    }

    private fun setInfoEnabled(enabled: Boolean) {
        binding.infoButton.isEnabled = enabled
    }

    /**
     * A null listener disables the info button, and the installed wrapper then does nothing.
     * Otherwise the listener receives the info icon when it is visible, and the clicked button
     * when it is not.
     */
    fun setInfoClickListener(l: OnClickListener?) {
        setInfoEnabled(l != null)
        binding.infoButton.setOnClickListener { v ->
            l?.onClick(binding.infoIcon.isVisible.let { if (it) binding.infoIcon else null } ?: v)
        }
    }

    fun setInfoClickListener(l: (View) -> Unit) {
        setInfoClickListener(View.OnClickListener(l))
    }

    private var mPopup: PopupOverlayDialog? = null
    var popupClickListener: View.OnClickListener? = null

    fun setInfoClickEnabled(enabled: Boolean) {
        binding.infoButton.isEnabled = enabled
    }

    fun setInfoIconPressed(pressed: Boolean) {
        binding.infoIcon.setImageResource(
            if (pressed) {
                mInfoIconPressedRes
            } else {
                mInfoIconUnpressedRes
            }
        )
        mIsInfoIconPressed = pressed
    }

    @JvmOverloads
    fun setInfoIcon(@DrawableRes unpressedRes: Int, @DrawableRes pressedRes: Int = unpressedRes) {
        mInfoIconUnpressedRes = unpressedRes
        mInfoIconPressedRes = pressedRes

        showInfoIcon()
    }

    fun showInfoIcon() {
        hideInfoIcon() //TODO fix and show icon
    }

    fun hideInfoIcon() {
        binding.infoIcon.isVisible = false
    }

    /**
     * Only clears the reference without dismissing the dialog, then unpresses the icon and
     * disables the info button.
     */
    private fun removePopup() {
        mPopup = null

        setInfoIconPressed(false)
        setInfoClickListener(null)
    }

    /**
     * Creates the dialog only once. The info click listener installed here sets the anchor to the
     * view it is given before each show. Content clicks read popupClickListener at click time, so
     * that listener can be set after the popup exists.
     */
    private fun providePopup(): PopupOverlayDialog {
        var popup = mPopup
        if (popup == null) {
            popup = PopupOverlayDialog(context).apply {
                onContentClickedListener = OnClickListener { view -> popupClickListener?.onClick(view) }
            }
            setInfoClickListener { anchor ->
                popup.anchor = anchor
                popup.show()
            }
            mPopup = popup
        }
        return popup
    }

    fun closePopup() {
        mPopup?.dismiss()
    }

    fun setPopupView(view: View?) {
        when (view) {
            null -> {
                removePopup()
            }

            else -> {
                // Replaces the content of the existing dialog, or of a new one if none exists yet.
                providePopup().content = view
            }
        }
    }

    fun setPopupText(text: CharSequence?) {
        when (text) {
            null -> {
                removePopup()
            }

            else -> {
                // Blank text is handled like null and removes the popup.
                if (text.isBlank()) {
                    removePopup()
                } else {
                    val popupText = AppCompatTextView(context).apply {
                        // Plain text is wrapped in a text view padded by defaultPadding on all
                        // four sides.
                        val padding = context.resources.getDimensionPixelSize(R.dimen.defaultPadding)
                        setPadding(padding, padding, padding, padding)
                        setText(text)
                    }

                    providePopup().content = popupText
                }
            }
        }
    }

    fun setPopupHtmlText(text: String?) {
        // Parsing runs in the block passed to switchThreadIgnoreInterrupt, and the result is
        // handed to main for setPopupText, which changes views. Null text stays null and so
        // removes the popup.
        getViewThreads().switchThreadIgnoreInterrupt {
            val charSeq = text?.let {
                WDYHtml.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT, null, CustomTagHandler())
            }

            getViewThreads().main { setPopupText(charSeq) }
        }
    }

    /**
     * Makes the same choice as the info click: the icon if visible, otherwise the info text.
     */
    fun getPriceBubbleAnchor(): View =
        binding.infoIcon.isVisible.let { if (it) binding.infoIcon else null } ?: binding.infoText

    //endregion

    fun show() {
        // Starting the transition before the visibility change makes the change slide instead of
        // jumping.
        TransitionManager.beginDelayedTransition(this, Slide())
        isVisible = true
    }

    fun hide() {
        TransitionManager.beginDelayedTransition(this, Slide())
        isVisible = false
    }

    //region Next Button

    fun setNextButtonClickListener(l: (View) -> Unit) {
        setNextButtonClickListener(View.OnClickListener(l))
    }

    /**
     * Both forms of the next button get the same listener, so whichever one is visible triggers
     * it; null clears both.
     */
    fun setNextButtonClickListener(l: OnClickListener?) {
        binding.nextButton.setOnClickListener(l)
        binding.nextButtonIcon.setOnClickListener(l)
    }

    fun setNextButtonIcon(icon: Int?) {
        when (icon) {
            null -> {
                binding.nextButtonIcon.setImageDrawable(null)
            }

            else -> {
                // A non-null icon hides the text button and shows the icon button in its place.
                binding.nextButtonIcon.setImageResource(icon)
                binding.nextButton.isVisible = false
                binding.nextButtonIcon.isVisible = true
            }
        }
    }

    fun setNextButtonEnabled(isEnabled: Boolean) {
        // Both forms are kept in step, so swapping between them keeps the enabled state.
        binding.nextButton.isEnabled = isEnabled
        binding.nextButtonIcon.isEnabled = isEnabled
    }

    //endregion

}
