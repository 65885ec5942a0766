/*
 * Gives get and set access to the decoder property of one WidgetStateResourceHtml instance, held
 * as the receiver, with casts to and from Any.
 */
package de.brilaro.cewe.grendelppm.widget.state

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound property reference to WidgetStateResourceHtml.decoder
internal class WidgetStateResourceHtmlBuildClosure1x2(html: WidgetStateResourceHtml) : MutablePropertyReference0Impl(
    html,
    WidgetStateResourceHtml::class.java,
    "decoder",
    "getDecoder()Lde/brilaro/cewe/grendelppm/widget/state/WidgetStateResourceHtml\$HtmlResourceDecoder;",
    0
) {
    /**
     * Reads the property through its getter, so an uninitialized lateinit decoder throws.
     */
    override fun get(): Any? = (receiver as WidgetStateResourceHtml).decoder

    /**
     * The value must be a HtmlResourceDecoder, or the cast throws.
     */
    override fun set(value: Any?) {
        (receiver as WidgetStateResourceHtml).decoder = value as WidgetStateResourceHtml.HtmlResourceDecoder
    }
}
