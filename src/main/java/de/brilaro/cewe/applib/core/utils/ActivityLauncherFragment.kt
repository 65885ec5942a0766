package de.brilaro.cewe.applib.core.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.utils.UtilBundle
import de.brilaro.android.core.utils.UtilsAndroid
import de.brilaro.core.log.Log
import kotlinx.parcelize.Parcelize
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Provides a fragment which launches the given activity and receives the result on the fragment listener.
 */
open class ActivityLauncherFragment : Fragment() {

    interface ActivityLauncher {
        fun launch(activity: Activity, fragment: ActivityLauncherFragment, intent: Intent)
    }

    object DefaultLauncher : ActivityLauncher {
        override fun launch(
            activity: Activity,
            fragment: ActivityLauncherFragment,
            intent: Intent
        ) {
            fragment.startActivityForResult(intent, fragment.requestCode.toInt())
        }
    }

    object NoTransitionLauncher : ActivityLauncher {
        override fun launch(
            activity: Activity,
            fragment: ActivityLauncherFragment,
            intent: Intent
        ) {
            fragment.startActivityForResult(intent, fragment.requestCode.toInt())
            // Zero for both animations turns off the transition for the started activity.
            activity.overridePendingTransition(0, 0)
        }
    }

    @Parcelize
    data class SavedResult(
        val resultCode: Int,
        val data: Intent?
    ) : Parcelable


    companion object {

        /**
         * Request codes keep 0x71 in the high byte and take the sequence from the low byte only.
         * For example, sequence 1 gives 0x7101 (28929). The values always stay within
         * 0x7100..0x71FF, so they are positive and fit in 16 bits. The sequence wraps after 256
         * launches, so codes repeat from then on.
         */
        private val highByte: Short = 0x7100 // request codes are this high byte plus a rolling sequence
        private val sequence = AtomicInteger()

        fun generateRequestCode(): Short {
            // Masking with 0xFF drops the higher sequence bits, so overflow of the AtomicInteger
            // never changes the high byte.
            return (highByte.toInt() or (sequence.incrementAndGet() and 0xFF)).toShort()
        }

        @Throws(InterruptedException::class)
        private fun launchIntentWithCustomTag(
            context: Context,
            customTag: String,
            startIntent: Intent,
            launcher: ActivityLauncher,
            listener: (Int, Intent?) -> Unit
        ) {
            val fragment = ActivityLauncherFragment()
            fragment.listener = listener
            val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity
            // A failure inside the main-thread block is stored here and handled on the calling
            // side after the block.
            val exception = AtomicReference<Throwable?>()
            main.ran {
                try {
                    activity.supportFragmentManager.beginTransaction()
                        .add(fragment, customTag).commitNow()
                    launcher.launch(activity, fragment, startIntent)
                } catch (e: Throwable) {
                    exception.set(e)
                }
            }

            // An IllegalStateException whose message mentions onSaveInstanceState becomes an
            // InterruptedException. Any other IllegalStateException is rethrown as is.
            exception.get()?.let { e ->
                try {
                    throw e
                } catch (e: IllegalStateException) {
                    if (e.message?.contains("onSaveInstanceState") == true) {
                        throw InterruptedException() // the activity state has already been saved
                    } else {
                        throw e
                    }
                }
            }
        }

        /**
         * Launches the intent on the activity which was given as the context.
         *
         * @return a string which can be used to modify the listener or remove the fragment one was finished or the activity was destroyed
         */
        @JvmStatic
        @JvmOverloads
        @Throws(InterruptedException::class)
        fun launchIntent(
            context: Context,
            startIntent: Intent,
            launcher: ActivityLauncher = DefaultLauncher,
            listener: (resultCode: Int, data: Intent?) -> Unit
        ): String {
            // A random UUID gives each run its own tag. Callers pass it back to setListenerOf,
            // remove and removeListenerOf.
            val customTag = UUID.randomUUID().toString()
            launchIntentWithCustomTag(context, customTag, startIntent, launcher, listener)
            return customTag
        }

        /**
         * Tries to set the given listener, if the activity has not been destroyed in the meantime.
         *
         * @param launchedIntent the unique tag given by launchIntent.
         */
        @JvmStatic
        fun setListenerOf(
            context: Context,
            launchedIntent: String,
            listener: (resultCode: Int, data: Intent?) -> Unit
        ) {
            val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity

            // didRun is read only after the main-thread block, and stays false when no fragment
            // has the tag.
            var didRun = false
            main.ran {
                val fragmentFound = activity.supportFragmentManager.findFragmentByTag(launchedIntent)
                if (fragmentFound != null) {
                    val f = (fragmentFound as ActivityLauncherFragment)
                    f.listener = listener
                    didRun = true
                }
            }

            // An unknown tag, or a fragment already removed, ends in a RuntimeException rather
            // than a silent no-op.
            if (!didRun) {
                // we could not find this intent launch
                throw RuntimeException("fragment not found $launchedIntent")
            }
        }

        /**
         * Overwrites or sets the listener to the currently running or created intent.
         * Begins a new run only if no fragment with the given tag exists.
         *
         * @param customTag the unique tag of the run.
         */
        @JvmStatic
        @JvmOverloads
        @Throws(InterruptedException::class)
        fun launchSingleIntent(
            context: Context, customTag: String,
            launcher: ActivityLauncher = DefaultLauncher,
            intentFactory: () -> Intent,
            listener: (resultCode: Int, data: Intent?) -> Unit
        ) {
            val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity

            main.ran {
                val fragmentFound = activity.supportFragmentManager.findFragmentByTag(customTag)
                // The safe cast treats a fragment of another type under this tag as absent, so a
                // new run is started.
                val found = fragmentFound as? ActivityLauncherFragment
                if (found != null) {
                    // a run with this tag exists already, only update its listener
                    found.listener = listener
                } else {
                    // The intent factory is called only when no run with this tag exists.
                    launchIntentWithCustomTag(
                        context,
                        customTag,
                        intentFactory(),
                        launcher,
                        listener
                    )
                }
            }
        }

        /**
         * Removes the given run fragment from the fragment manager without expecting a proper listener notification.
         *
         * @param launchedIntent the unique tag given by launchIntent.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun remove(context: Context, launchedIntent: String) {
            val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity

            main.ran {

                val fragmentFound =
                    activity.supportFragmentManager.findFragmentByTag(launchedIntent)

                if (fragmentFound != null) {
                    activity.supportFragmentManager.beginTransaction().remove(fragmentFound)
                        .commitNow()
                }
            }

        }

        /**
         * Removes the listener of the run fragment from the fragment manager without notifying the listener.
         */
        @JvmStatic
        fun removeListenerOf(context: Context, launchedIntent: String) {
            val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity

            main.ran {
                val fragmentFound =
                    activity.supportFragmentManager.findFragmentByTag(launchedIntent)
                (fragmentFound as? ActivityLauncherFragment)?.listener = null
            }
        }

    }

    protected var requestCode: Short = generateRequestCode()
    protected var result: SavedResult? = null

    var autoRemove: Boolean = true

    var listener: ((Int, Intent?) -> Unit)? = null
        @Synchronized

        set(value) {
            field = value
            dispatchSavedResult()
        }

    init {
        // The fragment is recreated with its activity, so the request code and a pending result
        // are carried through the saved-state bundle.
        retainInstance = false
    }

    @SuppressLint("LogNotTimber")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            javaClass, String.format(
                "onActivityResult(%d,%d,%s)", requestCode, resultCode,
                if (data != null) UtilBundle.toJSON(data.extras).toString() else "{}"
            )
        )
        // Only results for this fragment's own request code are stored and dispatched. Other codes
        // are logged and ignored.
        if (requestCode == this.requestCode.toInt()) {
            result = SavedResult(resultCode, data)
            dispatchSavedResult()
        }
    }

    protected fun dispatchSavedResult() {
        result?.let { result ->
            main.runNow {
                dispatchResult(result)
            }
        }

    }

    protected fun dispatchAutoRemove() {
        if (autoRemove) {
            main.runNow {
                requireActivity().supportFragmentManager.beginTransaction().remove(this)
                    .commitNowAllowingStateLoss()
            }

        }
    }

    protected fun dispatchResult(result: SavedResult) {
        val listener = this.listener
        if (listener != null) {
            // With autoRemove, the fragment is removed before the listener runs.
            // commitNowAllowingStateLoss lets the removal go through even after state was saved.
            dispatchAutoRemove()
            listener.invoke(result.resultCode, result.data)
        } else {
            // keep the result until a listener is set
            this.result = result
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The request code must survive recreation, or a result delivered to the new instance
        // would not match the code it was started with.
        outState.putShort("requestCode", requestCode)
        result?.let { outState.putParcelable("result", it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // This restores the original request code instead of the fresh one generated for the
            // new instance.
            requestCode = savedInstanceState.getShort("requestCode")
            // A result saved before recreation stays pending until a listener is set on the new
            // instance.
            result = savedInstanceState.getParcelable("result")
        }
    }
}
