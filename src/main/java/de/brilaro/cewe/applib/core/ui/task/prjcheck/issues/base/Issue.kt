package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base

import de.brilaro.cewe.wdyppm.v1.GroupId

import java.io.Serializable

/**
 * Serializable so issue lists can be stored or passed; every issue belongs to exactly one group.
 */
interface Issue : Serializable {
    val groupId: GroupId
}
