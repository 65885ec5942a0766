package de.obberix.dlp

import kotlinx.serialization.json.JsonBuilder

/**
 * The JSON settings of the DLP client: fields of the service that the model does not name are
 * skipped.
 */
object DLPHttpClientClosure1x1x1 : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
