/*
 * Maps an assistent XML element onto two children, default_layouts and images_per_page, which are
 * read and replaced only through the plain accessors below.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * No equals or hashCode is declared here, so Design's equality over this object compares instances
 * by identity.
 */
@Root(name = "assistent")
public class Assistent {
    @Element(name = "default_layouts")
    private DefaultLayouts defaultLayouts;

    public ImagesPerPage getImagesPerPage() {
        return imagesPerPage;
    }

    public void setImagesPerPage(ImagesPerPage imagesPerPage) {
        this.imagesPerPage = imagesPerPage;
    }

    @Element(name = "images_per_page")
    private ImagesPerPage imagesPerPage;

    public DefaultLayouts getDefaultLayouts() {
        return defaultLayouts;
    }

    public void setDefaultLayouts(DefaultLayouts defaultLayouts) {
        this.defaultLayouts = defaultLayouts;
    }
}
