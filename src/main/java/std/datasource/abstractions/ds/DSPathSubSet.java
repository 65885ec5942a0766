package std.datasource.abstractions.ds;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * Defines the ability to create a subset data source with just all referenced variables.
 */
public interface DSPathSubSet {
   /**
    * offset is a path here, not an id, unlike DSIdSubSet.
    */
   Result<DataSource, DSErr> subset(String sortOrder, Path offset);
}
