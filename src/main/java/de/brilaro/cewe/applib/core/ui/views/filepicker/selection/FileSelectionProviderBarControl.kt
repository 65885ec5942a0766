package de.brilaro.cewe.applib.core.ui.views.filepicker.selection

/**
 * Reports the visibility of a bottom bar, which is not part of the file manager.
 */
interface FileSelectionProviderBarControl {
    /**
     * By default no bar is reported, so implementors only override this when they manage one.
     */
    fun isBarVisible(): Boolean = false
}
