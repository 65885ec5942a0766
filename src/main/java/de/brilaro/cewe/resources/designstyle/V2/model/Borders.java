/*
 * Holds the border definitions for one area type. unmarshal reads the shared IterableList state,
 * then the type attribute and the child border elements; a byList set must contain at least one
 * border. Once the whole style is loaded, processReferences replaces the list of a byName set with
 * borders looked up by name in DesignStyleV2. join merges two sets of the same area type into a
 * new object.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidLengthException;
import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidReferenceException;
import de.brilaro.cewe.resources.designstyle.V2.exceptions.MissingRequiredElementException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The "borders" element set contains a list of border definitions for specific types of areas
 * inside a photo book page as specified by the "type" attribute.
 */
@Root(name="borders")
public class Borders extends IterableList implements CustomUnmarshalling, JoinableElement<Borders>
{
	/**
	 * Replaced wholesale by unmarshal, processReferences and setBorderList; getBorderList returns
	 * this live list rather than a copy.
	 */
	List<Border> mBorderList = new ArrayList<>();
	AreaTypeEnum mAreaType;

	public Borders()
	{
	}

	public List<Border> getBorderList()
	{
		return mBorderList;
	}

	public void setBorderList(List<Border> borderList)
	{
		this.mBorderList = borderList;
	}

	public AreaTypeEnum getAreaType()
	{
		return mAreaType;
	}

	public void setAreaType(AreaTypeEnum areaType)
	{
		this.mAreaType = areaType;
	}


	/**
	 * Returns null instead of throwing when the area types differ. Otherwise the result takes its
	 * IterableList state from joinOf and a copy of other's list, falling back to a copy of this
	 * list only when other's list is null, so this [a,b] joined with other [c] gives [c], and an
	 * empty non-null list from other also wins.
	 */
	public Borders join(Borders other) throws CustomUnmarshalling.UnmarshallingException
	{
		if (getAreaType()!=other.getAreaType()) {
			return null;
		}
		Borders result = new Borders();

		result.joinOf(this, other);
		result.setAreaType(getAreaType());
		result.setBorderList(other.getBorderList()!=null?new ArrayList<>(other.getBorderList()):new ArrayList<>(getBorderList()));
		return result;
	}

	@Override
	public void unmarshal(Element e) throws CustomUnmarshalling.UnmarshallingException {
		// Runs outside the try, so an UnmarshallingException from the superclass propagates
		// unwrapped.
		super.unmarshal(e);
		try {
			XMLUnmarshaller unmarschaller = new XMLUnmarshaller();
			XML xml = unmarschaller.unmarshal(e, XML.class);
			this.mBorderList = unmarshallList(unmarschaller, e, "border", Border.class);

			// Only byList needs child borders; a byName set may be empty here because
			// processReferences fills it later.
			if (getApply() == ApplyEnum.BY_LIST) {
				if (mBorderList == null || mBorderList.isEmpty()) {
					throw new MissingRequiredElementException("border");
				}
			}

			// The area type is parsed last, so a missing border is reported before a bad type, and
			// a null type reaches the strict enum lookup.
			mAreaType = AreaTypeEnum.fromXML(xml.type);
		}
		catch (Exception ex)		{
			// All failures, including the checked XMLException subtypes, are wrapped in one
			// UnmarshallingException.
			throw new CustomUnmarshalling.UnmarshallingException(ex);
		}
	}


	/**
	 * @return the border with the given name or <code>null</code> if no such border is known.
	 */
	public Border findBorder(String borderName)
	{
		if (mBorderList != null) {
			for (Border b : mBorderList) {
				if (borderName.equals(b.getName())) {
					return b;
				}
			}
		}
		return null;
	}


	@Override
	public void processReferences(DesignStyleV2 designStyle) throws InvalidReferenceException {
		// The list is replaced before the loop, so if a name cannot be resolved the exception
		// leaves mBorderList holding only the borders found so far.
		if (getApply() == ApplyEnum.BY_NAME && this.mNameReferences != null) {
			mBorderList = new ArrayList<>();
			for (String name : mNameReferences) {
				Border b = designStyle.findBorder(name);
				if (b == null) {
					throw new InvalidReferenceException("border " + name);
				}
				mBorderList.add(b);
			}
		}
	}

	/**
	 * Binding class for the borders element itself, carrying only the area type attribute.
	 */
	@Root(name = "__borders")
	public static class XML {
		@Attribute
		String type;
	}

	@Root(name = "border")
	public static class Border implements CustomUnmarshalling {
		BorderPositionEnum mPosition;
		Color mColor;
		float mWidth;
		String mName;
		boolean mGsel;

		public String getName()
		{
			return mName;
		}

		public BorderPositionEnum getPosition()
		{
			return mPosition;
		}

		public Color getColor()
		{
			return mColor;
		}

		public float getWidth()
		{
			return mWidth;
		}

		public boolean isGsel()
		{
			return mGsel;
		}

		@Override
		public void unmarshal(Element e) throws UnmarshallingException {
			try {
				XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
				XML xml = unmarshaller.unmarshal(e, XML.class);

				// The name is copied as is and may be null; findBorder then never matches this
				// border.
				mName = xml.name;
				mPosition = BorderPositionEnum.fromXML(xml.position);
				mColor = new Color(xml.color);
				// Float.parseFloat throws on null or non-numeric text; "-1" parses but is rejected
				// below with InvalidLengthException("-1").
				mWidth = Float.parseFloat(xml.width);
				if (mWidth < 0) {
					throw new InvalidLengthException(xml.width);
				}
				// false is passed as the fallback for the gsel attribute.
				mGsel = XMLBoolean.parseBoolean(xml.gsel, false);
			}
			catch (Exception ex) {
				throw new UnmarshallingException(ex);
			}
		}

		@Root(name="__border")
		public static class XML {
			@Attribute
			String color;
			@Attribute
			String position;
			@Attribute
			String width;
			@Attribute
			String gsel;
			@Attribute
			String name;
		}
	}
}
