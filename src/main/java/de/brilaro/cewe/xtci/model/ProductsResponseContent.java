/*
 * Content element of the products response, holding a single ProductArticles object. It is
 * Serializable, so Java serialization of it also writes the articles reference.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "content")
public class ProductsResponseContent implements Serializable
{

    @Element
    private ProductArticles articles;

    public ProductArticles getArticles()
    {
        return articles;
    }

    public void setArticles(ProductArticles articles)
    {
        this.articles = articles;
    }
}
