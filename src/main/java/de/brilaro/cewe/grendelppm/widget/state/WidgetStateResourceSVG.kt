package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.android_native.vut_jni.mat3d
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.SvgInputDecoder
import de.brilaro.cewe.grendelppm.context.decoder.model.DecodedImage
import de.brilaro.cewe.grendelppm.context.decoder.model.InputDecoderException
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.util.calculateHash
import de.brilaro.cewe.grendelppm.util.innerMat3d
import de.brilaro.cewe.wdyppm.v1.AreaSVG

import std.datasource.DataSourcePool

class WidgetStateResourceSVG(
    private val areaSVG: AreaSVG
) : WidgetStateResource {

    companion object {
        const val ID_SUFFIX = "_svg"
    }

    override lateinit var decoder: InputDecoder
    override var id: String? = null
    override var revision: Any? = null


    override fun build(buildContext: BuildContext) {
        // synchronize the entire function on the area
        synchronized(areaSVG) {

            // check if the required information is available, id null means we do not have a resource
            val svg = areaSVG.svg
            // always convert and compute the svg json, required to decide, if something has changed or not
            val svgJson = svg?.toJson()
            // No svg means no resource: the id is cleared and the previous decoder and revision
            // are kept.
            if (svgJson == null) {
                id = null
                return
            }
            // also build the ID
            id = areaSVG.area.id + ID_SUFFIX

            // compute the inner matrix of the svg
            val innerMat3d = areaSVG.innerMat3d

            // styleSheet is nullable
            val styleSheetJson = areaSVG.styleSheet?.toJson()


            // compute a checksum about all content
            val revision = calculateHash {
                update(svgJson)
                update(innerMat3d)
                update(styleSheetJson)
            }


            // are we really the first-time initialization or has anything been changed?
            if (!this::decoder.isInitialized || this.revision !is Int || revision != this.revision) {
                // The hash covers svg json, inner matrix and stylesheet, so a change to any of
                // them rebuilds the decoder.
                this.revision = revision

                // create a decoder for the svg
                decoder = Decoder(
                    dsp = buildContext.dsp,
                    dsId = svgJson,
                    innerMatrix = innerMat3d,
                    styleSheet = styleSheetJson
                )
            }
        }
    }

    private val BuildContext.dsp: DataSourcePool
        get() {
            // find the project scope, which holds the image decoder and its dsp
            var parent: BuildContext? = this
            // Walks up the context chain; requireNotNull throws if no project scope exists above
            // this context.
            while (parent != null && parent !is BuildScopeProject) {
                parent = parent.parent
            }

            val project = requireNotNull(parent) as BuildScopeProject
            // The cast throws unless the project's image decoder is an ImageInputDecoder, whose
            // pool the svg decoder shares.
            return (project.imageDecoder as ImageInputDecoder).dsp
        }


    /**
     * The svg json serves as the data source id, so the requested id is ignored in both decode
     * calls.
     */
    private class Decoder(
        dsp: DataSourcePool,
        val dsId: String,
        innerMatrix: mat3d,
        styleSheet: String?
    ) : InputDecoder {
        // the delegate always decodes the fixed data source id, ignoring the requested id
        val delegate = SvgInputDecoder(dsp, innerMatrix, styleSheet)

        override fun decodeSize(id: String): vec2i {
            return delegate.decodeSize(dsId)
        }

        @Throws(InputDecoderException::class, InterruptedException::class)
        override fun decodeImage(id: String, size: vec2i): DecodedImage {
            return delegate.decodeImage(dsId, size)
        }

    }
}
