/*
 * Stores a Character property as a one-character JSON string, and restores it from the first
 * character of that string.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

public class JCCharacter implements JsonConverter {
    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(Character.class);
    }

    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {
        // toString turns the char 'x' into the string "x", which is what the read side expects.
        dest.put(property.getName(), property.get().toString());
    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            // Only the first character is kept, so "xyz" reads back as 'x'; an empty string makes
            // charAt throw StringIndexOutOfBoundsException.
            property.set(src.getString(property.getName()).charAt(0));
        } else {
            property.set(null);
        }

    }
}
