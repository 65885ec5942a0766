/*
 * A list of items that also carries named links, where next gives the "next" link's href or null.
 */
package de.brilaro.adobe.client.response.common

interface Page<T> : List<T> {

    val links: Map<String, Link>
    val next: String?
        get() = links["next"]?.href
}
