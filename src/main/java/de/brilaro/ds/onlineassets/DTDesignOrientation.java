/*
 * Immutable long-valued field wrapper whose setValue returns a new instance instead of changing
 * this one.
 */
package de.brilaro.ds.onlineassets;

import std.datasource.abstractions.dao.FieldLong;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

public class DTDesignOrientation extends ImmutableDataTransfer<Long> implements FieldLong {

    public DTDesignOrientation(Long initial) {
        super(initial);
    }

    @Override
    public DTDesignOrientation setValue(Long value) {
        return new DTDesignOrientation(value);
    }
}
