package std.datasource.abstractions.ds;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * Defines the ability to create a subset data source with just all referenced variables.
 * The id is the offset, where the zero (0) refers to the current id as the null offset.
 */
public interface DSIdSubSet {
   /**
    * Offset zero denotes the current id. Sort order decides which entries follow it.
    */
   Result<DataSource, DSErr> subset(String sortOrder, Id offset);
}
