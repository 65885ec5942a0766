/*
 * Represents an IO-related migration failure, whose IOException cause may be omitted.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.exceptions

import java.io.IOException

open class IOMigrationException(msg: String, cause: IOException?) : MigrationException(msg, cause) {
    constructor(msg: String): this(msg, null)
}
