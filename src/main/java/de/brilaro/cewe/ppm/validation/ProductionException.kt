package de.brilaro.cewe.ppm.validation

import java.io.IOException

/**
 * Base class for all exception that can occur during the process of production validation
 *
 * [projectId]: Id of the PPM project that was the cause for the exception
 */
open class ProductionException @JvmOverloads constructor(msg: String? = null, cause: Throwable? = null) : IOException(msg, cause) {
    /**
     * Left null by both constructors; whoever catches or throws the exception sets it afterwards.
     */
    var projectId: String? = null
}
