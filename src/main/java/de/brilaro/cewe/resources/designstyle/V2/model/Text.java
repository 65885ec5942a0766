/*
 * Reads one text element twice: the reflective unmarshaller fills the string fields of the inner
 * XML class, and a JAXP Transformer serialises the element itself into mXml. Each attribute is
 * then converted into its typed field. Optional colours and paddings are converted only when
 * present and stay null otherwise, while style, weight, alignment and decoration go to their own
 * parsers. Any parsing failure is wrapped in UnmarshallingException.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import org.w3c.dom.Element;

/**
 * The text rule of a ruleset for one text type: font, size, colours, padding and alignment.
 */
@Root(name = "text")
public class Text implements CustomUnmarshalling {
	/**
	 * Has the single constant UNDERLINE; through XMLEnum.fromXml the text "underline" maps to it,
	 * a missing attribute maps to null and any other text throws UnknownEnumException.
	 */
	public enum TextDecoration implements XMLEnum.IXMLEnum {
		UNDERLINE("underline");

		final String xmlString;

		TextDecoration(String xmlString) {
			this.xmlString = xmlString;
		}

		@Override
		public String xmlString() {
			return xmlString;
		}
	}

	/**
	 * Raw attribute strings as read by the reflective unmarshaller; unmarshal converts each into a
	 * typed field of Text.
	 */
	@Root(name = "__text")
	public static class XML {
		@Attribute
		String type;
		@Attribute
		String font;
		@Attribute
		String fontSize;
		@Attribute
		String fontStyle;
		@Attribute
		String fontWeight;
		@Attribute
		String fontColor;
		@Attribute
		String backgroundColor;
		@Attribute
		String paddingHorizontal;
		@Attribute
		String paddingVertical;
		@Attribute
		String alignmentHorizontal;
		@Attribute
		String alignmentVertical;
		@Attribute
		String textDecoration;
	}

	String mXml;
	String mType;
	String mFont;
	/**
	 * A primitive, so unlike the paddings it always holds a number rather than null.
	 */
	float mFontSizeDp;
	FontStyle mFontStyle;
	FontWeight mFontWeight;
	Color mFontColor;
	Color mBackgroundColor;
	/**
	 * Null when the attribute is missing, otherwise the value from PositiveLength.fromXML.
	 */
	Float mPaddingHorizontal;
	Float mPaddingVertical;
	AlignmentHorizontalEnum mAlignmentHorizontal;
	AlignmentVerticalEnum mAlignmentVertical;
	TextDecoration mTextDecoration;

	/** The text rule's element as read from the design style, e.g. to find equal rules. */
	public String getXml() {
		return mXml;
	}

	public String getType() {
		return mType;
	}

	public String getFont() {
		return mFont;
	}

	public float getFontSizeDp() {
		return mFontSizeDp;
	}

	public FontStyle getFontStyle() {
		return mFontStyle;
	}

	public FontWeight getFontWeight() {
		return mFontWeight;
	}

	public Color getFontColor() {
		return mFontColor;
	}

	public Color getBackgroundColor() {
		return mBackgroundColor;
	}

	public Float getPaddingHorizontal() {
		return mPaddingHorizontal;
	}

	public Float getPaddingVertical() {
		return mPaddingVertical;
	}

	public AlignmentHorizontalEnum getAlignmentHorizontal() {
		return mAlignmentHorizontal;
	}

	public AlignmentVerticalEnum getAlignmentVertical() {
		return mAlignmentVertical;
	}

	public TextDecoration getTextDecoration() {
		return mTextDecoration;
	}

	@Override
	public void unmarshal(Element node) throws UnmarshallingException {
		try {
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);
			final java.io.StringWriter source = new java.io.StringWriter();
			final javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			// Leaving out the XML declaration makes mXml hold just the element's markup.
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
			// The element is serialised together with its attributes and children as they stand in
			// the DOM.
			transformer.transform(new javax.xml.transform.dom.DOMSource(node), new javax.xml.transform.stream.StreamResult(source));
			mXml = source.toString();
			mType = xml.type;
			mFont = xml.font;
			mFontSizeDp = FontSize.parseFontSizeDp(xml.fontSize, 0);
			mFontStyle = FontStyle.fromXML(xml.fontStyle);
			mFontWeight = FontWeight.fromXML(xml.fontWeight);
			// Colours are parsed only when the attribute is present; a missing one stays null.
			mFontColor = xml.fontColor != null ? Color.fromXML(xml.fontColor) : null;
			mBackgroundColor = xml.backgroundColor != null ? Color.fromXML(xml.backgroundColor) : null;
			mPaddingHorizontal = xml.paddingHorizontal != null ? PositiveLength.fromXML(xml.paddingHorizontal) : null;
			mPaddingVertical = xml.paddingVertical != null ? PositiveLength.fromXML(xml.paddingVertical) : null;
			mAlignmentHorizontal = AlignmentHorizontalEnum.fromXML(xml.alignmentHorizontal, null);
			mAlignmentVertical = AlignmentVerticalEnum.fromXML(xml.alignmentVertical, null);
			mTextDecoration = XMLEnum.fromXml(xml.textDecoration, TextDecoration.class);
		} catch (Exception e) {
			// Wraps failures of the unmarshaller, the transformer and every converter; fields set
			// before the failure keep their values.
			throw new UnmarshallingException(e);
		}
	}
}
