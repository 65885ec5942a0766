package de.brilaro.cewe.applib.core.utils

import android.view.View

import de.brilaro.cewe.applib.core.R

/**
 * The ViewThreads of the view: the same instance as [View.viewThreads] (CoreKtExtensions), kept
 * in the view's tag R.id.view_threads and created on first use.
 */
fun getViewThreads(view: View): ViewThreads = synchronized(view) {
    view.getTag(R.id.view_threads) as? ViewThreads
        ?: ViewThreads(view).also { view.setTag(R.id.view_threads, it) }
}

@JvmName("getViewThreadsOfReceiver")
fun View.getViewThreads(): ViewThreads = getViewThreads(this)
