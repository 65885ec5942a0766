/*
 * Builds a tree of properties by reflection. For an object, each public no-argument method
 * returning a PropertyRead is invoked, and each non-null result becomes a direct property. If that
 * property's value exposes properties of its own, a child set named after the property is added to
 * mSets. Path lookups walk child sets by name for all but the last segment, and each visits the
 * direct properties first and then each child set, stopping at the first false. Iteration, size
 * and equality work on the direct properties, with equality comparing nested sets recursively.
 */
package de.brilaro.property;

import java.lang.reflect.Method;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Function;

public class PropertySet extends AbstractSet<PropertyRead> {

    /**
     * Name of the property this set was built from; empty for a root created without a name.
     */
    private String mName;
    /**
     * Properties found directly on the scanned object, in the order getMethods returned them.
     */
    private List<PropertyRead> mProperties;
    /**
     * Child sets only for properties whose values exposed properties; leaf properties have none.
     */
    private List<PropertySet> mSets;

    private PropertySet(String name) {
        mName = name;
        mProperties = new ArrayList<>();
        mSets = new ArrayList<>();
    }

    public static PropertySet create(String name, Object object) {
        PropertySet set = new PropertySet(name);
        set.scanProperties(set, object);

        return set;
    }

    public static PropertySet create(Object object) {
        return create("", object);
    }

    /**
     * Depth-first; returns false as soon as the function returns false for any property, here or
     * in a child set.
     */
    public boolean each(Function<Boolean, PropertyRead<?>> function) {
        for (PropertyRead propertyRead : mProperties) {
            boolean res = function.apply(propertyRead);
            if (!res) {
                return false;
            }
        }

        for (PropertySet propertySet : mSets) {
            boolean res = propertySet.each(function);
            if (!res) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean add(PropertyRead propertyRead) throws IllegalArgumentException {
        for (PropertyRead att : mProperties) {
            if (att.getName().equals(propertyRead.getName())) {
                throw new IllegalArgumentException("already contains such a property " + propertyRead.getName());
            }
        }
        mProperties.add(propertyRead);
        scanProperties(this, propertyRead.get());
        return true;
    }

    public PropertySet getPropertySet(String name) {
        for (PropertySet element : mSets) {
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    public List<PropertySet> getPropertySets() {
        return mSets;
    }

    public PropertyRead getProperty(String name) {
        for (PropertyRead propertyRead : mProperties) {
            if (propertyRead.getName().equals(name)) {
                return propertyRead;
            }
        }

        return null;
    }

    /**
     * E.g. ("address", "city") takes the child set "address" and looks up "city" there; a missing
     * set, a null or an empty path yields null.
     */
    public PropertyRead getProperty(String... name) {
        if (name == null || name.length == 0) {
            return null;
        }

        PropertySet current = this;

        for (int i = 0; i < name.length - 1; i++) {
            current = current.getPropertySet(name[i]);
            if (current == null) {
                return null;
            }
        }
        return current.getProperty(name[name.length - 1]);
    }

    public Object getValue(String... name) {
        PropertyRead attribute = getProperty(name);
        if (attribute == null) {
            return null;
        }
        return attribute.get();
    }

    /**
     * Every failure, including a missing path or a property that cannot be written, surfaces as
     * IllegalArgumentException.
     */
    public Object setValue(Object value, String... name) throws IllegalArgumentException {
        try {
            PropertyWrite attribute = (PropertyWrite) getProperty(name);
            Object oldValue = attribute.get();
            attribute.set(value);

            return oldValue;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof PropertySet) {
            return equalsPropertySet((PropertySet) object);
        }

        return false;
    }

    /**
     * Names in allowedDiff are skipped at every nesting level, because the same list is passed
     * down; only direct property counts are compared up front.
     */
    public boolean equalsPropertySet(PropertySet attributeSet, String... allowedDiff) {
        if (attributeSet.mProperties.size() != mProperties.size()) {
            return false;
        }

        for (PropertyRead attribute : mProperties) {
            if (contained(allowedDiff, attribute.getName())) {
                continue;
            }

            // A property with a child set is compared structurally rather than by its value.
            PropertySet internal = getPropertySet(attribute.getName());
            if (internal != null) {
                PropertySet extSet = attributeSet.getPropertySet(attribute.getName());
                if (extSet == null) {
                    return false;
                }
                boolean res = extSet.equalsPropertySet(internal, allowedDiff);

                if (!res) {
                    return false;
                }
            } else {
                PropertyRead tmp = attributeSet.getProperty(attribute.getName());
                if (tmp == null) {
                    return false;
                }
                // Leaf values are compared with a null-safe equals, so two nulls count as equal.
                if (!equals(tmp.get(), attribute.get())) {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * Returns true if any value equals target
     */
    private boolean contained(final String[] any, final String target) {
        for (String string : any) {
            if (string.equals(target)) {
                return true;
            }
        }

        return false;
    }

    public String getName() {
        return mName;
    }

    @Override
    public Iterator<PropertyRead> iterator() {
        return mProperties.iterator();
    }

    @Override
    public int size() {
        return mProperties.size();
    }

    /**
     * Each property's value is scanned into a fresh set, which is kept only if it found at least
     * one property, so a property holding a String adds no child set.
     */
    private void scanProperties(PropertySet root, Object obj) {
        if (obj == null) {
            return;
        }
        Method[] methods = obj.getClass().getMethods();

        Class<PropertyRead> type = PropertyRead.class;

        for (Method method : methods) {
            // Only getters with no parameters are invoked; methods returning other types are
            // skipped.
            if (type.isAssignableFrom(method.getReturnType())) {
                if (method.getParameterTypes().length != 0) {
                    continue;
                }
            } else {
                continue;
            }
            try {
                method.setAccessible(true);
                PropertyRead att = null;
                att = (PropertyRead) method.invoke(obj);
                if (att != null) {
                    root.mProperties.add(att);
                    PropertySet intern = new PropertySet(att.getName());
                    scanProperties(intern, att.get());
                    if (intern.mProperties.size() > 0) {
                        root.mSets.add(intern);
                    }
                }
            } catch (Exception e) {
                // A failing getter is logged and skipped, so the rest of the object is still
                // scanned.
                LoggerFactory.getLogger(getClass()).warn("failed to get property", e);
            }
        }
    }
}
