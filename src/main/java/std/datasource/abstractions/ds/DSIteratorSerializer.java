/*
 * Declares two-way conversion between an Iterator of DTOs and a JSONObject, each giving a DSErr on
 * failure. marshal also takes a DTOLoopInterceptor, which receives a DTO with a JSONObject and
 * answers None or a DSErr. marshal may throw ClassCastException.
 */
package std.datasource.abstractions.ds;

import de.brilaro.core.json.JSONObject;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.Iterator;

public interface DSIteratorSerializer {
   Result<JSONObject, DSErr> marshal(Iterator<DTO> it, DTOLoopInterceptor intercept)  throws ClassCastException;

   Result<Iterator<DTO>, DSErr> unmarshal(JSONObject obj);

   interface DTOLoopInterceptor{
      Result<None, DSErr> onIntercept(DTO dto, JSONObject jo);
   }

}
