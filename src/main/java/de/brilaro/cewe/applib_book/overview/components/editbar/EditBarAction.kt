package de.brilaro.cewe.applib_book.overview.components.editbar

import android.content.Context
import android.os.Bundle
import android.view.View
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.cewe.applib_book.overview.model.ProjectProvider
import java.lang.ref.WeakReference

/**
 * Base class for Actions
 */
abstract class EditBarAction(val context: Context) {

    // Reading and assigning the provider is synchronized on this action.
    var projectProvider: ProjectProvider? = null
        @Synchronized
        get() = field
        set(value) {
            // The old provider is unregistered before the swap so a replaced provider stops
            // driving this action.
            field?.signals?.let { SimpleEvent.unregister(it, projectProviderSignals) }
            synchronized(this) {
                field = value
            }
            if (value != null) {
                // The view is brought up to date immediately, without waiting for the next
                // provider signal.
                didUpdate(value)
                // Registration takes a WeakReference, so this strongly held field keeps the
                // listener alive for as long as the action lives.
                SimpleEvent.register(value.signals, WeakReference(projectProviderSignals))
            }
        }

    private val projectProviderSignals = object : ProjectProvider.Signals {
        override fun didUpdate(provider: ProjectProvider) {
            this@EditBarAction.didUpdate(provider)
        }
    }

    /**
     * Provides the view to show your action. Do not return null!
     */
    abstract val view: View

    /**
     * A hint, that the given project has been updated. Updates the view according to the project provider.
     * The default implementation does nothing
     */
    open fun didUpdate(projectProvider: ProjectProvider) {
    }

    /**
     * The default implementation does nothing . Save any relevant state of this action in the {@link Bundle}
     */
    open fun onSaveInstanceState(): Bundle {
        // A fresh empty Bundle, never null, so EditBar can always store a bundle for each action
        // index.
        return Bundle()
    }


    /**
     * Restore the state of this action from the given {@link Bundle}.
     * The default implementation does nothing
     */
    open fun onRestoreInstanceState(state: Bundle?) {
    }

}
