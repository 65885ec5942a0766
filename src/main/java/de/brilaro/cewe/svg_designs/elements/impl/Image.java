/*
 * Places an SVG image element into a project as an image area. parseXML reads cewe:previewref,
 * cewe:content_ref and cewe:priceclass and normalizes both references. It requires the two
 * references to be both present or both absent. addAsArea creates the area on the target surface
 * under two locks, this element and the surface. It then does one of three things: loads the
 * preview image and fits it with a matrix, attaches a production-content reference when a price
 * class exists, or reuses an old image when neither reference is set. If any step throws, the
 * half-built area is removed again.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.svg_designs.elements.DesignElement;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesReferencedContent;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.math.Matrix3f;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

import std.Result;
import std.datasource.DSHandleLocal;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class Image extends ElementBase {

    protected String  mPreviewImage;
    protected String  mProductionImage;
    protected String  mPriceClass;

    public Image( final Layer parentLayer ) {
        super( parentLayer );
    }

    @Override
    public DesignElement.ElementType getElementType() {
        return DesignElement.ElementType.IMAGE;
    }

    @Override
    public void parseXML( final Element node, final Matrix3f inheritedTransform ) throws Design.ParseException {
        final org.w3c.dom.Document doc = node.getOwnerDocument();
        final String cewens = doc.lookupNamespaceURI( "cewe" );

        // parse image
        StringBuilder previewImage = new StringBuilder( node.getAttributeNS( cewens, "previewref" ) );
        StringBuilder productionImage = new StringBuilder( node.getAttributeNS( cewens, "content_ref" ) );
        final String priceClass = node.getAttributeNS( cewens, "priceclass" );
        // The XOR rejects exactly one reference being empty. Both empty is allowed and leads to
        // the old-image reuse path in addAsArea.
        if( (productionImage.length() == 0) ^ (previewImage.length() == 0) ) {
            throw new Design.ParseException( "Need preview and content-reference!" );
        }
        if( (previewImage.length() > 0) ) {
            // cleanup
            final String[] sections = previewImage.toString().split( "/" );
            previewImage = new StringBuilder();
            for( String s : sections ) {
                if( s.equals( ".." ) ) {
                    throw new Design.ParseException( "previewref: '..' not allowed in paths" );
                }
                if( !s.equals( "." ) ) {
                    if( previewImage.length() > 0 ) {
                        previewImage.append( "/" );
                    }
                    previewImage.append( s );
                }
            }
        }
        if( (productionImage.length() > 0) ) {
            // cleanup
            final String[] sections = productionImage.toString().split( "/" );
            productionImage = new StringBuilder();
            for( String s : sections ) {
                if( s.equals( ".." ) ) {
                    throw new Design.ParseException( "content_ref: '..' not allowed in paths" );
                }
                if( !s.equals( "." ) ) {
                    if( productionImage.length() > 0 ) {
                        productionImage.append( "/" );
                    }
                    productionImage.append( s );
                }
            }
        }

        // and now the atomic critical section
        synchronized (this) {
            super.parseXML( node, inheritedTransform );
            mPreviewImage = previewImage.length() == 0 ? null : previewImage.toString();
            mProductionImage = productionImage.length() == 0 ? null : productionImage.toString();
            mPriceClass = priceClass.isEmpty() ? null : priceClass;
        }
    }

    /**
     * Creates a full-path reference
     *
     * @return final reference
     */
    public synchronized String makeContentReference() {
        // Indexes 0, 1 and 2 of getContentClasses are used as content ref, class id and language.
        // Example: price class P, class C, language L, ref R and image img/a.png give
        // "$CONTENT/P/C/L/R_P_C_L_img/a.png".
        final String[] contentClasses = getParentDocument().getContentClasses();
        final String contentRef = contentClasses[0];
        final String classId = contentClasses[1];
        final String language = contentClasses[2];
        // addAsArea calls this only when a price class was parsed.
        return "$CONTENT/" + mPriceClass + "/" + classId + "/" + language + "/" + contentRef + "_" + mPriceClass + "_" + classId + "_" + language + "_" + mProductionImage;
    }

    @Override
    public synchronized Area addAsArea( final FileResolver inputFileResolver, final Matrix3f inheritedTransform, final ProjectDocument target, final Group targetSurface, final List<AreaImage> keepOldImage, final DSHandleLocal dsLocalHandle ) throws Design.ApplicationException {
        // Holding the surface lock keeps other callers that lock the same Group from changing that
        // surface until this area is complete.
        synchronized (targetSurface) {
            // The area exists in the target from this point on, which is why the catch block at
            // the end removes it again on failure.
            final Area area = target.addArea( targetSurface.getId(), SubGroupId.USER_3, AreaType.Image );
            try {
                setAreaProperties( inheritedTransform, area );
                final AreaImage image = area.getAbstraction( AreaImage.class );
                if( mPreviewImage != null ) {
                    //
                    // Image.
                    //
                    final Id imageFile;
                    try {
                        final Path imageFn = Path.parse(mPreviewImage).get();
                        imageFile = getParentDocument().makeFileReference( imageFn );
                        image.setImage( imageFile );
                    } catch ( Exception e ) {
                        throw new Design.ApplicationException( e );
                    }

                    // preserveAspectRatio selects the scale operation and gravity. The bitmap's
                    // dimensions are read through the data source that inputFileResolver maps to
                    // the image path.
                    final Pair<Scale.ScaleOperation, EnumSet<Gravity>> scaleType = SVGUtils.translatePreserveAspectRatio( mPreserveAspectRatio );
                    final Result<Dimension, DecErr> dimRes = UtilBitmap.getRotatedDimension( SkiaGraphics.getInstance(), inputFileResolver.getDataSourceBehindPath( imageFile.toPath() ), imageFile, VFS.getCache(), false );
                    if( dimRes.hasErr() ) {
                        throw new Design.ApplicationException( dimRes.getErr().asException() );
                    }
                    final Scale scale = new Scale( scaleType.getFirst(), area.getWidth(), area.getHeight(), true );
                    final IMatrix out = SkiaGraphics.getInstance().createMatrix();
                    final RectF contentRect = new RectF(); //nullrect

                    // The matrix fits the image into the area centered both ways. The area size is
                    // truncated to int here, so a width of 100.7 is treated as 100.
                    scale.applicationMatrix( out, contentRect, dimRes.get(), scaleType.getSecond(), new Dimension( (int) area.getWidth(), (int) area.getHeight() ), EnumSet.of( Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL ) );
                    float[] mat = new float[9];
                    out.getValues( mat );

                    //the image is given as a matrix
                    image.setImageMatrix( mat );

                }
                if( mProductionImage != null && mPriceClass != null ) {
                    //
                    //
                    // production image (optional; without a price class it has no content path)
                    //
                    final PropertiesReferencedContent scrollContentRef;
                    try {
                        // Each call creates a fresh random properties id. The marker entry under
                        // AREA_ALTERNATIVE_PRODUCTION_CONTENT is the only link from the area to
                        // these properties.
                        final String propertiesId = UUID.randomUUID().toString();
                        scrollContentRef = target.getProperties( PropertiesReferencedContent.class, propertiesId );
                        scrollContentRef.setContentPath( makeContentReference() );
                        scrollContentRef.setPriceClass( mPriceClass );
                        scrollContentRef.setContentId( getParentDocument().getContentClasses()[0] );

                        area.getMarkers().get( Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT ).put( propertiesId );
                    } catch ( Exception e ) {
                        throw new Design.ApplicationException( e );
                    }
                }
                // Both references are null only when neither was in the XML. In that case the area
                // takes over the first entry of keepOldImage and removes it from the caller's
                // list, so successive elements consume successive old images.
                if( mPreviewImage == null && mProductionImage == null ) {
                    if( !keepOldImage.isEmpty() ) {
                        // reuse the next old image; its matrix is only kept if the area size is unchanged
                        final AreaImage toApplyMatrix = keepOldImage.remove( 0 );
                        final Area fromApplyMatrixArea = toApplyMatrix.getArea();
                        image.setImage( toApplyMatrix.getImage() );
                        image.setImageEffects( toApplyMatrix.getImageEffects() );
                        image.setBorderSettings( toApplyMatrix.getBorderSettings() );

                        // The sizes are compared with exact float equality, so any change in width
                        // or height drops the old matrix and scale type. Only the image, effects
                        // and border are kept in that case.
                        if( fromApplyMatrixArea.getWidth() == area.getWidth() && fromApplyMatrixArea.getHeight() == area.getHeight() ) {
                            float[] mat = new float[9];
                            toApplyMatrix.getImageMatrix( mat );
                            image.setImageMatrix( mat );
                            image.setScaleType( toApplyMatrix.getScaleType() );
                        }
                    }
                }

                return area;
            } catch ( Throwable t ) {
                // remove area if something went wrong
                target.removeArea( area.getId() );
                throw t;
            }
        }
    }

}
