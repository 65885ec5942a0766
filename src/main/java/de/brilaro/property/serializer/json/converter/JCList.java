/*
 * Serializes List and PropertyList properties as JSON arrays. Elements that are PropertiesAccessor
 * objects go through the Json serializer as nested objects. Other elements are passed one at a
 * time through the converter registered for the element type. To reuse that converter, each
 * element is placed in a private throwaway property named "tmp", the converter writes or reads it,
 * and the result is copied out. Reading mirrors this, and uses serializer.create for element types
 * that have no converter.
 */
package de.brilaro.property.serializer.json.converter;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.property.PropertiesAccessor;
import de.brilaro.property.Property;
import de.brilaro.property.PropertyAccessListener;
import de.brilaro.property.PropertyInterceptor;
import de.brilaro.property.PropertyList;
import de.brilaro.property.PropertyObserver;
import de.brilaro.property.PropertyWithType;
import de.brilaro.property.serializer.json.Json;
import de.brilaro.property.serializer.json.JsonConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.LoggerFactory;

public class JCList implements JsonConverter {
    @Override
    public List<Class<?>> getConvertibles() {
        return Arrays.<Class<?>>asList(List.class, PropertyList.class);
    }

    @Override
    public void toJson(Json serializer, Property property, JSONObject dest) {

        List<Object> list = (List<Object>) property.get();
        // An empty list writes nothing under the property's name, so reading it back takes the
        // absent-key branch and sets null.
        if (!list.isEmpty()) {
            // Only the first element is inspected. The branch chosen for it is applied to every
            // element, and in this branch each element is cast to PropertiesAccessor.
            if (list.get(0) instanceof PropertiesAccessor) {
                // elements are property holders: serialize each as a nested object
                JSONArray array = new JSONArray();
                for (Object o : list) {
                    JSONObject dest2 = new JSONObject();
                    serializer.toJson((PropertiesAccessor) o, dest2);
                    array.put(dest2);
                }
                dest.put(property.getName(), array);


            } else {
                // The element class can only be found through PropertyWithType, so any other
                // property is logged and skipped, and no key is written to dest.
                if (!(property instanceof PropertyWithType)) {
                    LoggerFactory.getLogger(getClass()).warn("cannot convert non-auto-property or non-PropertyWithType: {}", property.get());
                    return;
                }
                // look up a converter for the element type
                JsonConverter converter;
                // For a PropertyList the element class comes from getDeclaredClass(); for other
                // typed properties it comes from getWrappedClass(). toProperty makes the same
                // choice, so both directions use the same converter.
                if (property instanceof PropertyList) {
                    converter = serializer.getConverter(((PropertyWithType) property).getDeclaredClass());
                } else {
                    converter = serializer.getConverter(((PropertyWithType) property).getWrappedClass());
                }
                if (converter == null) {
                    LoggerFactory.getLogger(getClass()).warn("cannot convert non-auto-property or non-PropertyWithType: {}", property.get());
                    return;
                }
                // run each element through the converter via a temporary property
                JSONArray array = new JSONArray();
                // One fake property is reused for all elements. Each pass sets the element, lets
                // the converter write it under "tmp" into a fresh JSONObject, and then copies that
                // value into the array.
                MyFakeProperty tmp = new MyFakeProperty();
                tmp.setName("tmp");
                for (Object el : list) {

                    tmp.set(el);
                    JSONObject tmpSrc = new JSONObject();
                    converter.toJson(serializer, tmp, tmpSrc);
                    array.put(tmpSrc.get(tmp.getName()));
                }
                dest.put(property.getName(), array);

            }
        }

    }

    @Override
    public void toProperty(Json serializer, JSONObject src, Property property) {
        if (src.has(property.getName())) {
            JSONArray array = src.getJSONArray(property.getName());
            // Capacity is the JSON array length. Elements are added in array order, so the list
            // order matches the JSON order.
            List<Object> tmp = new ArrayList<Object>(array.length());
            if (property instanceof PropertyWithType) {
                Class<?> clazz;
                if (property instanceof PropertyList) {
                    clazz = ((PropertyWithType) property).getDeclaredClass();
                } else {
                    clazz = ((PropertyWithType) property).getWrappedClass();
                }
                JsonConverter converter = serializer.getConverter(clazz);
                // With no converter, each array entry must be a JSON object, which is handed to
                // serializer.create together with the element class.
                if (converter == null) {
                    // no converter: elements are nested objects
                    for (int i = 0; i < array.length(); i++) {
                        Object o = serializer.create(clazz, array.getJSONObject(i));
                        tmp.add(o);
                    }

                } else {
                    MyFakeProperty fake = new MyFakeProperty();
                    fake.setName("tmp");
                    // tmpJson is reused: each pass overwrites the "tmp" key before the converter
                    // reads it, so fake.get() holds only the current element's value.
                    JSONObject tmpJson = new JSONObject();
                    for (int i = 0; i < array.length(); i++) {
                        tmpJson.put(fake.getName(), array.get(i));
                        converter.toProperty(serializer, tmpJson, fake);
                        tmp.add(fake.get());
                    }
                }


            } else {
                // An untyped property is only logged; execution continues, and the property is
                // still set to the empty list.
                LoggerFactory.getLogger(getClass()).warn("cannot convert non-auto-property or non-PropertyWithType: {}", src);
            }
            property.set(tmp);
        } else {
            property.set(null);
        }
    }

    /**
     * This is a hack, to be able to re-use a typical property-to-json-converter.
     */
    private static class MyFakeProperty<T> implements Property<T> {
        /**
         * The name is set to "tmp" by JCList and used as the JSON key for the single element being
         * converted; value holds that element.
         */
        private String name;
        private T value;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public void set(T value) {
            this.value = value;
        }

        @Override
        public boolean isPresent() {
            // Any non-null value counts as present, and isEmpty is simply the negation.
            return value != null;
        }

        @Override
        public boolean isEmpty() {
            return !isPresent();
        }

        /**
         * Listener, interceptor and observer registration do nothing, so the fake never notifies
         * anyone when a converter calls set.
         */
        @Override
        public void addAccessListener(PropertyAccessListener<? super T> listener) {
        }

        @Override
        public void addInterceptor(PropertyInterceptor<? super T> interceptor) {
        }

        @Override
        public void addObserver(PropertyObserver<? super T> observer) {
        }

        @Override
        public Object getParent() {
            // The fake has no owner, so it reports no parent.
            return null;
        }

        @Override
        public void invalidate() {
        }

        @Override
        public void removeAccessListener(PropertyAccessListener<? super T> listener) {
        }

        @Override
        public void removeInterceptor(PropertyInterceptor<? super T> interceptor) {
        }

        @Override
        public void removeObserver(PropertyObserver<? super T> observer) {
        }

        public void setName(String s) {
            this.name = s;
        }
    }
}
