/*
 * Runs the default PPM check, then tries to resolve each access issue on the spot and returns only
 * the issues that remain, in their original order.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import android.content.Context

import de.brilaro.android.sourcemanager.ErrHandlerSettings
import de.brilaro.android.sourcemanager.SM
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.utils.AuthContextProvider
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.core.lang.ProgressCallback

open class ProjectCheckPPMTryFixAccessIssues(
    val context: Context,
    project: CWProjectPPM<*>
) : ProjectCheckPPMDefault(project) {

    @Throws(InterruptedException::class)
    override fun check(progressCallback: ProgressCallback<Float>?): List<Issue> {
        val delegate = super.check(progressCallback)
        val filteredList = ArrayList<Issue>()
        for (issue in delegate) {
            // access issues that can be resolved now are dropped
            if (issue is AccessIssue) {
                // The data source is ensured through the source manager, and await() blocks until
                // the result is known. The issue is kept only when that result is not ok. For
                // example, 3 issues with one resolvable access issue give a list of 2.
                if (!SM.ensureDTO(AuthContextProvider(context), issue.dataSourceId, ErrHandlerSettings()).await().isOk) {
                    filteredList.add(issue)
                }
            } else {
                filteredList.add(issue)
            }
        }
        return filteredList
    }
}
