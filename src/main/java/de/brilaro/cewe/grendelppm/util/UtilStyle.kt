package de.brilaro.cewe.grendelppm.util

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue

/**
 * The style resource that the theme of the context assigns to the attribute, or the default.
 */
fun getStyleResByAttribute(context: Context, attr: Int, defaultStyle: Int): Int {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else defaultStyle
}

/**
 * The resources that the theme of the context assigns to the attributes, in their order,
 * leaving out the attributes it does not assign.
 */
fun getNonZeroResourceIdsByAttributes(context: Context, attrs: IntArray): List<Int> = attrs.toList().mapNotNull { attr ->
    val value = TypedValue()
    if (context.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else null
}

/**
 * Runs the block with the styled attributes of the theme, which are recycled afterwards.
 */
inline fun <T> Context.useStyledAttributes(set: AttributeSet?, attrs: IntArray, block: (TypedArray) -> T): T {
    val typedArray = obtainStyledAttributes(set, attrs)
    try {
        return block(typedArray)
    } finally {
        typedArray.recycle()
    }
}
