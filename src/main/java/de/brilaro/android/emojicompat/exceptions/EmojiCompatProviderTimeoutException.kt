/*
 * Provider exception whose message includes the timeout in seconds.
 */
package de.brilaro.android.emojicompat.exceptions

class EmojiCompatProviderTimeoutException(seconds: Long) : EmojiCompatProviderException("EmojiCompat provider timeout exceeded at $seconds seconds")
