package de.brilaro.cewe.applib.calendar.ui.task.util

import android.content.Context

import com.brilaro.wdg.Dimension
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.ds.DTImageInfo

import de.brilaro.android.core.ui.dialogs.ProgressWithTextCallback
import de.brilaro.android.sourcemanager.SM
import de.brilaro.android_native.vut_jni.vec2d
import de.brilaro.android_native.vut_jni.vec2f
import de.brilaro.android_native.vut_jni.vec2i
import de.brilaro.cewe.applib.calendar.ui.task.editor.UtilCalenderDependencies
import de.brilaro.cewe.applib.calendar.ui.task.editor.enginetasks.render.PPE_Calendar
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.photobucket.DataSourcePhotoBucket
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent
import de.brilaro.cewe.applib.core.ui.views.filepicker.PhotoBucket
import de.brilaro.cewe.applib.core.utils.UtilCustomCopyright
import de.brilaro.cewe.applib.core.utils.UtilProject
import de.brilaro.cewe.calendar.CWProjectCalendar
import de.brilaro.cewe.calendar.CalendarEditor
import de.brilaro.cewe.calendar.CalendariumSettings
import de.brilaro.cewe.calendar.DesignCollectionUtils
import de.brilaro.cewe.calendar.ProjectDocumentCalendar
import de.brilaro.cewe.custom_copyrights.CustomCopyright
import de.brilaro.cewe.cwImageAssigner.BasicImage
import de.brilaro.cewe.cwImageAssigner.BasicPlaceholder
import de.brilaro.cewe.cwImageAssigner.BasicTemplate
import de.brilaro.cewe.cwImageAssigner.ImageAssigner
import de.brilaro.cewe.project.CWProject
import de.brilaro.cewe.svg_designs.collection.DesignCollection
import de.brilaro.cewe.svg_designs.collection.DesignVariant
import de.brilaro.cewe.svg_designs.elements.DesignDocument
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.projectmanager.meta.DTProjectStatus
import de.brilaro.wdg.android.AndroidGraphics

import std.Collections
import std.datasource.DSErr
import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.Id
import std.datasource.implementations.DataSourceCache

object AutogeneratorCAL {

    /**
     * Ordnet die Bilder mit dem ImageAssigner den übergebenen CeWe SVG-Layouts zu.
     * @return das gewählte Dokument eines Layouts und die in der Assignfunktion einbezogenen Idents
     */
    private fun chooseBestLayout(
        dsp: DataSourcePool,
        productSize: vec2f,
        productDpi: Float,
        layouts: Iterable<DesignDocument>,
        images: Iterable<Id>
    ): Pair<DesignDocument, List<Id?>> {

        // Local wrapper that ties the assigner's placeholder list back to the design it came from,
        // so the callback can return that design.
        class Template(placeholders: List<BasicPlaceholder>, val design: DesignDocument) :
            BasicTemplate<BasicPlaceholder>(placeholders)

        // Carries the source `Id` through the assigner, so the chosen order can be mapped back to
        // ids.
        class Image(val id: Id, size: vec2i, pixelScale: Double = 1.0) : BasicImage(size, pixelScale)

        // layouts zu "Templates" mappen
        val up = layouts.map {
            /**
             * Placeholder sizes are moved from SVG units into product units. For example, product
             * 300x200 with SVG 600x400 gives a factor of 0.5, so an image area of 200x100 becomes
             * 100x50.
             */
            val docSize = it.metaData.svgSize
            val scaleFactor = productSize.div(docSize)
            val templateSize = it.metaData.imageAreaSizes.map { vec2d(it).times(scaleFactor) }
            Template(templateSize.map { BasicPlaceholder(it) }, it)
        }

        val images2 = images.map {

            // The DTO comes from the VFS cache. Its rotated dimension is used when available;
            // otherwise the dimension is computed through `AndroidGraphics`.
            val dto = DataSourceCache.getDTO(VFS.getCache(), dsp, it).get()
            val viaBitmap = UtilBitmap.getRotatedDimension(dto)
            val dim: Dimension = if (viaBitmap != null) {
                viaBitmap
            } else {
                UtilBitmap.getRotatedDimension(
                    AndroidGraphics.getInstance(),
                    dsp,
                    it,
                    VFS.getCache(),
                    false
                ).get()
            }

            // Digital zoom comes from EXIF when present. Images from the "mediastore" and
            // "local-fs" sources without EXIF get a computed factor, and all others use 1.0. The
            // value becomes the image's `pixelScale`.
            val exif =
                dto.getAbstraction(DTImageInfo::class.java).getOrNull()?.value?.exif

            val zoom: Number = if (exif != null) {
                UtilBitmap.getDigitalZoom(exif)
            } else if (it.dataSourceId == "mediastore" || it.dataSourceId == "local-fs") {
                UtilBitmap.getDigitalZoomFactor(dsp, it)
            } else {
                1.0
            }

            Image(
                it,
                dim.vec2i(),
                zoom.toDouble()
            )
        }

        // Set only inside the callback. If `assignImages` never calls it, the `!!` at the return
        // throws `NullPointerException`.
        var bestDesignDocument: Pair<DesignDocument, List<Id?>>? = null

        ImageAssigner.assignImages(
            productDpi.toDouble(),
            up,
            images2,
            Image::class.java,
            object : ImageAssigner.ResultCallback<Template, Image> {
                // Each call overwrites the stored pair, so the pair from the last call is the one
                // returned. `imageOrder` entries are mapped with `?.`, so the id list may hold
                // nulls.
                override fun onResult(score: Double, layout: Template, imageOrder: Array<Image>): Boolean {

            bestDesignDocument =
                Pair(layout.design, imageOrder.map { it?.id })
            return false
                }
            })

        return bestDesignDocument!!
    }

    /**
     * autoGenerateCalendar generates a Calendar, divides the images onto its groups
     * and chooses designs for each page.
     */
    fun autoGenerateCalendar(
        context: Context,
        infoAssist: InfoAssistent,
        calendariumSettings: CalendariumSettings,
        mappingProvider: PhotoMappingProvider,
        progress: ProgressWithTextCallback
    ): CWProjectCalendar {
        // Kopie der CalendarSettings, mit der der Kalender aktualisiert wird
        val myCalendarSettings = CalendariumSettings.copy(calendariumSettings)
        // The workspace creates the project and the CEWE resources feed the editor and design
        // collection. A failed create is rethrown as the `DSErr` exception.
        val workspace = AbsApplicationCewe.getWorkspace(context)
        val ceweResources = AbsApplicationCewe.getCeweResources(context)
        val result = workspace
            .create(
                CWProjectCalendar::class.java,
                UtilProject.getProjectName(context),
                DTProjectStatus.ProjectStatus.Normal
            )
        if (!result.isOk) {
            throw (result.err as DSErr).asException()
        }
        val calendarProject = result.get()
        progress.notifyProgress(0.05f)

        // download the dependencies
        UtilCalenderDependencies.downloadCalendarDependencies(context, calendariumSettings.designElementId)

        progress.notifyProgress(0.1f)

        //Custom CopyRight File laden, falls vorhanden
        UtilCustomCopyright.getCustomCopyright(calendarProject.dsPool).onPresent<RuntimeException> {
            CustomCopyright.addCustomCopyrightToProject(calendarProject.data, it)
                .getOrThrow { err ->
                    RuntimeException(
                        "failed to add custom copyright to calendar project",
                        err.asException()
                    )
                }
        }

        // Projekt ohne Design initialisieren
        calendarProject
            .initWithoutDesign(
                infoAssist.idArticle,
                infoAssist.title,
                calendariumSettings
            )

        progress.notifyProgress(0.15f)

        // add photos to bucket
        val photoBucket = PhotoBucket(calendarProject)
        val photoIds = infoAssist.selectedPhotos

        // wenn Fotos selektiert wurden erstelle ein Fotobucket aus denen
        if (photoIds.size > 0) {
            photoIds.forEach { photoId -> photoBucket.add(photoId) }
            // Points the editor's file picker at the photo bucket root with the first selected
            // photo visible. This happens only when photos were selected, but the bucket file is
            // written in every case.
            val editorSettings = (calendarProject.model.get() as ProjectDocumentCalendar).editorSettings
            editorSettings.setFilePickerFirstVisibleFile(photoIds[0])
            editorSettings.filePickerSourceId = "SourcePhotoBucket"
            editorSettings.setFilePickerDirectory(DataSourcePhotoBucket.ROOT_ID)
        }

        photoBucket.writeToFile()

        // Throws `IllegalStateException` when the project has no model. The editor built here
        // supplies the groups, production density, calendar update and stylesheet update used
        // below.
        val ceweEditor = CalendarEditor.edit(
            ceweResources,
            calendarProject.model.getOrThrow {
                IllegalStateException("No model present")
            } as ProjectDocumentCalendar)

        val groupIds = ArrayList<GroupId>()
        val dsp = SM.getDSP()
        Collections.unmodifiableList(ceweEditor.getGroups(true)).forEach {
            groupIds.add(it.id)
        }

        // The collection is loaded or built for the assistant's design element id. It is stored in
        // the model, and its NORMAL variant part supplies every layout candidate.
        val designCollection: DesignCollection =
            DesignCollectionUtils.loadOrBuildDesignCollection(ceweResources, infoAssist.designElementId.toInt())
                .get()

        // store the design collection in model
        (calendarProject.model.get() as ProjectDocumentCalendar).allDesigns =
            designCollection

        // select all designs that will be choosen for the pages
        val designSortedAfterImageCount: MutableMap<Int, ArrayList<DesignDocument>> = HashMap()
        // `get()` assumes the NORMAL variant exists.
        val part = designCollection.getPartByVariant(DesignVariant.NORMAL).get()
        if (part.default.isPresent) {
            val defaultDesign = part.default.get()
        }

        // verwerfe alle Layouts bei denen der Abstand zwischen den Bildern 0 ist
        filterOutDesignsWithoutPaddingBetweenImages(part.alternatives).forEach {
            // nur tatsächliche Kalender-Designs
            if (it.isCalendarDesign) {
                // Designs nach Anzahl der Bildplatzhalter gruppieren
                val imageCnt = it.imagePlaceholderCount
                // Builds a map from placeholder count to calendar designs, using only the
                // alternatives left after filtering.
                if(! designSortedAfterImageCount.containsKey(imageCnt)) {
                    designSortedAfterImageCount[imageCnt] = ArrayList()
                }
                designSortedAfterImageCount[imageCnt]!!.add(it)
            }
        }

        // creates assginments from gropId to a list of ids
        val mappedFromGroupIdToId = mappingProvider.getGroupToIdMap(groupIds)

        // LinkedHashMap keeps groups in the order layouts were chosen. It holds the assigner's
        // image order per group, and the final apply loop reads it.
        val groupsAndBestLayoutsByImageCount = LinkedHashMap<GroupId, List<Id?>>()

        // The cover is skipped here because it gets a single random image at the end.
        mappedFromGroupIdToId.forEach { (groupId, imageIds) ->
            if (groupId == GroupId.Cover) {
                return@forEach
            }
            // Same list as `imageIds` from the destructured entry. A group with no list or an
            // empty list gets no design and no entry in the result map.
            val groupCal = mappedFromGroupIdToId[groupId]
            val groupDoc = (calendarProject.model.get() as ProjectDocumentCalendar).getGroup(groupId)

            // Es wird nur gesetzt, was auch Bilder verlangt...
            val coverImgCount = groupCal?.size ?: return@forEach
            if (coverImgCount == 0) {
                return@forEach
            }

            // prüfe ob es ein layout gibt, bei der die bildanzahl der der bilder entspricht
            val designForGroup = if(designSortedAfterImageCount.containsKey(coverImgCount)) {
                designSortedAfterImageCount[coverImgCount]!!
            } else {
                // prüfe ob es gar ein layout gibt, bei der die bildanzahl der der bilder entspricht
                // sammle also die seiten, mit gleichen seitenelementen
                val filterForPictureCount = ArrayList<DesignDocument>()
                part.alternatives.forEach {
                    if(coverImgCount == it.imagePlaceholderCount) {
                        filterForPictureCount.add(it)
                    }
                }
                if(filterForPictureCount.isEmpty()) {
                    // wähle nun das nächsthöhere layout
                    var chooseLayoutImageCount
                            = designSortedAfterImageCount.keys.sorted().firstOrNull { it > coverImgCount }
                    // wenn jetzt jede anzahl kleiner ist, dann nimm das größte
                    chooseLayoutImageCount = if(null == chooseLayoutImageCount) {
                        designSortedAfterImageCount.keys.maxOrNull()
                    } else {
                        chooseLayoutImageCount
                    }

                    // falls es gar nicht geht, dann gebe null zurück...
                    if(null != chooseLayoutImageCount) {
                        designSortedAfterImageCount[chooseLayoutImageCount]!!
                    } else {
                        null
                    }
                } else {
                    // die erstellten filterungen abspeichern
                    designSortedAfterImageCount[coverImgCount] = filterForPictureCount
                    filterForPictureCount
                }
            }

            // Layoutwahl im GlobalErrorQueue ausführen
            GlobalErrorQueue.run(context) {
                // The page size of the group's single-page cut is the product size that the layout
                // scaling in `chooseBestLayout` divides by.
                val docSize = (calendarProject.model.get() as ProjectDocumentCalendar)
                    .getPlaneBounds(groupId, PlaneType.SinglePageCut)
                    .vec4f().rectSize()

                // The DPI passed to the assigner is 254 times the editor's production density.
                val dpi = 254 * ceweEditor.prodParam.density.production

                val selectedBestLayoutAndSubImages
                        = chooseBestLayout(
                    calendarProject.dsPool,
                    docSize,
                    dpi,
                    designForGroup!!,
                    imageIds
                )

                // Speicherort der Layoutauswahl in einem reinen Id-matching abspeichern
                groupsAndBestLayoutsByImageCount[groupId] = selectedBestLayoutAndSubImages.second
                val chosenDesign = selectedBestLayoutAndSubImages.first
                // The design is referenced in the model by element id and file path. It is set on
                // the group document fetched before the queue ran.
                val xd = ProjectDocumentCalendar.DesignEntry(
                    chosenDesign.designElementId,
                    chosenDesign.filePath.toString()
                )
                (calendarProject.model.get() as ProjectDocumentCalendar).setDesign(groupDoc.id, xd)
            }
        }
        // The editor is updated with the copied settings, not the original ones passed to
        // `initWithoutDesign`. The images are applied after this update, further down.
        progress.notifyProgress(0.2f)

        // Calender Objekt updaten
        ceweEditor.updateCalendar(calendarProject.data, myCalendarSettings)

        progress.notifyProgress(0.7f)
        // The stylesheet is skipped when it is null or the literal string "null".
        infoAssist.designElementStyleSheet?.let {
            if(it.equals("null") == false) {
                ceweEditor.updateStyleSheetForAllGroups(it)
            }
        }

        // Zum Schluss noch dem Cover ein Bild zuweisen
        val coverIdin = selectTheTotallyBestImageForTheCoverWhichIsDefinitelyNotJustPickingARandomPhotoOutOfAllTheSelectedOnesButAsLongAsThereIsNoGoodAlternativeWeWillDoSoNonetheless(
            mappedFromGroupIdToId
        )
        // prüfe ob ein cover-bild gewählt wurde...
        if(null != coverIdin) {
            val coverGroup = (calendarProject.model.get() as ProjectDocumentCalendar).getGroup(GroupId.Cover)
            UtilWDYPPM.applyImagesToGroup(coverGroup, dsp, coverIdin)
        }

        // bilderliste an die jeweilige art der auswahl und des designs anpassen
        mappedFromGroupIdToId.keys.forEach { groupIdForImageSet ->
            if(groupIdForImageSet == GroupId.Cover) {
                return@forEach
            }
            val group = (calendarProject.model.get() as ProjectDocumentCalendar).getGroup(groupIdForImageSet)
            // Gruppen ohne zugeordnete Bilder überspringen
            val idlist = groupsAndBestLayoutsByImageCount[groupIdForImageSet] ?: return@forEach
            UtilWDYPPM.applyImagesToGroup(group, dsp, *idlist.toTypedArray())
        }

        // Kalendarium obj mit dem neu erworbenen Inhalt speichern
        calendarProject.save(CWProject.SafeKind.Auto)

        progress.notifyProgress(0.75f)

        // preview speichern
        UtilProject.savePreview(
            PPE_Calendar(context, calendarProject),
            calendarProject,
            512,
            256
        )

        progress.notifyProgress(1f)

        return calendarProject
    }


    /**
     * Sortiert die Designs aufsteigend nach der Anzahl ihrer Bildplatzhalter und übernimmt sie,
     * bis die Anzahl kleiner als die des vorherigen Designs ist.
     */
    private fun filterOutDesignsWithoutPaddingBetweenImages(designs: List<DesignDocument>): List<DesignDocument> {
        // Walks the designs in the comparator's order and keeps each one until a design has fewer
        // placeholders than the one before it; that design and all after it are dropped. For
        // example, counts 1, 2, 2, 3, 1, 4 keep the first four. An empty input gives an empty
        // list.
        val filteredDesigns = ArrayList<DesignDocument>()

        var lastLayoutImageCount = 0

        for (design in designs.sortedWith(AutogeneratorCALFilterOutDesignsWithoutPaddingBetweenImagesInlinedSortedByClosure())) {
            if (lastLayoutImageCount > design.imagePlaceholderCount) {
                break
            }
            filteredDesigns.add(design)
            lastLayoutImageCount = design.imagePlaceholderCount
        }
        return filteredDesigns
    }

    /**
     * With two or more documents a uniformly random index is taken. `Math.random()` is in [0, 1),
     * so 3 documents and 0.9 give index 2. With one document it is returned, and an empty list
     * throws on `[0]`.
     */
    private fun getOneDesignDocumentOutOfList(listOfDocuments: List<DesignDocument>): DesignDocument {
        return when (listOfDocuments.count()) {
            in 2..Int.MAX_VALUE -> {
                val randomIndex = (Math.random() * listOfDocuments.count()).toInt()
                listOfDocuments[randomIndex]
            }
            else -> {
                listOfDocuments[0]
            }
        }
    }


    /**
     * Pools every group's ids, keeping duplicates, so a photo listed in two groups is twice as
     * likely to be drawn. It returns one at a random index, for example index 4 for 5 ids and
     * 0.99, or null when no ids exist.
     */
    private fun selectTheTotallyBestImageForTheCoverWhichIsDefinitelyNotJustPickingARandomPhotoOutOfAllTheSelectedOnesButAsLongAsThereIsNoGoodAlternativeWeWillDoSoNonetheless(mappedSelection: Map<GroupId, Collection<Id>>): Id? {
        val pooledIds = ArrayList<Id>()
        mappedSelection.values.forEach {
            pooledIds.addAll(it)
        }
        return if(pooledIds.size > 0) {
            pooledIds[(pooledIds.size * Math.random()).toInt()]
        } else {
            null
        }
    }

}
