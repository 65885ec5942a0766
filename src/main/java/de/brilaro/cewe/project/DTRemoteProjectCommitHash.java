/*
 * Immutable string field holding a remote project's commit hash; setValue never mutates but
 * returns a new wrapper around the given value, leaving this one unchanged.
 */
package de.brilaro.cewe.project;

import std.datasource.abstractions.dao.FieldString;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * Wrapper for the commit hash of a remote project.
 */
public final class DTRemoteProjectCommitHash extends ImmutableDataTransfer<String> implements FieldString {

    public DTRemoteProjectCommitHash(String value) {
        super(value);
    }

    @Override
    public DTRemoteProjectCommitHash setValue(String value) {
        return new DTRemoteProjectCommitHash(value);
    }
}
