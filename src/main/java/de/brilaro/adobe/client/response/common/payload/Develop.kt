package de.brilaro.adobe.client.response.common.payload

import kotlinx.serialization.Serializable

/**
 * The develop settings of an asset; the app reads none of them.
 */
@Serializable
class Develop
