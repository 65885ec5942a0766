package de.brilaro.cewe.applib.core.utils

import android.graphics.Matrix

import com.brilaro.wdg.Dimension

import de.brilaro.cewe.wdyppm.v1.AreaImage

/**
 * Every read creates a fresh Matrix copy, so changes to it have no effect until assigned back.
 */
var AreaImage.imageMatrix: Matrix
    get() {
        val values = FloatArray(9)
        this.getImageMatrix(values)
        return Matrix().apply { setValues(values) }
    }
    set(matrix) {
        val values = FloatArray(9)
        matrix.getValues(values)
        setImageMatrix(values)
    }

/**
 * Convenience method to apply the [fitMatrix] method to an [AreaImage].
 * Moves the image so that the area fits inside the image.
 */
fun AreaImage.fitMatrix(innerMatrix: FloatArray, imgSize: Dimension) {
    // The passed values are fitted instead of the area's current matrix, and the result replaces
    // it.
    val mat = matrixOf(innerMatrix)
    mat.fitMatrix(
            this.area.width,
            this.area.height,
            imgSize.width.toFloat(),
            imgSize.height.toFloat()
    )
    imageMatrix = mat
}

/**
 * Convenience method to apply the [fitMatrix] method to an [AreaImage].
 * Moves the image so that the area fits inside the image.
 */
fun AreaImage.fitMatrix(imgSize: Dimension) {
    val mat = imageMatrix
    mat.fitMatrix(
            this.area.width,
            this.area.height,
            imgSize.width.toFloat(),
            imgSize.height.toFloat()
    )
    // Assigning back is required because the getter returns a copy.
    imageMatrix = mat
}

/**
 * Function form of [imageMatrix], as the editor's callers name it.
 */
@JvmName("imageMatrixOf")
fun getImageMatrix(areaImage: AreaImage): Matrix = areaImage.imageMatrix
