/*
 * Holds the arguments for a case project that does not exist yet and turns them into a real
 * project on demand. getOrCreateProject shows a waiting dialog while it creates an empty
 * CWProjectCase in the workspace. It then fills that project from WCI product data, the chosen
 * images, the mask SVG and the phone PNG, and removes the project again if filling it throws. The
 * new project becomes the working project and is handed back as a CaseStateProjectExisting that
 * keeps only its id. Until then the image list lives in this object and travels through a Parcel
 * in a fixed field order.
 */
package de.brilaro.applib_mobilecase.model.state

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.android.sourcemanager.SM
import de.brilaro.applib_mobilecase.WCIFactory
import de.brilaro.applib_mobilecase.model.CaseData
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.maic.service.MaicServiceUtil
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole
import de.brilaro.cewe.applib.core.utils.addArtworkResource
import de.brilaro.cewe.applib.core.utils.addArtworkResourceExtractSVGPath
import de.brilaro.cewe.applib.core.utils.handleErrorsOrInterrupt
import de.brilaro.cewe.cases.CWProjectCase
import de.brilaro.cewe.cases.CaseEditor
import de.brilaro.cewe.cases.ProjectDocumentCase
import de.brilaro.cewe.wci.Product
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM
import de.brilaro.projectmanager.meta.DTProjectStatus

import std.concurrent.FlatLock
import std.datasource.abstractions.dao.Id

/**
 * images is the only mutable field; setImages replaces it, and both project initialisation and
 * parceling read it.
 */
data class CaseStateProjectCreateArgs(private val deviceMarketingName: String,
                                      private val articleId: Int,
                                      val productCode: String,
                                      val variantTypeName: String,
                                      val version: String,
                                      private val model: String,
                                      private val supplier: String,
                                      private var images: List<Id> = emptyList()) : CaseStateProject() {
    override fun setImages(context: Context, images: List<Id>) {
        this.images = images
    }

    override fun getImages(context: Context): List<Id> {
        return images
    }

    override fun getArticleId(context: Context): Int {
        return articleId
    }

    override fun getDeviceMarketingName(context: Context): String {
        return deviceMarketingName
    }

    override fun getVariantType(context: Context): CaseData.VariantType {
        // Enum valueOf throws IllegalArgumentException if variantTypeName matches no VariantType
        // constant.
        return CaseData.VariantType.valueOf(variantTypeName)
    }

    override fun getOrCreateProject(context: Context): CaseStateProjectExisting {
        val cwProjectCase = context.handleErrorsOrInterrupt {
            // The dialog is released in finally, so it closes whether creation returns or throws.
            val dlg = WaitingDialog(context, true, null, Thread.currentThread())
            try {
                createCWProjectCase(context)
            } finally {
                dlg.release()
            }
        }
        // explicitly set the newly created project as the current working project
        AbsApplicationCewe.setWorkingProject(context, cwProjectCase)
        // Only the id is kept, and the returned state reloads the project by that id whenever it
        // needs it.
        return CaseStateProjectExisting(cwProjectCase.id)
    }

    private fun createCWProjectCase(context: Context): CWProjectCase {
        val workspace = AbsApplicationCewe.getWorkspace(context)
        val cwProject = workspace.create(CWProjectCase::class.java, "", DTProjectStatus.ProjectStatus.Normal).get()

        try {
            initCWProjectCase(context, cwProject)
            return cwProject
        } catch (t: Throwable) {
            workspace.remove(cwProject.id)
            throw t
        }

    }

    private fun initCWProjectCase(context: Context, cwProject: CWProjectCase) {
        val xtci = AbsApplicationCewe.getXtciService(context)
        val wci = WCIFactory.createWCI(context)

        val keyaccountId = xtci.clientData.keyaccountId
        // the product info is only requested when case scale checking is enabled
        val productInfo = if(ViewManagementConsole.ENABLE_CHECK_CASES_SCALE){
            wci.getProductInfo(articleId, productCode, keyaccountId)
        } else null
        val wciVariant = wci.getProductVariantData(productCode)
        val desc = getDescription(context)
        try {
            cwProject.initEmpty(articleId, desc,deviceMarketingName, wciVariant, productInfo, getProductVariant(), model, supplier, desc)
        } catch (e: CaseEditor.EditorException) {
            // with case scale checking enabled, show the cause to the user and abort
            if(ViewManagementConsole.ENABLE_CHECK_CASES_SCALE){
                main.runNow { Toast.makeText(context, e.cause?.message, Toast.LENGTH_LONG).show() }
                throw InterruptedException()
            } else {
                throw e
            }
        }
        // The editor wraps the model that initEmpty has just filled, so images, mask and phone
        // image are applied on top of that state.
        val editor = CaseEditor.edit(cwProject.model.get() as ProjectDocumentCase)
        // With no images this step is skipped. Otherwise the whole list is passed to
        // evaluateBlocking, but only the first id is applied to the design.
        if (images.isNotEmpty()) {
            MaicServiceUtil.evaluateBlocking(context, images)

            val dsp = SM.getDSP()
            val imgId = images.get(0)

            UtilWDYPPM.applyImages(editor.model, dsp, imgId)
        }
        val id = GroupId.Page0
        // use closes the SVG stream after the artwork resource is added, even if adding it throws;
        // the returned pair's first and second parts are passed to setMask.
        wci.getProductSVG(productCode).use {
            val resource = cwProject.data.addArtworkResourceExtractSVGPath(it)
            editor.setMask(id, resource.first, resource.second)
        }
        // The PNG stream is closed the same way once it is stored as a png artwork resource.
        wci.getProductPNG(productCode).use {
            editor.setPhoneImage(id, cwProject.data.addArtworkResource(it, "png"))
        }


    }


    /**
     * Builds the variant from the raw strings; variantTypeName is copied here without the
     * VariantType check that getVariantType performs.
     */
    private fun getProductVariant(): Product.Variant {
        val variant = Product.Variant()
        variant.productCode = productCode
        variant.variant = variantTypeName
        variant.version = version
        return variant
    }

    private val prefetchLock = FlatLock()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel exactly: seven fields, then the image count,
     * then each Id as a Serializable. For two images this writes 2 followed by two serializables.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(deviceMarketingName)
        out.writeInt(articleId)
        out.writeString(productCode)
        out.writeString(variantTypeName)
        out.writeString(version)
        out.writeString(model)
        out.writeString(supplier)
        out.writeInt(images.size)
        images.forEach {
            out.writeSerializable(it)
        }
    }
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CaseStateProjectCreateArgs> = object : Parcelable.Creator<CaseStateProjectCreateArgs> {
            override fun createFromParcel(`in`: Parcel): CaseStateProjectCreateArgs {
                val deviceMarketingName = `in`.readString()
                val articleId = `in`.readInt()
                val productId = `in`.readString()
                val variantName = `in`.readString()
                val version = `in`.readString()
                val model = `in`.readString()
                val supplier = `in`.readString()
                // The count read here decides how many serializables follow. With 0 the range
                // 0..-1 is empty and the list stays empty.
                val imgCount = `in`.readInt()
                val images = ArrayList<Id>(imgCount)
                for (i in 0..imgCount - 1) {
                    images.add(`in`.readSerializable() as Id)
                }
                // productId fills the productCode parameter because the arguments are positional.
                return CaseStateProjectCreateArgs(deviceMarketingName, articleId, productId, variantName, version, model, supplier, images)
            }

            override fun newArray(size: Int): Array<CaseStateProjectCreateArgs?> {

                return arrayOfNulls(size)
            }
        }
    }
}
