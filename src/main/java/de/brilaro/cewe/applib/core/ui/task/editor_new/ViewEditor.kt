/*
 * Hosts the photo editor screen: it inflates one of two editor layouts, chosen by the display
 * rotation, and puts a long-lived TextureViewWidget where the layout's placeholder was. It wires
 * the bottom-bar buttons and binds an EditorEngine to the inflated views. The engine calls back
 * through EditorEngineBindings: loadPage renders the page's group and zooms to the image area, and
 * onWorkingImageUpdate starts a background resolution check whose result shows or hides the DPI
 * warning on the main thread. While attached, a display listener rebuilds everything when a phone
 * flips between the two landscape rotations. A rebuild must unbind the engine before the views are
 * cleared and init runs again.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManager.DisplayListener
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.brilaro.wdg.RectF

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.UIProperties
import de.brilaro.android.core.utils.UtilsAndroid.contextToActivity
import de.brilaro.android_native.vut_jni.vec4d
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.editor_new.util.SinglePendingJobThreads
import de.brilaro.cewe.applib.core.ui.views.RotationView
import de.brilaro.cewe.applib.core.ui.views.editor.EditorBottombar
import de.brilaro.cewe.applib.core.utils.getImageMatrix
import de.brilaro.cewe.grendelppm.TextureViewWidget
import de.brilaro.cewe.grendelppm.context.decoder.ImageInputDecoder
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.grendelppm.util.getPlaneBounds
import de.brilaro.cewe.grendelppm.widget.WidgetGroup
import de.brilaro.cewe.grendelppm.widget.WidgetProject
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.Group
import de.brilaro.cewe.wdyppm.v1.GroupId
import de.brilaro.cewe.wdyppm.v1.PlaneType
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import de.brilaro.dsError.GlobalErrorQueue

import std.datasource.abstractions.dao.Id

/**
 * Responsibility is to
 * 1. listen to screen changes in order to reconfigure the render view if the grip hand changes
 * 2. receive a bound projectModel on which this editor should work
 * 3. to notify any changes on the user image and other relevant details to the caller
 */
class ViewEditor(context: Context) : FrameLayout(context), EditorEngineBindings {
    private var mProjectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>? = null
    /**
     * Created once and reused across rebuilds; init moves this same instance into each newly
     * inflated rotator.
     */
    private val mTextureView: TextureViewWidget = TextureViewWidget(context)
    private val mEngine: EditorEngine = EditorEngine(mTextureView)
    private var mLayoutResourceId: Int = 0
    /**
     * Cached so that later loadPage calls only replace the widget group instead of building a new
     * decoder and render mode.
     */
    private var mWidgetProject: WidgetProject? = null

    var onClickDone: OnClickListener? = null
    var onClickCancel: OnClickListener? = null
    var onClickRotateProduct: OnClickListener? = null
    var onClickSwap: OnClickListener? = null
    /**
     * Runs the DPI checks, keyed by area image id, and posts their results back to the UI.
     */
    private val checkerThreads: SinglePendingJobThreads = SinglePendingJobThreads(this)

    /**
     * brauche ich um die richtigen Layouts (before/after rotation) auszuwählen
     */
    private var mScreenRotation = 0

    private val mDisplayManager: DisplayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    /**
     * Rebuilds the layout when the grip hand changes
     */
    private val mDisplayListener: DisplayListener = object : DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayRemoved(displayId: Int) {
        }

        override fun onDisplayChanged(displayId: Int) {
            // The old rotation is kept before it is overwritten so that the transition can be
            // compared.
            val tmpPreviousRotation = mScreenRotation
            val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val d = wm.defaultDisplay
            mScreenRotation = d.rotation

            //Wechsel zwischen den beiden Querformat-Ausrichtungen
            if ((mScreenRotation == Surface.ROTATION_90 && !UIProperties.IsScreenTablet() && tmpPreviousRotation == Surface.ROTATION_270)
                || (mScreenRotation == Surface.ROTATION_270 && !UIProperties.IsScreenTablet() && tmpPreviousRotation == Surface.ROTATION_90)) {
                // An empty Configuration is passed only to reuse the rebuild path;
                // onConfigurationChanged ignores its argument.
                onConfigurationChanged(Configuration())
            }
        }
    }

    init {
        // The id is set once here, not in init, because the same view instance survives every
        // rebuild.
        mTextureView.id = R.id.case_editor_render_view
        init()
    }

    /**
     * Nutzen wir für Setup
     */
    private fun init() {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = wm.defaultDisplay
        mScreenRotation = d.rotation

        // Only a non-tablet at ROTATION_270 gets the left-hand layout; every other rotation, and
        // every tablet, uses the default one.
        mLayoutResourceId = if (mScreenRotation == Surface.ROTATION_270 && !UIProperties.IsScreenTablet()) {
            R.layout.project_editor_grendel_left_hand
        } else {
            R.layout.project_editor_grendel
        }

        val inflatedView: View = LayoutInflater.from(context).inflate(mLayoutResourceId, this)
        val rotationView: RotationView = findViewById(R.id.case_editor_render_view_rotator)

        /***************************************** Render Widget  */

        //Bei diesem Vorgehen übernimmt die Hauptview die Layouteigenschaften des Placeholders
        val placeholderView = findViewById<View>(R.id.case_editor_render_view_placeholder)
        // The texture view takes over the placeholder's layout params and padding, so the XML
        // layout controls its size and insets.
        val softParams = placeholderView.layoutParams
        mTextureView.setPadding(
            placeholderView.paddingLeft,
            placeholderView.paddingTop,
            placeholderView.paddingRight,
            placeholderView.paddingBottom,
        )
        // Clearing the rotator removes the placeholder before the texture view is added in its
        // place.
        rotationView.removeAllViews()
        rotationView.addView(mTextureView, softParams)

        val dpiWarning: ImageView = findViewById(R.id.case_editor_dpi_warning)
        dpiWarning.isClickable = true
        dpiWarning.setOnClickListener {
            LowResolutionHint(context).show()
        }

        /***************************************** Buttons  */
        val bottomBar: EditorBottombar = findViewById(R.id.case_editor_bottom_bar)
        // Done first persists the engine's data and posts onClickDone to the main thread only from
        // the persistence callback, so the caller sees saved state.
        bottomBar.setListener(EditorBottombar.ButtonShorthand.DONE) { view ->
            mEngine.persistData(view.context) {
                main.runLater {
                    onClickDone?.onClick(view)
                }
            }
        }
        // These handlers read the properties at click time, so callers may assign onClickCancel or
        // onClickSwap after construction.
        bottomBar.setListener(EditorBottombar.ButtonShorthand.CANCEL) { view ->
            onClickCancel?.onClick(view)
        }
        bottomBar.setListener(EditorBottombar.ButtonShorthand.SWAP) { view ->
            onClickSwap?.onClick(view)
        }
        //------------------------------------

        // Die Engine mit den Views verknüpfen
        mEngine.bindToView(this, inflatedView)

        // Reassigned at the end of every init. It opens the file picker only when a project model
        // is bound, preselecting the current user image, or nothing if none is set.
        onClickSwap = OnClickListener {
            mProjectModel?.let {
                val listOfNotNull = listOfNotNull(getUserImageId())
                ActivityFilePicker.startFilePickerForResult(
                    contextToActivity(context),
                    "",
                    listOfNotNull,
                    1,
                    1
                )
            }
        }
    }

    /**
     * Sets the user image from an id, cropped to the center.
     */
    fun setUserImageIdCropCenter(id: Id) {
        mEngine.setUserImageIdCropCenter(id)
    }

    /**
     * Sets the user image from an id.
     */
    fun setUserImageId(id: Id) {
        mEngine.setWorkingImageId(id)
    }

    /**
     * Binds the project model and the optional area id to the editor.
     */
    fun setProjectModel(
        projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>,
        areaId: String? = null
    ) {
        // The model is kept locally only as the swap handler's guard; the engine does the actual
        // loading.
        mProjectModel = projectModel
        mEngine.setProjectModel(context, projectModel, areaId)
    }

    /******************************* Activity lifecycle  */
    override fun refreshDrawableState() {
        // Refreshes the render view's state instead of calling the superclass implementation.
        mTextureView.refreshRenderState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Order matters: the engine is unbound from the old views, the texture view is detached
        // from the old rotator so it can be re-added, then the layout is cleared and rebuilt.
        mEngine.unbind()
        findViewById<RotationView>(R.id.case_editor_render_view_rotator).removeAllViews()
        removeAllViews()
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener lives only while the view is attached and is removed in
        // onDetachedFromWindow.
        mDisplayManager.registerDisplayListener(mDisplayListener, handler)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mDisplayManager.unregisterDisplayListener(mDisplayListener)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        // The engine writes its state into the same bundle under its own keys, next to the
        // superstate.
        bundle.putParcelable("superstate", super.onSaveInstanceState())
        mEngine.saveState(bundle)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A null state is ignored, and then neither the superclass nor the engine restores
        // anything.
        val bundle: Bundle? = state as Bundle?
        if (bundle == null) {
            return
        }
        // Reads the key written in onSaveInstanceState; both must stay in sync.
        val superstate = bundle["superstate"] as Parcelable
        super.onRestoreInstanceState(superstate)
        mEngine.restoreState(bundle)
    }

    /******************************************************** Data override for return values  */
    fun getUserImageId(): Id? {
        // Null when the engine has no working area.
        return mEngine.mWorkingArea?.image
    }

    fun getUserImageMatrix(): Matrix? {
        // The matrix is derived from the engine's current working area each time it is called.
        return mEngine.mWorkingArea?.let { getImageMatrix(it) }
    }

    fun getGroupId(): GroupId? {
        return mEngine.mProjectModel?.group?.id
    }

    /****************************************************** Engine  */
    @Synchronized
    private fun checkDPI(projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>, areaImage: AreaImage) {
        // The resolution check runs off the UI thread, one job per area image id, and exceptions
        // are logged through GlobalErrorQueue. The result is applied on the UI thread: the warning
        // is visible when the image is too low-resolution and gone otherwise. findViewById is
        // null-checked because the layout may have been rebuilt meanwhile.
        checkerThreads.switchThreadOrEnqueueIgnoreInterrupt(areaImage.getId()) {
            GlobalErrorQueue.runLogError(context) {
                val lowResolutionPict = projectModel.isUserImageResolutionTooLow(areaImage)
                checkerThreads.main {
                    findViewById<ImageView>(R.id.case_editor_dpi_warning)?.also { dpiWarning ->
                        dpiWarning.visibility = if (lowResolutionPict) {
                            VISIBLE
                        } else {
                            GONE
                        }
                    }
                }
            }
        }
    }

    override fun getWidgetProject(): WidgetProject? {
        return mWidgetProject
    }

    override fun onWorkingImageUpdate(
        projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>,
        areaImage: AreaImage
    ) {
        checkDPI(projectModel, areaImage)
    }

    override fun loadPage(
        projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>,
        group: Group,
        plane: PlaneType,
        areaImage: AreaImage?,
    ) {

        // The plane bounds of the group define the widget group that is rendered.
        val bounds = getPlaneBounds(group, plane)
        val widgetGroup = WidgetGroup(group, bounds)
        // An existing WidgetProject is reused by swapping its widget. Otherwise a new one is built
        // with a decoder over the project's dsp and the editable-inner-matrix selection mode.
        val widgetProject = mWidgetProject?.apply {
            widget = widgetGroup
        } ?: WidgetProject(
            ImageInputDecoder(projectModel.dsp),
            RenderMode(RenderMode.Selection.AreaWithEditableInnerMatrix, RenderMode.ModesEditor),
            widgetGroup,
        )
        mWidgetProject = widgetProject
        mTextureView.renderWidget(widgetProject)
        // With an area image, the view zooms to its rectangle, copied into a RectF and passed as
        // left, top, right, bottom.
        if (areaImage != null) {
            val area = RectF()
            areaImage.area.get(area)
            mTextureView.zoomInOn(
                vec4d(
                    area.left,
                    area.top,
                    area.right,
                    area.bottom,
                )
            )
        }
    }
}
