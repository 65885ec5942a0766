/*
 * A slot in a template, described only by its size in doubles.
 */
package de.brilaro.cewe.cwImageAssigner

import de.brilaro.android_native.vut_jni.vec2d

interface Placeholder {
    val size: vec2d
}
