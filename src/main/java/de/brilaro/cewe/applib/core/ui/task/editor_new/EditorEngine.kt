package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.graphics.Matrix
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View

import com.brilaro.wdg.Dimension
import com.brilaro.wdg.RectF
import com.brilaro.wdg.UtilBitmap

import de.brilaro.android.core.concurrent.main
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureScopes
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.FeatureFactory
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.IEditorFeature
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.bindSafely
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.applib.core.utils.inverse
import de.brilaro.cewe.applib.core.utils.mappedVector
import de.brilaro.cewe.applib.core.utils.mappedPoint
import de.brilaro.cewe.applib.core.utils.rotationDegree
import de.brilaro.cewe.applib.core.utils.fitMatrix
import de.brilaro.cewe.applib.core.utils.imageMatrix
import de.brilaro.cewe.grendelppm.TextureViewWidget
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.touch.TouchedElement
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Markers
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.cewe.wdyppm.v1.SubGroupCategory
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM
import de.brilaro.core.concurrent.executors.ForkedExecutorService
import de.brilaro.wdg.android.AndroidGraphics

import java.lang.ref.WeakReference
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Logger

import std.datasource.VFS
import std.datasource.abstractions.dao.Id

/**
 * The [EditorEngine] is the central point of the editor and bundles nearly all operations of the editor.
 * Interactions of the user with the editor view is forwarded directly to [EditorEngine] or indirectly throughout
 * the editor widget features, definitions act are identified by the user interactions with the view.
 *
 */
class EditorEngine(val mTextureView: TextureViewWidget) {

    /**
     * Ids of the areas that were edited
     */
    private val mEditedAreas: MutableSet<String> = LinkedHashSet<String>()

    /**
     * Every state change in a editing area was marked with this boolean
     * if its true, the current working area will saved to the edited areas
     */
    internal val mCurrentAreaChanged = AtomicBoolean(false)

    /**
     * The currently selected area image.
     */
    var mWorkingArea: AreaImage? = null

    /**
     * The editing project model contains every data information of the current editing project
     */
    var mProjectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>? = null

    /**
     * The bindings of the view the engine is bound to.
     */
    var mBindings: EditorEngineBindings? = null

    /**
     * The view that the current definition is bound to.
     */
    var mLayout: View? = null

    /**
     * Every editing feature(definition) are load into this array cache to bind the definition to a new designed view
     */
    private val mFeatures = ArrayList<Pair<EditorFeatureScopes, IEditorFeature>>()

    /**
     * Listeners of the touch gestures (movement, click, ..) on the mainview.
     */
    private val mGestureListenerList = ArrayList<WeakReference<EditorGestureDetector.EditorGestureListener>>()

    /**
     * The elements touched by the last selective touch event on the mainview.
     */
    var mSelectionList: List<TouchedElement>? = null

    /**
     * Listeners which are notified when the image of the working area changes
     */
    private val mImageUpdateListener = ArrayList<WeakReference<ImageUpdateListener>>()

    /**
     * A worker which handles the touch gestures on the editor main view
     */
    private val mTouchExecutor: ForkedExecutorService

    /**
     * A sequential worker which handles every editing operation on the mainview
     */
    private val mEditingExecutor: ForkedExecutorService

    private val mGestureDetector: EditorGestureDetector

    init {
        // Touch handling and image editing get separate single-threaded executors, so gesture
        // callbacks never wait on a running matrix update.
        mTouchExecutor = ForkedExecutorService(1, mTextureView.viewThreads.threadGroup)
        mEditingExecutor = ForkedExecutorService(1, mTextureView.viewThreads.threadGroup)
        mTextureView.addTouchListener(object : TextureViewWidget.TouchListener {
            override fun isSelective(motionEvent: MotionEvent): Boolean {
                return motionEvent.action == MotionEvent.ACTION_DOWN
            }

            override fun onTouch(
                event: MotionEvent,
                wasSelective: Boolean,
                elements: List<TouchedElement>
            ) {
                // Only ACTION_DOWN events are selective, so the selection list holds what was
                // under the finger when the gesture began and is reused for the later click.
                if (wasSelective) mSelectionList = elements
                mGestureDetector.onMotionEvent(event)
            }
        })
        // The detector is assigned after the touch listener is registered; the listener only reads
        // it when an event arrives, by which time construction has finished.
        mGestureDetector = EditorGestureDetector(object : EditorGestureDetector.EditorGestureListener {
            override fun onClick(motionEvent: MotionEvent) {
                val touchedElements = mSelectionList ?: return
                val touchedIds =
                    touchedElements.map { it.element as? Area }.mapNotNull { it?.id }.toList()

                mTouchExecutor.submit {
                    applyOnReferencesAndRemoveDead(mGestureListenerList) { it.onClick(motionEvent) }

                    val pm = mProjectModel ?: return@submit
                    val workingArea = mWorkingArea

                    val workingAreaId = workingArea?.area?.id
                    // A click on the already selected area keeps the current selection and does
                    // nothing else.
                    if (workingAreaId != null && touchedIds.contains(workingAreaId)) return@submit

                    // Touched areas are tried in order and the first one selectArea accepts wins;
                    // areas without an image, outside an editable subgroup, or with a fixed inner
                    // matrix are skipped.
                    val selectedId = touchedIds.firstOrNull { selectArea(it) }

                    // Only a click that hits no selectable area clears the selection, and only
                    // when the project model allows having no area selected.
                    if (workingAreaId != null && selectedId == null) {
                        if (pm.allowNullSelection()) {
                            deselectArea()
                        }
                    }
                }
            }

            override fun onDrag(deltaX: Float, deltaY: Float) {
                mTouchExecutor.submit {
                    applyOnReferencesAndRemoveDead(mGestureListenerList) {
                        it.onDrag(
                            deltaX,
                            deltaY
                        )
                    }
                }
            }

            override fun onZoom(deltaZoom: Float, px: Float, py: Float) {
                mTouchExecutor.submit {
                    applyOnReferencesAndRemoveDead(mGestureListenerList) {
                        it.onZoom(
                            deltaZoom,
                            px,
                            py
                        )
                    }
                }
            }

            override fun onStart(motionEvent: MotionEvent) {
                mTouchExecutor.submit {
                    if (mWorkingArea != null) {
                        addRenderModes(RenderMode.ModesEditMove)
                    }
                    applyOnReferencesAndRemoveDead(mGestureListenerList) {
                        it.onStart(
                            motionEvent
                        )
                    }
                }
            }

            override fun onDone() {
                mTouchExecutor.submit {
                    // Listeners are notified before the edit-move render modes are removed,
                    // matching onStart which adds the modes before notifying.
                    applyOnReferencesAndRemoveDead(mGestureListenerList, EditorEngineMGestureDetectorOnDoneClosure1x1x1)
                    removeRenderModes(RenderMode.ModesEditMove)
                }
            }
        })
    }

    /**
     * Bind a definition and a view to the editor engine.
     */
    fun bindToView(bindings: EditorEngineBindings, layout: View) {
        mBindings = bindings
        mLayout = layout

        // Without a project model only the bindings and layout are kept; features are bound later
        // in setProjectModel.
        val projectModel = mProjectModel ?: return
        // binds the features to the new layout
        mFeatures.forEach { it.second.bindSafely(layout) }

        // updates the features regarding the current working scope (page, area, ..)
        if (mWorkingArea != null) {
            when (projectModel.zoomInOnSelectedArea()) {
                true -> toggleFeatures(EditorFeatureScopes.AREA_ZOOMED)
                else -> toggleFeatures(EditorFeatureScopes.AREA_NON_ZOOMED)
            }
        } else {
            toggleFeatures(EditorFeatureScopes.PAGE)
        }
        // Pushes the working image to the new bindings; it returns early when nothing is selected.
        onWorkingAreaImageUpdate(true)
    }

    /**
     * Deletes the cached definition and the layout reference
     */
    fun unbind() {
        mBindings = null
        mLayout = null
        for (feature in mFeatures) feature.second.unbind()
    }

    /**
     * Selects the next working scope
     */
    fun selectArea(areaId: String): Boolean {
        // Reselecting the current area returns true without reloading, zooming or toggling
        // features.
        if (areaId == mWorkingArea?.area?.id) return true

        Logger.getLogger(EditorEngine::class.java.name).info("Trying to select $areaId")
        val pm = mProjectModel ?: return false

        val area = pm.document.getArea(areaId)

        if (!area.hasAbstraction(AreaImage::class.java)) return false
        if (area.parentSubGroup.id.categories.contains(SubGroupCategory.EDITABLE).not()) return false

        val workingAreaId = mWorkingArea?.area?.id
        // Areas whose inner matrix is fixed cannot become the working area, so their image can
        // never be moved, zoomed or rotated here.
        if (area.markerHelper.restrictions.has(Markers.AreaRestrictionFlag.FIXED_INNER_MATRIX)) return false

        // finalize old selection
        if (mCurrentAreaChanged.getAndSet(false)) {
            if (workingAreaId != null) {
                mEditedAreas.add(workingAreaId)
            }
        }

        // init new selection
        mWorkingArea = area.getAbstraction(AreaImage::class.java)
        onWorkingAreaImageUpdate(true)
        Logger.getLogger(EditorEngine::class.java.name).info("processed workingareaimageupdate")
        if (pm.zoomInOnSelectedArea()) {
            // propagate changes to feature sets

            toggleFeatures(EditorFeatureScopes.AREA_ZOOMED)
            val rect = RectF()
            area.get(rect)
            // The area bounds are converted to left, top, right, bottom order for the zoom target.
            val bounds = vec4d(rect.left, rect.top, rect.right, rect.bottom)

            //change the zoom to the border of the new area
            mTextureView.zoomInOn(bounds)
        } else {
            toggleFeatures(EditorFeatureScopes.AREA_NON_ZOOMED)
        }

        return true
    }

    /**
     * Moves the current working scope to the whole page
     */
    fun deselectArea(visual: Boolean = true) {
        val id = mWorkingArea?.area?.id ?: return
        val pm = mProjectModel ?: return

        // finalize old selection
        if (mCurrentAreaChanged.getAndSet(false)) mEditedAreas.add(id)

        // propagate changes to feature sets
        toggleFeatures(EditorFeatureScopes.PAGE)

        mWorkingArea = null

        // Passing false keeps the current zoom, for callers that change selection without a visual
        // transition.
        if (pm.zoomInOnSelectedArea() && visual) {
            mTextureView.zoomInOn(null)
        }
    }


    fun <T> applyOnReferencesAndRemoveDead(
        list: ArrayList<WeakReference<T>>,
        toApply: (T) -> Unit
    ) {
        synchronized(list) {
            val it = list.iterator()
            while (it.hasNext()) {
                // A listener whose referent was collected is dropped while iterating; live
                // listeners are called under the list lock, so a listener that re-registers on the
                // same list from inside the callback would block other threads until it returns.
                it.next().get()?.let { toApply(it) } ?: it.remove()
            }
        }
    }

    /**
     * add a listener to the touch/background editor operations
     */
    fun addOnEditorGestureListener(listener: WeakReference<EditorGestureDetector.EditorGestureListener>) {
        synchronized(mGestureListenerList) { mGestureListenerList.add(listener) }
    }

    /**
     * Sets a project model(data source), creates its features, loads its current page and selects the given or
     * default area
     */
    fun setProjectModel(
        context: Context,
        projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>,
        areaId: String?
    ) {
        mProjectModel = projectModel
        // Features and edited area ids belong to one project model and are rebuilt or cleared
        // whenever a new model is set.
        mFeatures.clear()
        mEditedAreas.clear()

        for ((scopes, feature) in projectModel.getFeatures()) {
            val f = FeatureFactory.createInstance(feature)
            f.init(this, context)
            mFeatures.add(Pair(scopes, f))
        }

        mLayout?.let {
            for (feature in mFeatures) {
                feature.second.bindSafely(it)
            }
        }

        val currentPage = projectModel.getCurrentPage()
        var currentArea = areaId ?: projectModel.getDefaultArea()?.id

        // first rebuild everything -> then select
        val bindings = mBindings
        if (bindings != null) {
            val group = projectModel.document.getGroup(currentPage.group)
            val plane = currentPage.plane
            bindings.loadPage(projectModel, group, plane)
        }

        // With neither an explicit nor a default area, the page scope is activated; if selectArea
        // rejects the area, no scope is toggled here.
        currentArea?.let { selectArea(it) } ?: kotlin.run { toggleFeatures(EditorFeatureScopes.PAGE) }
    }

    /**
     * Activates the features within the new scope and deactivates the others.
     */
    private fun toggleFeatures(newScope: EditorFeatureScopes) {
        // Feature activation runs on the main thread, so it happens after this call returns and
        // after any work already queued there.
        main.runLater {
            for ((scopes, feature) in mFeatures) {
                when (newScope.within(scopes)) {
                    true -> feature.activate()
                    else -> feature.deactivate()
                }
            }
        }
    }

    /**
     * Reloads the current page
     */
    fun reloadCurrentState() {
        val pm = mProjectModel ?: return
        val bindings = mBindings ?: return
        val currentPage = pm.getCurrentPage()
        // This first call's result is unused; the second call decides whether the working area is
        // passed as the zoom target.
        pm.zoomInOnSelectedArea()
        val overrideArea = if (pm.zoomInOnSelectedArea()) mWorkingArea else null
        bindings.loadPage(
            projectModel = pm,
            group = pm.document.getGroup(currentPage.group),
            plane = currentPage.plane,
            areaImage = overrideArea
        )
    }

    /**
     * refreshes the current draw state
     */
    fun refresh() {
        mBindings?.refreshDrawableState()
    }

    fun setWorkingImageId(id: Id) {
        val workingArea = mWorkingArea ?: return
        setAreaImageId(workingArea, id)
        // The changed flag makes the area be added to the edited set when the selection moves on,
        // and makes saveState include it.
        mCurrentAreaChanged.set(true)
    }

    /**
     * Sets a new image to the given area
     */
    fun setAreaImageId(area: AreaImage, id: Id?) {
        area.setImage(id)

        // Only an update that puts the working area's current image on display notifies image
        // listeners; other areas just trigger a redraw.
        if (id == mWorkingArea?.image) {
            onWorkingAreaImageUpdate(true)
        } else {
            mBindings?.refreshDrawableState()
        }
    }
    /**
     * Set a new image to the working scope | but adjusted to its rotation metadata
     */
    fun setUserImageIdCropCenter(id: Id) {
        // Throws if no project model is set; a missing working area, by contrast, is silently
        // ignored.
        val pm = requireNotNull(mProjectModel)
        val workingArea = mWorkingArea ?: return

        workingArea.setImage(id)
        // The matrix is reset using the image dimension after its rotation metadata is applied, so
        // portrait and rotated images are cropped around their visible orientation.
        UtilWDYPPM.resetMatrixSafely(workingArea) {
            UtilBitmap.getRotatedDimension(
                AndroidGraphics.getInstance(),
                pm.getDsp(),
                id,
                VFS.getCache(),
                false
            ).get() as Dimension
        }

        onWorkingAreaImageUpdate(true)
    }

    /**
     * Moves the current image within the current working/editing scope
     */
    fun moveImage(deltaX: Float, deltaY: Float) {
        updateWorkingMatrix { areaImage, matrix ->
            val worldToUserImageProjectionMatrix = getUserImageProjectionMatrix(areaImage) ?: return@updateWorkingMatrix
            val userImageMovement = worldToUserImageProjectionMatrix.mappedVector(deltaX, deltaY)
            // preTranslate applies the movement in image coordinates before the existing matrix,
            // so dragging follows the finger regardless of current scale or rotation.
            matrix.preTranslate(userImageMovement[0], userImageMovement[1])
        }
    }

    /**
     * Rotates the current image within the current working/editing scope
     */
    fun rotateImage(delta: Float) {
        updateWorkingMatrix(updateFunc = EditorEngineRotateImageClosure(delta))
        onWorkingAreaImageUpdate(false)
    }

    /**
     * Set a new value to the image data element to rotate the current image
     */
    fun setRotation(rotation: Float) {
        val workingArea = mWorkingArea
        // Converts an absolute angle into a delta from the current matrix rotation; with no
        // working area the current rotation counts as 0, so setRotation(90) asks for a 90 degree
        // turn.
        val delta =
            rotation - (workingArea?.imageMatrix?.rotationDegree ?: 0f)
        rotateImage(delta)
    }

    /**
     * Scale the current image within the current working/editing scope
     */
    fun zoomImage(deltaZoom: Float, px: Float, py: Float) {
        updateWorkingMatrix { areaImage, matrix ->
            val worldToUserImageProjectionMatrix = getUserImageProjectionMatrix(areaImage) ?: return@updateWorkingMatrix
            val zoomPixelCoord = worldToUserImageProjectionMatrix.mappedPoint(px, py)
            // The pivot is mapped into image coordinates so the image grows around the touched
            // point, e.g. a deltaZoom of 1.1 enlarges it by 10% around the pinch center.
            matrix.preScale(deltaZoom, deltaZoom, zoomPixelCoord[0], zoomPixelCoord[1])
        }

        onWorkingAreaImageUpdate(false)
    }

    private fun updateAreaMatrix(area: AreaImage, triggerRefresh: Boolean = true, updateFunc: (Matrix) -> Unit) {
        // Must run off the main thread because it blocks on loading the image dimension.
        main.assertNotInMain()

        val pm = mProjectModel ?: return

        val matrix = area.imageMatrix
        val image = area.image ?: return

        updateFunc(matrix)

        val scale = UtilBitmap.getRotatedDimension(
            AndroidGraphics.getInstance(),
            pm.getDsp(),
            image,
            VFS.getCache(),
            false
        ).get() as Dimension
        // After the user change, the matrix is fitted against the area size and rotated image size
        // before being written back to the area.
        matrix.fitMatrix(area.area.width, area.area.height, scale.width.toFloat(), scale.height.toFloat())
        area.imageMatrix = matrix

        if (triggerRefresh) mBindings?.refreshDrawableState()
    }

    private fun updateWorkingMatrix(triggerRefresh: Boolean = true, updateFunc: (AreaImage, Matrix) -> Unit) {
        val workingArea = mWorkingArea ?: return

        // All matrix edits run on one single-threaded executor, so successive drags, zooms and
        // rotations apply in the order they were requested.
        mEditingExecutor.submit {
            updateAreaMatrix(
                area = workingArea,
                triggerRefresh = triggerRefresh,
                updateFunc = EditorEngineUpdateWorkingMatrixClosure1x1(updateFunc, workingArea, this)
            )
        }
    }

    /**
     * Overrides the current data from a area image with the given value array
     */
    fun setMatrixValues(area: AreaImage, values: FloatArray) {
        // Uses the same sequential executor as the gesture edits, so restored values are not
        // interleaved with a running edit.
        mEditingExecutor.submit { updateAreaMatrix(area) { it.setValues(values) } }
    }

    /**
     * Persists the current project data
     */
    fun persistData(context: Context, callBack: Runnable) {
        val pm = mProjectModel ?: return
        pm.persistData(context, callBack)
    }

    /**
     * Add additional rendering modes to the view.
     */
    fun addRenderModes(modes: List<Int>) {
        val renderFeature = mBindings?.getWidgetProject() ?: return
        renderFeature.addModes(modes)
        if (mWorkingArea != null) {
            // During a gesture the render selection is narrowed to the working area.
            val areaId = mWorkingArea!!.area.id
            renderFeature.mode = renderFeature.mode.copy(RenderMode.Selection.AreaWithId(areaId))
        }
    }

    /**
     * Removes additional/custom rendering modes from the current renderer
     */
    fun removeRenderModes(modes: List<Int>) {
        val renderFeature = mBindings?.getWidgetProject() ?: return
        renderFeature.removeModes(modes)
    }

    private fun onWorkingAreaImageUpdate(updatedId: Boolean) {
        val pm = mProjectModel ?: return
        val workingArea = mWorkingArea ?: return
        // The bindings are updated before listeners; nothing happens without both a project model
        // and a working area.
        mBindings?.onWorkingImageUpdate(pm, workingArea)

        applyOnReferencesAndRemoveDead(
            mImageUpdateListener,
            EditorEngineOnWorkingAreaImageUpdateClosure(pm, workingArea, updatedId)
        )
    }

    fun addImageUpdateListener(listenerRef: WeakReference<ImageUpdateListener>) {
        synchronized(mImageUpdateListener) { mImageUpdateListener.add(listenerRef) }
    }

    /**
     * The saved state of an edited area | can restore the area in a recreated view
     */
    class StateEditedArea(
        val areaId: String,
        val matrixValues: FloatArray,
        val imageId: Id?
    ) : Parcelable {

        companion object CREATOR : Parcelable.Creator<StateEditedArea> {
            override fun createFromParcel(source: Parcel): StateEditedArea {
                val areaId = source.readString()!!
                val matrixValues = source.createFloatArray()!!
                val imageId = source.readSerializable() as Id?

                return StateEditedArea(
                    areaId = areaId,
                    matrixValues = matrixValues,
                    imageId = imageId
                )
            }

            override fun newArray(size: Int): Array<StateEditedArea?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        /**
         * Field order here must match createFromParcel exactly: area id string, then the float
         * array, then the serializable image id.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(areaId)
            dest.writeFloatArray(matrixValues)
            dest.writeSerializable(imageId)
        }
    }

    /**
     * Holds every StateEditedArea state object | can restore every edit data in a recreated view
     */
    class State(val editedAreaStates: List<StateEditedArea>) : Parcelable {
        companion object CREATOR : Parcelable.Creator<State> {
            override fun createFromParcel(source: Parcel): State {
                // The count written first by writeToParcel tells how many StateEditedArea records
                // follow; each is read in sequence from the same parcel, so the per-area format
                // must not change independently.
                val stateCount = source.readInt()
                val editedAreaStates = ArrayList<StateEditedArea>(stateCount)
                for (i in 0 until stateCount) {
                    val euPresentation = StateEditedArea.CREATOR.createFromParcel(source)
                    editedAreaStates.add(euPresentation)
                }
                return State(
                    editedAreaStates = editedAreaStates
                )
            }

            override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(editedAreaStates.size)

            for (stateEditedArea in editedAreaStates) {
                stateEditedArea.writeToParcel(dest, flags)
            }
        }
    }

    private fun getUserImageProjectionMatrix(areaImage: AreaImage): Matrix? {
        val worldToViewProjectionMatrix = mTextureView.getScaledRootMatrix() ?: return null
        val worldToAreaProjectionMatrix = AreaHelper.getOuterMatrix(areaImage.area)
        val worldToUserImageProjectionMatrix =
            Matrix(worldToViewProjectionMatrix).apply {
                preConcat(worldToAreaProjectionMatrix)
            }.apply {
                    preConcat(areaImage.imageMatrix)
                }
        // The forward chain maps user image space to view space (view root, then area outer
        // matrix, then image matrix); its inverse turns view-space touch deltas and pivots into
        // user image coordinates, so preTranslate and preScale act in the image's own space.
        return worldToUserImageProjectionMatrix.inverse()
    }

    /**
     * Saves the state of every edited area and of the changed working area.
     */
    fun saveState(out: Bundle) {
        val areaImages = LinkedHashSet<AreaImage>()

        val projectModel = mProjectModel
        if (projectModel != null) {
            val document = projectModel.document
            if (document != null) {
                // Edited area ids are resolved to their current area images so the saved values
                // reflect the latest matrix and image; the set removes duplicates.
                areaImages += mEditedAreas.map {
                    document.getArea(it).getAbstraction(AreaImage::class.java) as AreaImage
                }
            }
        }
        // The working area is only saved if it changed since it was selected, because it joins
        // mEditedAreas only on deselection.
        if (mWorkingArea != null && mCurrentAreaChanged.get()) areaImages += mWorkingArea!!
        val states = ArrayList<StateEditedArea>(areaImages.size)
        areaImages.forEach { area ->
            val areaId = area.area.id
            // An android Matrix has nine values, read here in row-major order.
            val matrixValues = FloatArray(9)
            area.imageMatrix.getValues(matrixValues)
            val imageId = area.image

            states += StateEditedArea(areaId, matrixValues, imageId)
        }
        out.putParcelable(EditorEngine::class.java.name, State(states))
    }

    /**
     * restores every saved state instance from a previous saved bundle instance
     * It restores the area id, the matrix values and the image id
     */
    fun restoreState(savedState: Bundle) {
        val editedAreas = savedState.getParcelable<State>(EditorEngine::class.java.name) ?: return
        for (editedArea in editedAreas.editedAreaStates) {
            // Requires the project model to be set before restoring; a missing model throws.
            val area = mProjectModel!!.document.getArea(editedArea.areaId).getAbstraction(AreaImage::class.java) as AreaImage

            setAreaImageId(area, editedArea.imageId)
            // The image is set first so the matrix update works against the restored image; the
            // matrix itself is applied later on the editing executor.
            setMatrixValues(area, editedArea.matrixValues)

            // Restored areas count as edited so a later saveState writes them again.
            mEditedAreas.add(editedArea.areaId)
        }
    }
}
