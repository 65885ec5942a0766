/*
 * Turns raw touch events into editor gestures. One finger produces start, drag deltas and done,
 * plus a click for quick taps. Two fingers produce pinch zoom factors with a pivot point.
 * Positions from the previous event are kept in two arrays. Two reset flags make the next event
 * after a finger lifts take new starting positions rather than report a jump. Three or more
 * fingers stop zooming until the count drops back to two.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new

import android.view.MotionEvent
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.pow
import kotlin.math.sqrt

class EditorGestureDetector {
    /**
     * Index of the finger treated as first in two-pointer events; the other finger is read at 1 -
     * mMainPointer.
     */
    private var mMainPointer: Int = 0
    /**
     * Set when one of two fingers lifts, so the next one-finger event takes its position as the
     * new drag baseline.
     */
    private var mResetFirstPointersZero = AtomicBoolean(false)
    /**
     * Set when a finger lifts from two or three, so the next two-finger event re-reads both
     * baseline positions.
     */
    private var mResetZeroBoth = AtomicBoolean(false)
    private var mZooming = AtomicBoolean(false)
    private var mMoving = AtomicBoolean(false)
    /**
     * Slot 0 holds the main pointer's last position, and slot 1 holds the other pointer's last
     * position in two-finger mode.
     */
    private var mPreviousXArray = FloatArray(2)
    private var mPreviousYArray = FloatArray(2)
    private var mTempX: Float = 0.toFloat()
    private var mTempY: Float = 0.toFloat()
    private var mTempZ: Float = 0.toFloat()
    private var mListener: EditorGestureListener? = null
    private var mActionDownTimestamp = 0L;
    private val _TAP_TIMEFRAME_IN_MILLIS = 200

    constructor() {}

    constructor(listener: EditorGestureListener) {
        this.mListener = listener
    }

    fun onMotionEvent(event: MotionEvent) {
        if (event.pointerCount == 1) {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                mActionDownTimestamp = System.currentTimeMillis()
                if (mListener != null)
                    mListener!!.onStart(event);
            }
            // onDone is sent on every one-finger release. onClick follows only when the press
            // lasted under _TAP_TIMEFRAME_IN_MILLIS, so a 150 ms press counts but a 250 ms press
            // does not.
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                val currentTimestamp = System.currentTimeMillis()
                if (mListener != null)
                    mListener!!.onDone()
                if (currentTimestamp - mActionDownTimestamp < _TAP_TIMEFRAME_IN_MILLIS) {
                    // click in time frame
                    if (mListener != null) mListener!!.onClick(event)
                }
            }
            // After a reset this also runs for a MOVE, so the next delta is zero and the listener
            // gets onDrag(0, 0) instead of a jump.
            if (event.actionMasked == MotionEvent.ACTION_DOWN || mResetFirstPointersZero.get()) {
                mPreviousXArray[0] = event.x
                mPreviousYArray[0] = event.y
                mMainPointer = event.actionIndex
                mMoving.set(true)
                mResetFirstPointersZero.set(false)
            }
            if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                if (mMoving.get()) {
                    mTempX = event.x - mPreviousXArray[0]
                    mTempY = event.y - mPreviousYArray[0]
                    mPreviousXArray[0] = event.x
                    mPreviousYArray[0] = event.y
                    mListener?.onDrag(mTempX, mTempY)
                }
            }
        } else if (event.pointerCount == 2) {
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
                mResetFirstPointersZero.set(true)
                mResetZeroBoth.set(true)
                mZooming.set(false)
            } else {
                // Any two-finger event other than a release turns dragging off, and only the
                // one-finger baseline path turns it back on.
                mMoving.set(false)
                if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN || mResetZeroBoth.get()) {
                    mPreviousXArray[0] = event.getX(mMainPointer)
                    mPreviousYArray[0] = event.getY(mMainPointer)
                    mPreviousXArray[1] = event.getX(1 - mMainPointer)
                    mPreviousYArray[1] = event.getY(1 - mMainPointer)
                    mZooming.set(true)
                    mResetZeroBoth.set(false)
                }
                if (event.actionMasked == MotionEvent.ACTION_MOVE) {
                    if (mZooming.get()) {
                        // The zoom factor is the current finger distance divided by the previous
                        // distance, or 1 when the previous distance is zero. For example, fingers
                        // moving from 100 px apart to 150 px apart give 1.5. The pivot is the
                        // midpoint of the previous positions.
                        mTempX = sqrt((event.getX(mMainPointer) - event.getX(1 - mMainPointer)).toDouble().pow(2.0).toFloat() + (event.getY(mMainPointer) - event.getY(1 - mMainPointer)).toDouble().pow(2.0).toFloat()).toFloat()
                        mTempY = sqrt((mPreviousXArray[mMainPointer] - mPreviousXArray[1 - mMainPointer]).toDouble().pow(2.0).toFloat() + (mPreviousYArray[mMainPointer] - mPreviousYArray[1 - mMainPointer]).toDouble().pow(2.0).toFloat()).toFloat()
                        mTempZ = 1.0f
                        if (mTempY != 0.0f) {
                            mTempZ = mTempX / mTempY
                        }
                        mTempX = Math.min(mPreviousXArray[1 - mMainPointer], mPreviousXArray[mMainPointer]) + Math.abs(mPreviousXArray[1 - mMainPointer] - mPreviousXArray[mMainPointer]) / 2f
                        mTempY = Math.min(mPreviousYArray[1 - mMainPointer], mPreviousYArray[mMainPointer]) + Math.abs(mPreviousYArray[1 - mMainPointer] - mPreviousYArray[mMainPointer]) / 2f
                        mPreviousXArray[0] = event.getX(mMainPointer)
                        mPreviousYArray[0] = event.getY(mMainPointer)
                        mPreviousXArray[1] = event.getX(1 - mMainPointer)
                        mPreviousYArray[1] = event.getY(1 - mMainPointer)
                        mListener?.onZoom(mTempZ, mTempX, mTempY)
                    }
                }
            }
        }
        // A third finger stops zooming. Dropping back to two fingers turns zooming on again and
        // requests fresh baselines, so the pinch resumes without a jump.
        if (event.pointerCount > 2) {
            if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.pointerCount == 3) {
                mResetZeroBoth.set(true)
                mZooming.set(true)
            } else {
                mZooming.set(false)
            }
        }
    }


    interface EditorGestureListener {
        fun onStart(motionEvent: MotionEvent)

        fun onClick(motionEvent: MotionEvent)

        fun onDrag(deltaX: Float, deltaY: Float)

        fun onZoom(deltaZoom: Float, px: Float, py: Float)

        fun onDone()
    }
}
