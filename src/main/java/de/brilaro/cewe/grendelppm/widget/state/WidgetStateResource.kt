/*
 * Widget state naming a resource by id and giving the decoder that loads it.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder

interface WidgetStateResource : WidgetState {
    val id: String?
    val revision get() : Any? = null
    val decoder: InputDecoder
}
