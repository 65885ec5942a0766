package de.brilaro.cewe.applib.core.utils.renderExecutor

import android.content.Context
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.lru_executor.LRUExecutor
import java.lang.ref.WeakReference

abstract class DispatchWithErrorHandling<KeyType, ValueType>(
    val context: Context,
    val executor: LRURenderExecutor<KeyType, ValueType>
) : LRUExecutor.Dispatch<KeyType, ValueType> {


    enum class ErrorHandlingState {
        None,

        /**
         * Error handling is finished, do something with the result
         */
        Finished,

        /**
         * wait and retry..
         */
        RetryAgain,

        /**
         * Got an error which could not be handled by the [GlobalErrorQueue]
         */
        CanceledOrFixed
    }

    internal var errorHandlingState = ErrorHandlingState.None
        private set

    abstract fun getErrorForHandling(value: ValueType): Throwable?


    private fun tryHandleError(key: KeyType, error: Throwable?) {
        // A first error goes to the global queue and the key is requested again. After RetryAgain,
        // Finished or CanceledOrFixed, any further error just ends handling, which limits it to one
        // retry round.
        errorHandlingState = if (error != null && errorHandlingState !in ERROR_HANDLING_RUNNING) {
            try {
                GlobalErrorQueue.handleErrorOrThrow(context, error)
                ErrorHandlingState.RetryAgain
            } catch (t: Throwable) {
                ErrorHandlingState.CanceledOrFixed
            }.also {
                // The cached value is invalidated first so that the new request renders again
                // instead of returning the failing result.
                executor.invalidate(key)
                // Weak reference: the executor does not keep this dispatch alive, so the caller
                // has to hold it.
                executor.request(key, WeakReference(this))
            }
        } else {
            ErrorHandlingState.Finished
        }
    }

    abstract fun onValue(key: KeyType, value: ValueType, state: ErrorHandlingState)

    override fun onValue(key: KeyType, value: ValueType) {
        val error = getErrorForHandling(value)
        tryHandleError(key, error)
        // The state given is the one set by this call's error check.
        onValue(key, value, errorHandlingState)
    }

    override fun onError(key: KeyType, error: Throwable) = tryHandleError(key, error)

    private companion object {
        private val ERROR_HANDLING_RUNNING = arrayOf(
            ErrorHandlingState.Finished,
            ErrorHandlingState.RetryAgain,
            ErrorHandlingState.CanceledOrFixed
        )
    }
}
