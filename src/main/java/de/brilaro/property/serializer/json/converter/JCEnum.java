/*
 * Serializes the constants of one enum type, fixed when the converter is built, as the constant's
 * name string. On read it finds the constant with that name again.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Property;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.Arrays;
import java.util.List;

public class JCEnum implements JsonConverter {

    /**
     * The enum class whose constants are searched on read, and the only class getConvertibles
     * reports, so each instance serves one enum type.
     */
    private final Class<?> enumType;


    public JCEnum(Class<?> enumType) {
        this.enumType = enumType;
    }

    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(enumType);
    }

    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {
        // name() is used rather than toString(), so the stored text is exactly what the lookup in
        // toProperty compares against.
        dest.put(property.getName(), ((Enum) property.get()).name());

    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            String name = src.getString(property.getName());
            // Scans getEnumConstants in order and compares names exactly, case included, setting
            // the first match. If no name matches, set is never called and the property keeps its
            // previous value.
            for (Object ordinal : enumType.getEnumConstants()) {
                if (((Enum) ordinal).name().equals(name)) {
                    property.set(ordinal);
                    break;
                }
            }
        } else {
            property.set(null);
        }
    }
}
