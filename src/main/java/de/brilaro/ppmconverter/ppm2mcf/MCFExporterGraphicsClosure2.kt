/*
 * Acts as a no-argument function returning AndroidGraphics.getInstance() on each invocation.
 */
package de.brilaro.ppmconverter.ppm2mcf

import de.brilaro.wdg.android.AndroidGraphics

internal object MCFExporterGraphicsClosure2 : () -> AndroidGraphics {
    override fun invoke(): AndroidGraphics = AndroidGraphics.getInstance()
}
