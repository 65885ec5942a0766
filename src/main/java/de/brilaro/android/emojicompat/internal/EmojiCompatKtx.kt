/*
 * Registers an EmojiCompat init callback that only logs the outcome through SLF4J: an info line on
 * success, or an error with the throwable on failure.
 */
package de.brilaro.android.emojicompat.internal

import androidx.emoji.text.EmojiCompat
import org.slf4j.LoggerFactory

internal fun EmojiCompat.logInitCallback() {
    registerInitCallback(object : EmojiCompat.InitCallback() {
        override fun onInitialized() {
            LoggerFactory.getLogger(javaClass.name).info("Succeeded loading EmojiCompat")
        }

        override fun onFailed(throwable: Throwable?) {
            LoggerFactory.getLogger(javaClass.name).error("Failed loading EmojiCompat", throwable)
        }
    })
}
