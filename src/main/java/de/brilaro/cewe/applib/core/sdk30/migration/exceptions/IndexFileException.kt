/*
 * Represents an IO migration failure with the index file, always carrying its IOException cause.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.exceptions

import java.io.IOException

class IndexFileException(msg: String, cause: IOException) : IOMigrationException(msg, cause)
