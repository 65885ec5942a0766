/*
 * A ProductionException that also exposes the Area it concerns.
 */
package de.brilaro.cewe.ppm.validation

import de.brilaro.cewe.wdyppm.v1.Area

class ProductionEmojiEmbeddingFailedException(val area: Area, message: String) : ProductionException(message)
