/*
 * A FrameLayout that inflates the edit bar into itself and fills its editActions container with
 * four actions. Assigning projectProvider passes that provider to each action. Each action's
 * setter unregisters from the old provider and, when the new one is non-null, calls didUpdate and
 * registers for updates. Saved state nests each action's own bundle beside the parent's state.
 */
package de.brilaro.cewe.applib_book.overview.components.editbar

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewEditbarBinding
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider

/**
 * Usage: Set projectProvider and use the view.
 */
class EditBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = PhotobookOverviewEditbarBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The order of the list sets the order of the actions in the bar and their bundle keys, from
     * action0 for settings to action3 for pages. Reordering it would restore saved state into the
     * wrong action.
     */
    private val actions: List<EditBarAction>

    var projectProvider: ProjectProvider? = null
        set(value) {
            field = value
            actions.forEach { it.projectProvider = value }
        }

    init {
        actions = listOf(
            EditBarActionSettings(context, binding.editActions),
            EditBarActionPhotos(context, binding.editActions),
            EditBarActionStyle(context, binding.editActions),
            EditBarActionPages(context, binding.editActions)
        )
    }

    override fun onSaveInstanceState(): Parcelable {
        val state = Bundle()
        // Example layout of the bundle: the parent's state under "super", then "action0" to
        // "action3".
        state.putParcelable("super", super.onSaveInstanceState())
        actions.forEachIndexed { index, item ->
            state.putBundle("action$index", item.onSaveInstanceState())
        }
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The state must be the Bundle built by onSaveInstanceState above. The cast fails on null
        // or on any other Parcelable.
        val s = state as Bundle
        super.onRestoreInstanceState(s.getParcelable("super"))
        // getBundle yields null for a missing key. The base action ignores a null state.
        actions.forEachIndexed { index, item ->
            item.onRestoreInstanceState(s.getBundle("action$index"))
        }
    }

}
