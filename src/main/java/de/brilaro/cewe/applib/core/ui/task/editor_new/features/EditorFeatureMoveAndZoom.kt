/*
 * Passes drag and zoom gestures from the engine to its moveImage and zoomImage, but only between
 * activate and deactivate. init builds the listener and registers it with the engine through a
 * WeakReference. activate and deactivate flip an AtomicBoolean that each callback checks. The
 * feature needs no views, so bind and unbind do nothing.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new.features

import android.content.Context
import android.view.MotionEvent
import android.view.View
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorEngine
import de.brilaro.cewe.applib.core.ui.task.editor_new.EditorGestureDetector
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Moves and zooms the image in response to drag and zoom gestures while active.
 */
class EditorFeatureMoveAndZoom : IEditorFeature {
    private val mIsActive = AtomicBoolean(false)
    /**
     * The engine gets only a weak reference, so this field keeps the listener reachable. Without
     * it, the listener could be collected and gestures would stop arriving.
     */
    private lateinit var mGestureListener: EditorGestureDetector.EditorGestureListener

    override fun init(editingEngine: EditorEngine, context: Context) {

        mGestureListener = object : EditorGestureDetector.EditorGestureListener {
            override fun onStart(motionEvent: MotionEvent) {
            }

            override fun onClick(motionEvent: MotionEvent) {
            }

            override fun onDrag(deltaX: Float, deltaY: Float) {
                // Gestures that come before activate or after deactivate are dropped.
                if (!mIsActive.get()) return

                editingEngine.moveImage(deltaX, deltaY)
            }

            override fun onZoom(deltaZoom: Float, px: Float, py: Float) {
                if (!mIsActive.get()) return

                editingEngine.zoomImage(deltaZoom, px, py)
            }

            override fun onDone() {
            }

        }
        editingEngine.addOnEditorGestureListener(WeakReference(mGestureListener))
    }

    override fun activate() {
        mIsActive.set(true)
    }

    override fun deactivate() {
        mIsActive.set(false)
    }

    override fun requiredViews(): List<Int> {
        return listOf()
    }

    override fun bind(layout: View) {
    }

    override fun unbind() {

    }
}
