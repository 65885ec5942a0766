/*
 * Exposes an EmojiSpan's typeface by reading it from the span's metadata.
 */
package androidx.emoji.text

val EmojiSpan.typeface
    get() = metadata.typeface
