/*
 * Issue for a print flagged as low resolution, using only the base defaults.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.issues

import de.brilaro.cewe.prints.model.Print

class PrintLowResolutionIssue(
    print: Print,
) : PrintIssueBase(print)
