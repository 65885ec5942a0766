/*
 * Base exception for EmojiCompat provider errors, carrying a caller-supplied message.
 */
package de.brilaro.android.emojicompat.exceptions

open class EmojiCompatProviderException(message: String) : Exception(message)
