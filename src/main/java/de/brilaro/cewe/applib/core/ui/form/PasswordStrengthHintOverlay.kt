/*
 * Shows a password-strength hint overlay. It fills in the title and a general hint right away. It
 * then reads the minimum password length from the ordering configuration inside a task started
 * with forkIgnoreInterrupt. Last, it uses main to swap in a hint text that includes that number.
 */
package de.brilaro.cewe.applib.core.ui.form

import android.content.Context
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.maic.views.detail.DefaultHintOverlay
import de.brilaro.cewe.applib.core.utils.getViewThreads

class PasswordStrengthHintOverlay(context: Context) : DefaultHintOverlay(context) {

    init {
        layout.binding.apply {
            hintOverlayTitle.text = context.resources.getString(R.string.register_password_strength)
            hintOverlayInfo.text = context.resources.getString(R.string.password_strength_hint)
        }

        layout.getViewThreads().forkIgnoreInterrupt {
            val config = AbsApplicationCewe.getXtciService(layout.context).orderingDetails.content
            val minCharacters = config.passwordPolicy.minCharacters

            // The view's text is changed only inside main, after the configuration has been read.
            layout.getViewThreads().main {
                layout.binding.hintOverlayInfo.text =
                    context.resources.getString(R.string.password_strength_hint_x, String.format("%d", minCharacters))
            }
        }

    }
}
