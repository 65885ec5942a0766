/*
 * Turns a filled SVG rect from a card design into an HTML area of the project document. parseXML
 * reads the fill color plus the transform data handled by the base classes, and addAsArea later
 * creates the area, lets the base class set its geometry, caps its size to the page bleed and
 * applies the color as background.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.svg_designs.elements.DesignElement;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.math.Matrix3f;

import java.util.List;

import org.w3c.dom.Element;

import std.datasource.DSHandleLocal;

public class Rect extends ElementBase {

    /**
     * Null when the rect has no fill attribute or its color could not be parsed; each parseXML
     * overwrites it, null included.
     */
    Integer mFillColor = null;


    public Rect(Layer layer) {
        super(layer);
    }


    public DesignElement.ElementType getElementType() {
        return DesignElement.ElementType.RECT;
    }


    /**
     * Locks this element and then the target group, the same group lock Layer.addAreas already
     * holds when it calls here; Java monitors are reentrant, so that nesting does not block.
     */
    public synchronized Area addAsArea(FileResolver resolver, Matrix3f parentMatrix, ProjectDocument pd, Group targetGroup, List<AreaImage> imagesOut, DSHandleLocal localDir) {
        //Area für rect Element in ProjectDocument hinzufügen und in html wrapping
        synchronized (targetGroup) {
            Area newArea = null;
            // The area is created before the try so the catch can remove it if any later step
            // throws.
            newArea = pd.addArea(targetGroup.getId(), SubGroupId.USER_3, AreaType.Html);

            try {
                setAreaProperties(parentMatrix, newArea);

                newArea.getMarkerHelper().getRestrictions().put(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND);

                //Area auf die Größe der Seite inklusive Bleed begrenzen
                RectF singlePageBleed = pd.getPlaneBounds(targetGroup.getId(), PlaneType.SinglePageBleed);

                // Only the size is capped, not the position; a width of 250 against a bleed width
                // of 216 becomes 216, and a height that fits stays as it is.
                if (newArea.getWidth() > singlePageBleed.width()) {
                    newArea.setWidth(singlePageBleed.width());
                }

                if (newArea.getHeight() > singlePageBleed.height()) {
                    newArea.setHeight(singlePageBleed.height());
                }

                AreaHtml areaHtml = newArea.getAbstraction(AreaHtml.class);

                if (mFillColor != null) {
                    areaHtml.setBackgroundColor(mFillColor);
                }
            } catch (Throwable throwable) {
                pd.removeArea(newArea.getId());
                throw throwable;
            }
            return newArea;
        }
    }


    /**
     * The color is parsed before taking the lock; a parse error goes to
     * Document.handleParseException, and if that returns, the rect is kept without a fill color.
     */
    public void parseXML(Element rect, Matrix3f parentMatrix) throws Design.ParseException {
        Integer fillColor = null;

        String fillAttr = rect.getAttribute("fill");
        if (!fillAttr.isEmpty()) {
            try {
                fillColor = SVGUtils.parseColor(fillAttr);
            } catch (Design.ParseException e) {
                Document.handleParseException(e);
            }
        }

        // Transform and fill color are written under one lock, and addAsArea locks the same
        // object, so it cannot see a mix of old and new values.
        synchronized (this) {

            super.parseXML(rect, parentMatrix);
            mFillColor = fillColor;
        }
    }
}
