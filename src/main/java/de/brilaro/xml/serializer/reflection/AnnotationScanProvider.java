/*
 * Turns the serializer annotations of one field into an AnnotationInformation subclass that
 * carries the field's type code and the annotation's settings. scanField checks the annotations in
 * a fixed sequence and returns at the first it finds: Attribute, Element, ElementList, TextList,
 * CDATAList, Text, CDATA, InnerElementText. A field carrying several of them is therefore bound
 * only by the earliest in that sequence. ReflectedFieldInformation collects these results and
 * sorts them by order, leaving out fields that yield null.
 */
package de.brilaro.xml.serializer.reflection;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The default scanner: reads this package's annotations.
 */
public class AnnotationScanProvider implements IAnnotationScanProvider {

    @Override
    public AnnotationInformation scanField(Field field) {
        // Attribute is checked first, so it wins over any other serializer annotation on the same
        // field.
        Attribute attribute = field.getAnnotation(Attribute.class);
        if (attribute != null) {
            return new AAttributeInformation(field, attribute);
        }
        Element element = field.getAnnotation(Element.class);
        if (element != null) {
            return new AElementInformation(field, element);
        }
        ElementList elementList = field.getAnnotation(ElementList.class);
        if (elementList != null) {
            // The three list annotations share AElementListInformation; only the type code (2
            // element list, 7 element texts, 8 element CDATA) tells them apart.
            return new AElementListInformation(field, 2, elementList.entry(), elementList.required(), elementList.order());
        }
        TextList textList = field.getAnnotation(TextList.class);
        if (textList != null) {
            return new AElementListInformation(field, 7, textList.entry(), textList.required(), textList.order());
        }
        CDATAList cdataList = field.getAnnotation(CDATAList.class);
        if (cdataList != null) {
            return new AElementListInformation(field, 8, cdataList.entry(), cdataList.required(), cdataList.order());
        }
        Text text = field.getAnnotation(Text.class);
        if (text != null) {
            return new ATextInformation(field, text);
        }
        CDATA cdata = field.getAnnotation(CDATA.class);
        if (cdata != null) {
            return new ACDATAInformation(field, cdata);
        }
        InnerElementText innerText = field.getAnnotation(InnerElementText.class);
        if (innerText != null) {
            return new AInnerElementTextInformation(field, innerText);
        }
        // null marks a field with none of these annotations, and callers skip it.
        return null;
    }

    public static class AAttributeInformation extends AnnotationInformation {
        public final String name;
        public final boolean required;
        public final boolean boolNumber;
        public final String datePattern;
        public final int chars;

        AAttributeInformation(Field field, Attribute a) {
            // Attributes have no order setting and get 0, as do text and CDATA further down. With
            // default orders they sort alongside elements of order 0, and before any element with
            // a positive order.
            super(field, 1, 0);
            name = a.name();
            required = a.required();
            boolNumber = a.boolNumber();
            datePattern = a.datePattern();
            chars = a.chars();
        }
    }

    public static class AElementInformation extends AnnotationInformation {
        public final String name;
        public final boolean required;

        AElementInformation(Field field, Element e) {
            super(field, 0, e.order());
            name = e.name();
            required = e.required();
        }
    }

    public static class AElementListInformation extends AnnotationInformation {
        public final String entry;
        public final boolean required;

        AElementListInformation(Field field, int type, String entry, boolean required, int order) {
            super(field, type, order);
            this.entry = entry;
            this.required = required;
        }
    }

    /** Child elements of several names in one list; entries maps each name to its class. */
    public static class AMashedElementListInformation extends AnnotationInformation {
        public final Map<String, Class<?>> entries;

        /**
         * scanField never builds this kind; callers create it through this public constructor and
         * supply the map of element names to classes.
         */
        public AMashedElementListInformation(Field field, Map<String, Class<?>> entries, int order) {
            super(field, 6, order);
            this.entries = entries;
        }
    }

    public static class ATextInformation extends AnnotationInformation {
        public final boolean required;
        public final String datePattern;

        ATextInformation(Field field, Text t) {
            super(field, 4, 0);
            required = t.required();
            datePattern = t.datePattern();
        }
    }

    public static class ACDATAInformation extends AnnotationInformation {
        public final boolean required;

        ACDATAInformation(Field field, CDATA c) {
            super(field, 5, 0);
            required = c.required();
        }
    }

    public static class AInnerElementTextInformation extends AnnotationInformation {
        /** null means the field's name. */
        public final String name;
        public final boolean required;
        public final boolean ignoreEmpty;
        public final String datePattern;

        AInnerElementTextInformation(Field field, InnerElementText t) {
            super(field, 9, t.order());
            // An empty annotation name becomes null, which the field comment reads as the field's
            // name; AElementInformation keeps an empty name unchanged.
            name = t.name().length() == 0 ? null : t.name();
            required = t.required();
            ignoreEmpty = t.ignoreEmpty();
            datePattern = t.datePattern();
        }
    }
}
