/*
 * Contract for converters: toProperty reads one property from JSON, toJson writes it, and
 * getConvertibles lists the classes handled.
 */
package de.brilaro.property.serializer.json;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;

import java.util.List;

public interface JsonConverter {
    public void toProperty(Json json, JSONObject root, Property property);
	public void toJson(Json json, Property property, JSONObject root);
    public List<Class<?>> getConvertibles();
}
