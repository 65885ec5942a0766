package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.core.concurrent.TriggerValue
import de.brilaro.dsError.UtilDSError

/**
 * The getter may block and throw InterruptedException, as get does.
 */
inline var <T> TriggerValue<T>.value: T
  @Throws(InterruptedException::class)
  get() {
    return get()
  }
  set(value) {
    set(value)
  }

inline fun <T> TriggerValue<T>.thenApply(crossinline block: (T) -> Unit): TriggerValue<T> {
  // The block is registered as a callback; this returns right away, so calls can be chained.
  then {
    block(it)
  }
  return this

}

val View.viewThreads : ViewThreads
  get() {
    // Locked on the view so that two threads cannot each create and store a different ViewThreads.
    synchronized(this@viewThreads) {
      var t = R.id.view_threads.let(this@viewThreads::getTag) as? ViewThreads
      if (t == null) {
        t = ViewThreads(this@viewThreads)
        // Stored as a view tag, so the same view always returns the same instance.
        R.id.view_threads.let { setTag(it, t) }
      }
      return t
    }
  }

/**
 * Inflates the resource on a thread of the ViewThreads identified by this view and runs
 * blockInMain with the inflated view in the ui thread again for further processing.
 */
inline fun ViewGroup.asyncInflate(resource:Int, crossinline blockInMain :(View)->Unit){
  UIController.asyncViewInitAtRuntime(viewThreads.threadGroup, this) {
    // Inflated with this as parent but not attached, so layout params come from this ViewGroup
    // while adding stays up to blockInMain.
    val inflatedView = LayoutInflater.from(context).inflate(resource,this ,false)
    main.runNow {
      blockInMain(inflatedView)
    }
  }
}


/**
 * Runs block through [UtilDSError.handleErrorsOrInterrupt] with this context.
 */
@Throws(InterruptedException::class)
inline fun <T> Context.handleErrorsOrInterrupt(crossinline block: () -> T): T {

  return UtilDSError.handleErrorsOrInterrupt(this) {
    return@handleErrorsOrInterrupt block()
  }
}

/**
 * Sets enabled on this view and, if it is a ViewGroup and includeChilds is set, recursively on its children
 */
fun View.setEnabled(enabled :Boolean, includeChilds : Boolean){
  isEnabled = enabled

  if(this is ViewGroup && includeChilds){
    children.forEach {
      it.setEnabled(enabled, includeChilds)
    }

  }
}
