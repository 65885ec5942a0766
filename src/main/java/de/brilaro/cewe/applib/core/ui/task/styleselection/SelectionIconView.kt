/*
 * Switches between an on and an off indicator with the view's selected state. While selected,
 * non-blank text from an optional TextProvider replaces the on icon. The text is read only when
 * setSelected runs or a provider is assigned, so later text changes need one of those calls to
 * appear.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.databinding.SelectionIconViewBinding

/**
 * The SelectionIconView shows the selection state of a StyleSelectionView.
 * If *isSelected* is true it shows an icon and if *selectedText* is not blank it shows the text
 */
class SelectionIconView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    interface TextProvider {
        val selectedText: String?
    }

    private val binding = SelectionIconViewBinding.inflate(LayoutInflater.from(context), this, true)

    // Assigning a provider refreshes the view at once; assigning null falls back to the plain on
    // icon.
    var textProvider: TextProvider? = null
        set(value) {
            field = value
            update()
        }

    // Goes through setSelected(false), so the off indicator starts visible.
    init {
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (isSelected) {
            binding.selectionIconOn.visibility = View.VISIBLE
            binding.selectioniconOff.visibility = View.GONE
        } else {
            binding.selectioniconOff.visibility = View.VISIBLE
            binding.selectionIconOn.visibility = View.GONE
            binding.selectionTextOn.visibility = View.GONE
        }
        update()
    }

    private fun update() {
        if (!isSelected) {
            return
        }
        // Blank text such as "  " is treated like null, so the on icon shows instead.
        val selectedText = textProvider?.selectedText?.takeUnless { it.isBlank() }
        if (selectedText != null) {
            binding.selectionTextOn.text = selectedText
            binding.selectionTextOn.visibility = View.VISIBLE
            binding.selectionIconOn.visibility = View.GONE
        } else {
            binding.selectionTextOn.text = ""
            binding.selectionTextOn.visibility = View.GONE
            binding.selectionIconOn.visibility = View.VISIBLE
        }
    }
}
