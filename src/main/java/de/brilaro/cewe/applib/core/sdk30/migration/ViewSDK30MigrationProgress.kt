/*
 * Provides a FrameLayout that inflates the migration progress layout and lets callers set the bar
 * value and description text.
 */
package de.brilaro.cewe.applib.core.sdk30.migration

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import de.brilaro.cewe.applib.core.R

class ViewSDK30MigrationProgress(context: Context) : FrameLayout(context) {

    private val mProgressBar: ProgressBar
    private val mProgressDescription: TextView

    init {
        // The layout is inflated without a parent, so its root layout params are ignored.
        // MATCH_PARENT params are applied in addView instead.
        val view = LayoutInflater.from(context).inflate(R.layout.view_progess_skd30_migration, null)
        // Both lookups throw NullPointerException if the layout lacks either id.
        mProgressDescription = view.findViewById<TextView>(R.id.progressDescription)!!
        mProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)!!
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setProgress(progress: Int) {
        mProgressBar.progress = progress
    }

    fun setProgressDescription(description: String) {
        mProgressDescription.text = description
    }
}
