package de.brilaro.cewe.svg_designs.elements;

import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.math.Matrix3f;

import java.util.List;

import std.Optional;
import std.datasource.DSHandleLocal;

/**
 * A layer of a design document; layers are applied bottom-most first, so later layers end up on
 * top.
 */
public interface DesignLayer
{
    /**
     * Returns all the elements available, after applying z-ordering.
     * Inline-elements are "flattened", and apart from potential zindex changes
     * all elements will be in their respective z-order.
     */
    public DesignElement[] getElements();

    /**
     * Returns the layer\'s type.
     */
    public LayerType getLayerType();

    /**
     * Returns the document this layer belongs to.
     */
    public DesignDocument getParentDocument();

    /**
     * Recursively adds all the required areas and groups.
     * Note that this might add text-areas, image-areas or internal representations like ShapeLayers.
     *
     * @param fileResolver used to resolve references between design-files
     * @param baseMatrix the base transformation, e.g. to map a given region to this
     *                   design's page sizes and resolution/
     * @param project the project to add areas to
     * @param group which in turn contains the area
     * @param addedImages a list of newly added images to append to
     * @param handle a handle to receive existing removed actions
     * @return a non-null list of newly created areas
     * @throws Design.ApplicationException if the design references unsupported elements
     * @throws Design.ParseException if the design contains malformed declarations
     */
    public List<Area> addAreas(FileResolver fileResolver,
                               Matrix3f baseMatrix,
                               ProjectDocument project,
                               Group group ,
                               List<AreaImage> addedImages,
                               DSHandleLocal handle)
            throws Design.ApplicationException, Design.ParseException;


    /**
     * The type is read from a layer's layertype attribute; EMPTY is just one of the accepted
     * names.
     */
    public enum LayerType { RENDER, REFERENCE, TRANSFER, EMPTY;
        /**
         * Matching ignores case against the constant names, so "render" and "RENDER" both give
         * RENDER; an unknown name gives none rather than throwing, and a null representation
         * throws a NullPointerException.
         */
        public static Optional<LayerType> getByRepresentation(String representation) {
            for(LayerType layerType : LayerType.values()) {
                if(representation.equalsIgnoreCase(layerType.toString())) {
                    return Optional.some(layerType);
                }
            }
            return Optional.none();
        }
    }

}
