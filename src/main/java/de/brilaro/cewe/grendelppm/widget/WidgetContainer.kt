/*
 * Builds each child into the same container, with no early stop, and returns true if any child's
 * build returned true.
 */
package de.brilaro.cewe.grendelppm.widget

import de.brilaro.cewe.grendelppm.context.BuildContext
import de.brilaro.grendel.xml.Container

open class WidgetContainer(vararg children: Widget) : Widget {
    open val children = children.toList()

    override fun build(buildContext: BuildContext, container: Container): Boolean {
        return children.count { it.build(buildContext, container) } > 0
    }
}
