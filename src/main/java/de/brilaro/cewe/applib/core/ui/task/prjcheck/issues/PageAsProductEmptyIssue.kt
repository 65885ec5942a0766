package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssue
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.GroupIssueBase
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.PlaneIssue
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Signalisiert, dass diese Seite nicht genutzt werden kann, um ein Produkt drucken zu lassen, weil keine Bilder enthalten sind.
 */
class PageAsProductEmptyIssue(group: Group, override val plane: Plane) : GroupIssue by GroupIssueBase(group), PlaneIssue, CriticalIssue
