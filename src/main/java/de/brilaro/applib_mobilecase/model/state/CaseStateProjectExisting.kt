/*
 * Refers to an already created case project by its id alone and reads or edits it through the
 * working project loaded for that id. Each getter reloads the project via getCWProject and reads
 * its ProjectDocumentCase model, which is why only the id is parceled. setImages and getImages
 * work on the user image area of GroupId.Page0 through a CaseEditor. order runs the project check;
 * if the check succeeds it adds the project to the cart and moves to the shopping cart screen.
 * getOrCreateProject returns this because the project already exists.
 */
package de.brilaro.applib_mobilecase.model.state

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import de.brilaro.applib_mobilecase.model.CaseData
import de.brilaro.cewe.applib.core.AbsActivityCewe
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.cases.CaseEditor
import de.brilaro.cewe.cases.ProjectDocumentCase
import de.brilaro.cewe.wdyppm.v1.GroupId

import std.datasource.abstractions.dao.Id

data class CaseStateProjectExisting(val projectId: String) : CaseStateProject() {

    override fun setImages(context: Context, images: List<Id>) {
        // only replace the user image if the first image differs from the current one
        val editor = getCaseEditor(context)
        val newImage = images.firstOrNull()

        // An empty list gives a null newImage, so nothing changes. Any entries after the first are
        // ignored.
        if (newImage != null && editor.getUserImageArea(GroupId.Page0).image != newImage) {
            val project = getCWProject(context)

            editor.setUserImageCropCenter(project.dsPool, GroupId.Page0, newImage)
        }
    }

    override fun getImages(context: Context): List<Id> {
        val caseEditor = getCaseEditor(context)
        // Gives an empty list when the area holds no image, and a one-element list otherwise.
        return listOfNotNull(caseEditor.getUserImageArea(GroupId.Page0).image)
    }

    override fun getArticleId(context: Context): Int {
        // first() throws NoSuchElementException if the project has no article ids.
        return getCWProject(context).articleIds.first()
    }

    override fun getDeviceMarketingName(context: Context): String {
        val cwProject = getCWProject(context)

        // A missing marketing name is reported as an empty string instead of null.
        return (cwProject.model.get() as ProjectDocumentCase).deviceMarketingName ?: ""
    }

    override fun getVariantType(context: Context): CaseData.VariantType {
        val cwProject = getCWProject(context)

        // valueOf throws IllegalArgumentException if the stored variant string names no
        // VariantType constant.
        return CaseData.VariantType.valueOf((cwProject.model.get() as ProjectDocumentCase).variant.variant)
    }

    internal fun getCaseEditor(context: Context): CaseEditor {
        val cwProject = getCWProject(context)

        return CaseEditor.edit(cwProject.model.get() as ProjectDocumentCase)
    }

    /**
     * issueHandler may be null. onSuccess is passed as the success callback, and the last callback
     * is an empty lambda.
     */
    fun order(context: Context, issueHandler: ((List<Issue>) -> Unit)?) {
        fun onSuccess(context: Context, cwpc: CWProjectCase, instance: UIController<*>) {
            UtilProject.addProjectToCart(context, cwpc)
            // The cart screen is supplied as a lambda that builds it from the same controller.
            instance.setGoingForward { UIS_Shoppingcart<UIController<*>, AbsActivityCewe<*>>(instance) }
        }

        val cwProject = getCWProject(context)

        // The controller is fetched before the check runs, so the success callback works on the
        // same instance.
        val uiController = UIController.getInstance(context)

        UtilProject.runProjectCheck(context, cwProject, issueHandler, {
            onSuccess(context, cwProject, uiController)
        }, {})
    }

    fun getCWProject(context: Context): CWProjectCase {
        // The cast throws ClassCastException if the loaded working project is not a CWProjectCase.
        return AbsApplicationCewe.getOrLoadWorkingProject(context, projectId) as CWProjectCase
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only the id is written, and createFromParcel reads back that single string.
        out.writeString(projectId)
    }

    override fun getOrCreateProject(context: Context): CaseStateProjectExisting {
        return this
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CaseStateProjectExisting> = object : Parcelable.Creator<CaseStateProjectExisting> {
            override fun createFromParcel(`in`: Parcel): CaseStateProjectExisting {
                return CaseStateProjectExisting(`in`.readString())
            }

            override fun newArray(size: Int): Array<CaseStateProjectExisting?> {
                return arrayOfNulls(size)
            }
        }
    }
}
