/*
 * Holds decoded import details, where only fileName and the original width and height are readable
 * outside this class.
 */
package de.brilaro.adobe.client.response.common.payload

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes with an empty string or
 * zero.
 */
@Serializable
data class ImportSource(
   val fileName: String = "",
   private val fileSize: Long = 0,
   val originalWidth: Int = 0,
   val originalHeight: Int = 0,
   private val sha256: String = "",
   private val importedOnDevice: String = "",
   private val importedBy: String = "",
   private val importTimestamp: String = "",
   private val contentType: String = "",
)
