/*
 * Declares what a project surface needs to build: an image decoder, the render mode, and theme
 * lookups that accept a null project document.
 */
package de.brilaro.cewe.grendelppm.context.scope

import android.content.Context
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.context.style.RenderTheme
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

/**
 * @see de.brilaro.cewe.grendelppm.context.scope.BuildScope
 */
interface BuildScopeProject : BuildScope {
    val imageDecoder: InputDecoder
    /**
     * The return type is non-null, so a theme must be returned even without a document.
     */
    fun getTheme(document: ProjectDocument?): RenderTheme
    fun getThemeContext(document: ProjectDocument?): Context
    val mode: RenderMode
}
