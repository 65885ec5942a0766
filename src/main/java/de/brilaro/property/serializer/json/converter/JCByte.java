/*
 * Writes a Byte property as a JSON number under its name, and reads it back as an int narrowed to
 * byte.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

public class JCByte implements JsonConverter {
    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(Byte.class);
    }

    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {
        dest.put(property.getName(), property.get());
    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            // The cast keeps only the low 8 bits, so a stored 200 reads back as -56 and 300 reads
            // back as 44.
            property.set((byte) src.getInt(property.getName()));
        } else {
            // A missing key sets null rather than 0.
            property.set(null);
        }

    }
}
