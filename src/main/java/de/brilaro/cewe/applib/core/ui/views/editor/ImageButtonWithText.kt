/*
 * Builds a compound button from an inflated layout holding an image, a plain button and a text
 * label, set up from XML attributes and changed later through setters. Clicks on the inner button
 * are forwarded to the listener kept in mOcl, which is why setOnClickListener is overridden.
 * setImageFromId loads a bitmap on a forked task, sized to the image view's measured size, and
 * hands it to main.runNow to be set on the image.
 */
package de.brilaro.cewe.applib.core.ui.views.editor

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.core.concurrent.Forked
import de.brilaro.wdg.android.AndroidGraphics
import org.slf4j.LoggerFactory
import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

/**
 * This class provides a Layout in the shape of an Imagebutton with a Text.
 */
class ImageButtonWithText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Set only through the overridden setOnClickListener. While it is null, clicks on the inner
     * button do nothing.
     */
    private var mOcl: OnClickListener? = null
    private lateinit var mImage: AppCompatImageView
    private lateinit var mButton: AppCompatButton
    private lateinit var mText: AppCompatTextView
    private var mAddCircle = false

    init {
        LayoutInflater.from(context).inflate(R.layout.image_text_button, this)
        mImage = findViewById(R.id.image_text_button_picture)
        mButton = findViewById(R.id.image_text_button_button)
        mText = findViewById(R.id.image_text_button_text)
        // The lambda reads mOcl at click time, so a listener set after construction still receives
        // clicks.
        mButton.setOnClickListener { view ->
            mOcl?.onClick(
                view
            )
        }
        try {
            // For each attribute below, a null or zero default means the layout's own value is
            // kept.
            val attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.ImageButtonWithText
            )
            // Setting the needed Attributes from Resources
            // If no Attribute is given, we create them with default value
            val text = attributes.getString(R.styleable.ImageButtonWithText_imagebutton_text)
            val drawable = attributes.getResourceId(
                R.styleable.ImageButtonWithText_imagebutton_drawable, 0
            )
            val backgroundDrawable = attributes
                .getResourceId(R.styleable.ImageButtonWithText_imagebutton_background, 0)
            // Float size in sp. For example, 14 becomes a 14sp text size that scales with the
            // user's font setting. 0 leaves the layout's size unchanged.
            val textsize_sp = attributes.getFloat(R.styleable.ImageButtonWithText_imagebutton_textsize_in_sp, 0f)
            if (text != null) {
                mText.text = text
            }
            if (backgroundDrawable != 0) {
                mImage.setBackgroundResource(backgroundDrawable)
            }

            if (drawable != 0) {
                mImage.setImageResource(drawable)
            }

            if (textsize_sp != 0f) {
                mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize_sp)
            }
            // Reached only if nothing above threw. On an exception the catch logs it at info
            // level, and any values not yet applied keep their layout defaults.
            attributes.recycle()
        } catch (e: Exception) {
            LoggerFactory.getLogger(ImageButtonWithText::class.java).info("", e)
        }
        // ViewGroups skip onDraw by default. Clearing this flag lets this view run its own
        // drawing.
        setWillNotDraw(false)
    }

    /**
     * Does not call super, so the FrameLayout itself gets no listener. Only clicks on the inner
     * button reach l.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        mOcl = l
    }

    fun addCircle(addCircle: Boolean) {
        this.mAddCircle = addCircle
    }

    fun setImageResource(resource: Int) {
        mImage.setImageResource(resource)
    }

    fun setImageFromId(dsp: DataSourcePool, id: Id) {

        // The measured size is read inside the forked task. Before the first layout pass both
        // values are 0.
        Forked.forkRun {
            val bmp = AndroidGraphics.meetImageAndroid(
                dsp,
                id,
                mImage.measuredWidth,
                mImage.measuredHeight
            )
            main.runNow {
                mImage.setImageBitmap(bmp)
            }
        }
    }

    fun setText(text: CharSequence) {
        mText.text = text
    }

}
