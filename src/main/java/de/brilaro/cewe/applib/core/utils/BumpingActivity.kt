package de.brilaro.cewe.applib.core.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import de.brilaro.android.core.concurrent.main

import org.slf4j.LoggerFactory

/**
 * This activity is used for intent calling from threads that are still working.
 * If it is the base activity of an app task it launches the main activity, otherwise it forwards
 * its intent extras to the launch activity on top of an existing task, so that there are no 2 MainActivities.
 */

class BumpingActivity : AppCompatActivity() {

  companion object {

    /**
     * returns a intent to launch BumpingActivity
     */
    @JvmStatic
    fun startIntent(context: Context): Intent {
      return Intent(context.applicationContext, BumpingActivity::class.java)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    LoggerFactory.getLogger(BumpingActivity::class.java).debug("Bumped")

    // Deferred to a later main-thread turn, so the task list is read after this activity has
    // finished being created.
    main.runLater {
      if (isAppTaskBaseActivity()) {
        launchMainActivity(intent.extras)
      } else {
        intent.extras?.apply {
          forwardIntentExtras(this)
        }
      }

      // Finishes in every branch, so this activity never stays in the back stack.
      finish()
    }
  }

  /**
   * Iterate over all of the app's current tasks to find the ones whose top activity is the launch activity
   * and start it with the given extras
   */
  private fun forwardIntentExtras(extras: Bundle) {
    val systemService = (this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    systemService.appTasks.apply {
      forEach { task ->
        val intent: Intent?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // topActivity in taskInfo is only read from API 23 on; on older versions no extras are
          // forwarded.
          val componentName = task.taskInfo.topActivity
          if (componentName != null) {
            intent = packageManager.getLaunchIntentForPackage(packageName)
            // Only tasks whose top activity is the launch activity get the extras, so no second
            // instance starts on top of another screen.
            if (intent?.component == componentName) {
              intent.putExtras(extras)
              startActivity(intent)
            }
          }
        }
      }
    }
  }

  private fun launchMainActivity(extras: Bundle?) {
    LoggerFactory.getLogger(BumpingActivity::class.java).debug("Launching Main Activity from Bumped Activity")
    // Throws if the package declares no launch activity.
    packageManager.getLaunchIntentForPackage(packageName)!!.also {
      if (extras != null) {
        it.putExtras(extras)
      }

      startActivity(it)
    }

  }

  /**
   * Checks if this activity is the base activity of one of the app's tasks.
   */
  private fun isAppTaskBaseActivity(): Boolean {
    val systemService = (this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    systemService.appTasks.apply {
      forEach { task ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          val componentName = task.taskInfo.baseActivity
          if (componentName == this@BumpingActivity.componentName) {
            return true
          }
        } else {
          val componentName = task.taskInfo.baseIntent.component
          if (componentName == this@BumpingActivity.componentName) {
            return true
          }
        }
      }
    }
    return false
  }
}
