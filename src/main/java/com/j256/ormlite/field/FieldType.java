package com.j256.ormlite.field;

/**
 * Instances of this class represent a field that is persisted into the database.
 */
public class FieldType {
}
