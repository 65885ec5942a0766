/*
 * Converts between the domain types and database rows. The mapper lambdas turn query rows into
 * FeaturePrint, Label and Face values. The insert extensions flatten domain objects into column
 * parameters, and the AiEntry extensions rebuild aesthetics and convenience attributes.
 * createAdapter stores a feature print as consecutive 4-byte big-endian float bit patterns.
 */
@file:JvmName("VisionDataStoreImplKt")

package de.obberix.calvin.internal

import com.squareup.sqldelight.ColumnAdapter
import de.obberix.calvin.data.AestheticsAttributes
import de.obberix.calvin.data.ConvenienceClassification
import de.obberix.calvin.data.Face
import de.obberix.calvin.data.FeaturePrint
import de.obberix.calvin.data.Label
import de.obberix.calvin.data.MobileNetFeaturePrint
import de.obberix.calvin.data.Rect
import de.obberix.calvin.data.VisionAttributes

/**
 * Ignores the media id column and returns the feature print already decoded by the adapter.
 */
internal val FEATURE_PRINT_MAPPER: (String, FeaturePrint) -> FeaturePrint =
    { _, featurePrint -> featurePrint }

/**
 * Drops the row id and media id columns.
 */
internal val LABEL_MAPPER: (Long, String, String, Float) -> Label =
    { _, _, label, confidence -> Label(label, confidence) }

/**
 * Parameter positions must follow the query's column order: row id, media id, the three qualities,
 * the box, then the probabilities and eulerY. This order differs from Face's argument order, so a
 * swap would silently misplace values.
 */
internal val FACE_MAPPER: (Long, String, Float, Float, Float, Float, Float, Float, Float, Float, Float, Float, Float) -> Face =
    { _, _, captureQuality, positionQuality, sizeQuality, left, top, width, height, smiling, leftEye, rightEye, euler ->
        Face(
            boundingBox = Rect(left, top, width, height),
            smilingProbability = smiling,
            leftEyeOpenProbability = leftEye,
            rightEyeOpenProbability = rightEye,
            eulerY = euler,
            positionQuality = positionQuality,
            sizeQuality = sizeQuality,
            captureQuality = captureQuality
        )
    }

/**
 * All three AI parts are required because the table row has no nullable columns here. A score
 * without a convenience classification leaves the table unchanged.
 */
internal fun VisionDatabaseQueries.insertOrReplaceAiResult(
    id: String,
    attributes: VisionAttributes
) {
    val aestheticsScore = attributes.aestheticsScore ?: return
    val convenience = attributes.convenienceClassification ?: return
    val attr = attributes.aestheticsAttributes ?: return
    insertOrReplaceAiResult(
        id,
        convenience.confidence,
        aestheticsScore,
        attr.colorHarmony,
        attr.depthOfField,
        attr.goodLighting,
        attr.interestingContent,
        attr.objectEmphasis,
        attr.vividColors
    )
}

internal fun VisionDatabaseQueries.insertOrReplaceLabel(
    id: String,
    label: Label
) {
    insertOrReplaceLabel(id, label.label, label.confidence)
}

internal fun VisionDatabaseQueries.insertOrReplaceFace(
    id: String,
    face: Face
) {
    // Same column order as FACE_MAPPER reads back, so a round trip restores every field.
    insertOrReplaceFace(
        id,
        face.captureQuality,
        face.positionQuality,
        face.sizeQuality,

        face.boundingBox.left,
        face.boundingBox.top,
        face.boundingBox.width,
        face.boundingBox.height,

        face.smilingProbability,
        face.leftEyeOpenProbability,
        face.rightEyeOpenProbability,
        face.eulerY
    )
}

/**
 * The stored column is named interestContent and maps to interestingContent.
 */
internal fun AiEntry.toAadbAttributes(): AestheticsAttributes =
    AestheticsAttributes(
        colorHarmony = colorHarmony,
        depthOfField = depthOfField,
        goodLighting = goodLighting,
        interestingContent = interestContent,
        objectEmphasis = objectEmphasis,
        vividColors = vividColors
    )

internal fun AiEntry.toConvenienceAttributes(): ConvenienceClassification =
    ConvenienceClassification(confidence = convenienceConfidence)

fun createAdapter() =
    FeaturePrintEntry.Adapter(object : ColumnAdapter<FeaturePrint, ByteArray> {

        // Each 4-byte group is read as a big-endian int and its bits are reinterpreted as a float.
        // For example, 8 bytes give a list of 2 floats. A length that is not a multiple of 4 makes
        // the last slice run past the end and throw.
        override fun decode(databaseValue: ByteArray): FeaturePrint {
            val list = mutableListOf<Float>()
            for (i in databaseValue.indices step 4) {
                val value = databaseValue.sliceArray(i..i + 3)
                val intBits = convertByteArrayToInt(value)
                val floatValue = Float.fromBits(intBits)
                list.add(floatValue)
            }
            return MobileNetFeaturePrint(list)
        }

        override fun encode(value: FeaturePrint): ByteArray {
            // Any other FeaturePrint subtype throws here, which aborts the surrounding insert.
            if (value !is MobileNetFeaturePrint) {
                throw IllegalArgumentException("Unsupported FeaturePrint type.")
            }
            val feature = value.feature

            val bytes = mutableListOf<Byte>()
            feature.forEach {
                // Writes the raw float bits, so decode restores the exact values, including NaN
                // and signed zero.
                val bits = it.toBits()
                bytes.addAll(convertIntToBytes(bits))
            }
            return bytes.toByteArray()
        }

        private fun convertByteArrayToInt(byteArray: ByteArray): Int {
            var value = 0
            // Infix calls evaluate left to right, so the byte is masked to 0..255 before shifting.
            // This keeps a negative byte from sign-extending into the higher bits.
            value = value or (byteArray[0].toInt() and 0xFF shl 24)
            value = value or (byteArray[1].toInt() and 0xFF shl 16)
            value = value or (byteArray[2].toInt() and 0xFF shl 8)
            value = value or (byteArray[3].toInt() and 0xFF shl 0)
            return value
        }

        private fun convertIntToBytes(value: Int): List<Byte> {
            // toByte keeps only the low 8 bits of each shift, producing bytes from most to least
            // significant.
            val b1 = (value shr 24).toByte()
            val b2 = (value shr 16).toByte()
            val b3 = (value shr 8).toByte()
            val b4 = (value shr 0).toByte()

            return listOf(b1, b2, b3, b4)
        }
    })
