/*
 * Holds one shared cache of reflected class and field information, filled by a recursive scan from
 * a starting class. scan stores the class information first. A class whose class annotations come
 * back null gets a null entry and is not descended into. An annotated class also gets field
 * information, and then each non-static, non-final field in its hierarchy is scanned: List-like
 * fields by their element type, all other fields by their declared type. getInstance returns null
 * until getNewInstance has run once.
 */
package de.brilaro.xml.serializer.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectionCache {
    private static ReflectionCache mCache = null;
    private HashMap<Class<?>, ReflectedFieldInformation> mFieldInformation = new
            HashMap<Class<?>, ReflectedFieldInformation>();

    private HashMap<Class<?>, ReflectedClassInformation> mClassInformation = new
            HashMap<Class<?>, ReflectedClassInformation>();

    private static Logger logger = LoggerFactory.getLogger(ReflectionCache.class);

    private IAnnotationScanProvider mScanProvider = null;

    private ReflectionCache(IAnnotationScanProvider scanProvider) {
        mScanProvider = scanProvider;
    }

    public static ReflectionCache getInstance() {
        return mCache;
    }

    /**
     * Only the first call's provider is kept; later calls return the existing cache and ignore
     * their argument.
     */
    public static ReflectionCache getNewInstance(IAnnotationScanProvider provider) {
        if(mCache == null) {
            mCache = new ReflectionCache(provider);
        }
        return mCache;
    }

    public synchronized void scan(Class<?> cls) {
        // Any entry, null ones included, marks a class as already scanned, which also stops
        // recursion on self-referencing or cyclic field types.
        if(mClassInformation.containsKey(cls)) {
            return;
        }
        ReflectedFieldInformation fieldInformation = new ReflectedFieldInformation(mScanProvider);
        ReflectedClassInformation clsInformation = new ReflectedClassInformation();
        clsInformation.scan(cls);
        if(clsInformation.getClassAnnotations() == null) {
            mClassInformation.put(cls, null);
        } else {
            fieldInformation.scan(cls);
            // Both maps are filled before the fields are visited, so a field whose type leads back
            // to cls hits the check above instead of recursing forever.
            mFieldInformation.put(cls, fieldInformation);
            mClassInformation.put(cls, clsInformation);

            List<Field> fields = getFieldsFromClassHierarchie(cls);
            for(int i = 0, n = fields.size(); i < n; i++) {
                Field inspectField = fields.get(i);
                Class<?> inspectType = inspectField.getType();
                // This is true for field types List, Collection, Iterable and Object; an ArrayList
                // field fails it and is scanned as a class itself.
                if(inspectType.isAssignableFrom(List.class)) {
                    scanGenerics(inspectField);
                } else {
                    scan(inspectType);
                }
            }
        }
    }

    /**
     * Walks cls and every superclass up to Object, subclass fields first, keeping fields that are
     * neither static nor final and making each one accessible.
     */
    public static List<Field> getFieldsFromClassHierarchie(Class<?> cls) {
        List<Field> returnList = new ArrayList<Field>();

        while(cls != null) {
            Field[] fields = cls.getDeclaredFields();
            for(int i = 0, n = fields.length; i < n; i++) {
                int modifier = fields[i].getModifiers();
                if((modifier & Modifier.STATIC) == 0 && (modifier & Modifier.FINAL) == 0) {
                    fields[i].setAccessible(true);
                    returnList.add(fields[i]);
                }

            }
            cls = cls.getSuperclass();
        }
        return returnList;
    }

    /**
     * Scans each type argument that is a plain Class, e.g. Item for List<Item>. Arguments like ?
     * extends Item or List<Item> are only logged, and raw types are skipped.
     */
    private synchronized void scanGenerics(Field field) {
        Type type = field.getGenericType();
        if(type instanceof ParameterizedType) {
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            for (Type t : typeArguments) {
                if(t instanceof Class<?>) {
                    scan((Class<?>)t);
                } else {
                    logger.debug("got a type which is not a Class<?>");
                }
            }
        }
    }

    public synchronized ReflectedFieldInformation getFieldInformation(Class<?> cls) {
        return mFieldInformation.get(cls);
    }

    public synchronized ReflectedClassInformation getClassInformation(Class<?> cls) {
        return mClassInformation.get(cls);
    }
}
