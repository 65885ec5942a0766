/*
 * Adds nothing to ProjectCheckPPMTryFixAccessIssues; it only passes the context and project to
 * that base constructor.
 */
package de.brilaro.applib.eventbox.ui.task.prjcheck.collector

import android.content.Context
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMTryFixAccessIssues
import de.brilaro.cewe.project.CWProjectPPM

class ProjectCheckEventBox(context: Context, project: CWProjectPPM<*>) :
    ProjectCheckPPMTryFixAccessIssues(context, project) {
}
