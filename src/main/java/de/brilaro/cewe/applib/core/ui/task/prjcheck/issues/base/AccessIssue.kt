/*
 * Critical issue holding a data source id and its access error.
 */
package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import std.datasource.abstractions.dao.Id

interface AccessIssue : Issue, CriticalIssue {
    val dataSourceId: Id
    val accessError: Throwable
}
