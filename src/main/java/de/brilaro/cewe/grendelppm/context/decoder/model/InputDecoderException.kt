/*
 * Wraps decoder failures in InputDecoderException but lets interruptions through unchanged; call
 * only rethrows, while callAndLog also logs under the logger of the given class.
 */
package de.brilaro.cewe.grendelppm.context.decoder.model

import de.brilaro.core.concurrent.Interrupt
import org.slf4j.LoggerFactory

open class InputDecoderException @JvmOverloads constructor(message: String = "", cause: Throwable? = null) :
    Exception(message, cause) {
    companion object {
        @Throws(InputDecoderException::class, InterruptedException::class)
        inline fun <T> call(errorMessage: () -> String, block: () -> T): T {
            return try {
                block()
            } catch (e: Throwable) {
                // Interrupt.rethrow runs first so an interruption escapes as it is instead of
                // being wrapped, and the message lambda is evaluated only when a failure occurs.
                Interrupt.rethrow(e)
                throw InputDecoderException(errorMessage(), e)
            }
        }

        fun <T> callAndLog(clazz: Class<*>, errorMessage: () -> String, block: () -> T): T {
            return try {
                block()
            } catch (e: Throwable) {
                Interrupt.rethrow(e)
                val exception = InputDecoderException(errorMessage(), e)
                LoggerFactory.getLogger(clazz).error("", exception)
                throw exception
            }
        }
    }
}
