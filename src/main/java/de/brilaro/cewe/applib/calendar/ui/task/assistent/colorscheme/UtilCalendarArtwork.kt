package de.brilaro.cewe.applib.calendar.ui.task.assistent.colorscheme

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import de.brilaro.cewe.applib.calendar.R

/**
 * The art that frames a calendar's page previews: the clip mask the page is drawn into (also the
 * shadow under it) and the artwork drawn above it (the binding). The tree holds no art per
 * article: every calendar article gets the plain placeholders of the app's resources.
 */
object UtilCalendarArtwork {

    @JvmStatic
    fun getArtworkClipmask(context: Context, articleId: Int): Drawable =
        ContextCompat.getDrawable(context, R.drawable.calendar_artwork_clipmask)!!

    @JvmStatic
    fun getArtwork(context: Context, articleId: Int): Drawable =
        ContextCompat.getDrawable(context, R.drawable.calendar_artwork_binding)!!
}
