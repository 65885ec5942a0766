/*
 * Inflates the landscape bottom bar and wires its next button to the next signal and its info view
 * to a popup overlay. Callers fill the bar through the setters. Next text and sub text are
 * ignored, the icon replaces the button image, and the info text also controls whether the info
 * view is visible. reset dismisses the popup.
 */
package de.brilaro.cewe.applib_book.activities.components.bottombar

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import de.brilaro.cewe.applib.book.databinding.BottomBarLandscapeLayoutBinding
import de.brilaro.cewe.applib.core.ui.dialog.popup.PopupOverlayDialog
import de.brilaro.cewe.applib.core.utils.SimpleEvent

/**
 * Bottom bar layout for landscape orientation, without any text next to the next button.
 */
class LandscapeLayout(context: Context) : BottomBar.Layout {

    private val binding = BottomBarLandscapeLayoutBinding.inflate(LayoutInflater.from(context))
    private val popup = PopupOverlayDialog(context)

    override val signals = SimpleEvent.create(BottomBar.Layout.Signals::class.java)

    init {
        binding.next.setOnClickListener {
            signals.next()
        }

        binding.info.setOnClickListener {
            popup.show()
        }
    }

    override val view: View
        get() = binding.root

    override fun reset() {
        popup.dismiss()
    }

    override fun setNextText(text: String?) {
        // no text in this layout
    }

    override fun setNextSubText(text: String?) {
        // no text in this layout
    }

    override fun setNextIcon(icon: Int?) {
        // A null icon clears the drawable, since setImageResource takes a non-null resource id.
        if (icon == null ) {
            binding.next.setImageDrawable(null)
        } else {
            binding.next.setImageResource(icon)
        }
    }

    override fun setInfoText(text: String?) {
        binding.info.text = text
        // Null hides the info view with GONE so it takes no space; any non-null string, even an
        // empty one, shows it.
        binding.info.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    override fun setInfoPopupView(viewCreator: ((Context) -> View?)) {
        val pv = viewCreator(binding.root.context)

        // Unhooks the previous content first, so a replaced view no longer emits infoContent.
        popup.content?.setOnClickListener(null)

        // A null result from the creator leaves the popup with neither anchor nor content.
        if (pv == null) {
            popup.anchor = null
            popup.content = null
        } else {
            popup.anchor = binding.info
            popup.content = pv
            pv.setOnClickListener {
                signals.infoContent()
            }
        }
    }
}
