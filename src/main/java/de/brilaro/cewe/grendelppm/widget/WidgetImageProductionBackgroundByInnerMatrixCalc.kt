/*
 * Draws a production background image whose placement matrix is worked out fresh on each build and
 * then handed to a matrix-image child. The child is created once and holds the same matrix state
 * object as this widget. Build first finds the project scope, then gets the data source pool from
 * its image decoder, computes the inner matrix and stores it. Only after that does it build the
 * child.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.getScopeOrNull
import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.model.DataSourcePoolProvider
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateMatrix
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateRectArea
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResourceImage
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground
import de.brilaro.grendel.xml.Container

class WidgetImageProductionBackgroundByInnerMatrixCalc(private val areaProductionBackground: AreaProductionBackground) :
    Widget {

    /**
     * This state is shared with the child. Because the matrix is lateinit, it has no value until
     * the first build sets it.
     */
    private val backgroundInnerMatrix = object : WidgetStateMatrix {
        override lateinit var matrix: mat3d
    }

    val child = WidgetImageWithMatrix(
        WidgetStateRectArea(areaProductionBackground.area),
        backgroundInnerMatrix,
        WidgetStateResourceImage { areaProductionBackground.background },
        true
    )

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        // The build context may itself be the project scope; if not, the scope is looked up.
        // requireNotNull throws IllegalArgumentException when neither path finds one.
        val scope = requireNotNull(buildContext as? BuildScopeProject
            ?: buildContext.getScopeOrNull<BuildScopeProject>())

        // The cast throws ClassCastException unless the project's image decoder implements
        // DataSourcePoolProvider.
        val dsp = (scope.imageDecoder as DataSourcePoolProvider).dsp

        // The matrix is recomputed on every build from the area's alignment, so the child always
        // sees a value based on the current background and pool.
        backgroundInnerMatrix.matrix = mat3d(
            areaProductionBackground.alignment.getInnerMatrix(
                dsp,
                areaProductionBackground
            )
        )
        return child.build(buildContext, container)
    }
}
