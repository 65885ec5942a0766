/*
 * Provider exception with a fixed message for failed metadata loading.
 */
package de.brilaro.android.emojicompat.exceptions

class EmojiCompatProviderFailedException : EmojiCompatProviderException("EmojiCompat provider failed to load metadata")
