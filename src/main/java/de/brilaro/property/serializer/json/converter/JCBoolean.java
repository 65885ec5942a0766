/*
 * Writes a Boolean property as a JSON value under the property's name and reads it back with
 * getBoolean.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

public class JCBoolean implements JsonConverter {

    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(Boolean.class);
    }


    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {
        // The value is put unchanged, keyed by getName(), which is the same key toProperty looks
        // up.
        dest.put(property.getName(), property.get());

    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            property.set(src.getBoolean(property.getName()));
        } else {
            // An absent key sets the property to null rather than false, so "missing" and "false"
            // stay distinct.
            property.set(null);
        }

    }
}
