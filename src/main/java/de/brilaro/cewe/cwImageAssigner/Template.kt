/*
 * A layout described only by the placeholders it offers for images.
 */
package de.brilaro.cewe.cwImageAssigner

interface Template<PlaceholderType: Placeholder> {
    val placeholders: Iterable<PlaceholderType>
}
