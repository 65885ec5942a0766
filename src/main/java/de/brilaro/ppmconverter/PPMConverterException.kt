/*
 * Sealed conversion error, where Export prefixes the given reason with a failure message.
 */
package de.brilaro.ppmconverter

sealed class PPMConverterException(message: String) : Exception(message) {

    class Export(msg: String) : PPMConverterException("PPMExport failed! Reason: $msg")

}
