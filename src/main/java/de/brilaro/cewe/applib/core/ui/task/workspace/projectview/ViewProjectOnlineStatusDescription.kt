/*
 * Shows a project's online state as a status text: setOnlineState maps each OnlineState value to a
 * string resource and replaces the view's text with it.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace.projectview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.workspace.OnlineState

class ViewProjectOnlineStatusDescription @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * OS_NONE sets an empty text and leaves visibility unchanged, so the view still takes part in
     * layout while showing nothing.
     */
    fun setOnlineState(state: OnlineState){
        when (state) {
            OnlineState.OS_LOCAL_AHEAD -> { setText(R.string.online_projects_state_local_ahead) }
            OnlineState.OS_LOCAL_BEHIND -> { setText(R.string.online_projects_state_local_behind) }
            OnlineState.OS_UP_TO_DATE -> { setText(R.string.online_projects_state_up_to_date) }
            OnlineState.OS_LOCAL_BRANCH -> { setText(R.string.online_projects_state_branch) }
            OnlineState.OS_UNKNOWN -> { setText(R.string.online_projects_state_unkown) }
            OnlineState.OS_NONE -> { setText("") }
        }
    }
}
