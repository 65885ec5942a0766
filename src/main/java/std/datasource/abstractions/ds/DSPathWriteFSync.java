/*
 * Adds no methods to DSPathWrite; implementing it only marks a path writer with this type.
 */
package std.datasource.abstractions.ds;

public interface DSPathWriteFSync extends DSPathWrite {

}
