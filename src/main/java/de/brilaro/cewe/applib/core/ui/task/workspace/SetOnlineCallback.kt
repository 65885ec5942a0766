package de.brilaro.cewe.applib.core.ui.task.workspace

/**
 * A callback that is called when the online state of an object has changed.
 */
interface SetOnlineCallback {
    /**
     * Called with the new online state.
     */
    fun setOnline(online: Boolean)
}
