/*
 * Marks a print whose resource could not be accessed as a critical issue, carrying the access
 * error through the print-issue base.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AccessIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.prints.model.Print

class PrintAccessIssue(
    print: Print,
    override val accessError: Throwable,
) : PrintIssueBase(print), AccessIssue, CriticalIssue
