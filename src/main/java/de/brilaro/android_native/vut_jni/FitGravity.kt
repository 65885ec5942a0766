package de.brilaro.android_native.vut_jni

/**
 * Defines where the aligned ViewPort is placed if using FitMode
 */
enum class FitGravity {
    /**
     * Put the ViewPort in the top or left (Start)
     */
    START,

    /**
     * Put the ViewPort in the mid (Middle)
     */
    MID,

    /**
     * Put the ViewPort in the bottom or right (End)
     */
    END
}
