/*
 * Exposes a DataSourcePool to code that has to read from one.
 */
package de.brilaro.cewe.grendelppm.context.decoder.model

import std.datasource.DataSourcePool

interface DataSourcePoolProvider {
    val dsp: DataSourcePool
}
