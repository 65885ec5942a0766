/*
 * Serves as the base migration exception, whose message and cause may both be null.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.exceptions

open class MigrationException(msg: String?, cause: Throwable?) : Exception(msg, cause)
