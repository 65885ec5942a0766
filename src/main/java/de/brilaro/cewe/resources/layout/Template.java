/*
 * Bean for one layout template: identifying and collection attributes, an optional Filter and a
 * Layout, annotated for the reflection-based XML serializer under the "template" root.
 * LayoutMeta(Template) reads its id, filter, layout and usableByAssistant flag to build searchable
 * metadata. That constructor's orientation and page-type guesses fall back to the layout's
 * proportions or to default page types when the filter lists none.
 */
package de.brilaro.cewe.resources.layout;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "template")
public class Template implements Serializable
{
	@Attribute
	private String id;
	
	@Attribute
	private String category;
	
	/** The collection the template belongs to. */
	@Attribute
	private String collection;
	
	/** Order of the template within its collection. */
	@Attribute 
	private Integer collectionOrderIndex;

    /** the type of the template */
	@Attribute
	private String type;

    /** The design element id. */
	@Attribute
	private Integer designElementId;

    /** The design element type. */
	@Attribute
	private String designElementType;
	
	@Attribute
	private String autothumb;

	@Attribute
	private String name;

	/**
	 * May be null; LayoutMeta checks for null before reading it, but the helpers in Templates read
	 * it directly.
	 */
	@Element
	private Filter filter;
	
	/**
	 * LayoutMeta(Template) reads this without a null check, so a template turned into metadata
	 * must have a layout.
	 */
	@Element
	private Layout layout;
	
	/**
	 * Defaults to true when never set; LayoutMeta stores the flag as "true" or "false" under
	 * IsUsableByAssistant, where hasMeta tests it.
	 */
	@Attribute
	private boolean usableByAssistant = true;

    public Integer getDesignElementId() {
        return designElementId;
    }

    public void setDesignElementId(Integer designElementId) {
        this.designElementId = designElementId;
    }

    public String getDesignElementType() {
        return designElementType;
    }

    public void setDesignElementType(String designElementType) {
        this.designElementType = designElementType;
    }

    public String getAutothumb()
	{
		return autothumb;
	}

	public void setAutothumb(String autothumb)
	{
		this.autothumb = autothumb;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getCollection()
	{
		return collection;
	}

	public void setCollection(String collection)
	{
		this.collection = collection;
	}
	
	public Integer getCollectionOrderIndex()
	{
		return collectionOrderIndex;
	}

	public void setCollectionOrderIndex(Integer collectionOrderIndex)
	{
		this.collectionOrderIndex = collectionOrderIndex;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public Filter getFilter()
	{
		return filter;
	}

	public void setFilter(Filter filter)
	{
		this.filter = filter;
	}
	
	public Layout getLayout()
	{
		return layout;
	}

	public void setLayout(Layout layout)
	{
		this.layout = layout;
	}
	
	public boolean getUsableByAssistant()
	{
		return usableByAssistant;
	}

	public void setUsableByAssistant(boolean usableByAssistant)
	{
		this.usableByAssistant = usableByAssistant;
	}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
