package de.brilaro.cewe.grendelppm.context.decoder.model

/**
 * Holds either a decoded value or the InputDecoderException that stopped it.
 */
sealed class InputDecoderResult<out T> {

    class Success<T>(val value: T) : InputDecoderResult<T>()
    class Failure(val error: InputDecoderException) : InputDecoderResult<Nothing>()

    /**
     * Returns the value if successful, or throws the exception otherwise.
     */
    @Throws(InputDecoderException::class)
    fun getOrThrow(): T = when (this) {
        is Success -> value
        is Failure -> throw error
    }

    companion object {
        /**
         * Runs [block] catching [InputDecoderException], returning an [InputDecoderResult].
         * Non-[InputDecoderException] throwables must NOT be caught here.
         */
        inline fun <T> runCatching(block: () -> T): InputDecoderResult<T> =
            try {
                // Only InputDecoderException becomes a Failure; every other throwable propagates
                // to the caller.
                Success(block())
            } catch (e: InputDecoderException) {
                Failure(e)
                // Do NOT catch other Throwables like InterruptedException, OOM, etc. here
            }
    }
}
