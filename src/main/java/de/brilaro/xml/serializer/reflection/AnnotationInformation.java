package de.brilaro.xml.serializer.reflection;

import java.lang.reflect.Field;

/**
 * The binding of one field. type: 0 element, 1 attribute, 2 element list, 4 text, 5 cdata,
 * 6 mashed element list, 7 list of element texts, 8 list of element cdata, 9 inner element text.
 */
public class AnnotationInformation {
    public Field field;
    public int type;
    public int order;

    public AnnotationInformation(Field field, int type, int order) {
        this.field = field;
        this.type = type;
        this.order = order;
    }
}
