package de.brilaro.cewe.applib.core.ui.task

import android.os.Bundle
import android.os.Parcelable
import de.brilaro.android.core.app2.WDYActivity
import de.brilaro.cewe.applib.core.ui.UIController

private const val ARGS = "args"

/**
 * A screen built from one Parcelable argument. [withArgs] hands the argument in on the way
 * forward; the saved instance state keeps it under "args", so going back to the screen (or
 * restoring the activity) builds it again through [onCreate] with the same argument.
 */
abstract class AbsParcelableArgsUIS<T : Parcelable>(controller: UIController<*>) :
    AbsUIS<UIController<*>, WDYActivity>(controller, AbsParcelableArgsUIS::class.java.name) {

    private var args: T? = null

    /** Builds the screen from its argument. */
    protected abstract fun onCreate(args: T)

    internal fun create(args: T) {
        this.args = args
        onCreate(args)
    }

    override fun onSaveInstanceState(): Bundle {
        val state = super.onSaveInstanceState()
        args?.let { putParcelableArgs(state, it) }
        return state
    }

    override fun onRestoreInstanceState(savedState: Bundle?) {
        super.onRestoreInstanceState(savedState)
        savedState?.classLoader = javaClass.classLoader
        savedState?.getParcelable<T>(ARGS)?.let { create(it) }
    }
}

/** Puts the argument of an [AbsParcelableArgsUIS] into a saved instance state. */
fun putParcelableArgs(state: Bundle, args: Parcelable) {
    state.putParcelable(ARGS, args)
}

/** Builds [uis] from [args] and returns it, ready to be switched to. */
fun <T : Parcelable, U : AbsParcelableArgsUIS<T>> withArgs(uis: U, args: T): U {
    uis.create(args)
    return uis
}
