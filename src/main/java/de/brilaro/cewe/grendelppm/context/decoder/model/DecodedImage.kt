/*
 * Pairs a decoded bitmap with the size reported as its original.
 */
package de.brilaro.cewe.grendelppm.context.decoder.model

import android.graphics.Bitmap
import de.brilaro.android_native.vut_jni.vec2i

data class DecodedImage(val bitmap: Bitmap, val originalSize: vec2i)
