/*
 * Describes one referenced design element: a required id, optional production id and names, gsel
 * and aspect-ratio flags, source-to-target color mappings and an optional mirror axis. unmarshal
 * fills these from XML, mostly through a helper XML class read by the reflection unmarshaller, but
 * reads the mirror axis straight from the DOM, from the element's own attribute and then from a
 * child mirror element. The nested ColorMapping parses each color pair, and DesignElement.hashOf
 * folds the id, the axis and the mappings' hashes into one long.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.MissingRequiredAttributeException;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.w3c.dom.Element;

@Root(name = "DesignElement")
public class DesignElement implements CustomUnmarshalling
{
	@Root(name = "color")
	public static class ColorMapping implements CustomUnmarshalling
	{
		@Root(name = "__color")
		public static class XML
		{
			@Attribute
			String source;

			@Attribute
			String target;
		}

		Color source;
		Color target;

		public Color getSource()
		{
			return source;
		}

		public Color getTarget()
		{
			return target;
		}

		@Override
		public void unmarshal(Element node)
			throws UnmarshallingException
		{
			try
			{
				XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);

				source = new Color(xml.source);
				target = new Color(xml.target);
			}
			catch (Exception e)
			{
				throw new UnmarshallingException(e);
			}

		}

		/**
		 * Hash over the source and target color
		 */
		public long hashOf()
		{
			long ret = 0;

			long s = source.getColor();

			// The source color is shifted both ways and XORed, scaled by 137, then XORed with the
			// target times 19. For source 8 and target 1: 1 XOR 1024 is 1025, times 137 is 140425,
			// XOR 19 gives 140442.
			ret = (s >> 3) ^ (s << 7);

			ret *= 137l;

			s = target.getColor() * 19L;

			ret ^= s;

			return ret;
		}

		public static long hashCodeOf(ColorMapping[] colorMappings)
		{
			// Starts from 113 times the length and adds 1119 times each mapping's hash; since
			// addition commutes, mapping order does not matter, an empty array gives 0 and a null
			// array throws NullPointerException.
			long ret = 113 * colorMappings.length;

			for (ColorMapping ca : colorMappings)
			{
				ret += 1119 * ca.hashOf();
			}
			return ret;
		}
	}

	@Root(name = "__designElement")
	public static class XML
	{
		@Attribute
		String name;

		@Attribute
		String designElementId;

		@Attribute
		String productionId;

		@Attribute
		String uniqueName;

		@Attribute
		String keepAspectRatio;

		@Attribute
		String gsel;

		@ElementList(entry = "color")
		List<ColorMapping> colorMappings = new ArrayList<ColorMapping>();
	}

	String mName;

	@Nonnull
	String mDesignElementId;

	String mProductionId;

	String mUniqueName;

	boolean mGsel;

	boolean mKeepAspectRatio;

	/**
	 * Starts empty, and unmarshal always replaces it with an array, never null.
	 */
	ColorMapping[] mColorMappings = new ColorMapping[0];

	AxisEnum mMirrorAxis;

	public boolean isKeepAspectRatio()
	{
		return mKeepAspectRatio;
	}

	public AxisEnum getMirrorAxis()
	{
		return mMirrorAxis;
	}

	public String getDesignElementId()
	{
		return mDesignElementId;
	}

	public void setDesignElementId(String designElementId)
	{
		this.mDesignElementId = designElementId;
	}

	public String getProductionId()
	{
		return mProductionId;
	}

	public void setProductionId(String productionId)
	{
		this.mProductionId = productionId;
	}

	public String getName()
	{
		return mName;
	}

	public String getUniqueName()
	{
		return mUniqueName;
	}

	public void setUniqueName(String uniqueName)
	{
		this.mUniqueName = uniqueName;
	}

	public boolean isGsel()
	{
		return mGsel;
	}

	public void setGsel(boolean gsel)
	{
		this.mGsel = gsel;
	}

	public ColorMapping[] getColorMappings()
	{
		return mColorMappings;
	}

	@Override
	public void unmarshal(Element node)
		throws UnmarshallingException
	{
		try
		{
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);

			mName = xml.name;
			mDesignElementId = xml.designElementId;

			// designElementId is the only attribute rejected when missing or empty; the exception
			// surfaces wrapped as UnmarshallingException.
			if (mDesignElementId == null || mDesignElementId.isEmpty())
			{
				throw new MissingRequiredAttributeException("designElementId");
			}

			mProductionId = xml.productionId;
			mUniqueName = xml.uniqueName;
			// The second argument is the fallback for a missing value: gsel falls back to false,
			// keepAspectRatio to true.
			mGsel = XMLBoolean.parseBoolean(xml.gsel, false);
			mKeepAspectRatio = XMLBoolean.parseBoolean(xml.keepAspectRatio, true);

			// Null is handled as well as empty, so mColorMappings never ends up null.
			if (xml.colorMappings != null)
			{
				mColorMappings = xml.colorMappings.toArray(new ColorMapping[xml.colorMappings.size()]);
			}
			else
			{
				mColorMappings = new ColorMapping[0];
			}

			// Reset so that unmarshalling again without any mirror axis does not keep an earlier
			// one.
			mMirrorAxis = null;

			// The DOM getAttribute returns an empty string for an absent attribute, so the
			// emptiness check is what skips parsing.
			String atMirrorAxis = node.getAttribute("mirror-axis");
			if (atMirrorAxis != null && !atMirrorAxis.isEmpty())
			{
				mMirrorAxis = AxisEnum.fromXML(atMirrorAxis);
			}

			/* Additional to the <color> elements, we can also have a separate
			 * <mirror mirror-axis=".."/> element (which may not be mandatory)
			 * If it exists, override the value in the attribute */

			Element mirrorEl = XMLHelper.getFirstImmediateChild(node, "mirror");
			// Only the first immediate mirror child is read; a non-empty mirror-axis there
			// overrides the attribute read above, while an empty one leaves it unchanged.
			if (mirrorEl != null)
			{
				atMirrorAxis = mirrorEl.getAttribute("mirror-axis");
				if (atMirrorAxis != null && !atMirrorAxis.isEmpty())
				{
					mMirrorAxis = AxisEnum.fromXML(atMirrorAxis);
				}

			}

		}
		catch (Exception e)
		{
			throw new UnmarshallingException(e);
		}
	}

	/**
	 * Hash over the id, the mirror axis and the color mappings
	 */
	long hashOf()
	{
		// Needs a non-null id, which a successful unmarshal guarantees.
		long ret = getDesignElementId().hashCode();

		ColorMapping[] colorMappings = getColorMappings();

		if (mMirrorAxis != null)
		{
			// Adds 137 raised to the axis ordinal, so ordinal 0 adds 1 and ordinal 1 adds 137;
			// Math.pow yields a double and the compound += narrows the sum back to long.
			ret += Math.pow(137, mMirrorAxis.ordinal());
		}

		if (colorMappings != null)
		{
			long cmhash = ColorMapping.hashCodeOf(colorMappings);

			// An empty mappings array hashes to 0, so this XOR leaves the hash unchanged.
			ret ^= cmhash * 13;
		}

		return ret;
	}
}
