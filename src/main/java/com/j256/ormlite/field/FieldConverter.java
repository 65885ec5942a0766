package com.j256.ormlite.field;

/**
 * Definition for classes that are able to convert to and from the SQL and Java versions for various data persisters.
 */
public interface FieldConverter {
}
