/*
 * Project-level build scope that forwards the Android context, the Grendel context and
 * makeAvailable to its parent, and supplies render themes on top. A theme context is built in
 * layers: the renderThemes style, then a theme chosen by document type, then one wrapper per
 * render mode. Its styled attributes are then parsed into a RenderTheme. Each context-and-theme
 * pair is cached per Android context, keyed by document class name and mode list. getTheme and
 * getThemeContext read the same cache entry, so they stay consistent.
 */
package de.brilaro.cewe.grendelppm.context

import android.content.Context
import android.view.ContextThemeWrapper

import de.brilaro.cewe.grendelppm.R
import de.brilaro.cewe.grendelppm.context.bindings.LoadingState
import de.brilaro.cewe.grendelppm.context.decoder.InputDecoder
import de.brilaro.cewe.grendelppm.context.scope.BuildScopeProject
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.context.style.RenderTheme
import de.brilaro.cewe.grendelppm.util.getNonZeroResourceIdsByAttributes
import de.brilaro.cewe.grendelppm.util.getStyleResByAttribute
import de.brilaro.cewe.grendelppm.util.useStyledAttributes
import de.brilaro.cewe.grendelppm.widget.state.WidgetStateResource
import de.brilaro.cewe.wdyppm.v1.ProjectDocument

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.WeakHashMap

class BuildContextProject(
    override val parent: BuildContext,
    override val mode: RenderMode,
    override val imageDecoder: InputDecoder
) : BuildScopeProject, BuildContext {

    companion object {
        // themes are cached per context, keyed by document type and render modes
        private val renderThemeCache = WeakHashMap<Context, HashMap<Any, WeakReference<Pair<ContextThemeWrapper, RenderTheme>>>>()
    }

    /**
     * The theme attribute is chosen by the class's simple name, not its type. A null document or
     * any other class falls back to renderThemeDefault.
     */
    private fun getRenderThemeAttr(document: ProjectDocument?): Int {
        return when (document?.javaClass?.simpleName) {
            "ProjectDocumentBook" -> R.attr.renderThemeBook
            "ProjectDocumentCase" -> R.attr.renderThemeMobileCase
            "ProjectDocumentEventBox" -> R.attr.renderThemeEventBox
            else -> R.attr.renderThemeDefault
        }
    }

    private fun loadThemeContext(document: ProjectDocument? = null): ContextThemeWrapper {
        val renderThemes = getStyleResByAttribute(context,
            R.attr.renderThemes,
            R.style.RenderThemes)
        val renderThemesContext = ContextThemeWrapper(context, renderThemes)

        // The document-specific attribute is resolved inside renderThemesContext, so the lookup
        // sees the renderThemes style applied one step earlier.
        val renderTheme = getStyleResByAttribute(renderThemesContext,
            getRenderThemeAttr(document),
            R.style.RenderTheme)
        val renderThemeContext = ContextThemeWrapper(renderThemesContext, renderTheme)

        // stack one theme layer per render mode on top of the render theme
        return getNonZeroResourceIdsByAttributes(renderThemeContext, mode.modes.toIntArray())
            .fold(
                initial = renderThemeContext,
                operation = { themeContext, resId -> ContextThemeWrapper(themeContext, resId) }
            )
    }

    private fun loadTheme(themeContext: Context): RenderTheme =
        themeContext.useStyledAttributes(null, R.styleable.RenderTheme) { RenderTheme.fromTypedArray(it) }

    /**
     * Example key: ("ProjectDocumentBook", modes), or (null, modes) for no document. The cached
     * pair is held weakly, so get() can return null after collection, which reloads the pair and
     * overwrites the entry.
     */
    private fun getOrLoadRenderThemeCache(document: ProjectDocument? = null): Pair<ContextThemeWrapper, RenderTheme> =
        renderThemeCache.getOrPut(context, { hashMapOf() }).let { themes ->
            val key = document?.javaClass?.simpleName to mode.modes
            themes[key]?.get()
                ?: loadThemeContext(document).let { it to loadTheme(it) }.also { themes[key] = WeakReference(it) }
        }

    override fun getTheme(document: ProjectDocument?): RenderTheme =
        getOrLoadRenderThemeCache(document).second

    override fun getThemeContext(document: ProjectDocument?): Context =
        getOrLoadRenderThemeCache(document).first

    /**
     * Delegation means every scope in the chain reports the same Android context as its parent.
     */
    override val context
        get() = parent.context

    override var grendelContext
        get() = parent.grendelContext
        set(value) {
            parent.grendelContext = value
        }

    override fun makeAvailable(resourceWithNonNullId: WidgetStateResource): LoadingState {
        return parent.makeAvailable(resourceWithNonNullId)
    }
}
