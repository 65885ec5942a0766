package de.brilaro.cewe.applib.core.maic.service.model

/**
 * Failure of the MAIC engine (clustering, evaluation or layouting), wrapping its cause.
 */
class MaicException : Exception {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
