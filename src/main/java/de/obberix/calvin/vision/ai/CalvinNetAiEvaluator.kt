/*
 * Runs an encrypted TensorFlow Lite image model and turns its four output tensors into
 * AiAttributes. The model is read from the app assets, decrypted through the native Crypt library
 * and loaded into an Interpreter during construction, using the GPU delegate when the device
 * supports it. Each process call scales the bitmap, packs its pixels as normalized RGB floats,
 * runs the interpreter and reads the score, classification, attributes and feature print from
 * fixed output slots. process must run on the thread that built the instance, and close releases
 * the interpreter and the delegate.
 */
package de.obberix.calvin.vision.ai

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import de.obberix.calvin.data.AestheticsAttributes
import de.obberix.calvin.data.AiAttributes
import de.obberix.calvin.data.ConvenienceClassification
import de.obberix.calvin.data.FeaturePrint
import de.obberix.calvin.data.MobileNetFeaturePrint
import de.obberix.calvin.vision.ai.internal.Crypt
import de.obberix.calvin.vision.internal.image.scaledTo
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.io.use
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.CompatibilityList
import org.tensorflow.lite.gpu.GpuDelegate

/**
 * Computes [AiAttributes] for a given image using an encrypted TensorFlow Lite model.
 *
 * @param filePath path of the encrypted TensorFlow Lite model within the app's assets.
 */
class CalvinNetAiEvaluator(
    private val context: Context,
    private val filePath: String = "calvinnet_v1.2.0+075.224.tflitex",
    options: Options = Options.Builder().build()
) : AiEvaluator, Closeable {

    enum class Device {
        CPU,
        GPU
    }

    class Options private constructor(
        val device: Device
    ) {
        class Builder {
            /**
             * GPU is the default; init drops back to the CPU when the GPU delegate is not
             * supported on the device.
             */
            private var device: Device = Device.GPU
            fun build() = Options(device)
        }
    }

    // Keep thread ID to throw exception if [process] is accessed by a different thread than init.
    private val threadId: Long

    /**
     * This field is kept only so close can release the delegate. It stays null on the CPU path.
     */
    private var gpuDelegate: GpuDelegate? = null
    private val interpreter: Interpreter

    init {
        val tfLiteModel = decryptAndLoadModel(context, filePath)

        val interpreterOptions = Interpreter.Options()
        if (options.device == Device.GPU) {
            // CompatibilityList is closed by use as soon as support has been checked, while the
            // delegate it approved stays in use.
            CompatibilityList().use {
                if (it.isDelegateSupportedOnThisDevice) {
                    this.gpuDelegate = GpuDelegate(getDefaultGpuOptions())
                    interpreterOptions.addDelegate(gpuDelegate)
                } else
                    Log.w(TAG, "Can't run TensorFlow Lite GPU delegate. Falling back to CPU.")
            }
        }
        interpreter = Interpreter(tfLiteModel, interpreterOptions)
        // Recorded last, so the thread that finished construction is the only one process accepts.
        threadId = Thread.currentThread().id
    }

    override suspend fun process(bitmap: Bitmap): AiAttributes {
        // Bitmaps smaller than 224 px on either side fail here with IllegalArgumentException, and
        // a call from another thread fails the next check with IllegalStateException.
        require(bitmap.width >= IMAGE_SIZE && bitmap.height >= IMAGE_SIZE) {
            "Image width and height must be at least $IMAGE_SIZE px."
        }
        check(threadId == Thread.currentThread().id) {
            "CalvinNetAiEvaluator has to be executed on the same thread it was initialised."
        }

        val input = arrayOf(bitmap.scaledTo(IMAGE_SIZE).convert())
        val output = createOutputMap()
        // Fills the preallocated arrays in place; each key is the model's output index.
        interpreter.runForMultipleInputsOutputs(input, output)

        // mapOf keeps insertion order, so list positions 0 to 3 match keys 0 to 3, which the
        // getters below index by.
        val firstOutput = output.getFirstOutput()
        return AiAttributes(
            aestheticsScore = firstOutput.getAestheticsScore(),
            convenienceClassification = firstOutput.getConvenienceClassification(),
            aestheticsAttributes = firstOutput.getAestheticsAttributes(),
            featurePrint = firstOutput.getFeaturePrint()
        )
    }

    /**
     * The interpreter is closed before the delegate it runs on.
     */
    override fun close() {
        interpreter.close()
        gpuDelegate?.close()
    }

    //region Helper
    private fun createOutputMap(): Map<Int, Array<FloatArray>> = mapOf(
        0 to Array(1) { FloatArray(MOBILENET_FEATURE_PRINT_SIZE) },
        1 to Array(1) { FloatArray(AESTHETICS_ATTRIBUTES_SIZE) }, // multiple outputs
        2 to Array(1) { FloatArray(1) }, // aesthetics score
        3 to Array(1) { FloatArray(1) } // convenience classification
    )

    private fun Map<Int, Array<FloatArray>>.getFirstOutput() = values.map { it[0] }

    /**
     * Returns aesthetics score.
     */
    private fun List<FloatArray>.getAestheticsScore(): Float =
        this[2][0]

    /**
     * Returns probability of convenience classification (convenient / inconvenient).
     * Hint: The model returns the likeness of an image being _inconvenient_ and not _convenient_.
     */
    private fun List<FloatArray>.getConvenienceClassification(): ConvenienceClassification =
        ConvenienceClassification(1 - this[3][0])

    /**
     * Reorders the six raw outputs: positions 0, 2, 3, 1, 4, 5 go to the constructor arguments in
     * that order.
     */
    private fun List<FloatArray>.getAestheticsAttributes(): AestheticsAttributes =
        AestheticsAttributes(this[1][0], this[1][2], this[1][3], this[1][1], this[1][4], this[1][5])

    private fun List<FloatArray>.getFeaturePrint(): FeaturePrint =
        MobileNetFeaturePrint(this[0].toList())

    private fun allocateByteBuffer(): ByteBuffer {
        // 4 bytes per float times 1 times 224 times 224 times 3 channels gives 602112 bytes.
        val byteBuffer = ByteBuffer.allocateDirect(4 * BATCH_SIZE * IMAGE_SIZE * IMAGE_SIZE * NUM_CHANNELS)
        byteBuffer.order(ByteOrder.nativeOrder())
        return byteBuffer
    }

    private fun ByteBuffer.fillByteBuffer(pixelValues: IntArray): ByteBuffer {
        // Each ARGB int yields three floats in red, green, blue order, and alpha is dropped. For
        // example 255 gives 1, 0 gives -1 and 128 gives about 0.0039.
        pixelValues.forEach {
            // Float model.
            // n = normalized (min-max): 2 * ((n - 0) / (255 - 0)) - 1
            // RGB order.
            putFloat((((it shr 16) and 0xFF) / 127.5f) - 1f)
            putFloat((((it shr 8) and 0xFF) / 127.5f) - 1f)
            putFloat(((it and 0xFF) / 127.5f) - 1f)
        }
        return this
    }

    /**
     * The int array holds exactly 224 × 224 pixels, matching the buffer size above.
     */
    private fun Bitmap.convert(): ByteBuffer = allocateByteBuffer()
        .fillByteBuffer(pixelValues = IntArray(IMAGE_SIZE * IMAGE_SIZE)
            .also { getPixels(it, 0, width, 0, 0, width, height) })
    //endregion

    private companion object {
        const val TAG = "Calvin"

        const val BATCH_SIZE = 1
        const val IMAGE_SIZE = 224
        const val NUM_CHANNELS = 3

        const val AESTHETICS_ATTRIBUTES_SIZE = 6
        const val MOBILENET_FEATURE_PRINT_SIZE = 160

        fun getDefaultGpuOptions(): GpuDelegate.Options =
            GpuDelegate.Options().also {
                // This lets the GPU compute with reduced float precision for speed.
                it.setPrecisionLossAllowed(true)
                it.setQuantizedModelsAllowed(false) // We are using float model.
                it.setInferencePreference(GpuDelegate.Options.INFERENCE_PREFERENCE_SUSTAINED_SPEED)
            }

        // Decryption returning null is turned into an IllegalStateException. The plaintext is then
        // copied into a direct buffer in native byte order for the Interpreter.
        fun decryptAndLoadModel(context: Context, filePath: String): ByteBuffer {
            val encryptedTensorFlowLiteModel = context.assets.open(filePath).use { it.readBytes() }
            val decryptedTensorFlowLiteModel = Crypt.decrypt(encryptedTensorFlowLiteModel)
                ?: throw IllegalStateException("Can't decrypt TensorFlow Lite model ($filePath).")

            return ByteBuffer.allocateDirect(decryptedTensorFlowLiteModel.size)
                .order(ByteOrder.nativeOrder())
                .put(decryptedTensorFlowLiteModel)
        }
    }
}
