/*
 * Reads an SVG element's position, size and lock flag, and later turns them into the geometry and
 * edit restrictions of a project area. parseXML works out the bounding box and the lock value in
 * locals, then stores them together with the superclass state inside one synchronized block.
 * setAreaProperties and getTransformedSize both read mRect, so parseXML must have run before
 * either is called.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import com.brilaro.wdg.RectF;

import de.brilaro.android_native.vut_jni.vec2f;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.svg_designs.elements.DesignElement;
import de.brilaro.cewe.svg_designs.elements.DesignLayer;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.math.Matrix3f;

import org.w3c.dom.Element;

public abstract class ElementBase extends SVGBaseElement implements DesignElement {
    protected Layer mParentLayer;
    protected Boolean mLocked;

    /**
     * Holds bounding box, parsed from the x, y, width and height attributes
     */
    public RectF mRect;

    public ElementBase( final Layer parentLayer ) {
        mParentLayer = parentLayer;
    }

    @Override
    public DesignLayer getParentLayer() {
        return mParentLayer;
    }

    @Override
    public DesignDocument getParentDocument() {
        return mParentLayer.getParentDocument();
    }

    /**
     * The width and height attributes fall back to the cewe-namespaced ones when the plain
     * attribute is empty. x and y have no fallback. Parsing stops at the first number that cannot
     * be parsed, and what happens next depends on Document.handleParseException.
     */
    @Override
    public void parseXML( final Element node, final Matrix3f inheritedTransform ) throws Design.ParseException {
        final org.w3c.dom.Document doc = node.getOwnerDocument();
        final String cewens = doc.lookupNamespaceURI( "cewe" );
        final RectF myRect = new RectF();
        Boolean myLocked = null;
        try {
            Layer.getTransformParser().parseTransform( node.getAttribute( "transform" ) );

            // update BoundingBox
            myRect.left = Float.parseFloat( node.getAttribute( "x" ) );
            myRect.top = Float.parseFloat( node.getAttribute( "y" ) );
            String width = node.getAttribute( "width" );
            if( width.isEmpty() ) {
                width = node.getAttributeNS( cewens, "width" );
            }
            String height = node.getAttribute( "height" );
            if( height.isEmpty() ) {
                height = node.getAttributeNS( cewens, "height" );
            }
            // An empty cewe:locked leaves myLocked null, so the document's lock applies later.
            // "false" gives false, and any other text gives true, so locked="no" locks the
            // element.
            String lockedString = node.getAttributeNS( cewens, "locked" );
            if( !lockedString.isEmpty() ) {
                myLocked = !lockedString.equals( "false" );
            }
            // right and bottom are stored as edges, not sizes: x=10 and width=30 give right=40.
            myRect.right = myRect.left + Float.parseFloat( width );
            myRect.bottom = myRect.top + Float.parseFloat( height );
        } catch (NumberFormatException nfe) {
            Document.handleParseException( new Design.ParseException( nfe ) );
        }
        // and now the atomic critical section
        synchronized (this) {
            // The superclass parse and both field writes share one lock, so a concurrent reader
            // that also synchronizes on this never sees them half-updated.
            super.parseXML( node, inheritedTransform );
            mRect          = myRect;
            mLocked        = myLocked;
        }
    }

    /**
     * mRect and the inherited transform go through convertTransform to give the area's final
     * rectangle and rotation. The rotation is truncated by intValue, so 44.9 becomes 44.
     */
    void setAreaProperties( final Matrix3f inheritedTransform, final Area area ) {
        final Pair<RectF, Float> rectAndRotation = convertTransform( inheritedTransform, mRect );

        area.setLeft( rectAndRotation.getFirst().left );
        area.setTop( rectAndRotation.getFirst().top );
        area.setWidth( rectAndRotation.getFirst().width() );
        area.setHeight( rectAndRotation.getFirst().height() );
        area.setRotation( rectAndRotation.getSecond().intValue() );
        final Markers.MarkerSet<Markers.AreaRestrictionFlag> restrictions = area.getMarkerHelper().getRestrictions();
        boolean isLockedParent = mParentLayer.getParentDocument().isLocked();
        // An explicit element lock overrides the document lock. A null mLocked means the element
        // inherits the document's lock state.
        if( mLocked != null ? mLocked : isLockedParent ) {
            restrictions.put( Markers.AreaRestrictionFlag.FIXED_TOP_LEFT );
            restrictions.put( Markers.AreaRestrictionFlag.FIXED_WIDTH_HEIGHT );
            restrictions.put( Markers.AreaRestrictionFlag.FIXED_Z );
            restrictions.put( Markers.AreaRestrictionFlag.FIXED_ROTATION );
            restrictions.put( Markers.AreaRestrictionFlag.FIXED_REMOVAL_AREA );
        }
        // Elements on REFERENCE layers also get their content and inner matrix fixed, whether or
        // not they are locked.
        switch( mParentLayer.getLayerType() ) {
            case REFERENCE:
                restrictions.put( Markers.AreaRestrictionFlag.FIXED_REMOVAL_CONTENT );
                restrictions.put( Markers.AreaRestrictionFlag.FIXED_INNER_MATRIX );
        }
    }

    /**
     * The identity matrix ignores any inherited transform, so the size reflects only the element's
     * own transform and rectangle.
     */
    @Override
    public vec2f getTransformedSize() {
        final Pair<RectF, Float> rectAndRotation = convertTransform( new Matrix3f(), mRect );
        return new vec2f( rectAndRotation.getFirst().width(), rectAndRotation.getFirst().height() );
    }

}
