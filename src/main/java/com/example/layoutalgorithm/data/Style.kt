/*
 * Lists the layout styles that Settings maps onto its boolean flags and name.
 */
package com.example.layoutalgorithm.data

enum class Style {
    GOLDENCUT, NO_EDGES, CORNER_RECT, BORDER, FREE
}
