package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.xml.serializer.reflection.Root;

/**
 * One "default" entry of a layout variant's defaults; no file reads its content yet.
 */
@Root(name = "default")
public class ProductDefault {
}
