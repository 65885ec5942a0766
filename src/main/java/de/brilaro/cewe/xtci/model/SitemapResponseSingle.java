/*
 * Maps a single XML element to its list of page entries, which has a getter only.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "single")
public class SitemapResponseSingle
{

    @ElementList(entry = "page")
    private List<SitemapResponsePage> pages;

    public List<SitemapResponsePage> getPages()
    {
        return pages;
    }
}
