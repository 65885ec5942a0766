/*
 * Provides the rotation controls for the selected image: a seek bar limited to -45 to 45 degrees,
 * a 90 degree button and a reset button, all of which send rotations to the editor engine. The
 * engine reports image changes to a listener that it holds only through a WeakReference, so the
 * listener is kept in a field here to keep it alive. Each reported change rechecks whether the
 * reset button should show. Changes flagged as id updates also set the seek bar from the image
 * matrix. init must run before bind or activate, since both use the lateinit engine.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new.features

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.editor_new.AbsProjectModel
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBar
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBarWithMarker
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorEngine
import de.brilaro.cewe.applib.core.ui.task.editor_new.ImageUpdateListener
import de.brilaro.cewe.applib.core.utils.getImageMatrix
import de.brilaro.cewe.applib.core.utils.getRotationDegree
import de.brilaro.cewe.applib.core.utils.viewThreads
import de.brilaro.cewe.grendelppm.context.style.RenderMode
import de.brilaro.cewe.project.CWProjectPPM
import de.brilaro.cewe.wdyppm.v1.AreaImage
import de.brilaro.cewe.wdyppm.v1.ProjectDocument
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

internal class EditorFeatureImageRotation : IEditorFeature {

    private lateinit var mEngine: EditorEngine
    private var mGroup: Group? = null
    private var mRotationTextView: TextView? = null
    private var mSeekBar: CustomSeekBarWithMarker? = null
    private var mRotationResetButton: View? = null
    private var mRotation90Button: View? = null
    /**
     * Gates checkRotationResetButtonVisibility, so the reset button is only changed while the
     * feature is active.
     */
    private val mIsActive = AtomicBoolean(false)

    /**
     * Stored in a field because the engine keeps only a weak reference to it; without this strong
     * reference the listener could be garbage-collected and stop receiving updates.
     */
    private val mUpdateListener = object : ImageUpdateListener {
        override fun onImageUpdate(
            projectModel: AbsProjectModel<out CWProjectPPM<out ProjectDocument>>,
            areaImage: AreaImage,
            isIdUpdate: Boolean,
        ) {
            checkRotationResetButtonVisibility()
            // Only id updates set the seek bar again from the image matrix; other updates just
            // recheck the reset button.
            if (isIdUpdate) {
                setRotationFromMatrix(areaImage)
            }
        }
    }

    override fun init(
        editingEngine: EditorEngine,
        context: Context,
    ) {
        mEngine = editingEngine
        mEngine.addImageUpdateListener(WeakReference(mUpdateListener))
    }

    override fun bind(layout: View) {
        mRotationTextView = layout.findViewById(R.id.case_editor_text_rotation)
        mSeekBar = layout.findViewById(R.id.case_editor_seekbar)
        mSeekBar?.minValue = -45 // TODO remove hard coded numbers
        mSeekBar?.maxValue = 45
        mRotationResetButton = layout.findViewById(R.id.case_editor_reset_rotation)
        mSeekBar?.setValueListener(object : CustomSeekBar.SeekBarListener {
            override fun onChangedValue(newProgress: Int, oldProgress: Int) {
                // The engine is given relative angles, so only the change is sent; moving from 10
                // to 14 rotates the image by 4 degrees.
                val delta: Int = newProgress - oldProgress
                val deltaAngle = delta.toFloat()
                mRotationTextView?.run {
                    text = newProgress.toString()
                }
                mEngine.rotateImage(deltaAngle)
            }

            // Rotation render modes are added when dragging starts and removed in onDone, so every
            // onStart needs a matching onDone.
            override fun onStart() {
                // switch to the rotation render modes while dragging
                mEngine.addRenderModes(RenderMode.ModesEditRotate)
            }

            override fun onDone() {
                // dragging done, remove the rotation render modes
                mEngine.removeRenderModes(RenderMode.ModesEditRotate)
            }
        })

        mRotation90Button = layout.findViewById(R.id.case_editor_rotate_90)
        mRotation90Button?.apply {
            setOnClickListener {
                // A quarter turn keeps the rounded angle's remainder modulo 90, so the reset
                // button's visibility is unaffected.
                mEngine.rotateImage(-90f)
            }
        }

        mRotationResetButton?.apply {
            setOnClickListener {
                // The seek bar is reset first, and then the engine is given a 360 degree rotation.
                mSeekBar?.resetRotation()
                mEngine.rotateImage(360f)
            }
        }

    }

    /**
     * Only the group and reset button references are cleared; the seek bar, text and 90 degree
     * button stay referenced.
     */
    override fun unbind() {
        mGroup = null
        mRotationResetButton = null
    }

    override fun activate() {
        mIsActive.set(true)
        mSeekBar?.visibility = View.VISIBLE
        mRotationResetButton?.visibility = View.VISIBLE
        mRotation90Button?.visibility = View.VISIBLE
        mRotationTextView?.visibility = View.VISIBLE
        // Runs after mIsActive is set, because the check returns early while the feature is
        // inactive.
        checkRotationResetButtonVisibility()
    }

    override fun deactivate() {
        mIsActive.set(false)
        mSeekBar?.visibility = View.GONE
        mRotationResetButton?.visibility = View.GONE
        mRotation90Button?.visibility = View.GONE
        mRotationResetButton?.visibility = View.GONE
        mRotationTextView?.visibility = View.GONE
    }

    override fun requiredViews(): List<Int> {
        return listOf(
            R.id.case_editor_seekbar,
            R.id.case_editor_reset_rotation,
            R.id.case_editor_rotate_90,
            R.id.case_editor_text_rotation
        )
    }

    /**
     * For example, a rounded angle of 30 or -30 leaves a remainder and shows the button, while 0
     * or 180 hides it; with no working area the button is hidden. Each visibility change is posted
     * through the view's main-thread helper.
     */
    private fun checkRotationResetButtonVisibility() {
        if (!mIsActive.get()) {
            return
        }

        val layoutResetButton = mRotationResetButton ?: return

        // the reset button is only shown if the image is rotated by a non-multiple of 90 degrees
        mEngine.mWorkingArea?.let { workingArea ->
            getImageMatrix(workingArea).run {
                val degrees = getRotationDegree(this).roundToInt()
                layoutResetButton.viewThreads.main {
                    layoutResetButton.visibility = if (degrees % 90 == 0) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                }
            }
        } ?: layoutResetButton.viewThreads.main {
            layoutResetButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Folds the matrix angle into the seek bar range -45 to 45. Kotlin's % keeps the sign of the
     * angle, so 120 gives 30, 80 gives 80 and then -10, and -80 gives -80 and then 10.
     */
    private fun setRotationFromMatrix(areaImage: AreaImage) {
        var degrees = getRotationDegree(getImageMatrix(areaImage)).roundToInt() % 90
        if (degrees > 45) {
            degrees -= 90
        }
        if (degrees < -45) {
            degrees += 90
        }
        mSeekBar?.setValueSilently(degrees)
        // The relayout and the text update are deferred with main.runLater rather than done
        // straight away.
        main.runLater {
            mSeekBar?.requestLayout()
            mRotationTextView?.text = degrees.toString()
        }
    }
}
