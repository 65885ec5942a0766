package de.brilaro.cewe.applib.core.ui.task.editor_new.features

/*
 * Scopes in which editor features apply. Each scope lists the scopes that lie within it.
 */
enum class EditorFeatureScopes(
    val description: String,
    private val scopesWithin: List<EditorFeatureScopes> // scopes contained in this scope
) {
    AREA_ZOOMED("When the editor is zoomed onto a selected area", listOf()),
    AREA_NON_ZOOMED(
        "When the editor is showing the page but has an area selected to work on",
        listOf()
    ),
    /**
     * Containment is one level only; within does not follow nested lists transitively, so GLOBAL
     * lists every scope explicitly.
     */
    AREA("When the editor has an area selected to work on", listOf(AREA_ZOOMED, AREA_NON_ZOOMED)),

    PAGE(
        "When the editor is showing the page and currently has no area selected",
        listOf(),
    ),

    GLOBAL(
        "Includes all other scopes",
        listOf(AREA_ZOOMED, AREA_NON_ZOOMED, AREA, PAGE)
    );

    /**
     * Checks if this scope is the same as or within [other]
     */
    fun within(other: EditorFeatureScopes): Boolean {
        // GLOBAL is within only itself, since no scope lists it.
        return this == other || other.scopesWithin.contains(this)
    }
}
