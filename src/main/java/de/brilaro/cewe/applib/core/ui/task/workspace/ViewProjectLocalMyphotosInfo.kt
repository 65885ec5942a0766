/*
 * Shows an info panel whose tap asks the callback to switch online, with optional photo-source
 * info. Construction also starts a background wait on any running migration.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.text.HtmlCompat
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.ViewProjectLocalMyphotosInfoBinding
import de.brilaro.cewe.applib.core.sdk30.migration.SDK30MigrationWorker
import de.brilaro.cewe.applib.core.utils.CustomTagHandler
import de.brilaro.cewe.applib.core.utils.WDYHtml
import de.brilaro.cewe.applib.core.utils.getViewThreads

class ViewProjectLocalMyphotosInfo(context: Context,hasMyPhotos: Boolean, private val setLocalCallback: SetOnlineCallback) : FrameLayout(context) {
	init {
		val binding = ViewProjectLocalMyphotosInfoBinding.inflate(LayoutInflater.from(context), this, true)

		// A tap always passes true to setOnline.
		binding.sdk30AndMyphotosInfoLayout.setOnClickListener {
			setLocalCallback.setOnline(true)
		}

		// Without photos, the info text is hidden rather than left empty.
		if (hasMyPhotos) {
			binding.myPhotosInfo.text = WDYHtml.fromHtml(
				context.getString(R.string.sdk_30_local_projects_myphotos_info_part_two), HtmlCompat.FROM_HTML_MODE_COMPACT, null, CustomTagHandler()
			)
		} else {
			binding.myPhotosInfo.visibility = GONE
		}

		// The wait only happens if a migration is running, and an interrupt ends it silently.
		getViewThreads().switchThread {
			try {
				if (SDK30MigrationWorker.isMigrationRunning()) {
					SDK30MigrationWorker.waitForMigration()
				}
			} catch (e: InterruptedException) {
			}
		}
	}
}
