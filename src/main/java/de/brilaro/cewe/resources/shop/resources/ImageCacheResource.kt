/*
 * Caches a shop image as an HTTP resource by URL and timestamp.
 */
package de.brilaro.cewe.resources.shop.resources

import de.brilaro.cewe.xtci.model.shop_system.Image

class ImageCacheResource(image: Image): HttpCacheResource(image.url, image.timestamp)
