/*
 * Print settings for a product as a tree of annotated classes: ProductInfo holds a DPI, a title
 * key and pageInfos, each PageInfo holds TemplateMetadata, and that holds a float width and height
 * Dimension. WCI.getProductInfo builds it from JSON. The copy constructors rebuild every level, so
 * a copy shares no mutable object with its source.
 */
package de.brilaro.cewe.wci;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "productInfo")
public class ProductInfo {
    @Attribute
    public int printDpi;
    @Attribute
    public String titleKey;
    @ElementList(entry = "pageInfo")
    public PageInfo[] pageInfos;

    public ProductInfo() {}

    /**
     * Requires copy.pageInfos to be non-null, and each nested templateMetadata and dimension as
     * well, because each level reads the next without a null check.
     */
    public ProductInfo( ProductInfo copy) {
        printDpi = copy.printDpi;
        titleKey = copy.titleKey;

        pageInfos = new PageInfo[copy.pageInfos.length];
        for (int i = 0; i < pageInfos.length; i++) {
            pageInfos[i] = new PageInfo(copy.pageInfos[i]);
        }
    }

    @Root(name = "pageInfo")
    public static class PageInfo {
        @Element
        public TemplateMetadata templateMetadata;

        public PageInfo() {}

        public PageInfo( PageInfo copy) {
            templateMetadata = new TemplateMetadata(copy.templateMetadata);
        }
    }

    @Root(name = "templateMeta")
    public static class TemplateMetadata {
        @Element
        public Dimension dimension;

        public TemplateMetadata() {}

        public TemplateMetadata( TemplateMetadata copy) {
            dimension = new Dimension(copy.dimension);

        }
    }

    @Root(name = "dimension")
    public static class Dimension {
        @Attribute
        public float width;
        @Attribute
        public float height;

        public Dimension() {}

        public Dimension( Dimension copy) {
            width = copy.width;
            height = copy.height;
        }
    }
}
