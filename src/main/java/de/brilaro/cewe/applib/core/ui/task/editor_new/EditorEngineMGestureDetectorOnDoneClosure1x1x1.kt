/*
 * Stateless function object that calls onDone on whichever gesture listener it is given.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

internal object EditorEngineMGestureDetectorOnDoneClosure1x1x1 : (EditorGestureDetector.EditorGestureListener) -> Unit {
    override fun invoke(it: EditorGestureDetector.EditorGestureListener) {
        it.onDone()
    }
}
