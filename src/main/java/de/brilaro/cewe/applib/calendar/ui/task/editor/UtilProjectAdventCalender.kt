/*
 * Renders a preview image for an advent calendar project, sized to fit inside a 400 by 400 pixel
 * box while keeping the page proportions from the construction manual of the project's first
 * article.
 */
package de.brilaro.cewe.applib.calendar.ui.task.editor

import android.content.Context

import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render.PPE_AdventCalendar
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.xtci.EntityNotFoundException

fun CWProjectAdventCalendar.savePreview(context: Context) {
    try {
        val resources = AbsApplicationCewe.getInstance(context).getCeweResources().constructionManualsProvider
        // Only the first article id is used, so the project must have at least one, or indexing
        // throws.
        val initialAdventCalendar = resources.getConstructionManualAdventCalendar(this.articleIds[0])
        val p = initialAdventCalendar.production.page
        val aspectRatio = p.height.toDouble() / p.width.toDouble()
        var previewImageWidth = 400
        var previewImageHeight = 400
        // The longer side stays at 400 and the shorter side shrinks by the ratio: a page 300 wide
        // and 600 high gives ratio 2, so the preview is 200 by 400; a page 600 wide and 300 high
        // gives 400 by 200.
        if (aspectRatio > 1) {
            previewImageWidth = (previewImageWidth / aspectRatio).toInt()
        } else {
            previewImageHeight = (previewImageHeight * aspectRatio).toInt()
        }
        val project = PPE_AdventCalendar(context, this)
        UtilProject.savePreview(project, this, previewImageWidth, previewImageHeight)
    } catch (ex: EntityNotFoundException) {
        // A missing construction manual surfaces to callers as an unchecked exception, so they
        // need not declare it.
        throw RuntimeException(ex)
    }

}
