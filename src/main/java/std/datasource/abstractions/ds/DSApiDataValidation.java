/*
 * Declares one check on an endpoint, path and header map, giving a Boolean result or a DSErr.
 */
package std.datasource.abstractions.ds;

import java.util.Map;

import std.Result;
import std.datasource.DSErr;

public interface DSApiDataValidation {
    Result<Boolean, DSErr> checkApiData(String endPoint, String path, Map<String,String> headers);
}
