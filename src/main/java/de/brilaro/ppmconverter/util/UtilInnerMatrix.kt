package de.brilaro.ppmconverter.util

import com.brilaro.wdg.IMatrix
import com.brilaro.wdg.RectF

fun IMatrix.fitMatrix(areaSize: FloatArray, imageSize: FloatArray) {
    // we currently don't support rotation
    // step 0, move image inside if translation indicates outside view
    val imageDimension = RectF()
    imageDimension.set(0f, 0f, imageSize.width, imageSize.height)

    val workingMatrix = graphics.createMatrix()
    // The inverse maps view coordinates back into image coordinates, so each area corner can be
    // tested against the image rectangle.
    invert(workingMatrix)

    // the corners of the area are visited in turn:
    // (0, 0), (width, 0), (width, height), (0, height) and back to (0, 0)
    val mappedPoint = floatArrayOf(0f, 0f)
    workingMatrix.mapPoints(mappedPoint)
    // A move changes this matrix, so the inverse is rebuilt before the next corner is mapped;
    // otherwise later corners would be tested against the old position.
    if (innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])) {
        invert(workingMatrix)
    }

    mappedPoint[0] = areaSize.width
    mappedPoint[1] = 0F
    workingMatrix.mapPoints(mappedPoint)
    if (innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])) {
        invert(workingMatrix)
    }

    mappedPoint[0] = areaSize.width
    mappedPoint[1] = areaSize.height
    workingMatrix.mapPoints(mappedPoint)
    if (innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])) {
        invert(workingMatrix)
    }

    mappedPoint[0] = 0f
    mappedPoint[1] = areaSize.height
    workingMatrix.mapPoints(mappedPoint)
    if (innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])) {
        invert(workingMatrix)
    }

    mappedPoint[0] = 0f
    mappedPoint[1] = 0f
    workingMatrix.mapPoints(mappedPoint)
    // Revisiting the first corner catches the case where fixing a later corner pushed the first
    // one back outside.
    innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])

    // step 1: check scale, if image view is too big
    if (innerMatrixCheckScale(this, imageDimension, areaSize)) {
        // Growth is in 1% steps about the area centre, so the loop stops at most 1% beyond the
        // scale where every corner fits, with an extra 0.1 of tolerance from isOutside.
        while (innerMatrixCheckScale(this, imageDimension, areaSize)) {
            //step 2: resize image
            postScale(1.01F, 1.01F, areaSize.width / 2, areaSize.height / 2)

            //step 0: recheck for move
            invert(workingMatrix)
            mappedPoint[0] = 0f
            mappedPoint[1] = 0f
            workingMatrix.mapPoints(mappedPoint)
            if (innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])) {
                invert(workingMatrix)
            }

            mappedPoint[0] = areaSize.width
            mappedPoint[1] = 0F
            workingMatrix.mapPoints(mappedPoint)
            if (innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])) {
                invert(workingMatrix)
            }

            mappedPoint[0] = areaSize.width
            mappedPoint[1] = areaSize.height
            workingMatrix.mapPoints(mappedPoint)
            if (innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])) {
                invert(workingMatrix)
            }

            mappedPoint[0] = 0f
            mappedPoint[1] = areaSize.height
            workingMatrix.mapPoints(mappedPoint)
            // Unlike the first pass, the first corner is not revisited here; the next loop
            // iteration starts with it again.
            innerMatrixMoveInside(this, imageDimension, mappedPoint[0], mappedPoint[1])

        }
    }
}

/**
 *
 * move the matrix, so that the mapped coordinates will be inside the image dimension
 *
 * @param tm the matrix which represents the transformations
 * @param imageDimension the image dimensions
 * @param x the x coordinates which should move inside
 * @param y the y coordinates which should move inside
 * @return true if matrix was moved, call again, if you have multiple corners until false will be returned
 */
private fun innerMatrixMoveInside(
    tm: IMatrix,
    imageDimension: RectF,
    x: Float,
    y: Float
): Boolean {
    // wasMoved and move are always set together, so the result is simply whether any translation
    // happened.
    var wasMoved = false
    var move = false
    val vector = FloatArray(2)
    if (x < imageDimension.left) {
        wasMoved = true
        move = true
        // The offset is in image coordinates; mapVectors turns it into view coordinates before
        // postTranslate, which works in view space. Only direction and scale of the matrix affect
        // a vector, not its translation.
        vector[0] = x - imageDimension.left
        vector[1] = 0f
        tm.mapVectors(vector)
        tm.postTranslate(vector[0], vector[1])
    }
    if (y < imageDimension.top) {
        wasMoved = true
        move = true
        vector[0] = 0f
        vector[1] = y - imageDimension.top
        tm.mapVectors(vector)
        tm.postTranslate(vector[0], vector[1])
    }
    // Left and right are both checked, so if the image is narrower than the area both shifts apply
    // and the second undoes part of the first; the scale loop in fitMatrix handles that case.
    if (x > imageDimension.right) {
        wasMoved = true
        move = true
        vector[0] = x - imageDimension.right
        vector[1] = 0f
        tm.mapVectors(vector)
        tm.postTranslate(vector[0], vector[1])
    }
    if (y > imageDimension.bottom) {
        wasMoved = true
        move = true
        vector[0] = 0f
        vector[1] = y - imageDimension.bottom
        tm.mapVectors(vector)
        tm.postTranslate(vector[0], vector[1])
    }

    return if (move) true else wasMoved
}

/**
 * @return true if any corner of the area, mapped by the inverse of the given Matrix, lies outside the given image dimension
 */
private fun innerMatrixCheckScale(
    tm: IMatrix,
    imageDimension: RectF,
    areaSize: FloatArray
): Boolean {
    val workingMatrix = tm.graphics.createMatrix()
    tm.invert(workingMatrix)
    val mappedPoint = floatArrayOf(0f, 0f)
    workingMatrix.mapPoints(mappedPoint)

    // Returns at the first corner found outside; corners follow the same order as in fitMatrix.
    if (isOutside(imageDimension, mappedPoint[0], mappedPoint[1])) return true

    mappedPoint[0] = areaSize.width
    mappedPoint[1] = 0F
    workingMatrix.mapPoints(mappedPoint)

    if (isOutside(imageDimension, mappedPoint[0], mappedPoint[1])) return true

    mappedPoint[0] = areaSize.width
    mappedPoint[1] = areaSize.height
    workingMatrix.mapPoints(mappedPoint)

    if (isOutside(imageDimension, mappedPoint[0], mappedPoint[1])) return true

    mappedPoint[0] = 0f
    mappedPoint[1] = areaSize.height
    workingMatrix.mapPoints(mappedPoint)

    return isOutside(imageDimension, mappedPoint[0], mappedPoint[1])
}

private fun isOutside(imageDimension: RectF, x: Float, y: Float): Boolean {
    // The 0.1 margin keeps float rounding after a move from counting as outside, which could
    // otherwise keep the scale loop in fitMatrix growing without end.
    return if (x < imageDimension.left - 0.1f) true
    else if (y < imageDimension.top - 0.1f) true
    else if (x > imageDimension.right + 0.1f) true
    else y > imageDimension.bottom + 0.1f
}
