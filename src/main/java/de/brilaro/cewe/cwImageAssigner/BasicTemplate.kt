/*
 * Minimal Template that stores and exposes the given placeholder iterable unchanged.
 */
package de.brilaro.cewe.cwImageAssigner

open class BasicTemplate<PlaceholderType:Placeholder>(
    override val placeholders: Iterable<PlaceholderType>
) : Template<PlaceholderType>
