/*
 * Inflates the Photomyne ad layout into this frame and makes its store button open the store URL
 * taken from string resources.
 */
package de.brilaro.cewe.applib.core.ui.views.photomyne

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.R
import de.brilaro.core.log.Log

/**
 * Shows an advertisement for Photomyne with a button that opens its store page.
 */
class PhotomyneViewAd @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.photomyne_ad, this)
        val buttonView = findViewById<Button>(R.id.photomyne_store_button)
        buttonView.setOnClickListener {
            try {
                val storeIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.photomyne_appstore_url))
                )
                // Any failure here, such as no activity able to handle the view intent, is logged
                // instead of ending the click with a crash.
                it.context.startActivity(storeIntent)
            } catch (t:Throwable) {
                Log.e(PhotomyneViewAd::class.java, t)
            }
        }
    }
}
