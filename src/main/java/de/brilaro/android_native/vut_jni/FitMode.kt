package de.brilaro.android_native.vut_jni

/**
 * Defines how the ViewPort should be fit.
 */
enum class FitMode {
    /**
     * Nothing should be overwritten and aligned by the users choice
     */
    NONE,

    /**
     * Scale in all dimensions independently until the whole room is covered, used in
     * conjunction with the FitGravity and GuideViewport.
     */
    STRETCH,

    /**
     * Keep the aspect ratio intact and ensure the whole view port room is covered by the content
     */
    MEET,

    /**
     * Keep the aspect ration intact, not ensuring that the whole room is covered
     */
    SLICE
}
