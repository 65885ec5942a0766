/*
 * States exposing a mat3d; isIdentity compares it by == with one shared default-constructed mat3d.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.mat3d

interface WidgetStateMatrix : WidgetState {
    val matrix: mat3d

    val isIdentity: Boolean
        get() = matrix == identityMatrix

    companion object {
        val identityMatrix = mat3d()
    }
}
