/*
 * Shows a bar of action buttons. Each SelectionBarAction gets one inflated row in the action
 * container, kept in a map keyed by the action, and apply copies the action's title, icon,
 * visibility, enabled state and click listener onto that row. addAction and updateAction both go
 * through createOrGetBinding. Passing either one an action equal to one already shown refreshes
 * the existing row instead of adding a second.
 */
package de.brilaro.cewe.applib.core.states.photoselection.selectionbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import de.brilaro.cewe.applib.core.databinding.SelectionBarActionBinding
import de.brilaro.cewe.applib.core.databinding.SelectionBarBinding
import de.brilaro.cewe.applib.core.utils.setEnabled

import java.util.HashMap

class SelectionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val binding = SelectionBarBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Finds the row by action equality, which compares ids only; otherwise it inflates a new row
     * into selectionActionContainer and stores it. This class never removes rows.
     */
    private fun createOrGetBinding(action: SelectionBarAction): SelectionBarActionBinding {
        return actions[action] ?: SelectionBarActionBinding.inflate(
            LayoutInflater.from(
                context
            ), binding.selectionActionContainer, true
        ).also { actions[action] = it }
    }

    private val actions = HashMap<SelectionBarAction, SelectionBarActionBinding>()

    fun addAction(action: SelectionBarAction) {
        val binding = createOrGetBinding(action)
        apply(action, binding)
    }

    fun updateAction(action: SelectionBarAction) {
        val binding = createOrGetBinding(action)
        apply(action, binding)
    }

    /**
     * Returns null for an action that was never added or updated.
     */
    fun getView(action: SelectionBarAction): View? {
        return actions[action]?.root
    }

    /**
     * Runs on every add and update, so the listener is replaced each time; a null listener clears
     * the old one rather than leaving it attached.
     */
    private fun apply(action: SelectionBarAction, binding: SelectionBarActionBinding) {
        binding.title.setText(action.title)
        binding.icon.setImageResource(action.icon)
        binding.root.visibility = action.visibility
        binding.root.setEnabled(action.isEnabled, true)

        val listener = action.onClickListener
        if (listener == null) {
            binding.root.setOnClickListener(null)
        } else {
            binding.root.setOnClickListener { v ->
                listener.onClick(action, v!!)
            }
        }
    }
}
