/*
 * Converts auto-implemented property contracts to and from JSONObject, driven by the
 * ClassDescriptor that the given AutoPropertyImplementor returns for a class. Writing walks every
 * descriptor property. It nests auto properties as child objects, omits values equal to the
 * initial default, converts the rest through toJSON and finally adds any Discriminator field.
 * Reading walks the keys present in the JSON instead, looks each one up in the descriptor and
 * picks a conversion from the property's exact return type. Custom-primitive converters are found
 * by reflection and cached in a static map that all instances share. The two public methods turn
 * checked exceptions into SerializerErr results.
 */
package de.brilaro.property;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.abstractions.dao.Id;

@Deprecated
class SerializerJSON implements Serializer<JSONObject> {
    /**
     * Maps a type to its converter; every access synchronizes on the map itself. Only types that
     * have a converter are stored, so a type without one is searched again on every call.
     */
    private final static Map<Class<?>, CustomPrimitiveJsonImplAnnotations> sPrimitives = new HashMap<>();

    @Override
    public <T, E extends T> Result<JSONObject, SerializerErr> writeProperties(Properties.AutoPropertyImplementor autoPropertyImplementor, Class<T> contract, E instance) {
        JSONObject json = new JSONObject();
        try {
            serializeInto(autoPropertyImplementor, contract, instance, json);
            return Result.ok(json);
        } catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            return Result.err(new SerializerErr(SerializerErr.SerializerErrType.AutoImplementationErr, e));
        } catch (Exception e) {
            return Result.err(new SerializerErr(SerializerErr.SerializerErrType.Unkown, e));
        }

    }

    private void serializeInto(Properties.AutoPropertyImplementor i, Class c, Object o, JSONObject json) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        // The descriptor is requested with only the class; the two other arguments are always null
        // here.
        Properties.ClassDescriptor cd = i.getDesc(c, null, null);
        for (Properties.PropertyDescriptor pd : cd.getProperties()) {
            if (pd.isAuto()) {
                JSONObject inner = new JSONObject();
                json.put(pd.getName(), inner);
                // Auto properties always become a nested object, even when every inner value is a
                // default, and they are never compared against a default themselves.
                serializeInto(i, pd.getReturnType(), pd.getValueFromInstance(o), inner);
                continue;
            }
            String name = pd.getName();
            Object v = pd.getValueFromInstance(o);
            // A fresh default is created for each property and compared by identity or equals. For
            // example, if the initial value is 0 and the current value is 0, the key is omitted,
            // and on reading the property keeps whatever value the instance already has.
            Object d = pd.getInitialValueFactory().createObject();
            // values equal to the initial default are not written
            if (v == d || (v != null && v.equals(d))) {
                continue;
            }

            Object obj = toJSON(i, pd.getReturnType(), pd.getGenericReturn(), v);
            json.put(name, obj);

        }
        // A Discriminator annotation on the contract adds a fixed field/value pair after the
        // properties, which lets a reader tell the concrete type apart.
        Discriminator d = (Discriminator) c.getAnnotation(Discriminator.class);
        if (d != null) {
            json.put(d.field(), d.value());
        }
    }

    /**
     * The checks run in a fixed order: null, collection, custom primitive, proxy, enum, then
     * toString as the fallback. Numbers and booleans therefore end up as their string form.
     */
    private Object toJSON(Properties.AutoPropertyImplementor i, Class type, Class generic, Object v) throws InvocationTargetException, IllegalAccessException {
        if (v == null) {
            return null;
        }
        if (v instanceof Collection) {
            Collection l = (Collection) v;
            JSONArray jsonArray = new JSONArray();
            for (Object obj : l) {
                // Each element uses the collection's generic type as its own type and has no
                // generic of its own, so a collection nested inside a collection loses its element
                // type.
                jsonArray.put(toJSON(i, generic, null, obj));
            }
            return jsonArray;
        }
        CustomPrimitiveJsonImplAnnotations custom = getCustomPrimitive(type);
        if (custom != null) {
            return custom.marshal(v);
        }
        // For an AutoPropertiesProxy, the contract comes from its runtime rather than from the
        // declared type, so a subtype behind a super-typed property is written with all of its own
        // properties. Any failure is wrapped in an InvocationTargetException to fit the throws
        // clause.
        if (Proxy.isProxyClass(v.getClass())) {
            try {
                JSONObject json = new JSONObject();
                if (v instanceof AutoPropertiesProxy) {
                    serializeInto(i, ((AutoPropertiesProxy) v).GetRuntime().getContract(), v, json);
                } else {
                    serializeInto(i, type, v, json);
                }
                return json;
            } catch (Exception e) {
                throw new InvocationTargetException(e);
            }
        }
        if (v instanceof Enum) {
            return ((Enum) v).name();
        }

        return v.toString();
    }

    /**
     * A null target or null JSON is logged and ignored rather than failing. This case is reached
     * when a nested instance is null or has no JSON object.
     */
    private void deserializeFrom(Properties.AutoPropertyImplementor i, final Class c, Object o, JSONObject json) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, SerializerException {
        if (o == null) {
            LoggerFactory.getLogger(getClass()).warn("cannot deserialize into a null object - nothing to do");
            return;
        }

        if (json == null) {
            LoggerFactory.getLogger(getClass()).warn("cannot deserialize from a null object - nothing to do");
            return;
        }

        Properties.ClassDescriptor cd = i.getDesc(c, null, null);
        // Only the keys present in the JSON are applied, so properties that are missing from it
        // keep their current values, and unknown keys are logged and skipped.
        Iterator keys = json.keySet().iterator();
        while (keys.hasNext()) {
            Object key = keys.next();
            final String name = key.toString();

            Properties.PropertyDescriptor pd = cd.getProperty(name);
            if (pd == null) {
                LoggerFactory.getLogger(getClass()).warn("got property '{}' which is not available in current " +
                        "contract '{}", name, cd.getClassWhichDeclaresProperty());
                continue;
            }

            // A property marked as a super type is replaced with a value built by
            // Properties.readJson. Any other recursive property is filled in place inside the
            // nested instance it already holds.
            if (pd.needsRecursion()) {
                if (pd.isSuperType()) {
                    JSONObject superTypeJson = json.getJSONObject((String) key);
                    pd.setValueIntoInstance(o, Properties.readJson(pd.getReturn(), superTypeJson));
                } else {
                    Object nested = pd.getValueFromInstance(o);
                    deserializeFrom(i, pd.getReturnType(), nested, json.optJSONObject(name));
                }
                continue;
            }
            // The type is matched by exact class against boxed types; the first matching branch
            // sets the value and moves on to the next key.
            Class t = pd.getReturnType();
            if (t == Integer.class) {
                pd.setValueIntoInstance(o, json.optInt(name));
                continue;
            }
            // A List becomes an ArrayList and a Set becomes a HashSet. If the key does not hold an
            // array, the property is left unchanged. Each element is converted using the
            // property's generic type.
            if (t == List.class || t == Set.class) {
                JSONArray arr = json.optJSONArray(name);
                if (arr == null) {
                    continue;
                }

                Collection c2;
                if (t == List.class) {
                    c2 = new ArrayList();
                } else if (t == Set.class) {
                    c2 = new HashSet();
                } else {
                    throw new InternalError("fix me for " + t);
                }

                for (int x = 0; x < arr.length(); x++) {
                    c2.add(tryPrimitiveConversion(i, pd.getGenericReturn(), arr, x));
                }
                pd.setValueIntoInstance(o, c2);

                continue;
            }

            if (t == Boolean.class) {
                pd.setValueIntoInstance(o, json.optBoolean(name));
                continue;
            }

            if (t == String.class) {
                pd.setValueIntoInstance(o, json.optString(name));
                continue;
            }
            if (t == Double.class) {
                pd.setValueIntoInstance(o, json.optDouble(name));
                continue;
            }

            if (t == Long.class) {
                pd.setValueIntoInstance(o, json.optLong(name));
                continue;
            }

            if (t == Integer.class) {
                pd.setValueIntoInstance(o, json.optInt(name));
                continue;
            }
            if (t.isEnum()) {
                // Enum.valueOf throws for an unknown name, and readProperties reports that as
                // Unkown.
                pd.setValueIntoInstance(o, Enum.valueOf(t, json.optString(name)));
                continue;
            }
            if (t == Float.class) {
                // Floats are read as a double and then narrowed.
                pd.setValueIntoInstance(o, (float) json.optDouble(name));
                continue;
            }
            if (t == Id.class) {
                Id id = null;
                // A missing key leaves the property unchanged. A value that Id.parse rejects
                // raises a SerializerException, which readProperties reports as IncompleteSupport.
                String idVal = json.optString(name, null);
                if (idVal != null) {
                    Optional<Id> optId = Id.parse(idVal);
                    if (optId.isPresent()) {
                        id = optId.get();
                    } else {
                        throw new SerializerException("invalid id value: " + idVal);
                    }
                }
                if (id != null) {
                    pd.setValueIntoInstance(o, id);
                }
                continue;
            }

            //try to unmarshal from custom primitive implementations
            CustomPrimitiveJsonImplAnnotations custom = getCustomPrimitive(t);
            if (custom != null) {
                pd.setValueIntoInstance(o, custom.create(json.optString(name)));
                continue;
            }

            // This is reached only when no branch above matches the return type; it stops the read
            // at this key.
            throw new SerializerException("not able to convert root type: " + pd.getReturnType());
        }
    }

    /**
     * Converts the array element at index x to the given type. String and Integer use the typed
     * getters, while Long, Boolean and Double parse the element's string form; for example, "42"
     * becomes 42L, and Boolean.valueOf yields false for anything other than a case-insensitive
     * "true". Enums and custom primitives come next. A JSON object is read through
     * Properties.readJson for SuperType classes, or otherwise into a new auto-implemented proxy.
     */
    private Object tryPrimitiveConversion(Properties.AutoPropertyImplementor i, Class<?> type, JSONArray arr, int x) throws SerializerException {
        if (type == String.class) {
            return arr.optString(x);
        }
        if (type == Integer.class) {
            return arr.optInt(x);
        }
        if (type == Long.class) {
            return Long.valueOf(arr.optString(x));
        }
        if (type == Boolean.class) {
            return Boolean.valueOf(arr.optString(x));
        }
        if (type == Double.class) {
            return Double.valueOf(arr.optString(x));
        }

        if (type.isEnum()) {
            return Enum.valueOf((Class) type, arr.optString(x));
        }

        //try to unmarshal from custom primitive implementations
        CustomPrimitiveJsonImplAnnotations custom = getCustomPrimitive(type);
        if (custom != null) {
            try {
                return custom.create(arr.optString(x));
            } catch (Exception e) {
                throw new SerializerException(e);
            }
        }

        final JSONObject jsonObject = arr.optJSONObject(x);
        if (jsonObject != null) {
            if (type.getAnnotation(SuperType.class) != null) {
                return Properties.readJson(type, jsonObject);
            } else {
                final Object newProxy = Properties.autoImplement(type);
                try {
                    deserializeFrom(i, type, newProxy, jsonObject);
                    return newProxy;
                } catch (Exception e) {
                    throw new SerializerException(e);
                }

            }
        }
        throw new SerializerException("not able to convert type " + type);
    }

    @Override
    public <T, E extends T> Result<None, SerializerErr> readProperties(Properties.AutoPropertyImplementor autoPropertyImplementor, Class<T> contract, E instance, JSONObject serialFormat) {
        try {
            deserializeFrom(autoPropertyImplementor, contract, instance, serialFormat);
        } catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            return Result.err(new SerializerErr(SerializerErr.SerializerErrType.AutoImplementationErr, e));
        } catch (SerializerException e) {
            return Result.err(new SerializerErr(SerializerErr.SerializerErrType.IncompleteSupport, e));
        } catch (Exception e) {
            return Result.err(new SerializerErr(SerializerErr.SerializerErrType.Unkown, e));
        }
        return Result.ok(None.NIL);
    }

    /**
     * The lookup order is: the cache first, then a CustomPrimitive registered in Properties whose
     * type matches exactly, then the type's first annotated unmarshaller constructor and first
     * annotated marshaller method. The annotation route needs both, and setAccessible lets private
     * members serve.
     */
    private CustomPrimitiveJsonImplAnnotations getCustomPrimitive(Class<?> type) {
        {
            synchronized (sPrimitives) {
                if (sPrimitives.containsKey(type)) {
                    return sPrimitives.get(type);
                }
            }
        }
        for (CustomPrimitive<?> primitive : Properties.getCustomPrimitives()) {
            if (primitive.getType() == type) {
                synchronized (sPrimitives) {
                    CustomPrimitiveJsonImplAnnotations impl = new CustomPrimitiveJsonImplAnnotations(primitive);
                    sPrimitives.put(type, impl);
                    return impl;
                }
            }
        }
        Constructor<?> unmarshallerConstructor = null;
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getAnnotation(CustomPrimitiveUnmarshaller.class) != null) {
                c.setAccessible(true);
                unmarshallerConstructor = c;
                break;
            }
        }
        Method marshallerMethod = null;
        for (Method m : type.getDeclaredMethods()) {
            if (m.getAnnotation(CustomPrimitiveMarshaller.class) != null) {
                m.setAccessible(true);
                marshallerMethod = m;
                break;
            }
        }
        if (unmarshallerConstructor != null && marshallerMethod != null) {
            synchronized (sPrimitives) {
                CustomPrimitiveJsonImplAnnotations impl = new CustomPrimitiveJsonImplAnnotations(type, unmarshallerConstructor, marshallerMethod);
                sPrimitives.put(type, impl);
                return impl;
            }
        }
        return null;
    }

    /**
     * Holds either a registered CustomPrimitive or a reflective constructor/method pair; a null
     * primitive selects the pair.
     */
    private static class CustomPrimitiveJsonImplAnnotations {
        final Class<?> type;
        final Constructor<?> unmarshaller;
        final Method marshaller;

        final CustomPrimitive primitive;

        public CustomPrimitiveJsonImplAnnotations(Class<?> t, Constructor<?> start, Method method) {
            type = t;
            unmarshaller = start;
            marshaller = method;
            primitive = null;
        }

        public CustomPrimitiveJsonImplAnnotations(CustomPrimitive<?> primitive) {
            type = primitive.getType();
            this.unmarshaller = null;
            this.marshaller = null;
            this.primitive = primitive;
        }

        /**
         * A null string gives null. Exceptions from parse are wrapped in
         * InvocationTargetException. Otherwise the annotated constructor is called with the single
         * string as its argument.
         */
        private Object create(String str) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            if (str == null) {
                return null;
            }

            if (primitive != null) {
                try {
                    return primitive.parse(str);
                } catch (Throwable throwable) {
                    throw new InvocationTargetException(throwable);
                }
            }

            return unmarshaller.newInstance(str);
        }

        /**
         * The marshaller is called on the instance with no arguments, and its result is cast to
         * String.
         */
        private String marshal(Object instance) throws InvocationTargetException, IllegalAccessException {

            if (primitive != null) {
                return primitive.write(instance);
            }

            return (String) marshaller.invoke(instance);
        }


    }
}
