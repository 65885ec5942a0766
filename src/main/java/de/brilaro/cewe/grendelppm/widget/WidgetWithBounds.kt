/*
 * Widget that exposes its rectangle as a vec4d bounds value.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.android_native.vut_jni.vec4d

interface WidgetWithBounds : Widget {
    val bounds: vec4d
}
