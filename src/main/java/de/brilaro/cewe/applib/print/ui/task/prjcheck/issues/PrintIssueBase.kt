/*
 * Shared base for print issues: no group is assigned, and the data source id is read from the
 * print's resource each time it is accessed.
 */
package de.brilaro.cewe.applib.print.ui.task.prjcheck.issues

import de.brilaro.cewe.prints.model.Print
import de.brilaro.cewe.wdyppm.v1.GroupId
import std.datasource.abstractions.dao.Id

abstract class PrintIssueBase(
    override val print: Print,
) : PrintIssue {

    override val groupId: GroupId? = null

    override val dataSourceId: Id
        get() = print.resource().get()
}
