/*
 * Renders a 400×256 preview of the case project with PPE_Cases and stores it through
 * UtilProject.savePreview. The call may throw InterruptedException.
 */
package de.brilaro.applib_mobilecase.model

import android.content.Context
import de.brilaro.applib_mobilecase.ui.task.editor.enginetasks.render.PPE_Cases
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.cases.CWProjectCase

@Throws(InterruptedException::class)
fun CWProjectCase.saveCasePreview(context: Context) {
    val previewWidth = 400
    val previewHeight = 256
    val tk = PPE_Cases(context, this)
    UtilProject.savePreview(tk, this, previewWidth, previewHeight)
}
