/*
 * Models a card product definition read from XML and derives product variants from its type id
 * string. parseTypeId splits the id into a TypeId with a prefix, a product number and an optional
 * set qualifier and quantity. getParsedTypeId parses the instance's typeId once, caches the result
 * and hands out copies, so the derived-id methods can edit their copy and rebuild a string with
 * TypeId.toString. The type checks combine that parsed id with numPages. For a combiset the page
 * count is first divided by its set quantity, then compared with 2 for simplex or 4 for duplex.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.card;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Density;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Any immutable class that holds the information of the serialized card definitions. Depending on the getTypeId, the product is either a stationary card or an event card.
 * The typeId can be used to distinguish several aspects, e.g. if it is a simplex/duplex type. Or maybe even which set type, like easyset or combiset.
 */
@Root(name = "definition")
public class ConstructionManualCard {
    @Attribute
    int version;

    @Attribute
    int numPages;

    @Attribute
    String typeId;

    @Element(name = "page_size")
    PageSize pageSize;

    @Element(name = "bleed_margin")
    BleedMargin bleedMargin;

    @Element(name = "Barcode")
    Barcode barcode;

    @Element
    private Density density;

    /**
     * Declared as Integer, so it can hold null, unlike the int fields beside it.
     */
    @Attribute
    Integer articleId;

    /**
     * TypeId Schema Format: [Prefix][Productid][Set_Qualifier][Set_Number]
     *
     * Prefix: PC = Stationary Card
     * EC = Event Card
     *
     * Set_Qualifier: Char
     * "C" = Combiset
     * "S" = Easyset
     *
     * Set_Number: set amount of items
     */
    static Pattern TypeIdPattern = Pattern.compile("([A-Za-z]+)([0-9]+)(([A-Za-z]+)([0-9]+))?");

    public Integer getArticleId() {
        return articleId;
    }

    public int getVersion() {
        return version;
    }

    public int getNumPages() {
        return numPages;
    }

    public String getTypeId() {
        return typeId;
    }

    public PageSize getPageSize() {
        return pageSize;
    }

    public BleedMargin getBleedMargin() {
        return bleedMargin;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    @Root(name = "PageSize")
    public static class PageSize {
        @Attribute
        int width;
        @Attribute
        int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    @Root(name = "BleedMargin")
    public static class BleedMargin {
        @Attribute
        int x;
        @Attribute
        int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    @Root(name = "BarCode")
    public static class Barcode {
        @Attribute
        int x;
        @Attribute
        int y;
        @Attribute
        int w;
        @Attribute
        int h;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }

    public static TypeId parseTypeId(String typeId) {
        // matches() requires the whole string to fit the pattern, so trailing text such as
        // "PC12C3x" is rejected with a RuntimeException rather than ignored.
        Matcher m = TypeIdPattern.matcher(typeId);
        if (!m.matches()) {
            throw new RuntimeException("Invalid type id");
        }

        TypeId id = new TypeId();
        id.prefix = m.group(1);

        String numberStr = m.group(2);
        try {
            // The digits already match the pattern, so parseInt only fails when the number exceeds
            // the int range, and that failure is rethrown as an unchecked exception.
            id.productNumber = Integer.parseInt(numberStr);
        } catch (NumberFormatException e) {
            throw new RuntimeException(e);
        }

        // Group 4 is null when the optional set part is absent, which leaves setQualifier as char
        // 0 and setQuantity as 0. For example, "EC123C4" gives prefix "EC", product 123, qualifier
        // 'C' and quantity 4, while "EC123" stops after the product number.
        if (m.group(4) != null) {
            numberStr = m.group(4);
            // The pattern accepts several letters here, but only a single-letter qualifier is
            // allowed, so "PC1CS2" throws.
            if (numberStr.length() > 1) {
                throw new RuntimeException("Unexpected set qualifier");
            }
            id.setQualifier = numberStr.charAt(0);
            numberStr = m.group(5);
            try {
                id.setQuantity = Integer.parseInt(numberStr);
            } catch (NumberFormatException e) {
                throw new RuntimeException(e);
            }
        }
        return id;
    }

    // -- SetTypeId Methods --

    TypeId parsedTypeId;

    // returns a copy, callers may modify it
    protected TypeId getParsedTypeId() {
        if (parsedTypeId != null) {
            // Callers get a copy so that their edits, such as the product number shifts below,
            // never reach the cached value.
            return new TypeId(parsedTypeId);
        }
        // On the first call the id is parsed and cached in parsedTypeId. A typeId that fails to
        // parse throws here and leaves the cache empty, so the next call parses again.
        parsedTypeId = parseTypeId(typeId);
        return new TypeId(parsedTypeId);
    }

    public boolean isEventCard() {
        return getParsedTypeId().prefix.equals("EC");
    }

    public boolean isStationaryCard() {
        return getParsedTypeId().prefix.equals("PC");
    }

    public boolean isSimplexType() {
        TypeId id = getParsedTypeId();
        if (id.setQualifier == 'C') {
            // For a combiset numPages covers every card in the set, so it is divided by the set
            // quantity: 8 pages with "EC123C4" gives 8 / 4 = 2, a simplex card. Other ids compare
            // numPages directly.
            return numPages / id.setQuantity == 2;
        } else {
            return numPages == 2;
        }
    }

    public boolean isDuplexType() {
        TypeId id = getParsedTypeId();
        if (id.setQualifier == 'C') {
            return numPages / id.setQuantity == 4;
        } else {
            return numPages == 4;
        }
    }

    public String getSimplexTypeId() {
        TypeId id = getParsedTypeId();
        // Pages per card, computed as in isSimplexType. If that is already 2, the own typeId is
        // returned unchanged. Otherwise the simplex variant is taken to be 50 below: "EC173C4"
        // with 16 pages gives 16 / 4 = 4, so the result is "EC123C4".
        int numCards = id.setQualifier == 'C' ? numPages / id.setQuantity : numPages;
        if (numCards == 2) {
            return typeId;
        }
        id.productNumber -= 50;
        return id.toString();
    }

    public String getDuplexTypeId() {
        TypeId id = getParsedTypeId();
        int numCards = id.setQualifier == 'C' ? numPages / id.setQuantity : numPages;
        if (numCards == 4) {
            return typeId;
        }
        // This mirrors getSimplexTypeId. A card with 4 pages per card keeps its id, and any other
        // count adds 50 to the product number, so "PC100" with 2 pages gives "PC150".
        id.productNumber += 50;
        return id.toString();
    }

    public boolean isCombiSet() {
        return getParsedTypeId().setQualifier == 'C';
    }

    public String getCombiSetTypeid() {
        TypeId id = getParsedTypeId();
        // A quantity of 0 means no set part was parsed, or a zero count was given, so there is no
        // set to convert. Otherwise only the qualifier is swapped, and "PC100S5" becomes
        // "PC100C5".
        if (id.setQuantity == 0) {
            throw new RuntimeException("Not a set type");
        }
        id.setQualifier = 'C';
        return id.toString();
    }

    public String getEasySetTypeid() {
        TypeId id = getParsedTypeId();
        if (id.setQuantity == 0) {
            throw new RuntimeException("Not a set type");
        }
        id.setQualifier = 'S';
        return id.toString();
    }

    public Density getDensity() {
        return density;
    }

    public int getNumCards() {
        TypeId id = getParsedTypeId();
        // Both values at zero means the id had no set part, which counts as a single card. A
        // combiset or easyset returns its quantity, and any other qualifier, such as in "PC100X2",
        // throws.
        if ((id.setQuantity == 0) && (id.setQualifier == 0)) {
            return 1;
        }
        if (id.setQualifier == 'C') {
            return id.setQuantity;
        } else if (id.setQualifier == 'S') {
            return id.setQuantity;
        }
        throw new RuntimeException("Invalid type id " + id.toString());
    }


    protected static class TypeId {
        String prefix;
        int productNumber;
        char setQualifier;
        int setQuantity;

        public TypeId() {
        }

        public TypeId(TypeId id) {
            // Locks on the source object while its four fields are read.
            synchronized (id) {
                prefix = id.prefix;
                productNumber = id.productNumber;
                setQualifier = id.setQualifier;
                setQuantity = id.setQuantity;
            }
        }

        @Override
        public String toString() {
            String exp = prefix;
            exp += productNumber;
            // The set part is written only when both qualifier and quantity are non-zero, so an id
            // parsed from "PC100S0" is rebuilt as "PC100".
            if ((setQualifier != 0) && (setQuantity != 0)) {
                exp += setQualifier;
                exp += setQuantity;
            }
            return exp;
        }
    }

}
