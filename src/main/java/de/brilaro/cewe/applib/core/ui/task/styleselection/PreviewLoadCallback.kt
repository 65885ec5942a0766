/*
 * Applies the result of a preview load to a StyleSelectionPreviewView once the load future
 * completes. Both outcomes are posted to the main thread. They act only if the captured load id
 * still equals the view's counter, so results from an older display call are dropped. On success
 * it installs an adapter over the ids, wires item clicks to the view, restores saved state and
 * hides the spinner.
 */
package de.brilaro.cewe.applib.core.ui.task.styleselection

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.utils.SimpleEvent
import de.brilaro.core.concurrent.FutureCallback
import de.brilaro.view_utils.ViewState
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import std.datasource.abstractions.dao.Id

internal class PreviewLoadCallback(
	private val loadId: Int,
	private val view: StyleSelectionPreviewView,
	private val saveState: Parcelable?,
	private val onAspectRatio: StyleSelectionPreviewView.PreviewAspectRatio
) : FutureCallback<List<Id>> {
	override fun onSuccess(result: List<Id>) {
		main.runLater {
			if (loadId == view.loadId.get()) {
				val adapter = StyleSelectionPreviewView.Adapter(result) { bitmap ->
					onAspectRatio.onAspectRatio(
						max(
							bitmap.width.toFloat(),
							bitmap.height.toFloat()
						) / min(bitmap.width.toFloat(), bitmap.height.toFloat())
					)
				}
				SimpleEvent.register(adapter.click, WeakReference(view.click))
				SimpleEvent.register(adapter.longClick, WeakReference(view.longClick))
				view.binding.recyclerView.adapter = adapter
				// The cache holds every item, so all previews stay bound while paging.
				view.binding.recyclerView.setItemViewCacheSize(adapter.itemCount)
				view.binding.recyclerView.overScrollMode =
					if (adapter.itemCount <= 1) View.OVER_SCROLL_NEVER else View.OVER_SCROLL_IF_CONTENT_SCROLLS
				view.tabLayoutHandle.update()
				// The state is cast to Bundle, so a non-Bundle Parcelable throws here.
				saveState?.let { ViewState.restore(view, it as Bundle) }
				view.setLoading(false)
			}
		}
	}

	override fun onFailure(t: Throwable) {
		main.runLater {
			if (loadId == view.loadId.get()) {
				view.setLoading(false)
			}
		}
	}
}
