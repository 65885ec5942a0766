package de.brilaro.cewe.applib.print.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMDefault
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.PageProductionType
import de.brilaro.cewe.printcreative.CWProjectPrintCreative
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Project check for print creative projects; every plane is treated as a critical product page.
 */
class ProjectCheckPrintCreative(project: CWProjectPrintCreative) :
    ProjectCheckPPMDefault(project) {
    /**
     * The plane is ignored; every page of this project type gets the same critical production
     * type.
     */
    override fun getPageProductionType(plane: Plane): PageProductionType {
        return PageProductionType.PageIsAProductCritical
    }
}
