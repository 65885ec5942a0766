/*
 * Holds an HTTP client and base path, and joins base paths to subpaths.
 */
package de.brilaro.adobe.client.util

import io.ktor.client.HttpClient

/**
 * Shared logic for the endpoint classes.
 */
open class BaseEndpoint(val httpClient: HttpClient, val basePath: String) {
    companion object {
        fun fullPath(basePath: String, subPath: String): String {
            // All slashes at the seam collapse to one: "a//" and "/b" give "a/b".
            return "${basePath.trimEnd('/')}/${subPath.trimStart('/')}"
        }
    }
}
