package de.brilaro.cewe.cwImageAssigner

import de.brilaro.android_native.vut_jni.vec2i

/**
 * Pixel size plus a zoom limit, as passed to the native assigner.
 */
interface Image {
    val size: vec2i

    /**
     * Maximum digital zoom for cropping, so the image is never scaled up too far.
     * 1.0 defines that the image mustn't be scaled at all.
     * 2.0 defines that the image is never scaled more than a factor of 2.
     */
    val digitalZoom: Double
}
