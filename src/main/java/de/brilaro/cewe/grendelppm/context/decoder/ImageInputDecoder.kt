package de.brilaro.cewe.grendelppm.context.decoder

import std.datasource.DataSourcePool

/**
 * The decoder of the images of a project: photos and cliparts of the data source pool.
 *
 * @param isPreview for previews the size of an image is taken from the cached image information
 *                  instead of the image itself
 */
class ImageInputDecoder @JvmOverloads constructor(pool: DataSourcePool, isPreview: Boolean = false) :
    BitmapInputDecoder(pool, !isPreview)
