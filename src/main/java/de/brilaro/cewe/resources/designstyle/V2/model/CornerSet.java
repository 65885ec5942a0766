/*
 * Holds up to four corner definitions read from XML, one per slot of a fixed array ordered
 * top-left, top-right, bottom-right, bottom-left. unmarshal reads the corner list through the
 * reflection unmarshaller, clears the array, then places each corner by its position via
 * cornerPositionToIndex and rejects a second corner for the same position. The getters read slots
 * directly, so a position the XML left out stays null.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.NotUniqueException;
import de.brilaro.cewe.resources.designstyle.V2.exceptions.UnknownEnumException;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.List;

import org.w3c.dom.Element;

@Root(name = "__cornerset")
public class CornerSet implements CustomUnmarshalling
{
	@Root(name = "__corner")
	public static class XML
	{
		@ElementList(entry = "corner")
		List<Corner> corners;
	}

	/**
	 * Indexed by cornerPositionToIndex; a slot is null when the XML had no corner for that
	 * position, and getCorners returns this array itself.
	 */
	Corner[] mCorners = new Corner[4];

	public Corner getLeftTop()
	{
		return mCorners[0];
	}

	public Corner getRightTop()
	{
		return mCorners[1];
	}

	public Corner getRightBottom()
	{
		return mCorners[2];
	}

	public Corner getLeftBottom()
	{
		return mCorners[3];
	}

	public Corner[] getCorners()
	{
		return mCorners;
	}

	public static int cornerPositionToIndex(CornerPositionEnum pos)
		throws UnknownEnumException
	{
		switch (pos)
		{
			case TOP_LEFT:
				return 0;
			case TOP_RIGHT:
				return 1;
			case BOTTOM_RIGHT:
				return 2;
			case BOTTOM_LEFT:
				return 3;
			default:
				throw new UnknownEnumException(pos.name());
		}
	}

	@Override
	public void unmarshal(Element node)
		throws UnmarshallingException
	{
		try
		{
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);


			// Cleared first so that unmarshalling the same object again neither keeps corners from
			// an earlier node nor trips the duplicate check on them.
			for (int i = 0; i < 4; i++)
			{
				mCorners[i] = null;
			}
			if (xml.corners != null)
			{
				for (Corner c : xml.corners)
				{
					int index = cornerPositionToIndex(c.getPosition());

					// Two corners both at TOP_LEFT both map to index 0; the second finds the slot
					// taken and throws, and the catch below wraps that as UnmarshallingException.
					if(mCorners[index] != null) throw new NotUniqueException("two corner-defs for " + c.mPosition.name());
					mCorners[index] = c;
				}
			}
		}
		catch (Exception e)
		{
			throw new UnmarshallingException(e);
		}
	}

}
