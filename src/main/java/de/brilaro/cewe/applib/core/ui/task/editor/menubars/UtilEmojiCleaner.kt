package de.brilaro.cewe.applib.core.ui.task.editor.menubars

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.Toast

import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.EmojiSpan

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.emojicompat.emojiRegex
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.analytics.Tracking
import de.brilaro.cewe.applib.core.analytics.logging.ActionType
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction
import de.brilaro.cewe.applib.core.analytics.logging.actions.IssueAction

import std.RefObject
import std.concurrent.FlatLock

object UtilEmojiCleaner {
    /** Liest Emojiranges erkannt von [EmojiCompat] aus [text] aus */
    private fun getNotoColorEmojiRanges(text: CharSequence?): List<IntRange> {
        val text = text?.toString() ?: return emptyList()
        // Replacing all emojis makes every one EmojiCompat can render a span, so the spans list
        // exactly the supported ranges.
        val processed = EmojiCompat.get().process(text, 0, text.length, Int.MAX_VALUE, EmojiCompat.REPLACE_STRATEGY_ALL)
        if (processed !is Spanned) return emptyList()
        return processed.getSpans(0, text.length, EmojiSpan::class.java).map {
            // Span ends are exclusive, the IntRange is inclusive, hence the minus one so the
            // ranges compare equal to regex ranges.
            IntRange(processed.getSpanStart(it), processed.getSpanEnd(it) - 1)
        }
    }

    /** Liest Emojiranges erkannt von [emojiRegex] aus [text] aus */
    private fun getUnicodeEmojiRanges(text: CharSequence?): List<IntRange> =
        emojiRegex.findAll(text ?: "").map { it.range }.toList()

    /** Testet [text] auf Unicode-Emojis */
    @JvmStatic
    fun hasEmojis(text: CharSequence?): Boolean = emojiRegex.containsMatchIn(text ?: "")

    /** Gibt [text] ohne Unicode-Emojis zurück */
    @JvmStatic
    fun withoutEmojis(text: CharSequence?): String = emojiRegex.replace(text ?: "", "")

    /** Löscht die Elemente von [ranges] aus [input] und gibt die gelöschten Strings zurück */
    private fun deleteRanges(input: Editable?, ranges: List<IntRange>): List<String> {
        if (input == null) return emptyList()
        // Texts are read before any deletion, because deleting shifts later indices.
        val deleted = ranges.map { input.substring(it) }
        // Deleting from the back keeps the indices of the ranges still to be deleted valid.
        ranges.sortedByDescending { it.last }.forEach { input.delete(it.first, it.last + 1) }
        return deleted
    }

    /** Löscht alle Unicode-Emojis aus [input] und gibt sie zurück */
    @JvmStatic
    fun deleteAllEmojis(input: Editable?): List<String> {
        return deleteRanges(input, getUnicodeEmojiRanges(input))
    }

    /** Löscht alle Unicode-Emojis, die [EmojiCompat] nicht erkennt, aus [input] und gibt sie zurück */
    @JvmStatic
    fun deleteUnsupportedEmojis(input: Editable?): List<String> {
        val before = getUnicodeEmojiRanges(input)
        val after = getNotoColorEmojiRanges(input)
        // Only ranges matching exactly are removed from the list; an emoji whose range differs
        // between regex and EmojiCompat counts as unsupported.
        val ranges = before - after
        return deleteRanges(input, ranges)
    }

    /** Gibt einen [TextWatcher] zurück, der die nicht unterstützten Unicode-Emojis innerhalb eines beliebigen [Editable] löscht */
    @JvmStatic
    fun getUnsupportedEmojiDeletingTextWatcher(context: Context) = object : TextWatcher {
        var guard = FlatLock()
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Deleting changes the Editable and fires afterTextChanged again; the lock skips that
            // nested call.
            guard.tryLocked {
                val deleted = deleteUnsupportedEmojis(s)
                if (deleted.isNotEmpty()) {
                    Tracking.logAction(TrackingAction(IssueAction.EMOJI_EDITOR.name, ActionType.LOG_ONLY))
                }
            }
        }
    }

    /** Gibt einen [TextWatcher] zurück, der alle Unicode-Emojis innerhalb eines beliebigen [Editable] löscht */
    @JvmStatic
    fun getEmojiDeletingTextWatcher(enableDeletionReference: RefObject<Boolean>) = object : TextWatcher {
        var guard = FlatLock()
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            guard.tryLocked {
                // The flag is read on every change, so deletion can be switched on or off without
                // replacing the watcher.
                if (enableDeletionReference.get()) deleteAllEmojis(s)
            }
        }
    }

    /** Zeigt einen Toast an, der mitteilt, dass ein Text nicht unterstützte Emojis enthält */
    @JvmStatic
    fun showEmojiNotSupportedToast(context: Context) {
        // Toasts need the main thread, so this may be called from any thread.
        main.runNow {
            Toast.makeText(context, context.getText(R.string.refinement_emoji_not_supported), Toast.LENGTH_SHORT).show()
        }
    }
}
