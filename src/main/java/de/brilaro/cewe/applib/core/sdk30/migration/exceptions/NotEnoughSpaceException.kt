/*
 * Reports insufficient storage, and is a MigrationException but not an IOMigrationException.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.exceptions

import java.io.IOException

open class NotEnoughSpaceException(msg: String, cause: IOException?) : MigrationException(msg, cause)
