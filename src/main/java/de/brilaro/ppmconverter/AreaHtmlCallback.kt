/*
 * Converts one HTML area into its exported text and styling values.
 */
package de.brilaro.ppmconverter

import de.brilaro.cewe.wdyppm.v1.AreaHtml

fun interface AreaHtmlCallback {
    fun call(areaHtml: AreaHtml): AreaHtmlExportData
}
