/*
 * Request with the root products_request. It extends ClientRequest with a list of art_id entries,
 * each wrapped in an InnerElementInt.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "products_request")
public class ProductRequest extends ClientRequest
{

    /**
     * The list reference is stored and returned as given, so it may be null or empty.
     */
    @ElementList(entry = "art_id",order = 8)
    private List<InnerElementInt> artIds;

    public List<InnerElementInt> getArtIds()
    {
        return artIds;
    }

    public void setArtIds(List<InnerElementInt> artIds)
    {
        this.artIds = artIds;
    }
}
