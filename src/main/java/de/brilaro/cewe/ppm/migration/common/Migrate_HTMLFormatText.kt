package de.brilaro.cewe.ppm.migration.common

import com.brilaro.wdg.skia.SkiaGraphics

import de.brilaro.cewe.project.CWProjectIndex
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.project.DependenciesLoader
import de.brilaro.cewe.resources.CWResources
import de.brilaro.cewe.wdyppm.v1.AreaHtml
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPMV2
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.core.json.JSONObject
import de.brilaro.projectmanager.ProjectProcessor

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import std.Err
import std.None
import std.Result
import std.datasource.DSErr
import std.datasource.DataSourceTransaction

/**
 * Migrates every HTML text area in a project from the old editor format to the V2 editor. apply
 * first downloads any project dependencies, then parses the model and converts each area that has
 * an AreaHtml abstraction. It then stores the model back and saves it into the transaction.
 * Dependency lookup errors are returned as they are, while parse failures and any other exception
 * are logged and wrapped into a DSErr.
 */
class Migrate_HTMLFormatText(
    private val cwResources: CWResources,
    private val projectManager: CWProjectPPM<ProjectDocument>
) : ProjectProcessor<None> {

    override fun apply(project: DataSourceTransaction): Result<None, DSErr> {
        try {
            sLogger.debug("starting migration of paddings")
            // An error here returns before the model is parsed or saved.
            val dependencies = downloadDependencies(project)
            if (dependencies.hasErr()) {
                return Result.err(dependencies.err)
            }

            val doc = projectManager.parseModel(project)
            if (doc.isEmpty) {
                // This throw is caught below and returned as a DSErr.
                throw RuntimeException("failed to parse project " + projectManager.id)
            } else {
                val document = doc.get()
                sLogger.debug("class {}", document.javaClass)
                document.groups.forEach { group ->
                    group.sortedAreas.forEach { area ->
                        if (area.hasAbstraction(AreaHtml::class.java)) {
                            migrateArea(area.getAbstraction(AreaHtml::class.java))
                        }
                    }
                }
                // setModel must come first, because saveModel is handed projectManager.model and
                // would otherwise write the unmigrated model.
                projectManager.setModel(document)
                projectManager.saveModel(projectManager.model, project);
                return Result.ok(None.NIL)
            }
        } catch (e: Exception) {
            sLogger.error("failed to migrate", e)
            return Result.err(DSErr.auto(e))
        }

    }

    companion object {
        private val sLogger: Logger =
            LoggerFactory.getLogger(Migrate_HTMLFormatText::class.java)
    }

    private fun migrateArea(areaHtml: AreaHtml) {
        // The old editor reads the area's existing content, and the V2 editor wraps the same area
        // as the write target.
        val ppm = HtmlTextEditorPPM.openAreaForMigration(areaHtml);
        val ppmv = HtmlTextEditorPPMV2(areaHtml)
        transferProperties(ppm, ppmv);
    }

    @Throws(InterruptedException::class, Err.ErrException::class)
    private fun downloadDependencies(project: DataSourceTransaction): Result<None, DSErr> {
        val hasDeps = CWProjectIndex.hasProjectDependencies(project)
        if (hasDeps.hasErr()) {
            return Result.err(hasDeps.err)
        }

        // A project without dependencies succeeds without calling the loader.
        if (!hasDeps.get()) {
            return Result.ok(None.NIL)
        }

        val dtDeps = CWProjectIndex.readProjectDependencies(project)
        if (dtDeps.hasErr()) {
            return Result.err(dtDeps.err)
        }

        val dtDeps2 = dtDeps.get();
        // The loader's return value is ignored, so the result is ok once this call returns.
        DependenciesLoader.downloadDependencies(
            cwResources.dlcManager,
            dtDeps2.value
        )

        return Result.ok(None.NIL);
    }

    private fun transferProperties(
        oldEditor: HtmlTextEditorPPM,
        newEditor: IHtmlTextEditorPPM
    ) {
        // Only the old editor's first color is carried over.
        newEditor.setColor(oldEditor.firstColor);

        val iGraphics = SkiaGraphics.getInstance()
        val newFontType = oldEditor.getFonttypes(iGraphics.fontManager)

        // An empty font list or a null first entry leaves the new editor's font unchanged.
        if (newFontType.isNotEmpty() && newFontType[0] != null) {
            sLogger.debug("setting font to {}", newFontType[0].familyName)
            newEditor.setFont(newFontType[0])
        }

        //ugly migration, but simple: get the first style
        val textStyle = oldEditor.textStyles;
        // An empty style list or a null first entry skips the style.
        if (textStyle.isNotEmpty() && textStyle[0] != null) {
            sLogger.debug("setting text style to {}", textStyle[0].toString())
            newEditor.setTextStyle(textStyle[0])
        }

        newEditor.setText(oldEditor.text)

        // The size is read and written in points, so no unit conversion happens between the
        // editors.
        newEditor.setTextSize(oldEditor.getTextSize(de.brilaro.html.Unit.POINT), de.brilaro.html.Unit.POINT)

        //ugly migration, but simple: get the first alignment
        val alignment = oldEditor.alignments
        // An empty alignment list or a null first entry leaves the alignment as it is.
        if (alignment.isNotEmpty() && alignment[0] != null) {
            newEditor.setAlignment(alignment[0].mode)
        }

        val margins = oldEditor.textMargins

        // The first four margin values are passed on in their stored order.
        newEditor.setTextMargins(margins[0], margins[1], margins[2], margins[3])
        // Runs after all setters, so the editor refreshes once with the complete transferred
        // state.
        newEditor.invalidate();
    }

    /**
     * Describes the step as an empty JSON object.
     */
    override fun describe(): JSONObject {
        return JSONObject()
    }

}
