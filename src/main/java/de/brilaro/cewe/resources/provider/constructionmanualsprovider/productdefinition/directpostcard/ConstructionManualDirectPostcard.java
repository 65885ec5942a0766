/*
 * Holds a direct postcard construction manual read from XML under the root "manual". It carries
 * identifiers and version, planes and layouts, rectangles for the outer and inner stamp areas, the
 * address and a reserved area, a vertical separator position, density and default photo counts.
 * Objects are built either through the full constructor or by the reflection serializer via the
 * public no-argument constructor. The class only stores these values and returns them.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.directpostcard;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Density;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Layout;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Plane;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Rect;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "manual")
public class ConstructionManualDirectPostcard {

    /**
     * Only the serializer fills this field. The full constructor takes no separator, so objects
     * built with it return null from getVerticalSeparator.
     */
    @Element
    private Separator verticalSeparator;

    @Attribute
    private int version;

    @Attribute
    private String typeId;

    @Attribute
    private int articleId;

    @ElementList(entry = "plane")
    private List<Plane> planes;

    @ElementList(entry = "layout")
    private List<Layout> layouts;

    @Element
    private Rect areaStampOuter;

    @Element
    private Rect areaStampInner;

    @Element
    private Rect areaAddress;

    @Element
    private Rect areaReservedDPost;

    @Element
    private Density density;

    /**
     * Suggested photo counts for the front and back of the card, as held by DefaultPhotoCount.
     */
    @Element
    private DefaultPhotoCount defaultPhotoCount;

    /**
     * Every argument is stored as given. The lists and rectangles are kept by reference without
     * copying, so later changes by the caller are visible through the getters.
     */
    public ConstructionManualDirectPostcard(int version, String typeId, int articleId, List<Plane> planes, List<Layout> layouts, Rect areaStampOuter, Rect areaStampInner, Rect areaAddress, Rect areaReservedDPost, Density density, DefaultPhotoCount defaultPhotoCount) {
        this.version = version;
        this.typeId = typeId;
        this.articleId = articleId;
        this.planes = planes;
        this.layouts = layouts;
        this.areaStampOuter = areaStampOuter;
        this.areaStampInner = areaStampInner;
        this.areaAddress = areaAddress;
        this.areaReservedDPost = areaReservedDPost;
        this.density = density;
        this.defaultPhotoCount = defaultPhotoCount;
    }

    @SuppressWarnings("UnusedDeclaration")
    public ConstructionManualDirectPostcard() {
        //Default constructor for serialization
    }

    public Separator getVerticalSeparator() {
        return verticalSeparator;
    }

    public int getVersion() {
        return version;
    }

    public String getTypeId() {
        return typeId;
    }

    public int getArticleId() {
        return articleId;
    }

    public List<Plane> getPlanes() {
        return planes;
    }

    public List<Layout> getLayouts() {
        return layouts;
    }

    public Rect getAreaStampOuter() {
        return areaStampOuter;
    }

    public Rect getAreaStampInner() {
        return areaStampInner;
    }

    public Rect getAreaAddress() {
        return areaAddress;
    }

    public Rect getAreaReservedDPost() {
        return areaReservedDPost;
    }

    public Density getDensity() {
        return density;
    }

    public DefaultPhotoCount getDefaultPhotoCount() {
        return defaultPhotoCount;
    }
}
