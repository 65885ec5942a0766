/*
 * Mutable description of one selection-bar button, whose title and icon are resource ids. Its
 * identity is the id alone, which lets SelectionBar match an updated copy to the row it already
 * shows.
 */
package de.brilaro.cewe.applib.core.states.photoselection.selectionbar

import android.view.View

class SelectionBarAction(
    val id: Int,
    var title: Int,
    var icon: Int,
    var isEnabled: Boolean = false,
    var visibility: Int = View.VISIBLE,
    var onClickListener: OnClickListener? = null
) {

    /**
     * Only id is compared, and hashCode is the id. Two actions with the same id but different
     * titles or listeners are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) return false

        val action: SelectionBarAction = other as SelectionBarAction

        return id == action.id
    }

    override fun hashCode(): Int {
        return id
    }

    /**
     * The or parameter picks the hidden state: setVisible(false) gives GONE, and setVisible(false,
     * View.INVISIBLE) gives INVISIBLE.
     */
    fun setVisible(isVisible: Boolean, or: Int = View.GONE) {
        visibility = if (isVisible) View.VISIBLE else or
    }

    fun setGone(isGone: Boolean, or: Int = View.VISIBLE) {
        visibility = if (isGone) View.GONE else or
    }

    interface OnClickListener {

        fun onClick(action: SelectionBarAction, view: View)
    }
}
