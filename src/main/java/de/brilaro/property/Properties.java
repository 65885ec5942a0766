/*
 * Builds working objects for Java interfaces whose parameterless methods return Property,
 * PropertyRead, PropertyWrite or PropertyList, by creating JDK dynamic proxies backed by a
 * RuntimeImplementation handler. The shared AutoPropertyImplementor caches one ClassDescriptor per
 * interface; the descriptor scans the interface and its super interfaces into PropertyDescriptors,
 * which derive each property's default-value Factory and Range from annotations. createProxy then
 * gives every new proxy fresh AutoObjectProperty holders, building nested contracts recursively,
 * and the handler routes accessor, bean-style, equals, hashCode, toString, meta-object and
 * delegate calls. The same descriptors drive deep copy, deep equality, a line-based text format,
 * JSON reading and writing, and HTML documentation. overrideDefaults and resetDefaults change the
 * shared cache, so they affect only instances created afterwards.
 */
package de.brilaro.property;

import de.brilaro.core.json.JSONObject;
import de.brilaro.property.range.RangeBool;
import de.brilaro.property.range.RangeDouble;
import de.brilaro.property.range.RangeEnum;
import de.brilaro.property.range.RangeFloat;
import de.brilaro.property.range.RangeInt;
import de.brilaro.property.range.RangeLong;
import de.brilaro.property.range.RangeNumber;
import de.brilaro.property.serializer.json.Json;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Function;
import std.Reflection;
import std.Result;

/**
 * Create instances to read, write and auto implement {@link Property} based interfaces.
 */
public class Properties
{
    private static final boolean DEBUG = false;

    /**
     * Single implementor behind every static entry point; its descriptor cache and serializer map
     * are process-wide, so a default overridden or a serializer registered through it is seen by
     * all later callers.
     */
    private static final AutoPropertyImplementor sImplementor;
    /**
     * Wrapped with Collections.synchronizedList, so concurrent addPrimitive calls each append;
     * duplicates are kept because nothing checks for them.
     */
    private static final List<CustomPrimitive<?>> sCustomPrimitives;

    static{
        // Nine built-in serializers are registered once when the class loads. Because
        // addSerializer rejects a second serializer for a type already present, a later
        // registerSerializer for any of these nine types, for example Integer.class, throws
        // IllegalArgumentException.
        sImplementor = new AutoPropertyImplementor();
        sImplementor.addSerializer(new SSerializerFloat());
        sImplementor.addSerializer(new SSerializerBoolean());
        sImplementor.addSerializer(new SSerializerByte());
        sImplementor.addSerializer(new SSerializerDouble());
        sImplementor.addSerializer(new SSerializerLong());
        sImplementor.addSerializer(new SSerializerInteger());
        sImplementor.addSerializer(new SSerializerString());
        sImplementor.addSerializer(new SSerializerEnum());
        sImplementor.addSerializer(new SSerializerPrimitiveList());
        sCustomPrimitives = Collections.synchronizedList(new ArrayList<CustomPrimitive<?>>());
    }

    @Deprecated
    public static void addPrimitive(CustomPrimitive<?> p) {
        sCustomPrimitives.add(p);
    }

    @Deprecated
    final static List<CustomPrimitive<?>> getCustomPrimitives() {
        return sCustomPrimitives;
    }

    /**
     * @deprecated use createCopy(instance) instead
     */
    @Deprecated
    public static <T> T mixedCopy(T instance) throws ImplementationException {
        return createCopy(instance);
    }

    /**
     * Creates a deep copy of the given auto-implemented instance. Lists are using a copy on write
     * approach.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createCopy(T instance) throws ImplementationException {
        // A null instance yields null instead of an exception, so callers may copy optional values
        // without a guard.
        if (instance == null) {
            return null;
        }
        // Two checks are needed: the object must be a JDK proxy, and its handler must be a
        // RuntimeImplementation; a proxy built by other code with a different handler is rejected
        // with the same message.
        if (!Proxy.isProxyClass(instance.getClass())) {
            throw new ImplementationException(instance + " is not an AutoProperty and therefore cannot be copied");
        }
        InvocationHandler handler = Proxy.getInvocationHandler(instance);
        if (!(handler instanceof RuntimeImplementation)) {
            throw new ImplementationException(instance + " is not an AutoProperty and therefore cannot be copied");
        }
        // The handler builds a new proxy with copied property holders, so the result shares no
        // holder objects with the input.
        return (T) ((RuntimeImplementation) handler).createCopy();
    }

    /**
     * Every proxy built here lists AutoPropertiesProxy among its interfaces, so a plain instanceof
     * test recognises them; any class that implements that interface by hand also answers true.
     */
    public static boolean isManaged(Object o) {
        //this is only a hint, so we dont inspect the instance

        if (o instanceof AutoPropertiesProxy) return true;

        return false;
    }

    /**
     * Chosen once per property in initFactory and read by AutoObjectProperty.set. Only
     * COW_UNMODIFABLE_COLLECTION changes a value before it is stored; NONE, SIMPLE_COLLECTION and
     * PROPERTY_LIST store what they are given.
     */
    private enum SpecialParameterType
    {
        NONE, COW_UNMODIFABLE_COLLECTION, SIMPLE_COLLECTION, PROPERTY_LIST
    }

    /**
     * UNMODIFIABLE hands out the one shared empty set on every call, while MUTABLE creates a new
     * HashSet per call so instances never share a mutable default. initFactory compares against
     * these constants by identity to decide on copy-on-write handling.
     */
    private enum EmptySetFactory implements Factory
    {
        UNMODIFIABLE{
            @Override
            public Object createObject() {
                return Collections.emptySet();
            }
        },
        MUTABLE{
            @Override
            public Object createObject() {
                return new HashSet();
            }
        }
    }

    /**
     * Same split as the set factory: one shared immutable empty list for UNMODIFIABLE, a new
     * ArrayList per call for MUTABLE, and identity comparison in initFactory selects the
     * copy-on-write mode.
     */
    private enum EmptyListFactory implements Factory
    {
        UNMODIFIABLE{
            @Override
            public Object createObject() {
                return Collections.emptyList();
            }
        },
        MUTABLE{
            @Override
            public Object createObject() {
                return new ArrayList();
            }
        }
    }

    /**
     * Returns the same reference on every call, so a mutable object wrapped here, such as the
     * initial PropertyList list or a value passed to overrideDefaults, is shared by every instance
     * built from the factory.
     */
    private static class FactoryObject implements Factory
    {
        final Object mValue;

        private FactoryObject(Object value) {
            mValue = value;
        }

        @Override
        public Object createObject() {
            return mValue;
        }
    }

    /**
     * Registered under Enum.class rather than a concrete enum; serializeInternal and deserialize
     * map any enum return type to Enum.class before the lookup and pass the concrete class to
     * deserialize.
     */
    private static class SSerializerEnum implements PropertyStringSerializer
    {
        @Override
        public String serialize(Object o) {
            return ((Enum) o).name();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object deserialize(Class<?> clazz, String s) {
            // Enum.valueOf matches the constant name exactly and throws IllegalArgumentException
            // for any other text, including a name that differs only in letter case; the exception
            // is not caught here.
            return Enum.valueOf((Class) clazz, s);
        }

        @Override
        public Class<?> getType() {
            return Enum.class;
        }

        @Override
        public String getId() {
            return "enum";
        }
    }

    /**
     * Encodes a list of boxed primitives and strings as one line, each element written as a
     * one-letter type tag followed by its text in parentheses, so the element type survives the
     * round trip.
     */
    private static class SSerializerPrimitiveList implements PropertyStringSerializer
    {
        /**
         * Quoted so String.split treats the comma literally instead of as a regular expression.
         */
        private String mSeparatorPattern = Pattern.quote(",");

        @Override
        public String serialize(Object o) {
            // Example: a list of 1, "a" and null becomes "[i(1),s(a),n()]"; each element is
            // written as tag, '(', text, ')' and ','.
            List list = (List) o;
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (Object element : list) {
                sb.append(getDuckType(element));
                sb.append('(');
                sb.append(convert(element));
                sb.append(')');
                sb.append(',');
            }
            // Removes the trailing comma left by the loop; an empty list skips this and yields
            // "[]".
            if (!list.isEmpty()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.append(']').toString();
        }

        private String convert(Object o) {
            // A null element is written with an empty payload; the "n" tag alone restores it as
            // null when read.
            if (o == null) {
                return "";
            }
            return o.toString();
        }

        // a single character which identifies the element type
        private String getDuckType(Object o) {
            if (o == null) {
                return "n";
            }
            if (o instanceof Integer) {
                return "i";
            }
            if (o instanceof Long) {
                return "l";
            }
            if (o instanceof Byte) {
                return "y";
            }
            if (o instanceof String) {
                return "s";
            }
            if (o instanceof Boolean) {
                return "b";
            }
            if (o instanceof Float) {
                return "f";
            }
            // Checked last, after the six other types, so any value that is none of the seven
            // supported types ends in the InternalError below.
            if (!(o instanceof Double)) {
                throw new InternalError("the type is unsupported " + o);
            }
            return "d";
        }

        @Override
        public Object deserialize(Class<?> clazz, String s) {
            // Cuts the enclosing brackets before splitting. For "[]" this leaves the empty string,
            // which split returns as a single empty token; that token is skipped below, so the
            // result is an empty list.
            String[] tokens = s.substring(1, s.length() - 1).split(mSeparatorPattern);
            List list = new ArrayList<>(tokens.length);
            for (String token : tokens) {
                if (token.isEmpty()) {
                    continue;
                }
                // The first character is the type tag and the payload is whatever sits between the
                // first '(' and the last ')', so "s(a)" gives tag 's' and value "a".
                char type = token.charAt(0);
                String value = getValue(token);
                switch (type) {
                    case 'b':
                        list.add(Boolean.parseBoolean(value));
                        break;
                    case 'd':
                        list.add(Double.parseDouble(value));
                        break;
                    case 'f':
                        list.add(Float.parseFloat(value));
                        break;
                    case 'i':
                        list.add(Integer.parseInt(value));
                        break;
                    case 'l':
                        list.add(Long.parseLong(value));
                        break;
                    case 'n':
                        list.add(null);
                        break;
                    case 's':
                        list.add(value);
                        break;
                    case 'y':
                        list.add(Byte.parseByte(value));
                        break;
                    default:
                        // Any tag outside the eight known letters aborts the whole list with an
                        // InternalError rather than skipping the element.
                        throw new InternalError("unkown type: " + token);
                }
            }
            return list;
        }

        private String getValue(String token) {
            // Uses the first '(' and the last ')', so a payload that itself contains parentheses
            // keeps them; "n()" gives the empty string.
            return token.substring(token.indexOf('(') + 1, token.lastIndexOf(')'));
        }

        @Override
        public Class<?> getType() {
            return List.class;
        }

        @Override
        public String getId() {
            return "[]";
        }
    }

    private static class SSerializerString implements PropertyStringSerializer
    {
        @Override
        public String serialize(Object o) {
            // Identity in both directions: the stored string is the serialized form and is
            // returned unchanged when read.
            return (String) o;
        }

        @Override
        public Class<?> getType() {
            return String.class;
        }

        @Override
        public Object deserialize(Class<?> clazz, String s) {
            return s;
        }

        @Override
        public String getId() {
            return "string";
        }
    }

    /**
     * Integer types rely on Long.parseLong, Integer.parseInt and Byte.parseByte, which throw
     * NumberFormatException for text out of range, for example "128" under the int8 id.
     */
    private static class SSerializerLong implements PropertyStringSerializer
    {
        @Override
        public String serialize(Object o) {
            return ((Long) o).toString();
        }

        @Override
        public Object deserialize(Class<?> clazz, String s) {
            return Long.parseLong(s);
        }

        @Override
        public Class<?> getType() {
            return Long.class;
        }

        @Override
        public String getId() {
            // The id is the type token written before each line by serializeInternal and compared
            // with the token read back by deserialize; it must hold no space because lines are
            // split at their first space.
            return "int64";
        }
    }

    private static class SSerializerInteger implements PropertyStringSerializer
    {
        @Override
        public String serialize(Object o) {
            return ((Integer) o).toString();
        }

        @Override
        public Object deserialize(Class<?> clazz, String s) {
            return Integer.parseInt(s);
        }

        @Override
        public Class<?> getType() {
            return Integer.class;
        }

        @Override
        public String getId() {
            return "int32";
        }
    }

    private static class SSerializerByte implements PropertyStringSerializer
    {
        @Override
        public String serialize(Object o) {
            return ((Byte) o).toString();
        }

        @Override
        public Object deserialize(Class<?> clazz, String s) {
            return Byte.parseByte(s);
        }

        @Override
        public Class<?> getType() {
            return Byte.class;
        }

        @Override
        public String getId() {
            return "int8";
        }
    }

    private static class SSerializerBoolean implements PropertyStringSerializer
    {
        @Override
        public String serialize(Object o) {
            return ((Boolean) o).toString();
        }

        @Override
        public Object deserialize(Class<?> clazz, String s) {
            // Boolean.parseBoolean returns true only for "true" ignoring case; any other text,
            // including "1" or "yes", reads back as false.
            return Boolean.parseBoolean(s);
        }

        @Override
        public Class<?> getType() {
            return Boolean.class;
        }

        @Override
        public String getId() {
            return "bool";
        }
    }

    private static class SSerializerDouble implements PropertyStringSerializer
    {
        @Override
        public String serialize(Object o) {
            return ((Double) o).toString();
        }

        @Override
        public Object deserialize(Class<?> clazz, String s) {
            return Double.parseDouble(s);
        }

        @Override
        public Class<?> getType() {
            return Double.class;
        }

        @Override
        public String getId() {
            return "float64";
        }
    }

    private static class SSerializerFloat implements PropertyStringSerializer
    {
        @Override
        public String serialize(Object o) {
            return ((Float) o).toString();
        }

        @Override
        public Object deserialize(Class<?> clazz, String s) {
            return Float.parseFloat(s);
        }

        @Override
        public Class<?> getType() {
            return Float.class;
        }

        @Override
        public String getId() {
            return "float32";
        }
    }

    /**
     * Builds the meta information about a class.
     */
    static class ClassDescriptor
    {
        /**
         * The interface this descriptor was built for; it is also the contract every proxy from
         * createProxy implements.
         */
        final Class<?> mClass;
        /**
         * Accessor methods in discovery order: methods declared by mClass first, then those of its
         * super interfaces, depth first.
         */
        final ArrayList<Method> mMethods;
        final ArrayList<PropertyDescriptor> mProperties;
        final AutoPropertyImplementor mContext;
        /**
         * Receives calls the proxy cannot answer itself; fixed when the descriptor is first built,
         * since the cache returns this same descriptor later.
         */
        final Object mDelegate;
        /**
         * Passed unchanged to every nested contract built by buildPropertyInstance, so one list
         * filters method names at all nesting levels.
         */
        final String[] mIgnoreMethods;

        private ClassDescriptor(AutoPropertyImplementor context, Class<?> clazz, Object delegate, String[] ignoreMethods)
                throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            mClass = clazz;
            mContext = context;

            // Replaced by an empty array so the name loops in
            // searchMethodsWithPropertiesToImplement need no null checks.
            if (ignoreMethods == null) ignoreMethods = new String[0];

            mIgnoreMethods = ignoreMethods;

            mDelegate = delegate;
            mMethods = new ArrayList<>();
            // Methods must be collected before scanProperties runs, because each
            // PropertyDescriptor is built from one collected method.
            searchMethodsWithPropertiesToImplement(clazz, mMethods, ignoreMethods);

            mProperties = scanProperties(mMethods);
        }

        Class<?> getClassWhichDeclaresProperty() {
            return mClass;
        }

        /**
         * Linear scan by method name; names are unique in mProperties because the search skips a
         * name it has already collected.
         */
        PropertyDescriptor getProperty(String name) {
            for (int i = 0; i < mProperties.size(); i++) {
                PropertyDescriptor pd = mProperties.get(i);
                if (pd.getName().equals(name)) {
                    return pd;
                }
            }
            return null;
        }

        List<PropertyDescriptor> getProperties() {
            return mProperties;
        }

        Object getDelegate() {
            return mDelegate;
        }

        String[] getIgnoreMethods() {
            return mIgnoreMethods;
        }

        /**
         * Every proxy implements its contract plus AutoPropertiesProxy, PropertiesAccessor and
         * MetaObject; RuntimeImplementation.invoke answers the methods of all four through one
         * handler.
         */
        static Class[] getProxyTypes(Class clazz) {
            return new Class[]{clazz, AutoPropertiesProxy.class, PropertiesAccessor.class, MetaObject.class};
        }

        //the actual internal magic
        Object createProxy(boolean immutable) {
            // The proxy is created before its properties because each AutoObjectProperty takes the
            // proxy as its parent object.
            RuntimeImplementation delegate = new RuntimeImplementation(mClass, mDelegate);
            Object o = Proxy.newProxyInstance(mClass.getClassLoader(),
                    getProxyTypes(mClass), delegate);

            // A TreeMap keeps properties sorted by name, which fixes the iteration order used by
            // forEach and by the hashCode computation in invoke.
            TreeMap<String, PropertyDescriptor.AutoObjectProperty<?>> map = new TreeMap<>();
            for (int i = 0; i < mProperties.size(); i++) {
                PropertyDescriptor pd = mProperties.get(i);
                // Each proxy receives new property holders; for nested contracts this call builds
                // the nested proxy recursively, so one createProxy can create a whole tree of
                // proxies.
                PropertyDescriptor.AutoObjectProperty autoObjectProperty = pd.buildPropertyInstance(pd, o, immutable);

                map.put(pd.getName(), autoObjectProperty);


            }
            delegate.setProperties(map);


            // Set last, once the properties exist, because toString and equals in invoke operate
            // on this stored proxy reference.
            delegate.setCycledProxy(o);

            return o;
        }

        private ArrayList<PropertyDescriptor> scanProperties(ArrayList<Method> methods) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            ArrayList<PropertyDescriptor> list = new ArrayList<>(methods.size());
            for (int i = 0; i < methods.size(); i++) {
                Method method = methods.get(i);
                // Each descriptor scans annotations and resolves its default factory and range
                // right away, so a bad annotation, such as an unknown enum constant name, fails
                // here while the descriptor is built.
                PropertyDescriptor pd = new PropertyDescriptor(mContext, this, method);
                list.add(pd);
            }
            return list;
        }

        /**
         * Recursive collection of property accessors across the interface hierarchy, appending
         * into the shared list.
         */
        private void searchMethodsWithPropertiesToImplement(Class<?> clazz, ArrayList<Method> methods, String[] ignoreMethods) {
            Method[] declaredMethods = clazz.getDeclaredMethods();
            outer:
            for (Method method : declaredMethods) {
                //check the ignore methods list
                for (String ignoreMethod : ignoreMethods) {
                    // Names are compared exactly against the ignore list; an ignored method is not
                    // collected and so reaches the delegate or default-method path in invoke
                    // instead.
                    if (method.getName().equals(ignoreMethod)) {
                        continue outer; //ignore
                    }
                }
                //have we method (overriden from a base interface?)
                for (int i = 0; i < methods.size(); i++) {
                    Method method1 = methods.get(i);
                    if (method1.getName().equals(method.getName())) {
                        continue outer; //skip
                    }
                }
                //only property wrapper return types are properties
                if (method.getReturnType() != PropertyWrite.class
                        && method.getReturnType() != PropertyRead.class
                        && method.getReturnType() != Property.class
                        && method.getReturnType() != PropertyList.class) {
                    continue; //skip
                }
                //property accessors have no parameters
                if (method.getParameterTypes().length != 0) {
                    continue;
                }
                //do we have a generic parameter? So we are able to exclude unrealizable Property<Object> obviously this isnt bulletproof
                Type returnType = method.getGenericReturnType();
                if (returnType instanceof ParameterizedType && ((ParameterizedType) returnType).getActualTypeArguments().length < 1) {
                    continue; //skip
                }
                //ok quite sure this is a property
                methods.add(method);
            }

            //search in the super interfaces as well
            Type[] superTypes = clazz.getGenericInterfaces();
            for (Type superType : superTypes) {
                if(superType instanceof ParameterizedType){
                    // A parameterized super interface such as Base<X> is reduced to its raw class
                    // Base, since getDeclaredMethods is only available on Class.
                    Class superClass = (Class) (((ParameterizedType)superType).getRawType());
                    searchMethodsWithPropertiesToImplement(superClass, methods, ignoreMethods);
                }else {
                    Class superClass = (Class) (superType);
                    searchMethodsWithPropertiesToImplement(superClass, methods, ignoreMethods);
                }
            }
        }
    }

    /**
     * Implements contracts and caches their meta information.
     */
    static class AutoPropertyImplementor
    {
        /**
         * Guarded by synchronizing on the map itself for each get, put and remove.
         */
        private Map<Class<?>, ClassDescriptor> mCache = new HashMap<>();
        /**
         * Never modified in place; addSerializer builds a new map and swaps the reference, so
         * lookups during registration see either the old or the new complete map.
         */
        private Map<Class<?>, PropertyStringSerializer> mSerializers = new HashMap<>();

        /**
         * Registers a serializer which bridges the type to an id and vice versa.
         */
        @Deprecated
        void addSerializer(PropertyStringSerializer serializer) {
            if (mSerializers.containsKey(serializer.getType())) {
                throw new IllegalArgumentException("a serializer for the class "
                        + serializer.getClass() + " is already registered ("
                        + mSerializers.get(serializer.getType()) + ")");
            }
            // The id becomes the type token at the start of each text line and deserialize splits
            // a line at its first space, so an id containing a space could not be read back.
            if (serializer.getId().indexOf(' ') > -1 || serializer.getId().indexOf(' ') > -1) {
                throw new IllegalArgumentException("the id is invalid " + serializer.getId());
            }
            Map<Class<?>, PropertyStringSerializer> serializers = new HashMap<>(mSerializers);
            serializers.put(serializer.getType(), serializer);
            mSerializers = serializers;
        }

        /**
         * Returns the cached meta information of the given interface type. The delegate and the ignored methods
         * are only used when the meta information is created for the first time.
         */
        ClassDescriptor getDesc(Class<?> clazz, Object delegate, String[] ignoreMethods) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

            if (!clazz.isInterface()) {
                throw new IllegalArgumentException("can only autoImplement interfaces, the type is invalid: " + clazz);
            }

            ClassDescriptor descriptor;
            // Only the lookup and the insert are locked; the descriptor is built outside the lock,
            // so two threads missing at once each build one and the later put replaces the earlier
            // in the cache.
            synchronized (mCache) {
                descriptor = mCache.get(clazz);
            }
            if (descriptor == null) {
                descriptor = new ClassDescriptor(this, clazz, delegate, ignoreMethods);
                synchronized (mCache) {
                    mCache.put(clazz, descriptor);
                }
            }
            return descriptor;
        }

        /**
         * Remove the given contract from the cache
         */
        ClassDescriptor removeDesc(Class<?> clazz) {
            // The same interface check as getDesc; removing an interface that was never cached
            // returns null.
            if (!clazz.isInterface()) {
                throw new IllegalArgumentException("can only autoImplement interfaces, the type is invalid: " + clazz);
            }

            synchronized (mCache) {
                return mCache.remove(clazz);
            }
        }

        <T> T autoImplement(Class<T> clazz, boolean immutable, T delegate, String... ignoreMethods) throws ImplementationException {
            // The @Abstract check runs before any descriptor is built, so marked contracts are
            // refused even on first use.
            if (clazz.getAnnotation(Abstract.class) != null) {
                throw new ImplementationException(clazz + " is not intended to be instantiated (@Abstract)");
            }
            try {
                // Any checked reflection failure while building descriptors or proxies is wrapped
                // into ImplementationException.
                return (T) getDesc(clazz, delegate, ignoreMethods).createProxy(immutable);
            } catch (Exception e) {
                throw new ImplementationException(e);
            }
        }

        <T> boolean equals(Class<T> clazz, T a, T b, String... ignoreMethods) throws ImplementationException {
            try {
                return equalsInternal(clazz, a, b, ignoreMethods);
            } catch (Exception e) {
                throw new ImplementationException(e);
            }
        }

        /**
         * Deep comparison driven by the descriptor of clazz; nested auto properties are compared
         * recursively with a narrowed ignore list.
         */
        boolean equalsInternal(Class clazz, final Object a, final Object b, String... ignoreMethods)
                throws ImplementationException, SerializationException,
                InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
            // exclude nulls
            if (a == null && b == null) {
                return false;
            }

            if (a == b) {
                return true;
            }

            // exclude nulls
            if (a == null || b == null) {
                return false;
            }

            // compare Auto info

            AutoPropertiesProxy aProx = (AutoPropertiesProxy) a;
            AutoPropertiesProxy bProx = (AutoPropertiesProxy) b;

            // Contracts are compared by Class identity, so two proxies with equal values but
            // different interfaces are unequal.
            if (aProx.GetRuntime().getContract() != bProx.GetRuntime().getContract()) {
                return false;
            }

            // Rewrites the caller's array in place, so a varargs array passed in loses its leading
            // dots.
            trimDots(ignoreMethods); //to support a.b.c instead .a.b.c

            outer:
            for (PropertyDescriptor descriptor : getDesc(clazz, null, null).getProperties()) {
                //to support ignored properties
                for (String name : ignoreMethods) {
                    // Only names without a remaining dot can match here; dotted names are for
                    // nested levels and are narrowed by enterScope.
                    if (descriptor.getName().equals(name)) {
                        //yes ignore
                        continue outer;
                    }
                }

                // Two null nested values count as equal and are skipped; if only one is null the
                // recursive call returns false.
                if (descriptor.needsRecursion()) {
                    //rec call
                    Object wA = descriptor.getValueFromInstance(a);
                    Object wB = descriptor.getValueFromInstance(b);

                    // Example: ignore names "inner.x" and "y" become just "x" for the nested
                    // compare of inner, so x is ignored only inside inner.
                    if (!(wA == null && wB == null) && !equalsInternal(descriptor.getReturnType(), wA, wB, enterScope(ignoreMethods))) {
                        return false;
                    }
                } else {
                    // Leaf values use the static equals below, which handles a null on either
                    // side.
                    if (!equals(descriptor.getValueFromInstance(a), descriptor.getValueFromInstance(b))) {
                        return false;
                    }
                }

            }

            return true;
        }

        /**
         * Example: ".a.b" becomes "a.b"; only one leading dot is removed and empty strings are
         * left as they are.
         */
        private void trimDots(String[] ignoreMethods) {
            for (int i = 0; i < ignoreMethods.length; i++) {
                String s = ignoreMethods[i];
                if (s.length() > 0 && s.charAt(0) == '.') {
                    ignoreMethods[i] = s.substring(1);
                }
            }
        }

        /**
         * Example: "a.b.c" becomes "b.c" and "d", having no dot, is dropped; entries with the dot
         * at index 0 are dropped too because the test is indexOf > 0.
         */
        private String[] enterScope(String[] ignoreMethods) {
            List<String> newList = new ArrayList<>();
            for (String ignoreMethod : ignoreMethods) {
                int indexOf = ignoreMethod.indexOf('.');
                if (indexOf > 0) {
                    newList.add(ignoreMethod.substring(indexOf + 1));
                }
            }
            String[] ret = newList.toArray(new String[newList.size()]);
            return ret;
        }

        private static boolean equals(Object a, Object b) {
            if (a == b) {
                return true;
            }

            if (a != null) {
                if (a.getClass().isArray()) {
                    return arrayEquals(a, b);
                } else {
                    return a.equals(b);
                }
            } else { //a is null
                // Reached only when a is null and a differs from b, so b is non-null here and
                // b.equals(null) decides.
                return b.equals(a);
            }
        }

        private static boolean arrayEquals(Object a, Object b) {
            if (a.getClass() == float[].class && float[].class == b.getClass()) {
                return Arrays.equals((float[])a, (float[])b);
            }
            return false;
        }

        @Deprecated
        <T> List<String> serialize(Class<T> clazz, T t) throws ImplementationException {
            ArrayList<String> lines = new ArrayList<>();
            // The empty prefix marks the top level, so top-level names are written without a
            // leading dot.
            serializeInternal(clazz, t, "", lines);
            return lines;
        }

        @Deprecated
        <T> void deserialize(Class<T> clazz, final T t, List<String> lines) throws ImplementationException {
            try {
                ClassDescriptor rootDescriptor = getDesc(clazz, null, null);

                outer:
                for (String line : lines) {
                    // Example: "int32 nested.count=5" gives type "int32", name "nested.count" and
                    // value "5". The first '=' ends the name, so later '=' characters stay in the
                    // value; a line without a space or '=' makes substring throw, which aborts all
                    // remaining lines.
                    int indexOfSpace = line.indexOf(' ');
                    String type = line.substring(0, indexOfSpace);
                    int indexOfEq = line.indexOf('=');
                    String name = line.substring(indexOfSpace + 1, indexOfEq);
                    String value = line.substring(indexOfEq + 1, line.length());
                    // Empty segments are dropped, so "a..b" walks the same path as "a.b".
                    String[] names = splitWorker(name, '.', false);

                    PropertyDescriptor descriptor = null;
                    Object target = t;
                    ClassDescriptor currentDesc = rootDescriptor;
                    for (String subName : names) {
                        descriptor = currentDesc.getProperty(subName);
                        if (descriptor == null) {
                            Logger logger = LoggerFactory.getLogger(getClass());
                            logger.warn("got property '{}' which is not available in current contract '{}", subName, currentDesc.getClassWhichDeclaresProperty());
                            continue outer;
                        }
                        // A nested property moves both the target object and the descriptor one
                        // level down; the last segment is a leaf, so target stays the object that
                        // owns it.
                        if (descriptor.needsRecursion()) {
                            target = descriptor.getValueFromInstance(target); //throws nullpointer for null references
                            currentDesc = getDesc(descriptor.getReturnType(), null, null);
                        }
                    }
                    // Reached when the name has no segments at all, for example the line "int32
                    // =5".
                    if (descriptor == null) {
                        Logger logger = LoggerFactory.getLogger(getClass());
                        logger.warn("got property '{}' which is not available in the current contract '{}", names, rootDescriptor.getClassWhichDeclaresProperty());
                        continue outer;
                    }

                    Class<?> cls = descriptor.getReturnType();
                    // All enum types share the serializer registered under Enum.class, so the
                    // lookup key is replaced while deserialize still gets the concrete enum class.
                    if (Enum.class.isAssignableFrom(descriptor.getReturnType())) {
                        cls = Enum.class;
                    }

                    PropertyStringSerializer serializer = mSerializers.get(cls);
                    if (serializer == null) {
                        Logger logger = LoggerFactory.getLogger(getClass());
                        logger.warn("no deserializer for type '{}'", descriptor.getReturnType());
                        continue;
                    }
                    // The stored type token must equal the serializer id, so a value written as
                    // "int64" is not read into an Integer property.
                    if (!serializer.getId().equals(type)) {
                        Logger logger = LoggerFactory.getLogger(getClass());
                        logger.warn("serialized property is incompatible '{}' vs '{}'", serializer.getId(), type);
                        continue;
                    }
                    // Parse failures such as NumberFormatException are not caught by the inner try
                    // and reach the outer catch, ending the whole call.
                    Object value2 = serializer.deserialize(descriptor.getReturnType(), value);
                    try {
                        // Errors from set, such as an immutable or out-of-range value, are logged
                        // for this line only and the loop continues.
                        descriptor.setValueIntoInstance(target, value2);
                    } catch (Exception e) {
                        Logger logger = LoggerFactory.getLogger(getClass());
                        logger.warn("failed to set property on " + name, e);
                    }
                }
            } catch (Exception e) {
                throw new ImplementationException(e);
            }
        }

        @Deprecated
        void serializeInternal(Class clazz, Object t, String prefix, List<String> lines) throws ImplementationException,
                SerializationException {
            try {
                // Writes one line per leaf property; nested auto properties recurse with a dotted
                // prefix, so the output holds only leaves and mirrors the path format deserialize
                // reads.
                ClassDescriptor desc = getDesc(clazz, null, null);
                StringBuilder sb = new StringBuilder();
                for (PropertyDescriptor descriptor : desc.getProperties()) {
                    if (descriptor.isAuto()) {
                        // Example: a property count inside a nested property named inner gives
                        // prefix "inner" for the recursive call and the line "int32
                        // inner.count=5".
                        String newPrefix = prefix.length() == 0 ? descriptor.getName() : prefix + "." + descriptor.getName();
                        serializeInternal(descriptor.getReturnType(), descriptor.getValueFromInstance(t), newPrefix, lines);
                    } else {
                        if (prefix.length() > 0) {
                            sb.append(prefix);
                            sb.append('.');
                        }
                        Class<?> returnType = descriptor.getReturnType();
                        if (Enum.class.isAssignableFrom(returnType)) {
                            returnType = Enum.class; //use globally serializer
                        }

                        PropertyStringSerializer serializer = mSerializers.get(returnType);
                        if (serializer == null) {
                            throw new SerializationException("the type cannot be serialized " + descriptor.getReturnType());
                        }
                        //serialze the value
                        String value = serializer.serialize(descriptor.getValueFromInstance(t));
                        // The id is inserted at the front after the prefix was appended, giving
                        // "id prefix.name=value".
                        sb.insert(0, serializer.getId() + " ");
                        sb.append(descriptor.getName()).append('=').append(value);
                        lines.add(sb.toString());
                        // Clears the buffer for the next property; it is shared across loop
                        // iterations.
                        sb.setLength(0);
                    }
                }
            } catch (SerializationException e) {
                throw new SerializationException(e);
            } catch (Exception e) {
                throw new ImplementationException(e);
            }
        }

        @Deprecated
        void generateDocumentation(Class<?> clazz, File outputDirectory, OutputFormat format) throws ImplementationException, IOException {
            try {
                StringBuilder sb = new StringBuilder();

                sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"\n" +
                        "     \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
                sb.append("<html><head><meta charset=\"utf-8\"/></head><body style='color:#222;background-color:#F9F9F9;font-family:Roboto, sans-serif;font-weight:400;font-size:14px'>");

                // Validates the contract through getDesc, which throws for a non-interface, before
                // any output is built.
                getDesc(clazz, null, null);
                sb.append("<div style='width:1000px;margin-left: auto; margin-right: auto'>");
                sb.append("<h1 style='color:#222;font-weight:300'>").append(clazz.getSimpleName()).append("</h1>");

                genHtmlDoc(clazz, sb);

                sb.append("</div></body></html>");

                // Always writes index.html in the given directory, replacing an existing file of
                // that name.
                File outputFile = new File(outputDirectory, "index.html");
                FileWriter fw = new FileWriter(outputFile);
                try {
                    BufferedWriter writer = new BufferedWriter(fw);
                    writer.write(sb.toString());
                    // The BufferedWriter is flushed before the finally block closes the underlying
                    // FileWriter, so the buffered text reaches the file first.
                    writer.flush();
                } finally {
                    fw.close();
                }
            } catch (Exception e) {
                throw new ImplementationException(e);
            }
        }

        @Deprecated
        private void genHtmlDoc(Class<?> clazz, StringBuilder sb) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            // Appends the HTML for one contract to sb and calls itself for each nested auto
            // property, so the nesting of the page follows the nesting of contracts.
            ClassDescriptor desc = getDesc(clazz, null, null);


            // Sorts a copy by name, leaving the descriptor's own list in discovery order.
            ArrayList<PropertyDescriptor> sortedProperties = new ArrayList<>(desc.getProperties());
            Collections.sort(sortedProperties, new Comparator<PropertyDescriptor>()
            {
                @Override
                public int compare(PropertyDescriptor lhs, PropertyDescriptor rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            for (PropertyDescriptor descriptor : sortedProperties) {
                String typeName;
                String rangeInfo;
                // Auto properties show their documentation in the header, because their body holds
                // the nested contract instead of a description paragraph.
                if (descriptor.isAuto()) {
                    sb.append("<div style='background-color:#999;color:#fff;padding:4px'>");
                    sb.append("").append(descriptor.getName()).append(" (").append(descriptor.getDocumentation()).append(")");
                    sb.append("</div>");
                } else {
                    sb.append("<div style='background-color:#999;color:#fff;padding:4px'>");
                    sb.append("").append(descriptor.getName()).append("");
                    sb.append("</div>");
                }


                if (descriptor.isAuto()) {
                    sb.append("<div style='background-color:#f7f7f7;border:solid 1px #DDD;margin:8px;padding:8px;margin-top:0px;'>");
                } else {
                    sb.append("<p>").append(descriptor.getDocumentation()).append("</p>");
                }

                if (descriptor.isAuto()) {
                    // Closes the box opened above after the nested contract's HTML has been
                    // appended.
                    genHtmlDoc(descriptor.getReturnType(), sb);
                    sb.append("</div>");
                } else {
                    typeName = descriptor.getReturnType().getSimpleName();
                    sb.append("<p><span style='color:#0099cc'>Type:</span> ").append(typeName).append("</p>");

                    Range range = descriptor.getRange();

                    // Compared by identity with the shared instance, which initRange and initClass
                    // return for unrestricted properties.
                    if (range == UnboundRange.INSTANCE) {
                        sb.append("<p><span style='color:#0099cc'>Range:</span> ").append("The property value has no special value range limitations.").append("</p>");
                    } else {
                        rangeInfo = range.toString();
                        sb.append("<p><span style='color:#0099cc'>Range:</span> ").append("The property value is limited to ").append(rangeInfo).append("</p>");
                    }

                    // Uses the current default factory, so a default changed through
                    // overrideDefaults is what the page shows.
                    Object value = descriptor.getInitialValueFactory().createObject();
                    String percent = "";
                    // For numeric ranges the default is shown as a share of the span: default 5
                    // with range 0 to 10 gives 5 * 100 / 10 = 50, printed as "50%"; the fraction
                    // is cut to an int.
                    if (range instanceof RangeNumber) {
                        RangeNumber numberRange = (RangeNumber) range;

                        double relValue = ((Number) value).doubleValue();
                        double max = numberRange.getTo().doubleValue();
                        double min = numberRange.getFrom().doubleValue();

                        relValue *= 100d;
                        relValue /= max - min;

                        percent = (int) relValue + "%";
                    }

                    // A null default, for example from NullFactory, leaves out the Default line
                    // entirely.
                    if (value != null) {
                        sb.append("<p><span style='color:#0099cc'>Default:</span> ").append(value);
                        if (percent.length() > 0) {
                            sb.append(" (").append(percent).append(")");
                        }
                        sb.append("</p>");
                    }
                }
            }
        }

    }

    /**
     * Describes one accessor method: its value type, annotations, default-value factory, range and
     * whether it holds a nested contract. One descriptor serves every proxy of its contract.
     */
    static class PropertyDescriptor
    {
        private final ClassDescriptor mParent;

        private final Method mMethod;
        /**
         * The type argument of the wrapper return type; Property<Integer> gives Integer, and this
         * drives factory and range selection.
         */
        private final Class<?> mGenericReturn;
        private boolean mNeedsRecursion;
        private final Annotation[] mAnnotations;
        /**
         * Not final because overrideDefaults replaces it; instances built later pick up the new
         * factory.
         */
        private Factory mInitialValueFactory;
        private final Range mRange;
        private final AutoPropertyImplementor mContext;
        private SpecialParameterType mSpecialReturnType;

        /**
         * The raw wrapper type, such as PropertyList; initFactory checks it to select list
         * handling before the value type is considered.
         */
        private Class<?> mPropertyType;
        private final String mName;
        private boolean mSuperType;
        /**
         * The type argument one level further in, for example String in Property<List<String>>;
         * null when the value type is not parameterized.
         */
        private Class<?> mGenericOfTheGenericReturn;

        public PropertyDescriptor(AutoPropertyImplementor context, ClassDescriptor parent, Method method) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            mParent = parent;
            mMethod = method;
            mName = method.getName();
            // Lets reflective invoke in getValueFromInstance and setValueIntoInstance reach
            // methods of interfaces that are not public.
            mMethod.setAccessible(true);

            // Every collected accessor passed the return-type filter, which guarantees one of the
            // four generic wrapper types here.
            ParameterizedType parameterizedType = (ParameterizedType) method.getGenericReturnType(); // property methods are declared with a parameterized return type

            Type genericReturnType = parameterizedType.getActualTypeArguments()[0];

            mPropertyType = method.getReturnType();

            // A wildcard resolves to its upper bound: Property<? extends Shape> gives Shape and a
            // bare ? gives Object.
            if (genericReturnType instanceof WildcardType) {
                mGenericReturn = (Class) ((WildcardType) genericReturnType).getUpperBounds()[0];
            } else if (genericReturnType instanceof ParameterizedType) {
                ParameterizedType paramType = (ParameterizedType) genericReturnType;
                mGenericReturn = (Class) paramType.getRawType();

                if (paramType.getActualTypeArguments() != null && paramType.getActualTypeArguments().length > 0) {
                    if (paramType.getActualTypeArguments()[0] instanceof WildcardType) { // support Json<? extends Object>
                        mGenericOfTheGenericReturn = (Class) ((WildcardType) paramType.getActualTypeArguments()[0]).getUpperBounds()[0];
                    } else {
                        mGenericOfTheGenericReturn = (Class) paramType.getActualTypeArguments()[0];
                    }
                }

            } else {
                mGenericReturn = (Class) genericReturnType;
            }

            // Annotations are scanned first because initFactory and initRange both read them
            // through getAnnotation.
            mAnnotations = scanAnnotations();
            mInitialValueFactory = initFactory();
            mRange = initRange();
            // Assigned last; it is read only by buildPropertyInstance, which runs after
            // construction.
            mContext = context;
        }

        Object getValueFromInstance(Object instance) throws InvocationTargetException, IllegalAccessException {
            // Calls the accessor on the proxy, which invoke answers with the AutoObjectProperty
            // holder, then reads the holder's value.
            PropertyRead propertyRead = (PropertyRead) mMethod.invoke(instance);
            return propertyRead.get();
        }


        void setValueIntoInstance(Object instance, Object value) throws InvocationTargetException, IllegalAccessException {
            // Goes through the holder's set, so immutability, range checks and collection copying
            // apply to values written this way.
            PropertyWrite propertyWrite = (PropertyWrite) mMethod.invoke(instance);
            propertyWrite.set(value);
        }

        Class<?> getReturnType() {
            return mGenericReturn;
        }

        Class<?> getGenericReturn() {
            return mGenericOfTheGenericReturn;
        }

        Class<?> getReturn() {
            return mGenericReturn;
        }

        boolean needsRecursion() {
            return mNeedsRecursion;
        }

        boolean isAuto() {
            Nonnull binding = getAnnotation(Nonnull.class);
            if (binding != null) {
                return true;
            }
            Auto auto = getAnnotation(Auto.class);
            return auto != null;
        }

        boolean isSuperType() {
            return mSuperType;
        }

        Range getRange() {
            return mRange;
        }

        Factory getInitialValueFactory() {
            return mInitialValueFactory;
        }

        String getDocumentation() {
            Documentation annotation = getAnnotation(Documentation.class);
            if (annotation == null) {
                return "";
            }
            return annotation.value();
        }

        String getName() {
            return mName;
        }

        /**
         * Merges the method's own annotations with those on same-named parameterless methods of
         * the declaring interface's direct super interfaces; an annotation type already present is
         * not added again, so the nearest declaration wins.
         */
        private Annotation[] scanAnnotations() {
            ArrayList<Annotation> list = new ArrayList<>();

            //just copy
            for (Annotation annotation : Reflection.getAnnotations(mMethod)) {
                list.add(annotation);
            }

            //but also consider super interface annotations if they are not already found
            Type[] superTypes = mMethod.getDeclaringClass().getGenericInterfaces();
            for (Type superType : superTypes) {
                // Generic super interfaces are reduced to their raw class before their methods
                // are scanned.
                Class<?> superClass = (Class<?>) (superType instanceof ParameterizedType ? ((ParameterizedType) superType).getRawType() : superType);
                // getMethods includes inherited public methods, so an annotation declared further
                // up the hierarchy is found through the direct super interface.
                for (Method superMethod : superClass.getMethods()) {
                    if (superMethod.getName().equals(mName)) {
                        if (superMethod.getParameterTypes().length == 0) {
                            for (Annotation superMethodAnnotation : Reflection.getAnnotations(superMethod)) {
                                boolean needToBeCloned = true;
                                for (Annotation originalAnnotation : list) {
                                    if (originalAnnotation.annotationType() == superMethodAnnotation.annotationType()) {
                                        needToBeCloned = false;
                                        break;
                                    }
                                }
                                if (needToBeCloned) {
                                    list.add(superMethodAnnotation);
                                }
                            }
                        }
                    }
                }
            }

            Annotation[] ret = new Annotation[list.size()];
            ret = list.toArray(ret);
            return ret;
        }

        /**
         * Linear search over the merged array; returns the first annotation of exactly that type
         * or null.
         */
        private <T extends Annotation> T getAnnotation(Class<T> type) {
            for (Annotation annotation : mAnnotations) {
                if (annotation.annotationType() == type) {
                    return (T) annotation;
                }
            }
            return null;
        }

        /**
         * Chooses the default-value factory and the SpecialParameterType from the value type, and
         * flags nested contracts for recursion.
         */
        @SuppressWarnings("unchecked")
        private Factory initFactory() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            //primitive types
            Factory factory = null;
            SpecialParameterType specialParameterType = SpecialParameterType.NONE;
            // The order of tests matters: the six boxed or string types first, then enums, then
            // PropertyList by wrapper type, then List and Set. Any other type, including Byte,
            // falls into the final branch.
            if (mGenericReturn == Float.class) {
                factory = getFFloat();
            } else if (mGenericReturn == Double.class) {
                factory = getFDouble();
            } else if (mGenericReturn == Integer.class) {
                factory = getFInt();
            } else if (mGenericReturn == Boolean.class) {
                factory = getFBool();
            } else if (mGenericReturn == Long.class) {
                factory = getFLong();
            } else if (mGenericReturn == String.class) {
                factory = getFString();

                //special types
            } else if (Enum.class.isAssignableFrom(mGenericReturn)) {
                factory = getFEnum();
            } else if (mPropertyType == PropertyList.class) {
                specialParameterType = SpecialParameterType.PROPERTY_LIST;
                factory = getFPropertyList();
            } else if (mGenericReturn == List.class || mGenericReturn == Set.class) {
                factory = getFCollection();
                // An unmodifiable, not-null collection switches set to copy-on-write; every other
                // List or Set property stores values as given.
                if (factory == EmptyListFactory.UNMODIFIABLE || factory == EmptySetFactory.UNMODIFIABLE) {
                    specialParameterType = SpecialParameterType.COW_UNMODIFABLE_COLLECTION;
                } else {
                    specialParameterType = SpecialParameterType.SIMPLE_COLLECTION;
                }
            } else {
                specialParameterType = SpecialParameterType.NONE;
                Auto auto = getAnnotation(Auto.class);
                Nonnull binding = getAnnotation(Nonnull.class);
                // A nested contract gets a placeholder string factory; buildPropertyInstance
                // replaces it with a freshly implemented nested proxy unless the type is a
                // @SuperType.
                if (auto != null || binding != null) {
                    mNeedsRecursion = true;
                    factory = new FactoryObject("lazy@" + mGenericReturn);
                } else {
                    factory = getFObject();
                }

                // A @SuperType value type always needs recursion, even without @Auto, because the
                // concrete subtype has to be resolved from data later.
                if (getReturnType().getAnnotation(SuperType.class) != null) {
                    mNeedsRecursion = true;
                    mSuperType = true; //can only solved at runtime
                } else {
                    mSuperType = false;
                }
            }


            mSpecialReturnType = specialParameterType;
            return factory;
        }

        /**
         * Creates the property instance for the given proxy. Nested auto properties are implemented recursively.
         */
        AutoObjectProperty buildPropertyInstance(PropertyDescriptor descriptor, Object instance, boolean immutable) {
            Factory factory;
            // Non-supertype nested contracts are implemented anew for every parent proxy with the
            // parent's immutability, delegate and ignore list; all other properties use the shared
            // initial factory.
            if (mNeedsRecursion && !mSuperType) {
                Object value = mContext.autoImplement((Class) mGenericReturn, immutable, mParent.getDelegate(), mParent.getIgnoreMethods());
                factory = new FactoryObject(value);
            } else {
                factory = mInitialValueFactory;
            }

            AutoObjectProperty autoObjectProperty;

            // List properties get the copy-on-write list holder; the factory's object must be a
            // List for this cast to succeed.
            if (mSpecialReturnType == SpecialParameterType.PROPERTY_LIST) {
                autoObjectProperty = new AutoObjectPropertyList<Object>(descriptor, mSpecialReturnType, instance, mName,
                        (List<Object>) factory.createObject(), immutable);
            } else {
                autoObjectProperty = new AutoObjectProperty(descriptor, mSpecialReturnType, instance, mName,
                        factory.createObject(), immutable);
            }
            return autoObjectProperty;
        }

        private Factory getFFloat() {
            Factory factory;
            InitialFloat initialFloat = getAnnotation(InitialFloat.class);
            if (initialFloat == null) {
                DefineFloat defineFloat = getAnnotation(DefineFloat.class);
                if (defineFloat == null) {
                    factory = new FactoryObject(0f);
                } else {
                    factory = new FactoryObject(defineFloat.value());
                }
            } else {
                factory = new FactoryObject(initialFloat.value());
            }
            return factory;
        }

        private Factory getFDouble() {
            Factory factory;
            InitialDouble initialDouble = getAnnotation(InitialDouble.class);
            if (initialDouble == null) {
                DefineDouble defineDouble = getAnnotation(DefineDouble.class);
                if (defineDouble == null) {
                    factory = new FactoryObject(0d);
                } else {
                    factory = new FactoryObject(defineDouble.value());
                }
            } else {
                factory = new FactoryObject(initialDouble.value());
            }
            return factory;
        }

        private Factory getFLong() {
            Factory factory;
            InitialLong initialLong = getAnnotation(InitialLong.class);
            if (initialLong == null) {
                DefineLong defineLong = getAnnotation(DefineLong.class);
                if (defineLong == null) {
                    factory = new FactoryObject(0L);
                } else {
                    factory = new FactoryObject(defineLong.value());
                }
            } else {
                factory = new FactoryObject(initialLong.value());
            }
            return factory;
        }

        private Factory getFInt() {
            Factory factory;
            InitialInteger initialInt = getAnnotation(InitialInteger.class);
            if (initialInt == null) {
                DefineInteger defineInt = getAnnotation(DefineInteger.class);
                if (defineInt == null) {
                    factory = new FactoryObject(0);
                } else {
                    factory = new FactoryObject(defineInt.value());
                }
            } else {
                factory = new FactoryObject(initialInt.value());
            }
            return factory;
        }

        private Factory getFBool() {
            Factory factory;
            InitialBoolean initialBool = getAnnotation(InitialBoolean.class);
            if (initialBool == null) {
                DefineBoolean defineBool = getAnnotation(DefineBoolean.class);
                if (defineBool == null) {
                    factory = new FactoryObject(false);
                } else {
                    factory = new FactoryObject(defineBool.value());
                }
            } else {
                factory = new FactoryObject(initialBool.value());
            }
            return factory;
        }

        private Factory getFString() {
            Factory factory;
            DefineString defineString = getAnnotation(DefineString.class);

            if (defineString == null) {
                factory = new FactoryObject("");
            } else {
                factory = new FactoryObject(defineString.value());
            }
            return factory;
        }

        private Factory getFObject() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            Factory factory;
            DefineObject defineObject = getAnnotation(DefineObject.class);

            if (defineObject == null) {
                factory = NullFactory.INSTANCE;
            } else {
                factory = (Factory) initClass(defineObject.value());
            }
            return factory;
        }

        private Factory getFPropertyList() {
            // One ArrayList is created per descriptor and shared as the starting value by every
            // proxy of the contract; AutoObjectPropertyList never mutates the held list in place,
            // it copies and sets a new one.
            return new FactoryObject(new ArrayList());
        }

        private Factory getFCollection() {
            Factory factory;
            DefineCollection defineCollection = getAnnotation(DefineCollection.class);

            if (defineCollection == null) {
                factory = NullFactory.INSTANCE;
            } else {
                if (defineCollection.notNull()) {
                    if (mGenericReturn == List.class) {
                        if (defineCollection.unmodifiable()) {
                            factory = EmptyListFactory.UNMODIFIABLE;
                        } else {
                            factory = EmptyListFactory.MUTABLE;

                        }
                        return factory;
                    } else if (mGenericReturn == Set.class) {
                        if (defineCollection.unmodifiable()) {
                            factory = EmptySetFactory.UNMODIFIABLE;
                        } else {
                            factory = EmptySetFactory.MUTABLE;
                        }
                        return factory;
                    } else {
                        throw new ImplementationException("unsupported collection type: " + mGenericReturn);
                    }
                } else {
                    factory = NullFactory.INSTANCE;
                }
            }
            return factory;
        }

        @SuppressWarnings("unchecked")
        private Factory getFEnum() {
            Factory factory;
            DefineEnum enumDefine = getAnnotation(DefineEnum.class);
            if (enumDefine == null) {
                factory = NullFactory.INSTANCE;
            } else {
                try {
                    Object value = Enum.valueOf((Class) getReturnType(), enumDefine.value());
                    if (value == null) {
                        throw new IllegalArgumentException("enum not found");
                    }
                    factory = new FactoryObject(value);
                } catch (IllegalArgumentException e) {
                    throw new OutOfRangeException("the value " + enumDefine.value() + " is not in " + getReturnType(), e);
                }
            }
            return factory;
        }

        /**
         * Mirrors initFactory's type tests for the range; String and Set are not tested and fall
         * through to getRObject.
         */
        @SuppressWarnings("unchecked")
        private Range initRange() throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
            if (mGenericReturn == Float.class) {
                return getRFloat();
            } else if (mGenericReturn == Double.class) {
                return getRDouble();
            } else if (mGenericReturn == Integer.class) {
                return getRInt();
            } else if (mGenericReturn == Boolean.class) {
                return getRBool();
            } else if (mGenericReturn == Long.class) {
                return getRLong();
            } else if (Enum.class.isAssignableFrom(mGenericReturn)) {
                return getREnum();
            } else if (mGenericReturn == List.class) {
                return getRList();
            } else {
                return getRObject();
            }
        }

        @SuppressWarnings("unchecked")
        private Range getREnum() {
            DefineEnum defineEnum = getAnnotation(DefineEnum.class);
            if (defineEnum == null) {
                return UnboundRangeNotNull.INSTANCE;
            } else {
                return new RangeEnum((Class) getReturnType());
            }
        }

        private Range getRFloat() {
            DefineFloat defineFloat = getAnnotation(DefineFloat.class);
            if (defineFloat == null) {
                return new RangeFloat();
            } else {
                return new RangeFloat(defineFloat.min(), defineFloat.max());
            }
        }

        private Range getRDouble() {
            DefineDouble defineDouble = getAnnotation(DefineDouble.class);
            if (defineDouble == null) {
                return new RangeDouble();
            } else {
                return new RangeDouble(defineDouble.min(), defineDouble.max());
            }
        }

        private Range getRLong() {
            DefineLong defineLong = getAnnotation(DefineLong.class);
            if (defineLong == null) {
                return new RangeLong();
            } else {
                return new RangeLong(defineLong.min(), defineLong.max());
            }
        }

        private Range getRInt() {
            DefineInteger defineInt = getAnnotation(DefineInteger.class);
            if (defineInt == null) {
                return new RangeInt();
            } else {
                return new RangeInt(defineInt.min(), defineInt.max());
            }
        }

        private Range getRBool() {
            DefineBoolean defineBool = getAnnotation(DefineBoolean.class);
            if (defineBool == null) {
                return new RangeBool();
            } else {
                return new RangeBool(defineBool.range());
            }
        }

        @SuppressWarnings("unchecked")
        private Range getRObject() throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
            DefineObject defineObject = getAnnotation(DefineObject.class);
            if (defineObject == null) {
                return UnboundRange.INSTANCE;
            } else {
                return (Range) initClass(defineObject.range());
            }
        }

        /**
         * Only List properties reach here; notNull selects UnboundRangeNotNull, every other case
         * is unbounded.
         */
        private Range getRList() {
            DefineCollection defineCollection = getAnnotation(DefineCollection.class);
            if (defineCollection == null) {
                return UnboundRange.INSTANCE;
            } else {
                if (defineCollection.notNull()) {
                    return UnboundRangeNotNull.INSTANCE;
                } else {
                    return UnboundRange.INSTANCE;
                }
            }
        }

        /**
         * List property with copy-on-write updates: each change copies the current list, changes
         * the copy and stores it through set, so immutability and range checks apply and a list
         * obtained earlier keeps its old contents.
         */
        class AutoObjectPropertyList<Obj> extends AutoObjectProperty<List<Obj>> implements PropertyList<Obj>
        {

            public AutoObjectPropertyList(PropertyDescriptor descriptor, SpecialParameterType spt, Object parent, String name,
                                          List<Obj> value, boolean immutable) {
                super(descriptor, spt, parent, name, value, immutable);
            }

            @SuppressWarnings("unchecked")
            List valueAsList() {
                return (List) get();
            }

            @SuppressWarnings("unchecked")
            List cpy() {
                // A fresh ArrayList every call, so the mutators below never touch the list
                // returned by earlier get calls.
                return new ArrayList(valueAsList());
            }

            @Override
            public boolean add(Obj o) {
                List valueAsList = cpy();
                valueAsList.add(o);
                // A proxy element added to the list records the owning proxy as its container
                // parent, which invoke returns for getParent.
                if (o instanceof AutoPropertiesProxy) {
                    RuntimeImplementation runtime = ((AutoPropertiesProxy) o).GetRuntime();
                    runtime.setParentOfContainer(getParent());
                }
                set((List<Obj>) valueAsList);
                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean remove(Object o) {
                List aux = cpy();
                boolean removed = aux.remove(o);
                if (removed) {
                    // The container link is cleared only when the element was actually present and
                    // removed.
                    if (o instanceof AutoPropertiesProxy) {
                        RuntimeImplementation runtime = ((AutoPropertiesProxy) o).GetRuntime();
                        runtime.setParentOfContainer(null);
                    }
                    set((List<Obj>) aux);
                }
                return removed;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean addAll(Collection<? extends Obj> c) {
                List aux = cpy();
                // Copy, change and store as in add; set is called even when nothing changed, so an
                // immutable holder throws regardless of the result.
                boolean addAll = aux.addAll(c);
                set((List<Obj>) aux);
                return addAll;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean removeAll(Collection<?> c) {
                List aux = cpy();
                boolean removeAll = aux.removeAll(c);
                set((List<Obj>) aux);
                return removeAll;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean retainAll(Collection<?> c) {
                List aux = cpy();
                boolean retainAll = aux.retainAll(c);
                set((List<Obj>) aux);
                return retainAll;
            }

            @Override
            public void clear() {
                set(new ArrayList<Obj>());
            }

            @Override
            public Iterator<Obj> iterator() {
                // Iterates the list held right now; because the mutators here replace rather than
                // modify it, later changes do not disturb this iterator.
                return get().iterator();
            }

            @Override
            public Object[] toArray() {
                return valueAsList().toArray();
            }

            @Override
            public <T> T[] toArray(T[] ts) {
                return (T[]) valueAsList().toArray(ts);
            }

            @Override
            public int size() {
                return get().size();
            }

            @Override
            public boolean isEmpty() {
                // Also true when the holder's own isEmpty reports so, which is checked first
                // before the list is read.
                return super.isEmpty() || get().isEmpty();
            }

            @Override
            public boolean contains(Object o) {
                return valueAsList().contains(o);
            }

            @Override
            public boolean containsAll(Collection<?> c) {
                return valueAsList().containsAll(c);
            }

            @Override
            public AutoObjectProperty<List<Obj>> createCopy() {
                // Deep copy of the elements: proxies from this class are copied through their
                // handler, Cloneable elements are cloned through a public clone method, and all
                // other elements are shared with the original.
                List<Obj> list = cpy();
                List<Obj> copy = new ArrayList<>(list.size());
                for (Obj o : list) {
                    if (o != null && Proxy.isProxyClass(o.getClass())) {
                        InvocationHandler handler = Proxy.getInvocationHandler(o);
                        if (handler instanceof RuntimeImplementation) {
                            copy.add((Obj) ((RuntimeImplementation) handler).createCopy());
                        }
                        continue;
                    }

                    if (o instanceof Cloneable) {
                        try {
                            Method cloneMethod = o.getClass().getMethod("clone");
                            o = (Obj) cloneMethod.invoke(o);
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            // A Cloneable element without a public clone method ends the copy with
                            // a RuntimeException.
                            throw new RuntimeException("clone not supported, however object implements cloneable", e);
                        }
                    }

                    copy.add(o);
                }
                return new AutoObjectPropertyList<>(getDesc(), mSpecialReturnType, getParent(), getName(), copy, isImmutable());
            }
        }

        /**
         * Holder handed out by accessor methods; it adds collection copying, immutability and
         * range checks on writes, and exposes the descriptor's type, range, default and
         * annotations.
         */
        class AutoObjectProperty<Obj> extends ObjectProperty<Obj> implements PropertyWithAnnotations<Obj>, PropertyWithRange<Obj>, PropertyWithType<Obj>
        {
            private final boolean mImmutable;
            private final SpecialParameterType mSpecialParameterType;
            private final PropertyDescriptor mDesc;

            private AutoObjectProperty(PropertyDescriptor descriptor, SpecialParameterType spt, Object parent, String name, Obj value, boolean immutable) {
                super(parent, name, value);
                mImmutable = immutable;
                mSpecialParameterType = spt;
                mDesc = descriptor;
            }

            public PropertyDescriptor getDesc() {
                return mDesc;
            }

            public boolean isImmutable() {
                return mImmutable;
            }

            private void super_set(Obj value) {
                super.set(value);
            }

            @Override
            public Class<?> getDeclaredClass() {
                // Declared class is the value type, for example List for Property<List<String>>,
                // while getWrappedClass returns the inner String.
                return mDesc.getReturnType();
            }

            @Override
            public Class<?> getWrappedClass() {
                return mDesc.getGenericReturn();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void set(Obj t) {

                switch (mSpecialParameterType) {
                    // The incoming collection is copied into a new ArrayList or HashSet and
                    // wrapped unmodifiable, so later changes to the caller's collection are not
                    // seen and holders of the stored value cannot change it; null is stored as
                    // null.
                    case COW_UNMODIFABLE_COLLECTION: {
                        if (mGenericReturn == List.class) {
                            List<?> list = (List<?>) t;
                            if (list != null) {
                                list = new ArrayList<Object>(list);
                                list = Collections.unmodifiableList(list);
                                t = (Obj) list;
                            }
                        } else if (mGenericReturn == Set.class) {
                            Set<?> set = (Set<?>) t;
                            if (set != null) {
                                set = new HashSet<Object>(set);
                                set = Collections.unmodifiableSet(set);
                                t = (Obj) set;
                            }
                        } else {
                            throw new ImplementationException("unsupported collection type: " + mGenericReturn);
                        }
                    }
                    break;
                    case NONE:
                    case SIMPLE_COLLECTION:
                    case PROPERTY_LIST:
                        break;
                    default:
                        throw new InternalError("unkown " + mSpecialParameterType);
                }

                // Immutable holders reject every set, including a set to the current value, after
                // the collection copy above has been made.
                if (mImmutable) {
                    throw new UnsupportedOperationException("property " + PropertyDescriptor.this.mName + " is immutable");
                }
                // A value outside the descriptor's range, such as an integer above its
                // @DefineInteger max, is refused before anything is stored.
                if (!mRange.inRange(t)) {
                    throw new OutOfRangeException("" + t);
                }
                super.set(t);
            }

            @Override
            public void setInternal(Obj obj) {
                // Skips the collection copy, immutability and range steps that set performs here.
                super.setInternal(obj);
            }

            //perform proper copying based on sp type
            public AutoObjectProperty<Obj> createCopy() {
                // Copies the value by kind: proxies from this class deeply through their handler,
                // other Cloneable objects through Object.clone, and anything else shared by
                // reference.
                Obj o = get();
                if (o != null) {
                    if (Proxy.isProxyClass(o.getClass())) {
                        InvocationHandler handler = Proxy.getInvocationHandler(o);
                        if (handler instanceof RuntimeImplementation) {
                            o = (Obj) ((RuntimeImplementation) handler).createCopy();
                        }
                    } else {
                        if (o instanceof Cloneable) {
                            try {
                                // Object.clone is called reflectively with setAccessible, which
                                // works even where the class does not publicly override clone; it
                                // gives a field-by-field shallow copy.
                                Method cloneMethod = Object.class.getDeclaredMethod("clone");
                                cloneMethod.setAccessible(true);
                                o = (Obj) cloneMethod.invoke(o);
                            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                                throw new RuntimeException("clone not supported, however object implements cloneable", e);
                            }
                        }
                    }
                }
                return new AutoObjectProperty(mDesc, mSpecialReturnType, getParent(), getName(), o, mImmutable);
            }


            @Override
            public Obj getDefaultValue() {
                // Reads the descriptor's current factory, so it reflects overrideDefaults made
                // after this holder was created.
                return (Obj) mInitialValueFactory.createObject();
            }

            @Override
            public Range getRange() {
                return mRange;
            }


            @Override
            public List<Annotation> getAnnotations() {
                // Returns a new list each call, so callers cannot alter the descriptor's
                // annotation array through it.
                ArrayList<Annotation> annotations = new ArrayList<>(mAnnotations.length);
                for (Annotation annotation : mAnnotations) {
                    annotations.add(annotation);
                }
                return annotations;
            }

            @Override
            public <A> A getAnnotation(Class<A> c) {
                return (A) PropertyDescriptor.this.getAnnotation((Class<? extends Annotation>) c);
            }
        }
    }

    /**
     * Implements the meta information tracking and the method dispatching of auto-implemented contracts.
     */
    static class RuntimeImplementation implements InvocationHandler, Serializable, PropertiesAccessor, MetaObject
    {
        /**
         * The proxy this handler serves; set after construction because the proxy can only be
         * created once the handler exists.
         */
        private Object mCycledProxy;
        private Map<String, PropertyDescriptor.AutoObjectProperty<?>> mProperties;
        private Object mDelegate;
        private Class<?> mContract;

        /**
         * Created on first put, so instances that never store meta values carry no map.
         */
        private Map<Object, Object> mMetaObjectValues;

        /**
         * Set and cleared by AutoObjectPropertyList when this proxy is added to or removed from a
         * list property.
         */
        private Object mParentOfContainer;

        private RuntimeImplementation(Class<?> contract, Object delegate) {
            mDelegate = delegate;
            mContract = contract;
        }

        /**
         * Java serialization writes only the contract class name and the proxy's JSON text from
         * toString; meta values, the container parent and the delegate are not written.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            String contractName = mContract.getName();
            String jsonString = mCycledProxy.toString();

            out.writeUTF(contractName);
            out.writeUTF(jsonString);
        }

        /**
         * Rebuilds a complete proxy from the JSON through readJson and adopts its fields, so after
         * reading this handler serves the proxy built by readJson.
         */
        private void readObject(ObjectInputStream in) throws Exception {
            String contractName = in.readUTF();
            String json = in.readUTF();
            Class<?> contract = Class.forName(contractName);
            JSONObject jsonObject = new JSONObject(json);
            AutoPropertiesProxy proxy = (AutoPropertiesProxy) Properties.readJson(contract, jsonObject);
            mProperties = proxy.GetRuntime().mProperties;
            mDelegate = proxy.GetRuntime().mDelegate;
            mContract = proxy.GetRuntime().mContract;
            mCycledProxy = proxy.GetRuntime().mCycledProxy;
        }

        void setProperties(Map<String, PropertyDescriptor.AutoObjectProperty<?>> properties) {
            mProperties = properties;
        }

        void setCycledProxy(Object cycledProxy) {
            mCycledProxy = cycledProxy;
        }

        public Class<?> getContract() {
            return mContract;
        }

        @Override
        public void forEach(Function<Boolean, Property> visitor) {
            // Visits properties in name order and stops as soon as the visitor returns false.
            for (Property<?> prop : mProperties.values()) {
                if (!visitor.apply(prop)) {
                    break;
                }
            }
        }

        @Override
        public Property<?> getProperty(String name) {
            return mProperties.get(name);
        }

        @Override
        public Object get(Object key) {
            // Before any put there is no map, so every key reads as null.
            if (mMetaObjectValues == null) {
                return null;
            }

            return mMetaObjectValues.get(key);
        }

        @Override
        public Object put(Object key, Object value) {
            if (mMetaObjectValues == null) {
                mMetaObjectValues = new HashMap<>();
            }
            return mMetaObjectValues.put(key, value);
        }


        void setParentOfContainer(Object parentOfContainer) {
            mParentOfContainer = parentOfContainer;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object invoke(Object proxy, Method method, Object[] strings) throws Throwable {
            if (strings == null || strings.length == 0) {
                ObjectProperty property = mProperties.get(method.getName());
                if (property != null) {
                    return property;
                }

                if ("hashCode".equals(method.getName())) {
                    // Combines property holder hash codes with the usual 31-multiplier scheme over
                    // the name-sorted map; with no properties the result is 1.
                    int hashCode = 1;
                    for (Map.Entry entry : mProperties.entrySet()) {
                        hashCode = 31 * hashCode + (entry == null ? 0 : ((PropertyDescriptor.AutoObjectProperty) entry.getValue()).hashCode());
                    }
                    return hashCode;
                }
                if ("toString".equals(method.getName())) {
                    // toString renders the proxy as JSON text, which writeObject also relies on.
                    return Json.getInstance().toJson(mCycledProxy).toString();
                }
            }

            if ("equals".equals(method.getName()) && strings != null && strings.length == 1) {
                // Anything that is not a proxy from this class is unequal; otherwise the deep
                // comparison of Properties.equals runs on the stored proxy.
                if (!(strings[0] instanceof AutoPropertiesProxy)) {
                    return false;
                }
                return Properties.equals((Class) mContract, mCycledProxy, strings[0]);
            }

            if ("clone".equals(method.getName())) {
                // clone returns a new deep-copied proxy, not the same instance.
                return createCopy();
            }

            if ("GetRuntime".equals(method.getName())) {
                return this;
            }

            if ("forEach".equals(method.getName())) {
                forEach((Function) strings[0]);
                return null;
            }

            if ("getParent".equals(method.getName())) {
                return this.mParentOfContainer;
            }

            if ("get".equals(method.getName()) && strings != null && strings.length == 1) {
                return get(strings[0]);
            }

            if ("getProperty".equals(method.getName()) && strings != null && strings.length == 1) {
                return getProperty((String) strings[0]);
            }

            if ("put".equals(method.getName()) && strings != null && strings.length == 2) {
                return put(strings[0], strings[1]);
            }

            if (method.getName().startsWith("get") || method.getName().startsWith("set")) {
                // Example: getCount and setCount both map to the property name count by
                // lower-casing the fourth character and keeping the rest.
                String name = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4); //cut "get" or "set"+1st
                PropertyDescriptor.AutoObjectProperty property = mProperties.get(name);
                if (property != null) {
                    if (method.getName().startsWith("get")) {
                        return property.get();
                    }
                    // A setter is applied only with exactly one argument; other argument counts
                    // fall through to the later dispatch steps.
                    if (strings != null && strings.length == 1) {
                        property.set(strings[0]);
                        return null;
                    }
                }
            }

            ObjectProperty o = mProperties.get(method.getName());
            if (strings == null || strings.length == 0) {
                if (o != null) {
                    return o;
                }
            }

            // a default method of the contract runs its own body on the proxy
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, strings);
            }

            //everything else is passed to the delegate
            if (mDelegate != null) {
                //invoke on that one
                return method.invoke(mDelegate, strings);
            } else {
                // Example message: "my.Contract.compute([1, 2])" shows the contract, method name
                // and the arguments passed.
                throw new StubNotImplementedException(mContract.getName() + "." + method.getName() + "("
                        + (strings == null ? "" : Arrays.toString(strings)) + ")");
            }
        }

        /**
         * The new proxy shares this handler's contract and delegate, copies every property holder,
         * and copies meta values into a new map while the values themselves are shared; the
         * container parent is not carried over.
         */
        Object createCopy() {
            RuntimeImplementation delegate = new RuntimeImplementation(mContract, mDelegate);
            Object o = Proxy.newProxyInstance(mContract.getClassLoader(),
                    ClassDescriptor.getProxyTypes(mContract), delegate);

            Map<String, PropertyDescriptor.AutoObjectProperty<?>> map = new TreeMap<>();
            for (Map.Entry<String, PropertyDescriptor.AutoObjectProperty<?>> entry : mProperties.entrySet()) {
                map.put(entry.getKey(), entry.getValue().createCopy());
            }
            // do also copy the meta information
            if (mMetaObjectValues != null) {
                delegate.mMetaObjectValues = new HashMap<>(mMetaObjectValues);
            }

            delegate.setProperties(map);


            delegate.setCycledProxy(o);
            return o;
        }
    }

    /**
     * Thrown by invoke when a call reaches neither a property, a default method nor a delegate.
     */
    public static class StubNotImplementedException extends RuntimeException
    {
        public StubNotImplementedException() {
        }

        public StubNotImplementedException(String s) {
            super(s);
        }

        public StubNotImplementedException(Throwable throwable) {
            super(throwable);
        }

        public StubNotImplementedException(String s, Throwable throwable) {
            super(s, throwable);
        }
    }

    /**
     * Thrown by serializeInternal when a property type has no registered serializer.
     */
    public static class SerializationException extends RuntimeException
    {
        public SerializationException() {
        }

        public SerializationException(String s) {
            super(s);
        }

        public SerializationException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public SerializationException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Wraps reflection and construction failures from auto-implementation, copying, comparison and
     * text serialization.
     */
    public static class ImplementationException extends RuntimeException
    {
        public ImplementationException() {
        }

        public ImplementationException(String s) {
            super(s);
        }

        public ImplementationException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public ImplementationException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class DeserializationException extends RuntimeException
    {
        public DeserializationException() {
        }

        public DeserializationException(String s) {
            super(s);
        }

        public DeserializationException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public DeserializationException(Throwable throwable) {
            super(throwable);
        }
    }

    public enum OutputFormat
    {
        HTML
    }

    /**
     * A serializer to bridge the type to id.
     */
    @Deprecated
    public interface PropertyStringSerializer
    {
        String serialize(Object o);

        Object deserialize(Class<?> clazz, String s);

        Class<?> getType();

        String getId();
    }

    /**
     * Automatically implements the given interface representing properties.
     *
     * @param clazz the type (usually an interface) to auto-implement.
     * @return an implementation for the contract
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> clazz) throws ImplementationException {
        // Same as autoImplement(clazz): mutable, without delegate and without ignored methods.
        return autoImplement(clazz);
    }

    /**
     * Automatically implements the given interface representing properties.
     *
     * @param clazz the type (usually an interface) to auto-implement.
     * @return an implementation for the contract
     */
    @SuppressWarnings("unchecked")
    public static <T> T autoImplement(Class<T> clazz) throws ImplementationException {
        return autoImplement(clazz, false, null);
    }

    /**
     * Automatically implements the given interface representing properties.
     *
     * @param clazz the type (usually an interface) to auto-implement.
     * @param immutable if true, the properties cannot be set
     * @return an implementation for the contract
     */
    public static <T> T autoImplement(Class<T> clazz, boolean immutable) throws ImplementationException {
        return autoImplement(clazz, immutable, null);
    }


    /**
     * Override the defaults of the given auto-implemented properties by use of the given instance of the given contract.
     *
     * @param contract type to implement
     * @param instanceValues provide this instance of the given contract
     */
    public static <T> void overrideDefaults(Class<T> contract, final T instanceValues) throws ImplementationException {
        // Copies the current values of a sample instance into the cached descriptors as new
        // default factories; nested auto contracts are handled by recursing into their own
        // descriptors because their holders get freshly built proxies rather than the initial
        // factory.
        try {
            for (final PropertyDescriptor propertyDescriptor : sImplementor.getDesc(contract, null, null).getProperties()) {
                if (propertyDescriptor.isAuto()) {
                    overrideDefaults((Class) propertyDescriptor.getReturnType(), propertyDescriptor.getValueFromInstance(instanceValues));
                } else {
                    final Object value = propertyDescriptor.getValueFromInstance(instanceValues);
                    // The sample's value object itself becomes the default, so a mutable value is
                    // shared by every instance created afterwards.
                    propertyDescriptor.mInitialValueFactory = new FactoryObject(value);
                }
            }
        } catch (Exception e) {
            throw new ImplementationException(e);
        }
    }

    /**
     * Reinstates the defaults of the auto-implemented contract by removing it and its nested contracts from the cache.
     * Existing instances are not affected.
     */
    public static <T> void resetDefaults(Class<T> contract) {
        // Removing the descriptor makes the next getDesc rebuild it from the annotations; nested
        // auto contracts are removed too so their overrides are dropped as well.
        ClassDescriptor classDescriptor = sImplementor.removeDesc(contract);
        if (classDescriptor != null) {
            // just for nesting
            for (PropertyDescriptor prop : classDescriptor.getProperties()) {
                if (prop.isAuto()) {
                    resetDefaults(prop.getReturnType());
                }
            }
        }
    }

    public static void generateDocumentation(Class<?> model, File outputDirectory, OutputFormat format)
            throws ImplementationException, IOException {
        sImplementor.generateDocumentation(model, outputDirectory, format);
    }

    @Deprecated
    public static <T, E extends T> List<String> marshal(Class<T> clazz, E t) throws ImplementationException,
            SerializationException {
        // Produces the "id name=value" lines described at serializeInternal.
        return sImplementor.serialize(clazz, t);
    }

    @Deprecated
    public static <T, E extends T> void unmarshal(Class<T> clazz, E t, List<String> lines)
            throws ImplementationException, DeserializationException {
        sImplementor.deserialize(clazz, t, lines);
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    public static <T, Format> Result<T, SerializerErr> read(Class<T> clazz, Format format) {
        // Only a JSONObject input is read; null and any other format yield an UnsupportedFormat
        // error result instead of an exception.
        if (format == null) {
            return Result.err(new SerializerErr(SerializerErr.SerializerErrType.UnsupportedFormat, "format is null"));
        } else if (format instanceof JSONObject) {
            SerializerJSON json = new SerializerJSON();

            JSONObject jsonObject = (JSONObject) format;
            T target;

            {
                // A @SuperType interface is not instantiated itself; the JSON selects one of its
                // listed subtypes, and that subtype's contract is read.
                SuperType superType = clazz.getAnnotation(SuperType.class);

                if (superType != null) {
                    // pick the sub type whose discriminator matches the json
                    Class subClass = null;
                    for (Class aClass : superType.of()) {
                        Discriminator discriminator = ((Discriminator) aClass.getAnnotation(Discriminator.class));

                        String field = discriminator.field();

                        // The first subtype whose @Discriminator value equals the JSON text in its
                        // discriminator field wins; for example a subtype with field "kind" and
                        // value "circle" matches {"kind":"circle"}.
                        if (discriminator.value().equals(jsonObject.optString(field))) {
                            // found the matching one
                            subClass = aClass;
                            break;
                        }
                    }

                    if (subClass == null) {
                        // No matching subtype gives an error result whose message lists each
                        // candidate's expected field and value next to the value found.
                        return Result.err(new SerializerErr(SerializerErr.SerializerErrType.AutoImplementationErr, new ImplementationException(createDebugInfoSuperClass(clazz, jsonObject))));

                    } else {
                        target = (T) autoImplement(subClass);
                        clazz = subClass;
                    }
                } else {
                    target = autoImplement(clazz, false);
                }
            }

            final T finalTarget = target;
            // Reading fills the fresh target; on success the result carries the target and on
            // failure the reader's error.
            return json.readProperties(sImplementor, clazz, target, jsonObject)
                    .ifOk(o -> Result.ok(finalTarget));
        } else {
            return Result.err(
                    new SerializerErr(SerializerErr.SerializerErrType.UnsupportedFormat, format.toString())
            );
        }
    }

    /**
     * Builds a multi-line message naming the super type and, for each listed subtype, its
     * discriminator field and value beside the current JSON value, or a note when the subtype has
     * no discriminator.
     */
    static String createDebugInfoSuperClass(Class<?> clazz, JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        sb.append("class is ")
        .append(clazz.getName())
        .append(" which is the super class of\n");

        SuperType superType = clazz.getAnnotation(SuperType.class);
        if (superType != null) {
            for (Class aClass : superType.of()) {
                Discriminator discriminator = ((Discriminator) aClass.getAnnotation(Discriminator.class));
                if (discriminator == null) {
                    sb.append(" @Descriminator is missing\n");

                } else {
                    String field = jsonObject.optString(discriminator.field());

                    sb.append(aClass.getName())
                            .append(" defined as '")
                            .append(discriminator.field())
                            .append("'='")
                            .append(discriminator.value())
                            .append("' , current value is '")
                            .append(field).append("'\n");
                }

            }
        }

        return sb.toString();
    }

    @Deprecated
    public static <T> T readJson(Class<T> clazz, JSONObject jsonObject) {
        // A null JSON object yields null; a failed read also yields null after the error result is
        // passed through logErr.
        if (jsonObject == null) {
            return null;
        }
        Result<T, SerializerErr> result = read(clazz, jsonObject).logErr();
        if (result.isOk()) {
            return result.get();
        } else {
            return null;
        }
    }

    @Deprecated
    public static <T, Format> Result<Format, SerializerErr> write(Class<T> clazz, T instance, Class<Format> targetFormat) {
        // Only JSONObject is supported as a target format; a null instance or any other format
        // yields an UnsupportedFormat error result.
        if (instance == null) {
            return Result.err(new SerializerErr(SerializerErr.SerializerErrType.UnsupportedFormat, "instance is null"));
        } else if (targetFormat == JSONObject.class) {
            @SuppressWarnings("unchecked")
            Result<JSONObject, SerializerErr> jsonObject = new SerializerJSON().writeProperties(sImplementor, clazz, instance);
            @SuppressWarnings("unchecked")
            Result<Format, SerializerErr> res = (Result<Format, SerializerErr>) (Result) jsonObject.ifOk(o -> Result.ok(o));
            return res;
        } else {
            return Result.err(new SerializerErr(SerializerErr.SerializerErrType.UnsupportedFormat, targetFormat.toString()));
        }
    }

    @Deprecated
    public static <T> T unmarshal(Class<T> clazz, List<String> lines) throws ImplementationException,
            DeserializationException {
        // Starts from a mutable instance with all defaults, so properties missing from the lines
        // keep their default values.
        T instance = autoImplement(clazz, false);
        sImplementor.deserialize(clazz, instance, lines);
        return instance;
    }

    /**
     * Register an application specific serializer for the Auto Properties extension system.
     */
    @Deprecated
    public static void registerSerializer(PropertyStringSerializer serializer) {
        sImplementor.addSerializer(serializer);
    }

    /**
     * Automatically implements the given interface.
     *
     * @param clazz   is the class to be auto-implemented.
     * @param immutable if true, the properties cannot be set
     * @param delegate may optionally receive the invocations of all methods which are not implemented as properties.
     * @param ignoreMethods names of methods which must not be implemented as properties. Nested properties
     *             are addressed with dots, e.g. "nested2.nested1.item2".
     */
    @SuppressWarnings("unchecked")
    public static <T> T autoImplement(Class<T> clazz, boolean immutable, T delegate, String... ignoreMethods) throws ImplementationException {
        // Delegates to the shared implementor, whose cached descriptor fixes delegate and ignore
        // list after the first call for clazz.
        return sImplementor.autoImplement(clazz, immutable, delegate, ignoreMethods);
    }

    /**
     * If you want to compare two instances for equality, tou can use this method.
     * It is used by the equals method of auto-implemented instances.
     *
     * @param ignoreMethods a list of method of properties to ignore
     * @return true if a == b or by deep struct traversing and detecting <code>equals</code>;
     *         false if both are <code>null</code>.
     */
    public static <T> boolean equals(Class<T> clazz, T a, T b, String... ignoreMethods) throws ImplementationException {
        return sImplementor.equals(clazz, a, b, ignoreMethods);
    }

    /**
     * Instantiates the given class, returning the shared instances of the built-in factory and ranges.
     */
    private static <T> T initClass(Class<T> resultClazz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // The three built-in classes map to their shared instances, which keeps identity checks
        // such as range == UnboundRange.INSTANCE working.
        if (resultClazz == NullFactory.class) {
            return (T) NullFactory.INSTANCE;
        } else if (resultClazz == UnboundRange.class) {
            return (T) UnboundRange.INSTANCE;
        } else if (resultClazz == UnboundRangeNotNull.class) {
            return (T) UnboundRangeNotNull.INSTANCE;
        }

        // getConstructor finds only a public no-argument constructor; a class without one fails
        // with NoSuchMethodException.
        Constructor<T> constructor = resultClazz.getConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }


    /**
     * Splits the string at the separator char, optionally keeping empty tokens.
     */
    private static String[] splitWorker(final String str, final char separatorChar, final boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        final int len = str.length();
        if (len == 0) {
            return new String[0];
        }
        final List<String> list = new ArrayList<>();
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        while (i < len) {
            if (str.charAt(i) == separatorChar) {
                // Without preserveAllTokens a separator only ends a token when characters were
                // seen since the last one, so runs of separators produce nothing.
                if (match || preserveAllTokens) {
                    list.add(str.substring(start, i));
                    match = false;
                    lastMatch = true;
                }
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        // The trailing token is added when characters remain, or, when keeping all tokens, after a
        // final separator so that a trailing empty token is kept.
        if (match || preserveAllTokens && lastMatch) {
            list.add(str.substring(start, i));
        }
        return list.toArray(new String[list.size()]);
    }
}
