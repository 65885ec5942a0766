/*
 * Turns objects that expose their properties into JSON objects and back, picking a converter for
 * each property by its type from one shared registry. A single instance holds the registry, which
 * is filled when the class loads, can be extended at run time, and gains an enum converter the
 * first time each enum type is met. Reading walks every property: present keys go through their
 * converter or are built as nested objects, and absent keys get the range default or null. Writing
 * leaves out null and default values, so a round trip restores them from the defaults.
 */
package de.brilaro.property.serializer.json;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.property.Properties;
import de.brilaro.property.PropertiesAccessor;
import de.brilaro.property.Property;
import de.brilaro.property.PropertyList;
import de.brilaro.property.PropertyWithRange;
import de.brilaro.property.PropertyWithType;
import de.brilaro.property.serializer.json.converter.JCArrayFloat;
import de.brilaro.property.serializer.json.converter.JCBoolean;
import de.brilaro.property.serializer.json.converter.JCByte;
import de.brilaro.property.serializer.json.converter.JCDTO;
import de.brilaro.property.serializer.json.converter.JCDouble;
import de.brilaro.property.serializer.json.converter.JCEnum;
import de.brilaro.property.serializer.json.converter.JCFloat;
import de.brilaro.property.serializer.json.converter.JCFloatArray;
import de.brilaro.property.serializer.json.converter.JCId;
import de.brilaro.property.serializer.json.converter.JCInteger;
import de.brilaro.property.serializer.json.converter.JCList;
import de.brilaro.property.serializer.json.converter.JCLong;
import de.brilaro.property.serializer.json.converter.JCPath;
import de.brilaro.property.serializer.json.converter.JCShort;
import de.brilaro.property.serializer.json.converter.JCString;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.Strings;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandleLocal;
import std.datasource.abstractions.dao.Path;

/**
 * Serializes property objects to and from JSON using registered converters.
 */
public final class Json {
    private static final Json instance = new Json();
    /**
     * Keyed by Class identity, so each class maps to exactly one converter; every access to the
     * map happens under the lock on this instance.
     */
    private Map<Class, JsonConverter> converters = new IdentityHashMap<Class, JsonConverter>();

    static {
        // er well we are rather tightly coupled to the datasource layer:
        instance.addConverter(new JCString());
        instance.addConverter(new JCBoolean());
        instance.addConverter(new JCInteger());
        instance.addConverter(new JCLong());
        instance.addConverter(new JCShort());
        instance.addConverter(new JCByte());
        instance.addConverter(new JCId());
        instance.addConverter(new JCPath());
        instance.addConverter(new JCDTO());
        instance.addConverter(new JCFloat());
        instance.addConverter(new JCDouble());
        instance.addConverter(new JCFloatArray());
        instance.addConverter(new JCArrayFloat());
        instance.addConverter(new JCList());
    }

    public static Json getInstance() {
        return instance;
    }

    public void addConverter(JsonConverter converter) {
        synchronized (this) {
            for (Class<?> clazz : converter.getConvertibles()) {
                if (converters.containsKey(clazz)) {
                    LoggerFactory.getLogger(getClass()).warn("type {} is redefined by {}", clazz, converter);
                }
                // The put follows the warning, so a later converter replaces an earlier one and
                // the last registration for a class wins.
                this.converters.put(clazz, converter);
            }
        }
    }

    public JsonConverter getConverter(Class<?> clazz) {
        synchronized (this) {
            return this.converters.get(clazz);
        }
    }

    /**
     * Builds an empty instance through Properties.create and fills it from the JSON; the cast
     * throws ClassCastException if the created object is not a PropertiesAccessor.
     */
    public <T> T create(Class<T> clazz, JSONObject json) {
        T instance = Properties.create(clazz);
        fromJson(json, (PropertiesAccessor) instance);
        return instance;
    }

    public void fromJson(final JSONObject json, PropertiesAccessor properties) {
        properties.forEach(prop -> {
            if (json.has(prop.getName())) {
                // The type picks the converter: list properties map to PropertyList, typed
                // properties to their declared class, and others to the class of their current
                // value.
                Class<?> clazz = getType(prop);
                if (clazz != null) {
                    ensureEnumConverter(clazz);
                }
                JsonConverter converter = Json.this.getConverter(clazz);
                if (converter == null) {
                    // With no converter, the key is read as a nested JSON object and built
                    // recursively into a new instance of the type.
                    prop.set(create(clazz, json.getJSONObject(prop.getName())));
                } else {
                    converter.toProperty(Json.this, json, prop);
                }
            } else {
                // A missing key overwrites the current value with the range default or null, so no
                // value from before the read survives.
                if (prop instanceof PropertyWithRange) {
                    prop.set(((PropertyWithRange) prop).getDefaultValue());
                } else {
                    prop.set(null);
                }
            }
            return true;
        });
    }


    public <T> Result<T, DSErr> read(final Class<T> clazz, DSHandleLocal handleLocal, Path fileName) {
        return DS.read(handleLocal, fileName, arg -> {
            String json = Strings.readUTF(arg);
            try {
                return Result.ok(Json.this.create(clazz, new JSONObject(json)));
            } catch (JSONException e) {
                // Wrapping the parse error in IOException lets it leave the callback, whose
                // signature admits that checked type.
                throw new IOException(e);
            }
        });
    }

    public Result<None, DSErr> write(DSHandleLocal handleLocal, Path fileName, final Object obj) {
        return DS.write(handleLocal, fileName, arg -> {
            JSONObject jobject = toJson(obj);
            Strings.writeUTF(arg, jobject.toString());
            return Result.none();
        });
    }


    public JSONObject toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        JSONObject jobject = new JSONObject();
        toJson((PropertiesAccessor) obj, jobject);
        return jobject;
    }


    public void toJson(PropertiesAccessor properties, final JSONObject json) {
        properties.forEach(prop -> {
            // A skipped value leaves no key at all, and fromJson later restores it as the default
            // or null. For example, a property with default 5 and value 5 writes nothing and reads
            // back as 5.
            if (isDefaultValue(prop)) {
                return true;
            }

            Object value = prop.get();
            // Nested property objects are written as sub-objects by recursion, without looking up
            // a converter.
            if (value instanceof PropertiesAccessor) {
                JSONObject subObject = new JSONObject();
                toJson((PropertiesAccessor) value, subObject);
                json.put(prop.getName(), subObject);
            } else {
                Class<?> clazz = getType(prop);
                ensureEnumConverter(clazz);
                JsonConverter converter = null;
                synchronized (Json.this) {
                    converter = getConverter(clazz);
                }
                if (converter != null) {
                    converter.toJson(Json.this, prop, json);
                } else {
                    // Without a converter the property is only logged and left out of the JSON.
                    LoggerFactory.getLogger(Json.class).warn("cannot convert '{}' because no compatible converter is available. Consider adding one using Json.getInstance().addConverter(JsonConverter)",clazz);
                }
            }
            return true;
        });
    }

    /**
     * Check and add share one lock, which Java lets addConverter take again, so two threads cannot
     * both register a converter for the same enum.
     */
    private void ensureEnumConverter(Class<?> clazz) {
        //if the property is an enum, we need a corresponding converter
        if (clazz.isEnum()) {
            synchronized (this) {
                if (converters.containsKey(clazz)) {
                    return;
                }
                addConverter(new JCEnum(clazz));
            }
        }
    }

    private Class<?> getType(Property prop) {
        if (prop instanceof PropertyWithType) {
            //special case for list
            if (prop instanceof PropertyList) {
                // Checked before the declared class, so every list property is looked up under the
                // same key, PropertyList.class.
                return PropertyList.class;
            }
            return ((PropertyWithType) prop).getDeclaredClass();
        } else {
            return prop.get().getClass();
        }
    }

    /**
     * Treats null as default, then compares with the range default first by identity and then by
     * equals; properties without a range have no default, so any non-null value of theirs is
     * written.
     */
    private boolean isDefaultValue(Property prop) {
        Object value = prop.get();
        if(value==null){
            return true;
        }

        Object defaultVal =null;
        if(prop instanceof PropertyWithRange){
            defaultVal = ((PropertyWithRange) prop).getDefaultValue();
        }
        if(defaultVal==value){
            return true;
        }
        return defaultVal!=null&&defaultVal.equals(value);
    }
}
