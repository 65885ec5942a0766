/*
 * Immutable string field for a remote project identifier; setValue builds and returns a fresh
 * instance with the new value instead of changing this one.
 */
package de.brilaro.cewe.project;

import std.datasource.abstractions.dao.FieldString;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * This Wrapper for the Resource: <RemoteProjectId></RemoteProjectId>
 */
public final class DTRemoteProjectId extends ImmutableDataTransfer<String> implements FieldString {

    public DTRemoteProjectId(String value) {
        super(value);
    }

    @Override
    public DTRemoteProjectId setValue(String value) {
        return new DTRemoteProjectId(value);
    }
}
