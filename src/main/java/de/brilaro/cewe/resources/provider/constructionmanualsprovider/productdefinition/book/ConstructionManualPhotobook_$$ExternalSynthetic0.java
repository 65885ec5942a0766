/*
 * An empty public class that declares no fields, methods or constructors of its own.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

public class ConstructionManualPhotobook_$$ExternalSynthetic0 {
}
