package de.brilaro.cewe.applib.core.ui.views.popup

import android.content.Context

import de.brilaro.android.core.ui.dialogs.Dlg

/**
 * Shows the app's short notices to the user.
 */
object DefaultPopupManager {

    /**
     * Tells the user of an error in a message dialog with the given text.
     */
    @JvmStatic
    fun showPopupErrorText(context: Context, text: String) {
        Dlg.showMessage(context, text)
    }
}
