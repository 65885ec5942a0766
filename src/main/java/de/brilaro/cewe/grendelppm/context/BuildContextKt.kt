/*
 * Walks from a context up through its parents and returns the first one of the requested scope
 * type. getScope throws IllegalArgumentException when no ancestor matches, while getScopeOrNull
 * returns null.
 */
@file:JvmName("BuildContextKt")

package de.brilaro.cewe.grendelppm.context

import de.brilaro.cewe.grendelppm.context.scope.BuildScope

inline fun <reified T : BuildScope> BuildContext.getScope(): T {
    var parent: BuildContext? = this
    var scope: T? = null
    while (parent != null) {
        if (parent is T) {
            scope = parent
            break
        }
        parent = parent.parent
    }

    kotlin.requireNotNull(scope)
    return scope
}


inline fun <reified T : BuildScope> BuildContext.getScopeOrNull(): T? {
    var parent: BuildContext? = this
    while (parent != null) {
        if (parent is T) {
            return parent
        }
        parent = parent.parent
    }

    return null
}
