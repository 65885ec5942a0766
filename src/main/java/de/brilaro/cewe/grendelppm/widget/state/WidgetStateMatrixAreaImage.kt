/*
 * Exposes an area image's matrix as widget state by handing its matrix getter to the float-matrix
 * provider.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.wdyppm.v1.AreaImage

class WidgetStateMatrixAreaImage(areaImage: AreaImage) :
    WidgetStateMatrix by WidgetStateMatrixByFloatMatrixProvider(areaImage::getImageMatrix)
