/*
 * One product with Root, Attribute and ElementList annotations: root element product with vendor,
 * model, rawProduct, size and productId attributes, and a list of variant entries. WCI.getProducts
 * builds arrays of it from a JSON response through JsonTransform.
 */
package de.brilaro.cewe.wci;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "product")
public class Product {
    @Attribute
    public String vendor;
    @Attribute
    public String model;
    @Attribute
    public String rawProduct;
    @Attribute
    public String size;
    @Attribute
    public int productId;
    @ElementList(entry = "variant")
    public Variant[] variants;

    @Root(name = "variant")
    public static class Variant {
        @Attribute
        public String variant;
        @Attribute
        public String productCode;
        @Attribute
        public String version;

        public Variant() {
        }

        /**
         * All three fields are immutable Strings, so copying the references gives an independent
         * Variant.
         */
        public Variant(Variant copy) {
            productCode = copy.productCode;
            variant = copy.variant;
            version = copy.version;
        }
    }
}
