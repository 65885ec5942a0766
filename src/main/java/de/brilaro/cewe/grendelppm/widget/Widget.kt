package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.grendel.xml.Container

interface Widget {

    /**
     * Adds this widget's output to the container and returns true if it or any descendant produced
     * something that counts as a rebuild result.
     */
    fun build(buildContext: BuildContext, container: Container): Boolean

    /**
     * Can be optionally overridden, for a proper release of resources.
     */
    fun destroy() {}
}
