package de.brilaro.cewe.applib.core.maic.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.ViewsourceitemMaiceventsBinding
import de.brilaro.cewe.applib.core.maic.service.MaicService
import de.brilaro.core.concurrent.Forked

/**
 * The entry of the MAIC events source in the list of photo sources: icon, name and description of
 * the source, and below them a preview of the first top events once MAIC has published them.
 */
class ViewMaicEventsSourceWithPreviews(context: Context) : FrameLayout(context) {

    private val binding = ViewsourceitemMaiceventsBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.sourceIcon.setImageResource(R.drawable.ico_events)
        binding.sourceName.setText(R.string.top_events_headline)
        binding.sourceDescription.setText(R.string.vfs_topevents_description)
        // getEvents blocks until the clustering has published its events, so it runs off the main thread.
        Forked.fork {
            try {
                val events = MaicService.getInstance(context.applicationContext).getEvents(true).take(MAX_PREVIEWS)
                main.runLater {
                    events.forEach { event ->
                        val preview = ViewMaicEvent(context)
                        preview.setEvent(event)
                        binding.previews.addView(preview, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                    }
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
    }

    companion object {
        private const val MAX_PREVIEWS = 3
    }
}
