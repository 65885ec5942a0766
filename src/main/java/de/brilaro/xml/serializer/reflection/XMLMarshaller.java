/*
 * Serializes annotated Java objects into a W3C DOM tree by reflection. A ReflectionCache scans
 * each object's class and supplies a per-field annotation record. marshal walks these records in
 * order and, by each record's numeric type, writes attributes, text, CDATA, child elements or
 * lists of children, recursing into nested objects. Simple values become strings through convert,
 * which applies attribute formats, then a static class-keyed converter registry shared by all
 * instances, then toString. Static helpers take the root element name from the @Root annotation
 * and turn one object into a whole document string.
 */
package de.brilaro.xml.serializer.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AAttributeInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.ACDATAInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AElementInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AElementListInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AInnerElementTextInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.ATextInformation;

/**
 * a slightly performance optimized marshaller. The base algorithm is not the simplest one but delivers a representation
 * which matches most use-cases properly.
 * 
 */
public class XMLMarshaller
{

    /**
     * Shared by all instances; only the missing-field-information warning uses it, while the
     * list-entry warnings fetch their own logger.
     */
    private static Logger logger = LoggerFactory.getLogger(XMLMarshaller.class);
    /**
     * Supplies the per-class field and class annotation records; it is set once in the constructor
     * and read on each marshal call.
     */
    private ReflectionCache mAnnotationCache;

    // key = the pure type to convert, value = the actual converter
    private static Map<Class<?>, TypeConverter> mConverters = new TreeMap<Class<?>, TypeConverter>(new Comparator<Class<?>>()
    {

        @Override
        public int compare(Class<?> o1, Class<?> o2)
        {
            // Ordering by fully qualified name means a lookup matches only the exact runtime
            // class. A converter registered for Number is not found for an Integer value, and two
            // classes with equal names from different class loaders share one entry.
            return o1.getName().compareTo(o2.getName());
        }
    });
    
    /**
     * When true, marshal logs a warning for objects whose class yields no field information;
     * nothing in this class sets it.
     */
    boolean debugOut = false; // debugging only

    /**
     * Turns one value into the string written for an attribute, text or list entry; returning null
     * makes convert fall back to toString.
     */
    public static interface TypeConverter<T>
    {
        public String convert(T o);
    }

    /**
     * Convenience constructor, which grabs or uses a fresh default annotation scanner.
     * 
     */
    public XMLMarshaller()
    {
        // The shared cache is preferred, so classes scanned by other marshallers need no rescan;
        // only when none exists is a fresh one built on a new AnnotationScanProvider.
        mAnnotationCache = ReflectionCache.getInstance();
        if (mAnnotationCache == null)
        {
            mAnnotationCache = ReflectionCache.getNewInstance(new AnnotationScanProvider());
        }
    }

    /**
     * appends the given object as XML to the given element. See also class description for more information.
     * 
     * @param parent
     * @param obj
     * @throws Exception
     */
    public void marshal(org.w3c.dom.Element parent, Object obj) throws Exception
    {
        // The owner document is needed to create child elements; deriving it here lets callers
        // pass only the element.
        Document doc = parent.getOwnerDocument();
        marshal(doc, parent, obj);
    }

    /**
     * Appends obj's annotated fields to parent in the order of the cached field list, recursing
     * with the same document into nested elements and list entries. Parent must already belong to
     * doc, since nested elements are created from doc and appended to it.
     */
    private void marshal(org.w3c.dom.Document doc, org.w3c.dom.Element parent, Object obj) throws Exception
    {
        if (parent == null)
        {
            throw new IllegalArgumentException("parent is null");
        }

        if (obj == null)
        {
            throw new IllegalArgumentException("no way, don't bother me with null objects");
        }

        // make sure the class has been scanned
        mAnnotationCache.scan(obj.getClass());

        // The hook runs after scanning but before any field is read, so it can fill or adjust
        // fields whose values are then written.
        if (obj instanceof MarshalledObject)
        {
            ((MarshalledObject) obj).beforeMarshal();
        }

        ReflectedFieldInformation fieldsInfo = mAnnotationCache.getFieldInformation(obj.getClass());
        // A class with no field information yields nothing, leaving parent as an empty element;
        // for a nested field the caller has already appended it.
        if (fieldsInfo == null)
        {
            if (debugOut)
            {
                // if nothing is annotated somewhere down here, this is not a big issue.
                logger.warn("TODO: warning, no fieldsinfo for this guy "+obj.getClass());
            }
            return;
        }

        // now lets start...
        ArrayList<AnnotationInformation> fields = fieldsInfo.getFields();
        for (int i = 0, n = fields.size(); i < n; i++)
        {
            AnnotationInformation annotationInformation = fields.get(i);
            Field field = annotationInformation.field;
            // The numeric codes come from the scanned records, and the case comments name each
            // kind; any other code is rejected by the default branch.
            switch (annotationInformation.type)
            {
            case 1: // attribute
            {
                AAttributeInformation attInfo = (AAttributeInformation) annotationInformation;
                // An empty annotation name falls back to the field name, e.g. a field id with name
                // "" is written as id="...".
                String name = attInfo.name.length() == 0 ? field.getName() : attInfo.name;
                Object attr = field.get(obj);
                // A null value is skipped silently unless the field is marked required, in which
                // case marshalling stops with the class and field in the message; the same pattern
                // repeats in the following cases.
                if (attr == null)
                {
                    if (attInfo.required)
                    {
                        throw new IllegalArgumentException("got an attribute which is null but is required: "
                                + obj.getClass().getName() + "." + field.getName());
                    }
                }
                else
                {
                    parent.setAttribute(name, convert(attInfo, attr));
                }
                break;
            }
            case 4: // text
            {
                ATextInformation tInfo = (ATextInformation) annotationInformation;
                Object text = field.get(obj);
                if (text == null)
                {
                    if (tInfo.required)
                    {
                        throw new IllegalArgumentException("got a text which is null but is required: "
                                + obj.getClass().getName() + "." + field.getName());
                    }
                }
                else
                {
                    // The converted value becomes the text content of the enclosing element
                    // itself, not of a new child.
                    XMLHelper.setTextContent(parent, convert(tInfo, text));
                }
                break;
            }
            case 5: // cdata
            {
                ACDATAInformation cInfo = (ACDATAInformation) annotationInformation;
                Object cdata = field.get(obj);
                if (cdata == null)
                {
                    if (cInfo.required)
                    {
                        throw new IllegalArgumentException("got a cdata which is null but is required: "
                                + obj.getClass().getName() + "." + field.getName());
                    }
                }
                else
                {
                    // Unlike the other value kinds, CDATA uses plain toString and ignores
                    // registered converters.
                    XMLHelper.setCDATACOntent(parent, cdata.toString());
                }
                break;
            }
            case 0: // element
            {
                AElementInformation eInfo = (AElementInformation) annotationInformation;
                String name = eInfo.name.length() == 0 ? field.getName() : eInfo.name;
                Object innerElement = field.get(obj);
                if (innerElement == null)
                {
                    if (eInfo.required)
                    {
                        throw new IllegalArgumentException("got an element which is null but is required: "
                                + obj.getClass().getName() + "." + field.getName());
                    }
                }
                else
                {
                    // The child is attached before recursing, so a nested object with no field
                    // information still appears as an empty element.
                    org.w3c.dom.Element e = doc.createElement(name);
                    parent.appendChild(e);
                    marshal(doc, e, innerElement);
                }
                break;
            }
            case 2: // element list of marshalled objects
            {
                AElementListInformation elistInfo = (AElementListInformation) annotationInformation;
                // Lists get no wrapper element: each entry becomes a sibling element with this
                // name directly under parent. For example, a three-item list with entry "item"
                // gives three item children and no enclosing list element.
                String name = elistInfo.entry.length() == 0 ? field.getName() : elistInfo.entry;
                Object innerElementList = field.get(obj);
                if (innerElementList == null)
                {
                    if (elistInfo.required)
                    {
                        throw new IllegalArgumentException(
                                "got an elementlist which is null but is required: " + obj.getClass().getName() + "."
                                        + field.getName());
                    }
                }
                else
                {
                    // Either a java.util.List or an array is accepted; any other non-null value
                    // throws.
                    if (!(innerElementList instanceof java.util.List<?>) && !innerElementList.getClass().isArray())
                    {
                        throw new IllegalArgumentException("got an elementlist but is not of type java.util.List<?>: "
                                + obj.getClass().getName() + "." + field.getName());
                    }

                    java.util.List<?> list = null;
                    Object[] array = null;
                    int size;
                    // List or array access is chosen by the declared field type; the loop then
                    // reads entries by index from whichever of list or array is non-null.
                    if (!field.getType().isArray())
                    {
                        list = (java.util.List<?>) innerElementList;
                        size = list.size();
                    }
                    else
                    {
                        array = (Object[]) innerElementList;
                        size = array.length;
                    }

                    for (int i1 = 0; i1 < size; i1++)
                    {
                        Object entry;
                        if (list != null)
                        {
                            entry = list.get(i1);
                        }
                        else
                        {
                            entry = array[i1];
                        }

                        // Null entries are logged and skipped, so one gap does not abort the whole
                        // document; the remaining entries keep their order.
                        if (entry == null)
                        {
                            LoggerFactory.getLogger(XMLMarshaller.class).warn("cannot handle null entry in list {}",
                                    obj.getClass().getName() + "." + field.getName());
                        }
                        else
                        {
                            org.w3c.dom.Element e = doc.createElement(name);
                            parent.appendChild(e);
                            // Each entry is marshalled as a full object with its own annotated
                            // fields, not converted to a string.
                            marshal(doc, e, entry);
                        }
                    }

                }
                break;
            }
            case 7: // element list as text
            {
                AElementListInformation elistInfo = (AElementListInformation) annotationInformation;
                String name = elistInfo.entry.length() == 0 ? field.getName() : elistInfo.entry;
                Object innerElementList = field.get(obj);
                if (innerElementList == null)
                {
                    if (elistInfo.required)
                    {
                        throw new IllegalArgumentException(
                                "got an elementlist which is null but is required: " + obj.getClass().getName() + "."
                                        + field.getName());
                    }
                }
                else
                {
                    if (!(innerElementList instanceof java.util.List<?>) && !innerElementList.getClass().isArray())
                    {
                        throw new IllegalArgumentException("got an elementlist but is not of type java.util.List<?>: "
                                + obj.getClass().getName() + "." + field.getName());
                    }

                    java.util.List<?> list = null;
                    Object[] array = null;
                    int size;
                    if (!field.getType().isArray())
                    {
                        list = (java.util.List<?>) innerElementList;
                        size = list.size();
                    }
                    else
                    {
                        array = (Object[]) innerElementList;
                        size = array.length;
                    }

                    for (int i1 = 0; i1 < size; i1++)
                    {
                        Object entry;
                        if (list != null)
                        {
                            entry = list.get(i1);
                        }
                        else
                        {
                            entry = array[i1];
                        }

                        if (entry == null)
                        {
                            LoggerFactory.getLogger(XMLMarshaller.class).warn("cannot handle null entry in list {}",
                                    obj.getClass().getName() + "." + field.getName());
                        }
                        else
                        {
                            org.w3c.dom.Element e = doc.createElement(name);
                            parent.appendChild(e);
                            // Same iteration as the object list above, but each entry is turned
                            // into a string and set as its element's text. The record is not an
                            // attribute record, so only a registered converter or toString
                            // applies.
                            XMLHelper.setTextContent(e, convert(elistInfo, entry));
                        }
                    }

                }
                break;
            }
            case 8: // element list as cdata
            {
                AElementListInformation elistInfo = (AElementListInformation) annotationInformation;
                String name = elistInfo.entry.length() == 0 ? field.getName() : elistInfo.entry;
                Object innerElementList = field.get(obj);
                if (innerElementList == null)
                {
                    if (elistInfo.required)
                    {
                        throw new IllegalArgumentException(
                                "got an elementlist which is null but is required: " + obj.getClass().getName() + "."
                                        + field.getName());
                    }
                }
                else
                {
                    if (!(innerElementList instanceof java.util.List<?>) && !innerElementList.getClass().isArray())
                    {
                        throw new IllegalArgumentException("got an elementlist but is not of type java.util.List<?>: "
                                + obj.getClass().getName() + "." + field.getName());
                    }

                    java.util.List<?> list = null;
                    Object[] array = null;
                    int size;
                    if (!field.getType().isArray())
                    {
                        list = (java.util.List<?>) innerElementList;
                        size = list.size();
                    }
                    else
                    {
                        array = (Object[]) innerElementList;
                        size = array.length;
                    }

                    for (int i1 = 0; i1 < size; i1++)
                    {
                        Object entry;
                        if (list != null)
                        {
                            entry = list.get(i1);
                        }
                        else
                        {
                            entry = array[i1];
                        }

                        if (entry == null)
                        {
                            LoggerFactory.getLogger(XMLMarshaller.class).warn("cannot handle null entry in list {}",
                                    obj.getClass().getName() + "." + field.getName());
                        }
                        else
                        {
                            org.w3c.dom.Element e = doc.createElement(name);
                            parent.appendChild(e);
                            // As above, but the converted string is written as CDATA inside each
                            // entry element.
                            XMLHelper.setCDATACOntent(e, convert(elistInfo, entry));
                        }
                    }

                }
                break;
            }
            case 9: // inner element holding only text
            {
                AInnerElementTextInformation itInfo = (AInnerElementTextInformation) annotationInformation;
                String name = itInfo.name;
                // Here only a null name falls back to the field name; an empty name is passed to
                // createElement as is.
                if (name == null)
                {
                    name = field.getName();
                }
                Object innerText = field.get(obj);
                if (innerText != null)
                {
                    String text = convert(itInfo, innerText);
                    // An empty result is still written unless ignoreEmpty is set. With ignoreEmpty
                    // true, a value converting to "" is dropped and, if the field is required,
                    // reported as missing.
                    if (!text.isEmpty() || !itInfo.ignoreEmpty)
                    {
                        org.w3c.dom.Element e = doc.createElement(name);
                        XMLHelper.setTextContent(e, text);
                        parent.appendChild(e);
                        // This break leaves the switch, so the required check below runs only when
                        // nothing was written: a null value or an ignored empty one.
                        break;
                    }
                }
                if (itInfo.required)
                {
                    throw new IllegalArgumentException("required field not set: " + name);
                }
                break;
            }
            default:
                // Unknown codes fail loudly, so a new annotation kind cannot be skipped silently.
                throw new RuntimeException("field has an invalid annotation type: " + obj.getClass().getName() + "."
                        + field.getName() + " type:" + annotationInformation.type);
                
            }
        }
    }

    /**
     * Builds the string for a simple value in three steps: type-specific formats for attribute
     * records, then any converter registered for the exact runtime class, then toString. Callers
     * never pass null, since each case checks the field value or entry first.
     */
    private String convert(AnnotationInformation annotationInfo, Object pojo)
    {
        // The Boolean, Date and Enum rules apply only to attributes; text and list entries go
        // straight to the converter lookup.
        if (annotationInfo.type == 1)
        {
            AAttributeInformation attributeInfo = (AAttributeInformation) annotationInfo;
            // differentiate by data type to understand the wanted strategy and to provide some defaults
            if (Boolean.class == pojo.getClass())
            {
                // With boolNumber, true gives "1" and false gives "0". Without it, a Boolean goes
                // on to the converter lookup and then toString, giving "true" or "false".
                if (attributeInfo.boolNumber)
                {
                    // convert to 1 and 0
                    Boolean bool = (Boolean) pojo;
                    if (bool)
                    {
                        return "1";
                    }
                    else
                    {
                        return "0";
                    }
                }
                // else use default toString
            }
            else if (Date.class == pojo.getClass())
            {
                // convert a date
                SimpleDateFormat sdf = new SimpleDateFormat(attributeInfo.datePattern);
                // A new formatter per call avoids sharing a SimpleDateFormat, which is not
                // thread-safe, across threads; the pattern comes from the attribute record. Only
                // exact java.util.Date instances match, so subclasses skip this branch.
                return sdf.format((Date) pojo);
            }
            else if (Enum.class.isAssignableFrom(pojo.getClass()))
            {
                // name() gives the declared constant name and ignores any overridden toString; the
                // assignability test also covers constants with their own class bodies.
                Enum<?> e = (Enum<?>) pojo;
                return e.name();
            }
        }

        // check custom converters
        TypeConverter converter = null;
        // The registry is static and shared, so reads and writes lock on the map itself; the
        // converter then runs outside the lock.
        synchronized (mConverters)
        {
            converter = mConverters.get(pojo.getClass());
        }
        if (converter != null)
        {
            String converted = converter.convert(pojo);
            // A null result from a converter falls through to toString.
            if (converted != null)
            {
                return converted;
            }
        }

        // fallback to default toString strategy
        return pojo.toString();

    }

    /**
     * registers a custom converter to convert any java pojo as plain xml simple type
     * 
     * @param key
     * @param converter
     */
    public static <T> void addConverter(Class<T> key, TypeConverter<T> converter)
    {
        // A null key or converter is rejected up front; a null key would otherwise fail inside the
        // name comparator.
        if (key == null || converter == null)
        {
            throw new IllegalArgumentException();
        }
        synchronized (mConverters)
        {
            // Registering again for the same class replaces the earlier converter, and every
            // marshaller instance sees the change from then on.
            mConverters.put(key, converter);
        }
    }

    /**
     * return the name of the root element of the marshalled message. Will throw an IllegalArgumentException, if the
     * classz does not provide a class annotation with the @Root annotation
     * 
     * @param classz
     * @return
     */
    public static String getRootName(Class<?> classz)
    {
        // Uses the shared cache when present and otherwise a fresh one, the same way the
        // constructor does.
        ReflectionCache cache = ReflectionCache.getInstance();
        if (cache == null)
        {
            cache = ReflectionCache.getNewInstance(new AnnotationScanProvider());
        }

        cache.scan(classz);
        // Only the returned class annotation is checked; if it is not a Root, the class counts as
        // unannotated and the call throws.
        Annotation rootAnnotation = cache.getClassInformation(classz).getClassAnnotations();
        if (rootAnnotation == null || !(rootAnnotation instanceof Root))
        {
            throw new IllegalArgumentException("the class is not annotated with the root annotation: " + classz.getName());
        }

        Root r = (Root) rootAnnotation;
        String name = r.name();
        // An empty name falls back to the simple class name, e.g. class Order annotated with
        // @Root(name = "") yields the root element Order.
        if (name.length() == 0)
        {
            return classz.getSimpleName();
        }
        return name;
    }

    /**
     * some convenience method for getRootName(Class<?> classz)
     * 
     * @param obj
     * @return the actual root name
     * @throws RuntimeException
     */
    public static String getRootName(Object obj)
    {
        // obj must be non-null; its runtime class is used, so a subclass is looked up by its own
        // annotations.
        return getRootName(obj.getClass());
    }

    /**
     * convenience methode around the regular marshaller method
     * 
     * @param obj
     * @throws Exception
     * @return
     */
    public static String marshallToString(Object obj) throws Exception
    {
        // The root element comes from the @Root annotation, and obj's fields are written into that
        // element rather than into a new child, so obj itself maps to the document root.
        Document doc = XMLHelper.createDocument(getRootName(obj));
        XMLMarshaller marshaller = new XMLMarshaller();
        marshaller.marshal(doc.getDocumentElement(), obj);

        // Serializes the finished DOM to a string via the helper.
        return XMLHelper.transform(doc);
    }

    public static String marshall(Object obj)
    {
        try
        {
            return marshallToString(obj);
        }
        catch (Exception e)
        {
            // Wraps every failure, checked or not, such as a missing @Root or a required field
            // left null, in a RuntimeException with the original as cause.
            throw new RuntimeException(e);
        }
    }

}
