package de.brilaro.cewe.resources.provider.assetprovider;

import std.datasource.DataSource;

/**
 * user assets like config files or images are copied and zipped by this provider
 */
public interface AssetProvider {

    /**
     * get data source to access assets
     */
    DataSource getRoot();
}
