/*
 * Converts a Path property to a nested JSON object filled in by Path.toJson, and rebuilds the Path
 * with Path.parse on read.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

import std.datasource.abstractions.dao.Path;

public class JCPath implements JsonConverter {
    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(Path.class);
    }

    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {
        // The Path fills in a fresh object itself, so Path, not this converter, decides the fields
        // inside it.
        JSONObject json = new JSONObject();
        Path path = (Path) property.get();
        path.toJson(json);

        dest.put(property.getName(), json);
    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            // Path.parse returns a wrapper, and get() unwraps it before the Path is stored in the
            // property.
            Path path = Path.parse(src.getJSONObject(property.getName())).get();
            property.set(path);
        } else {
            // A missing key sets the property to null.
            property.set(null);
        }

    }
}
