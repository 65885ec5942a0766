/*
 * Widget state whose build yields a rectangle held as vec4d bounds.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.vec4d

interface WidgetStateRect : WidgetState {
    val bounds: vec4d
}
