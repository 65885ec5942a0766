package de.brilaro.cewe.applib.core.ui.task.prjcheck.issues

import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.CriticalIssue
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.Plane

/**
 * Das Projekt enthält Text mit einem Zeichen, was in der App nicht unterstützt wird (z.B. Apple Emoji).
 */
class TextEmojiIssue(area: Area, areaPlanes: List<Plane>, accessError: Throwable) : AreaBrokenIssue(area, areaPlanes, accessError), CriticalIssue
