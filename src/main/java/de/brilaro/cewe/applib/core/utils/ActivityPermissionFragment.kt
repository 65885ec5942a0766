package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.utils.UtilsAndroid

import java.util.concurrent.atomic.AtomicReference

/**
 * A dummy fragment which can be used to pull permissions requests up into an application activity context.
 */
open class ActivityPermissionFragment : Fragment() {


  init {
    retainInstance = false
  }

  /**
   * Instead of [onCreate], since this is lifecycle safe.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Runs on every attach, including re-attach after the activity is recreated; permissions is
    // not saved in onSaveInstanceState, so it is null then and no new request is made.
    permissions?.let { requestPermissions(it, requestCode) }

  }

  /**
   * If true, the fragment is removed once the result was dispatched to the listener.
   */

  var autoRemove = true

  /**
   * Called with the result; setting it dispatches an already saved result.
   */

  var listener: ((Array<String>, IntArray) -> Unit)? = null
    @Synchronized
    set(value) {
      field = value

      // Setting a listener after the result arrived delivers the stored result right away, so a
      // listener attached late still gets it.
      dispatchSavedResult()
    }

  protected var requestCode: Int = 0
  protected var result: SavedResult? = null
  protected var permissions: Array<String>? = null

  protected class SavedResult(
      var permissions: Array<String>,
      var grantResults: IntArray
  )

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    Log.i(this::class.java.simpleName, "Got result! Request code: $requestCode")

    /**
     * Results for other request codes are ignored; requestCode is restored in onCreate so the
     * match still works after recreation.
     */
    if (requestCode == this.requestCode) {
      result = SavedResult(permissions, grantResults)

      dispatchSavedResult()
    }
  }

  protected fun dispatchSavedResult() {
    // Posted to the main thread instead of run inline, so the listener never runs inside the
    // framework's result callback.
    result?.let { savedResult -> main.runLater { dispatchResult(savedResult) } }
  }

  protected fun dispatchAutoRemove() {
    if (autoRemove) {
      // State loss is allowed because removal can happen after onSaveInstanceState; the fragment
      // has no state worth keeping.
      main.runNow { activity!!.supportFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss() }
    }
  }

  protected fun dispatchResult(result: SavedResult) {
    // Removal happens before the listener is called, so a listener that starts a new request under
    // the same tag does not find this fragment.
    val listener = listener?.also { it ->
      dispatchAutoRemove()
      it(result.permissions, result.grantResults)

    }

    // if no listener is set, save the result
    if (listener == null) {
      // Kept until a listener is set; the setter then dispatches it.
      this.result = result
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("requestCode", requestCode)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    savedInstanceState?.let { bndl ->
      requestCode = bndl.getInt("requestCode")

    }
  }

  companion object {

    /**
     * Takes a developer given fragment tag and launches a fragment
     * @param context
     * @param customTag tag will specify the fragment, there is one fragment needed per request.
     * @param permission
     * @param listener listener with the result that is called when the user does something.
     */
    @JvmStatic
    fun launchPermissionRequest(context: Context, customTag: String, permission: String, requestCode: Int, listener: (Array<String>, IntArray) -> Unit
    ): Boolean {

      // Below API 23 permissions are granted at install time, so nothing needs to be requested.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return true //we have no extra permission stuff, so everything is given
      }

      val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity
      val error = AtomicReference<Throwable>()


      val permissionsArray = arrayOf(permission)
      val selfPermission = ContextCompat.checkSelfPermission(activity, permission)

      // Already granted: no fragment is added and the listener is never called.
      if (selfPermission == PackageManager.PERMISSION_GRANTED) {
        return true
      }

      //we dont have the permission, so we have to start a dummy fragment to request it

      //populate the frame layout with a fragment
      ActivityPermissionFragment().also {
        it.listener = listener
        it.requestCode = requestCode
        it.permissions = permissionsArray
      }
      .also({ fragment ->
        main.ran { //we want this executed in only one command

          try {
            // commitNow adds the fragment synchronously, so onAttach, and with it the permission
            // request, has run before this returns.
            activity.supportFragmentManager.beginTransaction().add(fragment, customTag).commitNow()
          } catch (th: Throwable) {
            error.set(th)
          }
        }
      })
      error.get()?.let { th ->
        when (th) {
          is IllegalStateException -> {
            // A commit after onSaveInstanceState is reported as InterruptedException so callers
            // treat it as a cancelled request, not a crash.
            if (th.message?.contains("onSaveInstanceState") == true) {
              throw InterruptedException()
            }
            throw th
          }
          else -> throw th
        }
      }
      // False means the request is pending and the result arrives through the listener.
      return false

    }

    /**
     * Uses commit, not commitNow, so the fragment may still be found by its tag until the
     * transaction runs.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun remove(context: Context, launchedIntent: String) {
      (UtilsAndroid.contextToActivity(context) as AppCompatActivity).also { activity ->
        main.ran { //we want this executed in only one command
          activity.supportFragmentManager.findFragmentByTag(launchedIntent)?.also {
            activity.supportFragmentManager.beginTransaction().remove(it).commit()

          }
        }
      }
    }

  }


}
