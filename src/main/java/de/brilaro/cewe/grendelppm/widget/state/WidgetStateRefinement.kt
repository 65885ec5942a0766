/*
 * Holds a refinement type computed by a function run against the build context; refinementType is
 * unset until build has run.
 */
package de.brilaro.cewe.grendelppm.widget.state

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.cewe.wdyppm.v1.RefinementType

open class WidgetStateRefinement(private val builder: BuildContext.() -> RefinementType) : WidgetState {
    lateinit var refinementType: RefinementType
        private set

    override fun build(buildContext: BuildContext) {
        refinementType = builder(buildContext)
    }
}
