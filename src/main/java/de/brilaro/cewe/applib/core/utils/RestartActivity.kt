/*
 * Relaunches a given activity through a trampoline activity. The caller passes the target class,
 * and its name travels as a string extra on the intent. onCreate then resolves the name by
 * reflection, starts that activity and finishes itself.
 */
package de.brilaro.cewe.applib.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import de.brilaro.android.core.concurrent.main

class RestartActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_ACTIVITY = "activity"

        @JvmStatic
        fun startRestartActivity(context: Context, activity: Class<out Activity>) {
            val intent = Intent(context, RestartActivity::class.java)
            intent.putExtra(EXTRA_ACTIVITY, activity.name)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity: Class<*> = try {
            val activityName = intent?.getStringExtra(EXTRA_ACTIVITY)
            // A missing extra and an unknown class name both end up as a RuntimeException that
            // wraps the cause, so onCreate fails.
            checkNotNull(activityName)
            Class.forName(activityName)
        } catch (t: Throwable) {
            throw RuntimeException("failed to create restartActivity", t)
        }

        main.runNow {
            startActivity(Intent(this, activity))
            finish()
        }
    }
}
