/*
 * Response with the root products. It extends XTCIResponse with one content element, whose
 * ProductsResponseContent carries the product articles.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "products")
public class ProductsResponse extends XTCIResponse
{

    @Element
    private ProductsResponseContent content;

    public ProductsResponseContent getContent()
    {
        return content;
    }

    public void setContent(ProductsResponseContent content)
    {
        this.content = content;
    }
}
