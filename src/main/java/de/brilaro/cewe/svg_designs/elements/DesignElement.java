package de.brilaro.cewe.svg_designs.elements;

import de.brilaro.android_native.vut_jni.vec2f;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.svg_designs.FileResolver;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.math.Matrix3f;

import java.util.List;

import std.datasource.DSHandleLocal;

/**
 * A single parsed element of a design layer that can be turned into an area of a project.
 */
public interface DesignElement
{
    /**
     * Creates the corresponding area.
     */
    public Area addAsArea(FileResolver fileResolver,
                          Matrix3f matrixOfInnerElements,
                          ProjectDocument project,
                          Group group,
                          List<AreaImage> newlyAddedImages,
                          DSHandleLocal handle)
            throws Design.ApplicationException, Design.ParseException;

    /**
     * Returns the type of the element.
     */
    public ElementType getElementType();

    /**
     * Returns the document this element has been declared (possibly across file boundaries).
     */
    public DesignDocument getParentDocument();

    /**
     * Returns the layer this element belongs to.
     */
    public DesignLayer getParentLayer();

    /**
     * Returns the size (as width, height) as represented in the design.
     */
    public vec2f getTransformedSize();

    /**
     * INLINE marks elements that a layer flattens into its own element list.
     */
    public enum ElementType { RECT, IMAGE, TEXT, INLINE };
}
