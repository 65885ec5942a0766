/*
 * Checks a prints project for issues to report before production. For each print, the resource is
 * first tested for access; only if that passes is its print density tested. check() registers one
 * checkPrint supplier per print with a ForkedCollector, then calls collect with the progress
 * callback to gather the issues. An empty project adds a ProjectEmptyIssue directly to the
 * collector.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheck
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.UtilAccess
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.ProjectEmptyIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintAccessIssue
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintLowResolutionIssue
import de.brilaro.cewe.prints.CWProjectAbstractPrints
import de.brilaro.cewe.prints.model.Print
import de.brilaro.cewe.prints.util.UtilPrintProduction
import de.brilaro.core.concurrent.ForkedCollector
import de.brilaro.core.lang.ProgressCallback
import de.brilaro.wdg.android.AndroidGraphics

import java.io.IOException

class ProjectCheckAbstractPrints(
    val project: CWProjectAbstractPrints,
) : ProjectCheck {

    /**
     * Test if the resource of the print is accessible and has a sufficient resolution
     *
     * @param print Print to be tested
     * @return Issues found for the print
     */
    private fun checkPrint(print: Print): List<Issue> =
        mutableListOf<Issue>().apply {
            print.resource().get().let {
                // A failed access check yields a PrintAccessIssue built from its error, and the
                // density check is skipped for that print, so a print gets at most one issue.
                UtilAccess.checkAccess(project.dsPool, it).let<Any?, RuntimeException> { checkAccess ->
                    if (checkAccess.hasErr()) {
                        add(PrintAccessIssue(print, checkAccess.err.asException()))
                    } else {
                        // An IOException while reading the resource for the density test is
                        // recorded as a PrintAccessIssue instead of being thrown, so one
                        // unreadable print does not abort the whole check.
                        try {
                            // Check the resolution of the print resource
                            if (!UtilPrintProduction.isPrintResourceDensityOkay(
                                    AndroidGraphics.getInstance(),
                                    project.cwResources,
                                    project.dsPool,
                                    print
                                )
                            ) {
                                add(PrintLowResolutionIssue(print))
                            }
                        } catch (e: IOException) {
                            add(PrintAccessIssue(print, e))

                        }
                    }
                }
            }
        }

    override fun check(progressCallback: ProgressCallback<Float>?): List<Issue> {
        return ForkedCollector<Issue>().let { collector ->
            (project.model.get()
                .apply {
                    // With no prints, the forEach below registers no suppliers, so the
                    // empty-project issue is the only one added.
                    if (prints().isEmpty()) {
                        collector.add(ProjectEmptyIssue())
                    }
                }.prints()).forEach {
                // Each print gets its own supplier that returns that print's issues.
                collector.addCollectionSupplier { checkPrint(it) }
            }
            collector.collect(progressCallback, null)
        }
    }
}
