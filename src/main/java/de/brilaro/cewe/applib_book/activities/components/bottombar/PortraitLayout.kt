/*
 * Implements the same bottom bar contract as the landscape layout, but hands text, sub text, icon
 * and info text to one buttonBar view inside the inflated binding. Construction wires the next and
 * info clicks, hides the info icon and centers the info text. Null strings become empty strings
 * before they are passed on. reset dismisses the popup.
 */
package de.brilaro.cewe.applib_book.activities.components.bottombar

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import de.brilaro.cewe.applib.core.databinding.BottomBarPortraitLayoutBinding
import de.brilaro.cewe.applib.core.ui.dialog.popup.PopupOverlayDialog
import de.brilaro.cewe.applib.core.utils.SimpleEvent

class PortraitLayout(var context: Context) : BottomBar.Layout {
    private val binding = BottomBarPortraitLayoutBinding.inflate(LayoutInflater.from(context))
    private val popup = PopupOverlayDialog(context)

    override val signals = SimpleEvent.create(BottomBar.Layout.Signals::class.java)

    init {
        binding.buttonBar.setNextButtonClickListener {
            signals.next()
        }
        binding.buttonBar.setInfoClickListener {
            popup.show()
        }
        binding.buttonBar.hideInfoIcon()
        binding.buttonBar.centerInfoText(true)
    }

    override val view: View
        get() = binding.root

    override fun reset() {
        popup.dismiss()
    }

    override fun setNextText(text: String?) {
        binding.buttonBar.nextButtonText = text ?: ""
    }

    override fun setNextSubText(text: String?) {
        binding.buttonBar.nextButtonSubText = text ?: ""
    }

    override fun setNextIcon(icon: Int?) {
        // Unlike the landscape layout, a null icon is passed straight to the button bar.
        binding.buttonBar.setNextButtonIcon(icon)
    }

    override fun setInfoText(text: String?) {
        binding.buttonBar.setInfoText(text ?: "")
    }

    override fun setInfoPopupView(viewCreator: ((Context) -> View?)) {
        val pv = viewCreator(binding.root.context)

        // Unhooks the previous content first, so a replaced view no longer emits infoContent.
        popup.content?.setOnClickListener(null)

        if (pv == null) {
            popup.anchor = null
            popup.content = null
        } else {
            // The popup is anchored to the button bar's price bubble anchor rather than to the
            // info view itself.
            popup.anchor = binding.buttonBar.getPriceBubbleAnchor()
            popup.content = pv
            // Taps on the popup content emit infoContent.
            pv.setOnClickListener {
                signals.infoContent()
            }
        }
    }
}
