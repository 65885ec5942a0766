/*
 * Holds an area's HTML with its alignment, font and colour as strings.
 */
package de.brilaro.ppmconverter

data class AreaHtmlExportData(
    val html: String,
    val alignment: String,
    val fontName: String,
    val fontSize: String,
    val hexColor: String
)
