package de.brilaro.cewe.grendelppm.context.bindings

/**
 * A custom and minimalistic reimplementation of a union type. There are sensitive edge cases we have to consider.
 * E.g. resource is on cooldown, a new request is issued, triggering a resource loading error. The result will be a new loading error but a resource is available.
 */
sealed class LoadingState {

    /**
     * on first request
     */
    object Loading : LoadingState()

    /**
     * A resource is available and no error is recorded.
     */
    object Success : LoadingState()
    /**
     * An error is recorded and no resource is available.
     */
    data class Error(val error: Throwable) : LoadingState()

    /**
     * an error was present but a resource is available
     */
    data class ErrorButAvailable(val error: Throwable) : LoadingState()
}
