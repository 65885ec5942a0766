/*
 * Wraps the Lightroom v2 REST API: one AdobeHttpClient, built from the key and token, sends the
 * catalog and health requests and is shared with each CatalogEndpoint handed out.
 */
package de.brilaro.adobe.client

import de.brilaro.adobe.client.response.Catalog
import de.brilaro.adobe.client.response.Health
import de.brilaro.adobe.client.util.AdobeHttpClient
import de.brilaro.adobe.client.util.BaseEndpoint
import de.brilaro.adobe.client.util.withoutAuthorizationMark
import io.ktor.client.request.get
import java.io.Closeable

class AdobeLightroomClient : BaseEndpoint, Closeable {

    constructor(apiKey: String, accessToken: String) : super(
        AdobeHttpClient(apiKey, accessToken),
        "https://lr.adobe.io/v2/"
    )

    suspend fun catalog(): Catalog {
        return httpClient.get(BaseEndpoint.fullPath(basePath, "catalog"))
    }

    suspend fun health(): Health {
        // The health check is sent without the Authorization header
        return httpClient.get(BaseEndpoint.fullPath(basePath, "health")) {
            // Only the attribute key is checked as a mark, so Unit serves as its value.
            attributes.put(withoutAuthorizationMark, Unit)
        }
    }

    /**
     * The endpoint reuses this client rather than opening its own connection.
     */
    fun catalogEndpoint(catalog_id: String): CatalogEndpoint {
        return CatalogEndpoint(httpClient, basePath, catalog_id)
    }


    /**
     * Closing here also stops requests from CatalogEndpoint objects obtained earlier.
     */
    override fun close() {
        httpClient.close()
    }
}
