/*
 * Forwards all WidgetStateMatrix members to a WidgetStateMatrixByFloatMatrixProvider reading
 * areaDrawing::getDrawingMatrix.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.wdyppm.v1.AreaDrawing

class WidgetStateMatrixAreaDrawing(
    areaDrawing: AreaDrawing
) : WidgetStateMatrix by WidgetStateMatrixByFloatMatrixProvider(
    matrixFProvider = areaDrawing::getDrawingMatrix
)
