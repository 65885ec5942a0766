/*
 * Inserts an extracted SVG subtree as a locked, full-bleed SVG area in a project. The constructor
 * hashes the serialized document once. It also scans the descendants for a "cal" attribute in the
 * given namespace, which decides between a calendarium area and a plain SVG area. addAsArea writes
 * the serialized SVG into the local data source under a hash-based name the first time it is
 * needed. It then points the area at the stored entry. getTransformedSize always returns null.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import com.brilaro.wdg.RectF;

import de.brilaro.android_native.vut_jni.vec2f;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.svg_designs.elements.DesignDocument;
import de.brilaro.cewe.svg_designs.elements.DesignElement;
import de.brilaro.cewe.svg_designs.elements.DesignLayer;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.log.Log;
import de.brilaro.core.math.Matrix3f;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandleLocal;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class InlineSVG implements DesignElement {
    public org.w3c.dom.Document mRippedDocument;
    DesignLayer mLayer;
    int mHashCode;
    boolean isCalendarium = false;

    public InlineSVG( final DesignLayer parentLayer, final org.w3c.dom.Document ripped, final String namespaceURI ) throws Exception {
        mLayer = parentLayer;
        mRippedDocument = ripped;
        // The hash is a String hashCode, which can be negative, so cache file names such as
        // "-12345.svg" are possible. Identical serialized documents map to the same file.
        mHashCode = XMLHelper.transform( mRippedDocument ).hashCode();
        checkIsCalendarium( mRippedDocument.getDocumentElement(), namespaceURI );
    }

    @Override
    public ElementType getElementType() {
        return ElementType.INLINE;
    }

    @Override
    public DesignLayer getParentLayer() {
        return mLayer;
    }

    @Override
    public DesignDocument getParentDocument() {
        return mLayer.getParentDocument();
    }

    /**
     * The search is depth-first over child elements only, so the root element's own attributes are
     * never checked. The flag is only ever set to true, and never reset to false.
     */
    private void checkIsCalendarium( final Element node, final String namespaceURI ) {
        final NodeList list = node.getChildNodes();
        for( int i = 0, n = list.getLength(); i < n; i++ ) {
            final Node item = list.item( i );
            if( item instanceof Element ) {
                final Element child = (Element) item;
                if( child.hasAttributeNS( namespaceURI, "cal" ) ) {
                    isCalendarium = true;
                    return;
                } else {
                    checkIsCalendarium( child, namespaceURI );
                }
            }
        }
    }

    @Override
    public Area addAsArea( final FileResolver inputFileResolver, final Matrix3f inheritedTransform, final ProjectDocument target, final Group targetSurface, final List<AreaImage> imageConvertHelper, final DSHandleLocal dsLocalHandle ) throws Design.ApplicationException, Design.ParseException {
        // The area is sized to the surface's single-page bleed plane, not to the element's own
        // geometry.
        final RectF bounds = target.getPlaneBounds( targetSurface.getId(), PlaneType.SinglePageBleed );
        Area returnValue;

        final AreaType areaType = isCalendarium ? AreaType.SVGCalendarium : AreaType.SVG;

        final AreaSVG area = target.addArea( targetSurface.getId(), SubGroupId.USER_3, areaType ).getAbstraction( AreaSVG.class );
        area.setLeft( bounds.left );
        area.setWidth( bounds.right - bounds.left );
        area.setTop( bounds.top );
        area.setHeight( bounds.bottom - bounds.top );
        // All seven restriction flags are always set, so the inline SVG cannot be moved, resized,
        // rotated, reordered or removed, and its content cannot be replaced.
        final Markers.MarkerSet<Markers.AreaRestrictionFlag> restrictions = area.getArea().getMarkerHelper().getRestrictions();
        restrictions.put( Markers.AreaRestrictionFlag.FIXED_TOP_LEFT );
        restrictions.put( Markers.AreaRestrictionFlag.FIXED_WIDTH_HEIGHT );
        restrictions.put( Markers.AreaRestrictionFlag.FIXED_Z );
        restrictions.put( Markers.AreaRestrictionFlag.FIXED_ROTATION );
        restrictions.put( Markers.AreaRestrictionFlag.FIXED_REMOVAL_AREA );
        restrictions.put( Markers.AreaRestrictionFlag.FIXED_REMOVAL_CONTENT );
        restrictions.put( Markers.AreaRestrictionFlag.FIXED_INNER_MATRIX );

        // the serialized svg is cached by its hash code
        final Path target_fn = Path.create(".svg_current", mHashCode + ".svg" );
        // Any error from this lookup, not only a missing file, leads to writing the file and
        // reading it back. If either of those steps fails, it is wrapped as an
        // ApplicationException.
        Result<DTO, DSErr> rdto = DS.get( dsLocalHandle, target_fn );
        if( rdto.hasErr() ) {
            try {
                Log.d(getClass(), "Writing inline-svg " + target_fn.toString());
                Result<None, DSErr> werr = DS.writeBytes( dsLocalHandle, target_fn, XMLHelper.transform( mRippedDocument ).getBytes() );
                if( werr.hasErr() ) {
                    throw werr.getErr().asException();
                } else {
                    rdto = DS.get( dsLocalHandle, target_fn );
                    if( rdto.hasErr() ) {
                        throw rdto.getErr().asException();
                    }
                }
            } catch ( Exception e ) {
                throw new Design.ApplicationException( "unexpected", e );
            }
        } else {
            Log.d(getClass(), "Found inline-svg " + target_fn.toString());
        }
        // The stored entry's DTId becomes the area's SVG reference. The returned value is the
        // plain Area behind the SVG abstraction.
        area.setSVG( rdto.get().get( DTId.class ).get() );
        returnValue = area.getArea();
        return returnValue;
    }

    @Override
    public vec2f getTransformedSize() {
        return null;
    }
}
