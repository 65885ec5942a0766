/*
 * Supplies the matrix, alpha, position, size, rotation and holder of an element being swapped, and
 * whether its placeholder is enabled.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

public interface ISwapElement
{
    float[] getInnerMatrix();
    float getSwapAlpha();
    float getSwapLeft();
    float getSwapTop();
    float getSwapWidth();
    float getSwapHeight();
    float getSwapRotation();
     Object getSwapHolder();


    //Must be also implemented in ProductEditorSwapDragDropHandler
    boolean isSwapPlaceholderEnabled();
}
