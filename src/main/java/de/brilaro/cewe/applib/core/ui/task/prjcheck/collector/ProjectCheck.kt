package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.core.lang.ProgressCallback

/**
 * Implementations may block; an interrupt surfaces as InterruptedException instead of a partial
 * list.
 */
interface ProjectCheck {
    /**
     * Performs the check and returns all issues found or - [emptyList] if no issues found.
     */
    @Throws(InterruptedException::class)
    fun check(progressCallback: ProgressCallback<Float>? = null): List<Issue>

}
