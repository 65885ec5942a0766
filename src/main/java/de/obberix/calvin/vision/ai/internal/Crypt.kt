package de.obberix.calvin.vision.ai.internal

/**
 * The native library is loaded once, on first access to this object.
 */
internal object Crypt {
    init {
        // Loads the native library providing decrypt.
        System.loadLibrary("calvin-crypt")
    }

    /**
     * Returns null when the data cannot be decrypted.
     */
    external fun decrypt(data: ByteArray): ByteArray?
}
