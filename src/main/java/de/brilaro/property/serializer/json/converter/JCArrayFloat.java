/*
 * Converts an ArrayFloat property to a JSON array of numbers stored under the property's name, and
 * back again. On read the JSON array is copied into a float[], which ArrayFloat.fromValues turns
 * into a new ArrayFloat.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

import std.ArrayFloat;

public class JCArrayFloat implements JsonConverter {

    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(ArrayFloat.class);
    }


    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {
        ArrayFloat af = (ArrayFloat) property.get();
        JSONArray array = new JSONArray();
        // The index is a long because it is passed straight to ArrayFloat.get; elements are
        // appended in index order, so JSON order matches the source order.
        for (long i = 0, len = af.length(); i < len; i++) {
            array.put(af.get(i));
        }
        dest.put(property.getName(), array);

    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            JSONArray array = src.getJSONArray(property.getName());
            int l = array.length();
            float tmp[] = new float[l];
            for (int i = 0; i < l; i++) {
                // JSON numbers are read as double and narrowed to float, so a stored 0.1 comes
                // back as the float nearest to 0.1.
                tmp[i] = (float) array.getDouble(i);
            }

            property.set(ArrayFloat.fromValues(tmp));
        } else {
            // A missing key clears the property to null instead of leaving its old value.
            property.set(null);
        }
    }
}
