package de.brilaro.cewe.applib.core.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import de.brilaro.cewe.applib.core.AbsActivityCewe

/**
 * Tries to find an activity that matches the given context.
 * Returns null if no activity could be found.
 */
fun Context.findActivityOrNull(): Activity? {
    var context: Context = this
    // The loop stops at the first Activity or at a context that is not a wrapper, such as the
    // application context.
    while (context !is Activity && context is ContextWrapper) {
        context = (context as ContextWrapper).baseContext
    }
    if (context is Activity) {
        return context
    }
    // Reached only when no Activity was in the chain; a Fragment found there yields null if it is
    // not attached.
    return findBaseTypeOrNull<Fragment>()?.activity
}

/**
 * Get the object or null from the current's context baseContext
 * iterates through baseContext until T is found. returns null if no baseContext provides T
 */
private inline fun <reified T> Context.findBaseTypeOrNull(): T? {
    var context: Context = this
    // Reified T allows the is-check at runtime; a context that is not a wrapper ends the search.
    while (context !is T && context is ContextWrapper) {
        context = (context as ContextWrapper).baseContext
    }
    return context as? T
}

/**
 * Finds the [LifecycleOwner] behind this context.
 *
 * Starts at this context and walks up the [ContextWrapper] chain. Throws [IllegalStateException]
 * if no lifecycle owner is found.
 */
fun Context.findLifecycle(): Lifecycle {
    var context: Context = this
    while (context !is LifecycleOwner && context is ContextWrapper) {
        context = (context as ContextWrapper).baseContext
    }
    // Fails loudly instead of returning null, so call only with a context that wraps a lifecycle
    // owner.
    return (context as? LifecycleOwner)?.lifecycle
        ?: throw IllegalStateException("Context does not provide a LifecycleOwner")
}

/**
 * Tries to find an activity that matches the given context.
 * Throws an exception if no activity could be found.
 */
fun Context.findActivity(): Activity {
    return findActivityOrNull() ?: throw IllegalStateException("Context does not provide an Activity")
}

/**
 * Finishes the activity found for [context] if it is not an [AbsActivityCewe].
 *
 * Returns true if an Activity was found and finished.
 */
fun closeNonMainActivity(context: Context): Boolean {
    // The cast throws a ClassCastException if the activity found is not an AppCompatActivity.
    val activity = context.findActivityOrNull() as AppCompatActivity?
    if(activity != null) {
        // Activities of type AbsActivityCewe are never finished, and false is returned for them.
        if(activity !is AbsActivityCewe<*>) {
            activity.finish()
            return true
        } // Activity is main activity -> do not finish
    }
    return false
}
