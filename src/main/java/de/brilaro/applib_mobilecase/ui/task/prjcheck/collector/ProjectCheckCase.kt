/*
 * Specializes ProjectCheckPPMTryFixAccessIssues for case projects and passes context and project
 * straight to the superclass with no added behavior.
 */
package de.brilaro.applib_mobilecase.ui.task.prjcheck.collector

import android.content.Context

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMTryFixAccessIssues
import de.brilaro.cewe.cases.CWProjectCase

class ProjectCheckCase(context: Context, project: CWProjectCase) :
	ProjectCheckPPMTryFixAccessIssues(context, project)
