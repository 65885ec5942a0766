package de.brilaro.json_utils;

import org.json.JSONException;
import org.json.JSONObject;

/*
  Access values inside a JSONObject using a path
 */
public class JsonPath {

    // resolve the value of a JSONObject following a Path (e.g. a/b/c or a/b/c/integer() )
    // carefull: the last resolved value is interpreted differently!!!
    // "a/b/c/d" ->  the value can be accessed by JSONObject child=inputJson.get("a"); JSONObject childs_child1=child.get("b");  JSONObject childs_child2=childs_child1.get("c") ; childs_child2.get("d")
    // "a/b/c/d()" ->  the accessor d() reads field "c": JSONObject child=inputJson.get("a"); JSONObject childs_child1=child.get("b"); d() applied to childs_child1 with key "c"
    static Object resolve(Object baseObject, String pathArray) throws JSONException {
        // A null path returns the base object unchanged.
        if (pathArray == null) return baseObject;

        JSONObject mInputJson = (JSONObject)baseObject;
        try {
            // Example: "a/b/integer()" gives ["a","b","integer()"]; "a" is walked into and
            // integer() reads key "b".
            String[] mPath = pathArray.split("/"); //path inside mInputJson
            int end;

            //check if path.last string is an accessor - which is not seen as part of path - or a simple path-element
            boolean isAccessor = mPath[mPath.length-1].endsWith("()");
            // With an accessor, the last two elements are a key and a function, so the walk stops
            // one step earlier.
            if(isAccessor) end = mPath.length-1; //execute last element seperate below
            else end = mPath.length;
            //get corresponding JSONObject
            for(int i = 0; i < end-1; i++){
                // Every element except the final key must be a JSONObject, otherwise getJSONObject
                // throws.
                mInputJson = mInputJson.getJSONObject(mPath[i]);
            }

            //now get value from JSONObject. for path.last element check if it is an function or a direct object-accessor
            if(isAccessor) {
                //target is defined by a function accessing mInputJSON[mPath[mPath.length-2] // here mPath.length >= 2  
                // getAccessor returns a JsonAccessor, we pass mInputJSON and mPath[mPath.length-2] and return value
                return JsonAccessor.getAccessor(mPath[mPath.length - 1]).get(mInputJson, mPath[mPath.length - 2]);
            } else
                //target is defined by mInputJSON[mPath[mPath.length-1]]
                return mInputJson.get(mPath[mPath.length-1]);
        } catch (Throwable t) {
            // Any failure, including a bad cast, an unknown accessor or a path that is too short,
            // is rethrown with the path and the current object.
            throw new JSONException(String.format("Error following path '%s' in object %s", pathArray, mInputJson.toString()), t);
        }
    }

}
