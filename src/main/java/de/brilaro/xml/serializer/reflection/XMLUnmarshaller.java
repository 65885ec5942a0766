package de.brilaro.xml.serializer.reflection;

import de.brilaro.core.collections.Arrays;
import de.brilaro.core.log.Log;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AAttributeInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AElementInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AElementListInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AInnerElementTextInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.AMashedElementListInformation;
import de.brilaro.xml.serializer.reflection.AnnotationScanProvider.ATextInformation;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.rmi.UnmarshalException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUnmarshaller {

	private static Logger logger = LoggerFactory.getLogger(XMLUnmarshaller.class);
	/**
	 * Order matters: convert() takes the first converter whose isType matches, so a type handled
	 * here can never be taken over by a converter added later. The array is static and shared by
	 * every XMLUnmarshaller.
	 */
	private static TypeConverter[] mConverter = new TypeConverter[] { new TInt(), new TString(), new TBool(), new TDate(), new TShort(), new TByte(), new TChar(),
			new TFloat(), new TDouble(), new TLong(), new TEnum() };
	private ReflectionCache mAnnotationCache;

	public XMLUnmarshaller() {
		// prefer the global instance, create an own one only if there is none
		mAnnotationCache = ReflectionCache.getInstance();
		// Only when no global cache exists does this instance get a private one, which is scanned
		// separately and not shared.
		if (mAnnotationCache == null) {
			mAnnotationCache = ReflectionCache.getNewInstance(new AnnotationScanProvider());
		}
	}

	/**
	 * Same as the three-argument form with useCustomUnmarshalling set to true.
	 */
	public <E> E unmarshallTarget(Element source, E target) throws Exception {
		return unmarshallTarget(source, target, true);
	}

	// unmarshals the source into the given target
	// useCustomUnmarshalling: if true and the target implements CustomUnmarshalling, the target unmarshals itself; otherwise the annotations are used
	public <E> E unmarshallTarget(Element source, E target, boolean useCustomUnmarshalling) throws Exception {
		if (target == null)
			throw new IllegalArgumentException("cannot handle null targets. how should I get a class object from this?");

		Class< ? > classTarget = target.getClass();
		// make sure our annotation cache knows about what we have to handle here
		mAnnotationCache.scan(classTarget);
		ReflectedFieldInformation filteredFields = mAnnotationCache.getFieldInformation(classTarget);
		// A class without field information yields null instead of the target, and neither custom
		// unmarshalling nor unmarshalComplete runs.
		if (filteredFields == null) {
			logger.warn("TODO: warning, no fieldsinfo for this guy " + classTarget);
			return null;
		}

		// Both conditions are needed: a CustomUnmarshalling target is still bound by annotations
		// when the caller passes false, which allows its own unmarshal to delegate back here
		// without recursing.
		if (target instanceof CustomUnmarshalling && useCustomUnmarshalling) {
			((CustomUnmarshalling) target).unmarshal(source);
		} else {
			// the cached field and annotation information is reused, no need to scan again
			ArrayList<AnnotationInformation> sortedAnnotations = filteredFields.getFields();
			// handle every requested field
			for (int i = 0, l = sortedAnnotations.size(); i < l; i++) {
				AnnotationInformation info = sortedAnnotations.get(i);
				Field field = info.field;

				// handle the different annotations
				switch (info.type) {
				// ############# element
				case 0:
					// we are given an annotation that requires us to use single element unmarshalling.
					AElementInformation aeInfo = (AElementInformation) info;
					// the tag name we are going to use to resolve the field name
					String tagName = aeInfo.name.length() == 0 ? field.getName() : aeInfo.name;
					Element[] elements = XMLHelper.getImmediateChilds(source, tagName);
					// if we have nothing to handle, well great, we're already done.
					if (elements.length == 0)
					{
						// A missing element leaves the field at whatever the constructor or
						// initializer set.
						continue;
					}
					// Exactly one matching child is allowed; two or more abort the whole
					// unmarshalling.
					if (elements.length > 1)
						throw new IllegalStateException("check your document structure or your Element annotation, there are multiple childs of: " + tagName);

					// otherwise, use the unmarshal method to get the new target and assign it to the field. that's it.
					field.set(target, unmarshal(elements[0], field.getType()));

					break;
				// ############# attribute
				case 1:
					// fetch the attribute we have to handle
					AAttributeInformation aaInfo = (AAttributeInformation) info;
					// in case of empty names (""), we use the fields declared name. otherwise your annotation is used
					String attrName = aaInfo.name.length() == 0 ? field.getName() : aaInfo.name;
					// A missing attribute gives a null value, and parseValue then returns null
					// without calling a converter.
					Attr attribute = source.getAttributeNode(attrName);
					String value = null;
					if (attribute != null) {
						value = attribute.getValue();
					}

					// Attribute handling never fails the whole object. Null assigned to a
					// primitive field is rejected by Field.set and swallowed below, so the field
					// keeps its old value. Object fields are set to null.
					try {
						Object parsedValue = parseValue(value, aaInfo, field);
						try {
							field.set(target, parsedValue);
						} catch (Exception e) {
							// problems while assigning the value are ignored
						}
					} catch (Throwable e) {
						// problems while parsing the value are only logged
						Logger logger = LoggerFactory.getLogger(XMLUnmarshaller.class);
						logger.debug(String.format("could not parse value %s for field %s", value, aaInfo.name));
					}
					break;

				// ############# element list
				case 2:
					// we are given an annotation that requires us to use multiple element unmarshalling.
					AElementListInformation aelInfo = (AElementListInformation) info;
					// same procedure as above, handle the tag name
					tagName = aelInfo.entry.length() == 0 ? field.getName() : aelInfo.entry;
					elements = XMLHelper.getImmediateChilds(source, tagName);

					Class< ? > classEntry;
					if (field.getType().isArray()) {
						classEntry = field.getType().getComponentType();
					} else {
						// The field must be declared with a type argument, such as List<Foo>.
						// Otherwise getFirstGenericType throws.
						classEntry = getFirstGenericType(field);
					}

					// collect all handled elements
					ArrayList<Object> list = new ArrayList<Object>();

					// handle all entries, requesting unmarshalling for the found elements using the type of the elements
					for (Element element : elements) {
						Object unmarshalledTarget = unmarshal(element, classEntry);
						list.add(unmarshalledTarget);
					}
					// arrays get a typed copy, every other field the list itself
					if (field.getType().isArray()) {
						// The component type must be a reference type, because the cast to
						// Object[] fails for primitive arrays such as int[].
						Object array = Array.newInstance(classEntry, list.size());
						array = list.toArray((Object[]) array);
						field.set(target, array);
					} else {
						// Non-array fields always receive an ArrayList, so the declared type must
						// accept one, such as List or Collection. It is assigned even when no
						// element matched, as an empty list.
						field.set(target, list);
					}
					break;

				// ############# text
				case 4:
					ATextInformation atInfo = (ATextInformation) info;
					// The text is taken from the source element itself, not from a child. A
					// converter that fails and returns null makes Field.set throw for primitive
					// fields, and that exception is not caught here.
					String text = XMLHelper.getTextContent(source);
					field.set(target, parseValue(text, atInfo, field));

					break;

				// ############# cdata
				case 5:
					field.set(target, XMLHelper.getCDATAContent(source));

					break;

				// ############# mashed element list
				case 6:
					AMashedElementListInformation amelInfo = (AMashedElementListInformation) info;
					// fetch all child nodes, only element nodes are handled below
					NodeList nodes = source.getChildNodes();
					// unmarshal every child element to its mapped class
					ArrayList<Object> innerList = new ArrayList<Object>(nodes.getLength());

					for (int ni = 0; ni < nodes.getLength(); ni++) {
						Node node = nodes.item(ni);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element element = (Element) nodes.item(ni);
							String nodeName = element.getNodeName();
							// A child whose name is not mapped gives a null class, and unmarshal
							// then throws IllegalArgumentException for it.
							Class< ? > targetClazz = amelInfo.entries.get(nodeName);

							Object unmarshalledTarget = unmarshal(element, targetClazz);
							innerList.add(unmarshalledTarget);
						}
					}

					field.set(target, innerList);
					break;

				// ############# list of converted element texts
				case 7: {
					AElementListInformation asTargetClass = (AElementListInformation) info;

					// same procedure as above, handle the tag name
					tagName = asTargetClass.entry.length() == 0 ? field.getName() : asTargetClass.entry;
					elements = XMLHelper.getImmediateChilds(source, tagName);

					if (field.getType().isArray()) {
						classEntry = field.getType().getComponentType();
					} else {
						classEntry = getFirstGenericType(field);
					}

					// convert the text content of each element and collect it in a list
					ArrayList<Object> stringList = new ArrayList<Object>();

					for (Element element : elements) {
						// Each child's text goes through the same converters as attributes, with
						// the list annotation passed as information.
						Object unmarshalledTarget = convert(XMLHelper.getTextContent(element), asTargetClass, classEntry);
						stringList.add(unmarshalledTarget);
					}
					// convert the list to the target data structure
					if (field.getType().isArray()) {
						Object array = Array.newInstance(classEntry, stringList.size());
						array = stringList.toArray((Object[]) array);
						field.set(target, array);
					} else {
						field.set(target, stringList);
					}
				}
					break;

				// ############# list of converted element cdata
				case 8: {
					AElementListInformation asTargetClass = (AElementListInformation) info;

					// same procedure as above, handle the tag name
					tagName = asTargetClass.entry.length() == 0 ? field.getName() : asTargetClass.entry;
					elements = XMLHelper.getImmediateChilds(source, tagName);

					if (field.getType().isArray()) {
						classEntry = field.getType().getComponentType();
					} else {
						classEntry = getFirstGenericType(field);
					}

					// convert the cdata content of each element and collect it in a list
					ArrayList<Object> stringList = new ArrayList<Object>();

					for (Element element : elements) {
						Object unmarshalledTarget = convert(XMLHelper.getCDATAContent(element), asTargetClass, classEntry);
						stringList.add(unmarshalledTarget);
					}
					// convert the list to the target data structure
					if (field.getType().isArray()) {
						Object array = Array.newInstance(classEntry, stringList.size());
						array = stringList.toArray((Object[]) array);
						field.set(target, array);
					} else {
						field.set(target, stringList);
					}
				}
					break;
				// ############# inner element text
				case 9:
					AInnerElementTextInformation aitInfo = (AInnerElementTextInformation) info;
					// use the name property or just the name of the field
					tagName = aitInfo.name == null ? field.getName() : aitInfo.name;
					Element element = XMLHelper.getFirstImmediateChild(source, tagName);
					// Only the first matching child is read, and further ones are ignored.
					if (element != null) {
						text = XMLHelper.getTextContent(element);

						// only do anything, when we have valid content.
						if (!text.isEmpty() || !aitInfo.ignoreEmpty) {
							field.set(target, parseValue(text, aitInfo, field));
							break;
						}
					}
					// reached if no usable text was at hand
					if (aitInfo.required)
						throw new UnmarshalException(String.format("no value found for %s", tagName));
					break;

				default:
					throw new RuntimeException("field has an invalid annotation type: " + classTarget.getName() + "." + field.getName() + " type:" + info.type);
				}
			}
		}

		// Called after both custom and annotation-based unmarshalling, once all fields are
		// assigned.
		if (target instanceof UnmarshalledObject) {
			((UnmarshalledObject) target).unmarshalComplete();
		}

		return target;

	}

	public <E> E unmarshal(Element source, Class<E> clazz) throws Exception {
		if (source == null) {
			throw new IllegalArgumentException("source is null");
		}
		if (clazz == null) {
			throw new IllegalArgumentException("no way, don't bother me with null classes");
		}
		// The class needs a no-argument constructor. setAccessible lets private ones be used too.
		Constructor<E> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		return unmarshallTarget(source, constructor.newInstance());
	}

	/**
	 * Returns the first type argument, for example Foo for List<Foo>. A wildcard or nested
	 * parameterized argument is not a Class, and the cast throws.
	 */
	private Class< ? > getFirstGenericType(Field field) {
		Type gType = field.getGenericType();
		if (gType instanceof ParameterizedType) {
			ParameterizedType aType = (ParameterizedType) gType;
			Type[] fArgs = aType.getActualTypeArguments();
			if (fArgs.length > 0) { return (Class< ? >) fArgs[0]; }
		}
		throw new RuntimeException("field has no generic declaration: " + field);
	}

	// parse and convert the given xml value from its original string representation to the wanted class type
	private Object parseValue(String xml, AnnotationInformation information, Field field) {
		// if the xml parameter is null, there is nothing to be done.
		if (xml == null) return null;

		Object value = convert(xml, information, field.getType());
		return value;
	}

	// convert the given xml value from its original string representation to the wanted class type
	private Object convert(String xml, AnnotationInformation information, Class< ? > type) {
		// The first match wins; with no match the value cannot be converted and an exception is
		// thrown.
		for (TypeConverter converter : mConverter) {
			if (converter.isType(type)) { return converter.convert(information, xml); }
		}
		throw new RuntimeException("there is no type converter for " + type);
	}

	private static class TDate implements TypeConverter {
		/**
		 * One formatter instance is shared through the static converter array. Each call applies
		 * its own pattern first, so the previous pattern does not carry over.
		 */
		private SimpleDateFormat mSdf = new SimpleDateFormat();

		@Override
		public boolean isType(Class< ? > type) {
			return type == Date.class;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			String pattern;
			// pick the date pattern from the annotation, if it has one
			if (information instanceof AAttributeInformation) {
				pattern = ((AAttributeInformation) information).datePattern;
			} else if (information instanceof ATextInformation) {
				pattern = ((ATextInformation) information).datePattern;
			} else {
				pattern = "";
			}
			// we want to support empty patterns
			synchronized (mSdf) {
				mSdf.applyPattern(pattern);
				try {
					return mSdf.parse(xml);
				} catch (ParseException e) {
					// Unparseable dates become the epoch, new Date(0), instead of failing.
					return new Date(0);
				}
			}
		}
	}

	private static class TString implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == String.class;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			return xml;
		}
	}

	private static class TLong implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == Long.class || type == Long.TYPE;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			Long l;
			try {
				l = Long.parseLong(xml);
			} catch (Exception e) {
				// Unparseable input yields null, not 0. This also applies to TDouble, TFloat and
				// TInt.
				l = null;
			}
			return l;
		}
	}

	private static class TDouble implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == Double.class || type == Double.TYPE;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			Double l;
			try {
				l = Double.parseDouble(xml);
			} catch (Exception e) {
				l = null;
			}
			return l;
		}
	}

	private static class TFloat implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == Float.class || type == Float.TYPE;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			Float l;
			try {
				l = Float.parseFloat(xml);
			} catch (Exception e) {
				l = null;
			}
			return l;
		}
	}

	private static class TBool implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == Boolean.class || type == Boolean.TYPE;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			Boolean l;
			try {
				xml = xml.toLowerCase();
				// Case-insensitive: "TRUE", "Yes" and "1" give true, and every other string gives
				// false. A null input raises a NullPointerException inside the try and results in
				// null.
				l = xml.equals("true") || xml.equals("1") || xml.equals("yes");
			} catch (Exception e) {
				l = null;
			}
			return l;
		}
	}

	private static class TChar implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == Character.class || type == Character.TYPE;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			// Empty text gives the character 0. Longer text keeps only its first character, for
			// example "abc" gives 'a'.
			char c = 0;
			if (xml.length() > 0)
				c = xml.charAt(0);

			return c;
		}
	}

	private static class TByte implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == Byte.class || type == Byte.TYPE;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			byte l;
			try {
				l = Byte.parseByte(xml);
			} catch (Exception e) {
				// Unlike the wider numeric types, failures give 0 rather than null. Out-of-range
				// text such as "300" also becomes 0.
				l = 0;
			}
			return l;
		}
	}

	private static class TShort implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == Short.class || type == Short.TYPE;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			short l;
			try {
				l = Short.parseShort(xml);
			} catch (Exception e) {
				l = 0;
			}
			return l;
		}
	}

	private static class TInt implements TypeConverter {
		@Override
		public boolean isType(Class< ? > type) {
			return type == Integer.class || type == Integer.TYPE;
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			// Only this converter guards against null; parseValue already filters null, but
			// convert() is also called directly from the list cases.
			if (xml == null) return null;

			Integer l = null;
			try {
				l = Integer.parseInt(xml);
			} catch (Exception e) {
				l = null;
			}
			return l;
		}
	}

	private static class TEnum implements TypeConverter {

		@Override
		public boolean isType(Class< ? > type) {
			return Enum.class.isAssignableFrom(type);
		}

		@Override
		public Object convert(AnnotationInformation information, String xml) {
			try {
				Class< ? > targetClass;
				// The enum class comes from the annotated field, not from the type passed to
				// convert(). So a list field must declare the enum as its type argument, and an
				// array field must use the enum as its component type.
				if (List.class.isAssignableFrom(information.field.getType())) {
					// the enum class is the element type of the list
					targetClass = (Class< ? >) ((ParameterizedType) information.field.getGenericType()).getActualTypeArguments()[0];
				} else if (information.field.getType().isArray()) {
					targetClass = information.field.getType().getComponentType();
				} else {
					targetClass = information.field.getType();
				}

				Method method = targetClass.getDeclaredMethod("values");
				Object invoke = method.invoke(targetClass);
				Enum< ? >[] values = (Enum< ? >[]) invoke;

				// Matching is exact and case-sensitive against Enum.name(). toString() and
				// ordinals are not considered.
				for (Enum< ? > value : values) {
					String name = value.name();
					if (name.equals(xml)) { return value; }
				}
			} catch (Exception e) {
				Log.e(TEnum.class, e);
				throw new RuntimeException(e);
			}

			// Reached when no constant matches. Reflection failures above are logged and rethrown
			// wrapped instead.
			throw new IllegalArgumentException(String.format("found unkown value %s for enum class %s", xml, information.field.getType().getName()));
		}

	}

	public static interface TypeConverter {
		public boolean isType(Class< ? > type);

		public Object convert(AnnotationInformation information, String xml);
	}

	/**
	 * adds a {@link TypeConverter} to the converters shared by all instances; it is consulted after the predefined ones
	 */
	public static void addConverter(TypeConverter converter) {
		// The array is copied and then replaced rather than changed in place, so a loop already
		// running in convert() keeps seeing the old array. Converters can only be appended, so
		// they are consulted last and cannot take over a type a predefined converter already
		// handles.
		List<TypeConverter> converters = new ArrayList<TypeConverter>(Arrays.asList(mConverter));
		converters.add(converter);
		mConverter = converters.toArray(new TypeConverter[converters.size()]);
	}

}
