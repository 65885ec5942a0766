package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.GroupId

import java.io.Serializable

/**
 * Serializable so issue lists can be stored or passed; an issue belongs to one group, or to none
 * when it concerns the whole project (ProjectEmptyIssue).
 */
interface Issue : Serializable {
    val groupId: GroupId?
}
