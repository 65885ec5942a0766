/*
 * A content hash string paired with a byte size, as one value.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.util

data class HashAndSize(
    val hash: String,
    val size: Long
)
