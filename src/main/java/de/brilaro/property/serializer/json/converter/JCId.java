/*
 * Converts an Id property to a nested JSON object filled in by Id.toJson, and rebuilds the Id with
 * Id.parse on read.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

import std.datasource.abstractions.dao.Id;

public class JCId implements JsonConverter {
    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(Id.class);
    }

    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {
        // The Id fills in a fresh object itself, so Id, not this converter, decides the fields
        // inside it.
        JSONObject json = new JSONObject();
        Id id = (Id) property.get();
        id.toJson(json);

        dest.put(property.getName(), json);
    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            // Id.parse returns a wrapper, and get() unwraps it before the Id is stored in the
            // property.
            Id id = Id.parse(src.getJSONObject(property.getName())).get();
            property.set(id);
        } else {
            // A missing key sets the property to null.
            property.set(null);
        }

    }
}
