/*
 * Maps a sitemap XML element to an opId attribute, a list of cat entries and one single child that
 * holds pages. The id and the category list have setters, while the single child has a getter
 * only.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "sitemap")
public class SitemapResponse implements Serializable
{

    @Attribute
    private String opId;

    @ElementList(entry = "cat")
    private List<SitemapResponseCat> cats;

    @Element(name = "single")
    private SitemapResponseSingle single;

    public String getOpId()
    {
        return opId;
    }

    public void setOpId(String opId)
    {
        this.opId = opId;
    }

    public List<SitemapResponseCat> getCats()
    {
        return cats;
    }

    public SitemapResponseSingle getSingle()
    {
        return single;
    }

    public void setCats(List<SitemapResponseCat> cats)
    {
        this.cats = cats;
    }
}
