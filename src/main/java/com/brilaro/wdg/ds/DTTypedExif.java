package com.brilaro.wdg.ds;

import com.brilaro.wdg.MetaTags;

import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * Immutable data transfer holding the typed EXIF tags of an entry.
 */
public class DTTypedExif extends ImmutableDataTransfer<MetaTags.TypedExif> {

    public DTTypedExif(MetaTags.TypedExif exif) {
        super(exif);
    }

    @Override
    public DTTypedExif setValue(MetaTags.TypedExif exif) {
        return new DTTypedExif(exif);
    }
}
