/*
 * Sets up the app-wide EmojiCompat with a downloadable emoji font, and lets callers wait until it
 * is ready. Each construction builds a FontRequestEmojiCompatConfig, passing the helper from
 * setFontProviderHelper if one was set, then calls EmojiCompat.init and starts loading. The helper
 * is read only in init, so it must be set before construction. get() returns EmojiCompat.get() at
 * once when loading has succeeded. Otherwise it calls awaitInit, which restarts a failed load,
 * polls the load state and throws on timeout or failure.
 */
package de.brilaro.android.emojicompat

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig
import de.brilaro.android.emojicompat.exceptions.EmojiCompatProviderException
import de.brilaro.android.emojicompat.exceptions.EmojiCompatProviderFailedException
import de.brilaro.android.emojicompat.exceptions.EmojiCompatProviderTimeoutException
import de.brilaro.android.emojicompat.internal.StopWatchNow
import de.brilaro.android.emojicompat.internal.logInitCallback
import org.slf4j.LoggerFactory

/**
 * Ensures that we have an emoji compat support.
 * The idea is that in most cases we have emoji compat enabled and we need a single place
 * to install and maintain/wait for it.
 */
class EmojiCompatProvider(context: Context) {

    companion object {
        /**
         * Read once per construction in init. Setting it afterwards affects only later instances.
         */
        private var fontProviderHelper: FontRequestEmojiCompatConfig.FontProviderHelper? = null
        fun setFontProviderHelper(helper: FontRequestEmojiCompatConfig.FontProviderHelper?){
            fontProviderHelper = helper
        }

        private val fontRequest = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            "Noto Color Emoji Compat",
            R.array.com_google_android_gms_fonts_certs
        )
    }

    init {
        val helper = fontProviderHelper
        val emojiConfig = if(helper != null) {
            FontRequestEmojiCompatConfig(context, fontRequest, helper)
        } else {
            FontRequestEmojiCompatConfig(context, fontRequest)
        }
        // The font fetch is retried with exponential backoff for up to 10 * 60 * 1000 = 600,000
        // ms.
        emojiConfig.setRetryPolicy(FontRequestEmojiCompatConfig.ExponentialBackoffRetryPolicy(10 * 60 * 1000L))
        // With MANUAL, loading starts only through the explicit load() calls here and in
        // awaitInit.
        emojiConfig.setMetadataLoadStrategy(EmojiCompat.LOAD_STRATEGY_MANUAL)

        // true makes emoji presentation the default, and the list is passed as that setting's
        // exception list.
        emojiConfig.setUseEmojiAsDefaultStyle(
            true,
            listOf(
                0x23,  // # --> #️⃣
                0x2a,  // * --> *️⃣
                0x0030,  // 0 --> 0️⃣
                0x0031,  // 1 --> 1️⃣
                0x0032,  // 2
                0x0033,  // 3
                0x0034,  // 4
                0x0035,  // 5
                0x0036,  // 6
                0x0037,  // 7
                0x0038,  // 8
                0x0039,  // 9
                0x00a9,  // copyright --> copyright️
                0x00ae,  // registered --> registered️
            )
        )
        // Replaces every emoji EmojiCompat knows, including ones the system font could already
        // draw.
        emojiConfig.setReplaceAll(true)

        LoggerFactory.getLogger("javaClass").info("Initializes EmojiCompat ...")
        val emojiCompat = EmojiCompat.init(emojiConfig)
        emojiCompat.load()
        emojiCompat.logInitCallback()
    }

    @Throws(InterruptedException::class, EmojiCompatProviderException::class)
    private fun awaitInit(emojiCompat: EmojiCompat, timeout: Long) {
        // try to reset previous failed state
        if (emojiCompat.getLoadState() == EmojiCompat.LOAD_STATE_FAILED) {
            LoggerFactory.getLogger("javaClass").info("Initializes EmojiCompat again after previous failure ...")
            emojiCompat.load()
            emojiCompat.logInitCallback()
        }

        // bound the waiting time by the given timeout
        val stopWatch = StopWatchNow()

        // Polls every 20 ms and stops as soon as the state leaves LOADING or timeout milliseconds
        // have passed.
        while (emojiCompat.getLoadState() == EmojiCompat.LOAD_STATE_LOADING && stopWatch.currentMillis() < timeout) {
            Thread.sleep(20)
        }

        // if we are in a LOADING state, the timeout must have been reached
        if (emojiCompat.getLoadState() == EmojiCompat.LOAD_STATE_LOADING) {
            throw EmojiCompatProviderTimeoutException(stopWatch.currentSeconds())
        }
        if (emojiCompat.getLoadState() == EmojiCompat.LOAD_STATE_FAILED) {
            throw EmojiCompatProviderFailedException()
        }
    }

    @Throws(
        InterruptedException::class,
        EmojiCompatProviderException::class
    )
    /**
     * timeout is in milliseconds, 20,000 by default. The renderer calls this before every process
     * call. Thread.sleep in awaitInit can throw InterruptedException.
     */
    fun get(timeout: Long = 20_000): EmojiCompat {
        val emojiCompat = EmojiCompat.get()
        if (emojiCompat.getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            awaitInit(emojiCompat, timeout)
        }
        return emojiCompat
    }


}
