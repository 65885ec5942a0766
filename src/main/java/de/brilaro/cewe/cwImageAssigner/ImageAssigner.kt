/*
 * Kotlin entry to the native image assigner: the object's initializer calls Loader.load before any
 * native method can run. The reified overload supplies the image Class, so callers can omit it.
 * Results arrive through ResultCallback as a badness score, a template and an image array.
 */
package de.brilaro.cewe.cwImageAssigner

/*
    This class is the entry point to C++
 */
object ImageAssigner {
    init {
        Loader.load()
    }

    @JvmStatic
    external fun <PlaceholderType: Placeholder, TemplateType: Template<PlaceholderType>, ImageType: Image> assignImages(
        productDPI: Double,
        templates: Iterable<TemplateType>,
        images: Iterable<ImageType>,
        imageTypeClass: Class<ImageType>,
        resultCallback: ResultCallback<TemplateType, ImageType>
    )

    @JvmStatic
    inline fun <reified PlaceholderType: Placeholder, reified TemplateType: Template<PlaceholderType>, reified ImageType: Image> assignImages(
        productDPI: Double,
        templates: Iterable<TemplateType>,
        images: Iterable<ImageType>,
        resultCallback: ResultCallback<TemplateType, ImageType>
    ) {
        // ImageType::class.java is only available because the type parameter is reified in this
        // inline function.
        assignImages(productDPI, templates, images, ImageType::class.java, resultCallback)
    }

    interface ResultCallback<TemplateType, ImageType> {
        fun onResult(badness: Double, template: TemplateType, images: Array<ImageType>): Boolean
    }
}
