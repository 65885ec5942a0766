package de.brilaro.cewe.wdyppm.v1;

import java.util.HashMap;
import java.util.Map;

import std.Reflection;

/**
 * Identifies the major characteristic of an Area implementation.<br>
 * <b>All Areas</b> of this AreaType <b>must</b> provide an abstraction to their abstract type.<br>
 * Example:<br>
 * <code>AreaType.Image </code>must be delegable to AreaImage.class otherwise the instance is inconsistent!
 */
public enum AreaType {
    Image(AreaImage.class),
    ImageArtwork(AreaImageArtwork.class),
    Drawing(AreaDrawing.class),
    Html(AreaHtml.class),
    HtmlWithAddress(AreaHtmlWithAddress.class),
    SVG(AreaSVG.class),
    SVGCalendarium(AreaSVGCalendarium.class),
    SVGArtwork(AreaSVGArtwork.class),
    ProductionBackground(AreaProductionBackground.class);

    private final Class<?>[] abstractions;


    AreaType(Class<?> abstraction){

        // Stores the declared interface together with all its supertypes. HtmlWithAddress
        // therefore also answers true for AreaHtml, AreaBase and AreaRefinement.
        abstractions = Reflection.getAllExtendedOrImplementedTypesRecursively(abstraction).toArray(new Class<?>[0]);
    }


    public boolean hasAbstraction(Class<?> t){
        for(Class<?> cl : abstractions){
            // Identity comparison: only exactly listed interfaces match, and a subtype of a listed
            // interface does not.
            if(cl==t){
                return true;
            }
        }

        return false;
    }


    /**
     * Keys are the toString values, which equal the constant names. Unknown or null symbols give
     * null from fromString.
     */
    private static final Map<String, AreaType> stringToEnum = new HashMap<String, AreaType>();
    static { // Initialize map from constant name to enum constant
        for (AreaType op : values())
            stringToEnum.put(op.toString(), op);
    }

    public static AreaType fromString(String symbol) {
        return stringToEnum.get(symbol);
    }
}
