/*
 * Holds one calendar construction manual read from XML under the root "manual": version, type and
 * article identifiers, page count, a list of planes and a density. Objects come either from the
 * full constructor or from the reflection serializer, which uses the private no-argument
 * constructor and fills the annotated fields.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.calendar;

import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Density;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.Plane;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.List;

@Root(name = "manual")
public class ConstructionManualCalendar {

    @Attribute
    private int version;

    @Attribute
    private String typeId;

    @Attribute
    private int articleId;

    @ElementList(entry = "plane")
    private List<Plane> planes;

    @Attribute
    private int pages;

    @Element
    private Density density;

    /**
     * Stores each argument as given. The planes list is kept by reference, not copied, so later
     * changes by the caller show through getPlanes. The argument order puts density before pages,
     * which differs from the order of the fields.
     */
    public ConstructionManualCalendar(int version, String typeId, int articleId, List<Plane> planes, Density density, int pages) {
        this.version = version;
        this.typeId = typeId;
        this.articleId = articleId;
        this.planes = planes;
        this.pages = pages;
        this.density = density;
    }

    @SuppressWarnings("UnusedDeclaration")
    private ConstructionManualCalendar() {
        //Default constructor for serialization
    }

    public int getVersion() {
        return version;
    }

    public int getPages() {
        return pages;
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

    public Density getDensity() {
        return density;
    }
}
