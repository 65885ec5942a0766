/*
 * Contract for project-check issues tied to one print and the identifier of the data source it
 * came from.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.prints.model.Print
import std.datasource.abstractions.dao.Id

interface PrintIssue : Issue {
    val dataSourceId: Id

    val print: Print
}
