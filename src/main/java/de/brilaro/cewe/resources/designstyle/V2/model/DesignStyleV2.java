/*
 * Root model of a version-2 design style, holding header data (design element id, gsel, numeric
 * id, display name, description) and the pages, templates and rulesets sections. unmarshal reads
 * all of this through a helper XML class, then has the rulesets process references and the
 * templates compute effective rulesets, both against this object, so every section must be
 * assigned before those calls. Most find and gather methods delegate to the rulesets or templates,
 * and gatherAllDependencies combines their results. Layout filters can be preloaded from a
 * LayoutProvider for one orientation and dropped later.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.InnerElementString;
import de.brilaro.core.log.Log;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.CustomUnmarshalling;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.List;

import org.w3c.dom.Element;

@Root(name = "designStyleV2")
public class DesignStyleV2 implements CustomUnmarshalling
{

	@Root(name = "__designStyleV2")
	public static class XML
	{
		@Root(name = "__dsv2_header")
		public static class Header
		{
			@Root(name = "language")
			public static class Language
			{
				@Attribute
				String value;


				@de.brilaro.xml.serializer.reflection.Element(name = "name")
				InnerElementString name;

				@de.brilaro.xml.serializer.reflection.Element(name = "description")
				InnerElementString desc;
			}

			@de.brilaro.xml.serializer.reflection.Element(name = "designElementId")
			InnerElementString designElementId;

			@de.brilaro.xml.serializer.reflection.Element(name = "id")
			InnerElementString id;

			@de.brilaro.xml.serializer.reflection.Element(name = "gsel")
			InnerElementString gsel;

			@ElementList(entry = "language")
			List<Language> languages;
		}

		@de.brilaro.xml.serializer.reflection.Element
		Header header;

		@de.brilaro.xml.serializer.reflection.Element
		Pages pages;

		@de.brilaro.xml.serializer.reflection.Element
		Rulesets rulesets;

		@de.brilaro.xml.serializer.reflection.Element
		Templates templates;
	}

	String mDesignElementId;

	GSELEnum mGsel;

	/**
	 * Stays 0 when the header has no id element.
	 */
	int mId;

	String mDisplayName;

	String mDescription;

	Pages mPages;

	Templates mTemplates;

	Rulesets mRulesets;

	/**
	 * Placeholders kept when the header has no language entry or its first entry lacks a name or
	 * description.
	 */
	private final String NO_DESCRIPTION = "NO DESCRIPTION";
	private final String NO_NAME = "NO NAME";
	
	/**
	 * Set by preloadLayouts and cleared by dropPreloadedLayouts, which calls drop on it first.
	 */
	LayoutProvider.LayoutFilterRef mPreparedLayouts;

	
	
	public DesignStyleV2()
	{
		
	}

	/**
	 * Asks the templates which layout collections this orientation needs and loads filters for
	 * exactly those.
	 */
	public void preloadLayouts(LayoutProvider lyp, OrientationEnum orientation)
	{
		String [] reqCollections = gatherRequiredLayoutCollections(orientation);
		
		mPreparedLayouts = lyp.loadLayoutFilters(reqCollections);
	}
	
	
	
	/**
	 * Guarded by a null check, so calling it twice, or before any preload, does nothing.
	 */
	public synchronized void dropPreloadedLayouts()
	{
		if(mPreparedLayouts != null)
		{
			mPreparedLayouts.drop();
			mPreparedLayouts = null;
		}
	}
	
	/**
	 * This and the other gather methods dereference the rulesets or templates, so they throw
	 * NullPointerException before unmarshal has set them.
	 */
	public String [] gatherRequiredPassepartouts()
	{
		return mRulesets.gatherRequiredPassepartouts();
	}

	public String [] gatherRequiredLayoutCollections(OrientationEnum orientation)
	{
		return mTemplates.gatherRequiredLayoutCollections(orientation);
	}

	public String [] gatherRequiredFonts()
	{
		return mRulesets.gatherRequiredFonts();
	}

	public String [] gatherRequiredBackgrounds()
	{
		return mRulesets.gatherRequiredBackgrounds();		
	}

	public String [] gatherRequiredCliparts()
	{
		return mRulesets.gatherRequiredCliparts();		
	}

	
	public String getDesignElementId()
	{
		return mDesignElementId;
	}

	public void setDesignElementId(String designElementId)
	{
		this.mDesignElementId = designElementId;
	}

	public GSELEnum getGsel()
	{
		return mGsel;
	}

	public void setGsel(GSELEnum gsel)
	{
		this.mGsel = gsel;
	}

	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		this.mId = id;
	}

	public Pages getPages()
	{
		return mPages;
	}

	public void setPages(Pages pages)
	{
		this.mPages = pages;
	}

	public Templates getTemplates()
	{
		return mTemplates;
	}

	public void setTemplates(Templates templates)
	{
		this.mTemplates = templates;
	}

	public Rulesets getRulesets()
	{
		return mRulesets;
	}

	public void setRulesets(Rulesets rulesets)
	{
		this.mRulesets = rulesets;
	}

	public Ruleset getRuleset(String rulesetId)
	{
		return mRulesets.getRuleset(rulesetId);
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public void setDisplayName(String displayName)
	{
		this.mDisplayName = displayName;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String description)
	{
		this.mDescription = description;
	}

	public Borders.Border findBorder(String borderRef)
	{
		return mRulesets.findBorder(borderRef);
	}

	public DesignElement findClipart(String id)
	{
		return mRulesets.findClipart(id);
	}

	public DesignElement findPassepartout(String id)
	{
		return mRulesets.findPassepartout(id);
	}

	@Override
	public void unmarshal(Element node)
		throws UnmarshallingException
	{
		try
		{
			XML xml = new XMLUnmarshaller().unmarshal(node, XML.class);

			if (xml.header != null)
			{
				// The id element's text is trimmed, and a header without it sets the id to null;
				// with no header at all, the id, gsel and numeric id keep their values.
				mDesignElementId = xml.header.designElementId != null ? xml.header.designElementId.getValue().trim()
					: null;

				if (xml.header.gsel != null)
				{
					mGsel = GSELEnum.fromXML(xml.header.gsel.getValue().trim());
				}
				else
				{
					mGsel = null;
				}

				if (xml.header.id != null)
				{
					// Parsed as long and then cast, so a value beyond int range wraps instead of
					// failing: 4294967297 becomes 1; non-numeric text throws and is wrapped below.
					mId = (int) Long.parseLong(xml.header.id.getValue().trim());
				}
			}

			// Sections are assigned as the unmarshaller built them, with no null check; a missing
			// rulesets or templates section makes the calls below throw, which is wrapped as
			// UnmarshallingException.
			mPages = xml.pages;
			mTemplates = xml.templates;
			mRulesets = xml.rulesets;

			//Set no name and description as default
			mDisplayName = NO_NAME;
			// Defaults are set first so that name and description are each replaced only when the
			// first language entry supplies them.
			mDescription = NO_DESCRIPTION;
			
			
			//Get the language - use the first entry
			if(xml.header != null && xml.header.languages != null && !xml.header.languages.isEmpty())
			{
				// Only the first language entry is read; any further languages are ignored.
				XML.Header.Language lan = xml.header.languages.get(0);
				if(lan.name != null)    mDisplayName = lan.name.getValue();
				if(lan.desc != null)    mDescription = lan.desc.getValue();
			}
			else
			{
				Log.w(getClass(), "Style is missing some header-fields!");
			}
			
			
			//And now lets establish some internal references

			mRulesets.processReferences(this);
			mTemplates.computeEffectiveRulesets(this);
		}
		catch (Exception e)
		{
			throw new UnmarshallingException(e);
		}
	}

	
	public DTDependencies.CWDependencies gatherAllDependencies()
	{
		// Built as a CCWDependencies and returned as its CWDependencies type; passepartouts are
		// added to the clipart list rather than kept apart.
		DTDependencies.CCWDependencies ret = new DTDependencies.CCWDependencies();
		
		ret.setDesignStyles(getDesignElementId());
		ret.setClipart(gatherRequiredCliparts());
		ret.addCliparts(gatherRequiredPassepartouts());
		ret.setFonts(gatherRequiredFonts());
		// Passes a null orientation to the templates rather than a specific one.
		ret.setLayoutCollections(gatherRequiredLayoutCollections(null));
		ret.setBackgrounds(gatherRequiredBackgrounds());
		
		return ret;
	}
	
}
