/*
 * Declares locating a DTO as a list of DTOs for a fit size, or a DSErr.
 */
package std.datasource.abstractions.ds;

import java.util.List;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;

public interface DSBlobLocator {

   Result<List<DTO>, DSErr> locate(DTO DTO, int fitSize);

}
