/*
 * Declares no methods; implementing it adds only this type as a marker.
 */
package std.datasource.abstractions.ds;

public interface DSIdCreate {
}
