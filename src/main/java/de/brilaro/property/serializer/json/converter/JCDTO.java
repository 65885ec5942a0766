/*
 * Hands DTO conversion to the shared DTOFactory. The DTO becomes a nested JSON object under the
 * property's name, and on read that object is turned back into a DTO by the same factory.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

import std.datasource.DTO;
import std.datasource.DTOFactory;

public class JCDTO implements JsonConverter {
    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(DTO.class);
    }

    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {

        // The serializer argument is not used; DTOFactory.getFactory() builds the nested object on
        // its own.
        JSONObject d = DTOFactory.getFactory().toJson((DTO) property.get());

        dest.put(property.getName(), d);
    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {

        if (src.has(property.getName())) {
            // The nested object is passed to the factory's fromJson, and its result is stored as
            // is.
            property.set(DTOFactory.getFactory().fromJson(src.getJSONObject(property.getName())));
        } else {
            // A missing key sets the property to null.
            property.set(null);
        }
    }
}
