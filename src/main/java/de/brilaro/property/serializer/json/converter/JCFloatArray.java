/*
 * Handles primitive float[] properties. On write the array is given to a new JSONArray; on read
 * the JSON array is copied element by element into a fresh float[].
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

public class JCFloatArray implements JsonConverter {
    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(float[].class);
    }

    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {
        float[] f = (float[]) property.get();
        // The primitive array is handed straight to the JSONArray constructor instead of being
        // copied element by element as JCArrayFloat does.
        dest.put(property.getName(), new JSONArray(f));
    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            JSONArray array = src.getJSONArray(property.getName());
            int l = array.length();
            // The new array has exactly the JSON array's length, so an empty JSON array gives a
            // zero-length array, not null.
            float tmp[] = new float[l];
            for (int i = 0; i < l; i++) {
                // Each element is read as double and narrowed to float.
                tmp[i] = (float) array.getDouble(i);
            }

            property.set(tmp);
        } else {
            // A missing key sets null.
            property.set(null);
        }

    }
}
