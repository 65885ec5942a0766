/*
 * A list row view that inflates its layout directly into itself and gets a list item background.
 * Callers fill its descriptions container one text at a time. They also set a subtitle and show or
 * hide it, and toggle a bar. Descriptions accumulate until they are cleared.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

import de.brilaro.android.core.ui.UIProperties
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.ProjectCheckPageItemBinding

class ViewPageItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Because attachToRoot is true, the inflated views become children of this FrameLayout instead
     * of being returned detached.
     */
    private val binding = ProjectCheckPageItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setBackgroundResource(R.drawable.list_item_background)
    }

    /**
     * A reused item keeps its earlier descriptions until this is called, since addDescription only
     * appends.
     */
    fun clearDescriptions() {
        binding.pageItemDescriptionsLayout.removeAllViews()
    }

    fun addDescription(description: CharSequence?) {
        val view: TextView = AppCompatTextView(context)
            .also { TextViewCompat.setTextAppearance(it, R.style.TextAppearance_ListItem_Primary) }

        view.text = description
        // The 6 dp bottom padding, converted to pixels, separates consecutive descriptions.
        view.setPadding(0, 0, 0, UIProperties.dipToPix(6f))
        binding.pageItemDescriptionsLayout.addView(
            view,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        )
    }

    fun setSubtitle(subtitle: CharSequence?) {
        binding.pageItemSubtitle.text = subtitle
    }

    fun setSubtitleVisible(visible: Boolean) {
        binding.pageItemSubtitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBarVisible(visible: Boolean){
        // INVISIBLE keeps the bar's space in the layout, unlike the subtitle, which collapses with
        // GONE.
        binding.pageItemBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
