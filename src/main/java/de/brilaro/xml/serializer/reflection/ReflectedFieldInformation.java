/*
 * Collects the bound fields of a class and its superclasses by passing each field to the scan
 * provider, then sorts the bindings by order. getFields hands out the same list that scan
 * rebuilds, so a later scan changes what earlier callers hold.
 */
package de.brilaro.xml.serializer.reflection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The bound fields of one class, sorted by their order (stable, so equal orders keep field order). */
public class ReflectedFieldInformation {
    private final IAnnotationScanProvider mProvider;
    private final ArrayList<AnnotationInformation> mFields = new ArrayList<AnnotationInformation>();

    public ReflectedFieldInformation(IAnnotationScanProvider provider) {
        mProvider = provider;
    }

    public void scan(Class<?> cls) {
        // Clearing first lets scan run again on the same instance without keeping the previous
        // class's bindings.
        mFields.clear();
        List<Field> fields = ReflectionCache.getFieldsFromClassHierarchie(cls);
        for (Field field : fields) {
            AnnotationInformation info = mProvider.scanField(field);
            if (info != null) {
                mFields.add(info);
            }
        }
        Collections.sort(mFields, new Comparator<AnnotationInformation>() {
            @Override
            public int compare(AnnotationInformation a, AnnotationInformation b) {
                return Integer.compare(a.order, b.order);
            }
        });
    }

    public ArrayList<AnnotationInformation> getFields() {
        return mFields;
    }
}
