package de.brilaro.cewe.svg_designs.collection;

import std.datasource.abstractions.dao.Path;

/**
 * Identifies the design of a collection: its element id, its id and the folder of its files.
 */
public class DesignCollectionMeta {
    private final String mDesignElementId;
    private final String mDesignId;
    private final Path mDesignPath;

    public DesignCollectionMeta(String designElementId, String designId, Path designPath) {
        mDesignElementId = designElementId;
        mDesignId = designId;
        mDesignPath = designPath;
    }

    public String getDesignElementId() {
        return mDesignElementId;
    }

    public String getDesignId() {
        return mDesignId;
    }

    public Path getDesignPath() {
        return mDesignPath;
    }
}
