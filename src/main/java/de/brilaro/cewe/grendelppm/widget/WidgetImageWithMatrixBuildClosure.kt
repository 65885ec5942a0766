/*
 * Lets code read and write the grendelMatrix of the constructor's instance through the mutable
 * property reference interface. The getter's name and JVM signature are supplied for reflection.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.grendel.xml.Matrix
import kotlin.jvm.internal.MutablePropertyReference0Impl

// bound property reference to WidgetImageWithMatrix.grendelMatrix
internal class WidgetImageWithMatrixBuildClosure internal constructor(matrix: WidgetImageWithMatrix) :
    MutablePropertyReference0Impl(
        matrix, WidgetImageWithMatrix::class.java, "grendelMatrix",
        "getGrendelMatrix()Lde/brilaro/grendel/xml/Matrix;", 0
    ) {

    override fun get(): Any? = (receiver as WidgetImageWithMatrix).grendelMatrix

    /**
     * The cast to Matrix throws on null or any other type, so only a Matrix can ever be stored.
     */
    override fun set(value: Any?) {
        (receiver as WidgetImageWithMatrix).grendelMatrix = value as Matrix
    }
}
