/*
 * Keeps the text selection menu's normal behaviour but greys out its autofill item, its
 * text-assist group items and its process-text items every time the menu is prepared. Creating the
 * menu always succeeds, and clicks are never handled here, so the remaining items work as usual.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status.util

import android.content.Intent
import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

//This class disables the autofill, text assist and process-text items of the selection menu
class BasicEditTextActionModeCallback : ActionMode.Callback {

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        menu?.getItems()?.forEach { item ->
            if (item.isAutoFill() || item.isTextAssistAction() || item.isTranslateAction()) {
                item.isEnabled = false
            }
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) = Unit

    /**
     * The autofill and text-assist ids only exist from API 26, so older versions return false
     * without reading them.
     */
    private fun MenuItem.isAutoFill() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    itemId == android.R.id.autofill)

    private fun MenuItem.isTextAssistAction() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    groupId == android.R.id.textAssist)

    private fun MenuItem.isTranslateAction() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            intent?.action == Intent.ACTION_PROCESS_TEXT

    private fun Menu.getItems() =
        (0 until size()).map { getItem(it) }

}
