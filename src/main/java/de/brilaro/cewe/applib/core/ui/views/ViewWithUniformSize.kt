/*
 * Makes several FrameLayouts share a width and/or height: views naming the same bucket resource id
 * grow to the largest size any of them measured. Buckets live in a process-wide list of weak
 * references and are found or created by id. Each holds the shared size plus a count of attached
 * views, and the size resets to 0 when that count drops to 0 or the configuration changes.
 * onMeasure first measures normally, then raises the result to the bucket's value and measures
 * again with an exact spec so children fit the new size. A view measured before a larger size
 * arrived keeps its smaller size until it is measured again.
 */
package de.brilaro.cewe.applib.core.ui.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.FrameLayout
import de.brilaro.cewe.applib.core.R
import java.lang.ref.WeakReference
import java.util.LinkedList
import kotlin.math.min

/**
 * FrameLayout whose width and/or height is shared with all views using the same
 * bucket id: each view grows to the largest size measured within its bucket.
 */

open class ViewWithUniformSize @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
):
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Shared state of one bucket: value is the largest size recorded so far in pixels, and
     * refCount counts views that use it and are attached to a window.
     */
    protected class BucketValue(val id: Int) {

        private var refCount = 0

        var value = 0

        @Synchronized
        fun addRef() {
            refCount++
        }

        @Synchronized
        fun delRef() {
            // When the last attached view leaves, the stored size is cleared so the next views
            // collect it afresh.
            if (--refCount <= 0) {
                value = 0
            }
        }
    }

    protected companion object {
        /**
         * Holds only weak references, so a bucket disappears once no view field points to it;
         * cleared entries are pruned in getBucket.
         */
        val buckets: LinkedList<WeakReference<BucketValue>> = LinkedList()

        @Synchronized
        fun getBucket(id: Int): BucketValue? {
            // 0 is the default when the bucket attribute is missing and means no sharing.
            if (id == 0) {
                return null
            }
            var bucket: BucketValue? = null
            val iter = buckets.iterator()
            // Walks the whole list to prune every cleared entry. The last match wins, though the
            // creation below keeps one live bucket per id.
            while (iter.hasNext()) {
                val nextEntity = iter.next()
                val nextVal = nextEntity.get()
                if (nextVal == null) {
                    iter.remove()
                } else if (nextVal.id == id) {
                    bucket = nextVal
                }
            }

            if (bucket == null) {
                bucket = BucketValue(id)
                buckets.add(WeakReference(bucket))
            }

            return bucket
        }
    }

    /*******************************************************************************
     * Public / protected part
     *******************************************************************************/

    protected var widthBucket: BucketValue? = null

    protected var heightBucket: BucketValue? = null

    /***********************************************************
     * Constructors
     ***********************************************************/

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ViewWithUniformSize, defStyleAttr, 0).let {
            try {
                setWidthBucket(it.getResourceId(R.styleable.ViewWithUniformSize_widthBucket, 0))
                setHeightBucket(it.getResourceId(R.styleable.ViewWithUniformSize_heightBucket, 0))
            } finally {
                it.recycle()
            }
        }
    }

    /***********************************************************
     * View related stuff
     ***********************************************************/

    private fun getSetSize(isWidth: Boolean, newVal: Int? = null): Int {
        // Returns the measured size after an optional update, so when newVal is given the result
        // is newVal.
        return if (isWidth) {
            if (newVal != null) {
                setMeasuredDimension(newVal, measuredHeight)
            }

            measuredWidth
        } else {
            if (newVal != null) {
                setMeasuredDimension(measuredWidth, newVal)
            }

            measuredHeight
        }
    }

    private fun manageBucketValue(measureSpec: Int, bucketValue: BucketValue, isWidth: Boolean): Boolean {
        // An EXACTLY spec fixes the size, so the bucket is neither read nor raised.
        if (MeasureSpec.getMode(measureSpec) != MeasureSpec.AT_MOST && MeasureSpec.getMode(measureSpec) != MeasureSpec.UNSPECIFIED)
            return false

        val originalSize = getSetSize(isWidth)
        var newBucketValue = originalSize
        // The bucket only grows, and the recorded value is capped by a non-zero spec size. With
        // bucket 120, a view measuring 150 under AT_MOST 140 records 140 and becomes 140, while a
        // view measuring 80 becomes 120.
        if (newBucketValue > bucketValue.value) {
            val sizeBySpec = MeasureSpec.getSize(measureSpec)
            bucketValue.value = if (sizeBySpec > 0) min(newBucketValue, sizeBySpec) else newBucketValue
        }

        newBucketValue = getSetSize(isWidth, bucketValue.value)
        // True when the size changed, telling onMeasure to measure the children again.
        return newBucketValue != originalSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var newWidthMeasureSpec: Int? = null
        var newHeightMeasureSpec: Int? = null
        widthBucket?.let {
            if (manageBucketValue(widthMeasureSpec, it, true)) {
                newWidthMeasureSpec = makeMeasureSpec(measuredWidth, EXACTLY)
            }
        }

        heightBucket?.let {
            if (manageBucketValue(heightMeasureSpec, it, false)) {
                newHeightMeasureSpec = makeMeasureSpec(measuredHeight, EXACTLY)
            }
        }

        if (newWidthMeasureSpec != null || newHeightMeasureSpec != null) {
            // The second pass uses an EXACTLY spec at the bucket size so the FrameLayout lays out
            // its children to fill it; the unchanged dimension keeps the caller's spec.
            super.onMeasure(
                    newWidthMeasureSpec ?: widthMeasureSpec,
                    newHeightMeasureSpec ?: heightMeasureSpec)
        }
    }

    fun setWidthBucket(bucketId: Int) {
        // References are counted only while attached, so the old bucket is released and the new
        // one taken only then; before attachment, onAttachedToWindow does the counting.
        if (isAttachedToWindow) {
            widthBucket?.delRef()
        }

        widthBucket = getBucket(bucketId)
        if (isAttachedToWindow) {
            widthBucket?.addRef()
        }
    }

    fun setHeightBucket(bucketId: Int) {
        if (isAttachedToWindow) {
            heightBucket?.delRef()
        }

        heightBucket = getBucket(bucketId)
        if (isAttachedToWindow) {
            heightBucket?.addRef()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        widthBucket?.addRef()
        heightBucket?.addRef()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        widthBucket?.delRef()
        heightBucket?.delRef()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Clears the shared sizes so the next measure pass collects the maximum under the new
        // configuration.
        widthBucket?.value = 0
        heightBucket?.value = 0
    }
}
