/*
 * Models a list of corner sets tied to one area type, read from XML and joinable with another
 * list. unmarshal first lets the IterableList superclass read the node, then reads the required
 * type attribute and the nested corner sets through a helper XML class. join builds a new object
 * only when both types match and returns null otherwise.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidReferenceException;
import de.brilaro.cewe.resources.designstyle.V2.exceptions.MissingRequiredAttributeException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

@Root(name = "cornersets")
public class CornerSets extends IterableList implements JoinableElement<CornerSets>
{
	@Root(name = "__cornersets")
	public static class XML
	{
		@Attribute
		String type;

		@ElementList(entry = "cornersets")
		List<CornerSet> mCornerSets;
	}

	AreaTypeEnum mType;
	/**
	 * Starts empty so the count and the getters work before unmarshal runs.
	 */
	CornerSet[] mCornerSets = new CornerSet[0];

	public CornerSets()
	{
		super();
	}

	public CornerSet[] getCornerSets()
	{
		return mCornerSets;
	}

	public int getCornerSetCount()
	{
		return mCornerSets.length;
	}

	public CornerSet getCornerSet(int index)
	{
		// Bounds are checked here, so a bad index surfaces as IllegalArgumentException rather than
		// ArrayIndexOutOfBoundsException.
		if (index < 0 || index >= mCornerSets.length)
		{
			throw new IllegalArgumentException("index out of range");
		}

		return mCornerSets[index];
	}

	public AreaTypeEnum getType()
	{
		return mType;
	}

	public void setType(AreaTypeEnum type)
	{
		mType = type;
	}

	@Override
	public CornerSets join(CornerSets other)
		throws CustomUnmarshalling.UnmarshallingException
	{
		//if this has different attributes, return null on join
		if (getType() != other.getType())
		{
			return null;
		}

		CornerSets ret = new CornerSets();

		ret.joinOf(this, other);
		ret.setType(getType());
		// The result's corner sets come from other alone; Arrays.copyOf gives ret its own array,
		// so replacing entries in one array does not change the other.
		ret.mCornerSets = Arrays.copyOf(other.getCornerSets(), other.getCornerSetCount());

		return ret;
	}

	@Override
	public void unmarshal(Element node)
		throws CustomUnmarshalling.UnmarshallingException
	{
		// The superclass reads the node first; anything it throws propagates as is instead of
		// going through the wrapping catch below.
		super.unmarshal(node);
		try
		{
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);

			// A missing or empty type rejects the whole element before the corner sets are read.
			if (xml.type == null || xml.type.isEmpty())
			{
				throw new MissingRequiredAttributeException("type");
			}

			mCornerSets = xml.mCornerSets.toArray(new CornerSet[xml.mCornerSets.size()]);
			// Surrounding spaces are trimmed before the type is matched.
			mType = AreaTypeEnum.fromXML(xml.type.trim());
		}

		catch (Exception e)
		{
			throw new CustomUnmarshalling.UnmarshallingException(e);
		}
	}

	/**
	 * Left empty, so calling it with any design style has no effect.
	 */
	@Override
	public void processReferences(DesignStyleV2 ds)
		throws InvalidReferenceException
	{

	}
}
