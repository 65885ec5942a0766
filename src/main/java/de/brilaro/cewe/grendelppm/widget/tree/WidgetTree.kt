/*
 * Defines a tree that builds into a root XML element and returns whether anything changed.
 */
package de.brilaro.cewe.grendelppm.widget.tree

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.grendel.xml.Element

interface WidgetTree {
    fun build(buildContext: BuildContext): Boolean
    val root: Element
}
