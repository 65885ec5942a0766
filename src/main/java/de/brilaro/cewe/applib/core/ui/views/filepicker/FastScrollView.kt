/*
 * Adds a fast-scroll overlay to a RecyclerView. A handle follows the list's scroll fraction, and
 * dragging the handle scrolls the list to the matching fraction; a handle label and a column of
 * track labels show where the user is. build wires everything: a scroll listener on the list, a
 * touch listener on the handle, label data taken from the labeler, and label view creation posted
 * for later. Scroll and touch events are turned into FastScrollState notifications, and the first
 * listener, registered in init, runs the reveal animations and the delayed hide animations.
 * offsetMapNew collects adapter-position-to-scroll-offset pairs while scrolling, and
 * fixTrackLabels later uses them to place track labels along the track.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.FastScrollViewBinding
import de.brilaro.cewe.applib.core.utils.getViewThreads

import java.util.TreeMap

import kotlin.math.roundToInt

//TODO("HORIZONTAL SROLLING MISSES IMPLEMENTATION")
class FastScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attrs, style) {
    val tag = "FastScrollView"
    /**
     * Inflated with attachToParent true, so the inflated layout is a child of this FrameLayout;
     * binding.root is passed to ConstraintSet.applyTo, so it serves as the constraint container
     * for the generated track labels.
     */
    val binding = FastScrollViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Assigned in build; validate reads it on every layout pass, so build has to run before this
     * view is laid out.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Label data with duplicate texts removed, in labeler order; entry i belongs to
     * trackLabelViews[i], an index pairing that fixTrackLabels depends on.
     */
    private val trackLabelValues: MutableList<TrackLabel> = mutableListOf()
    /**
     * Text views made by createTrackLabels, one per entry of trackLabelValues and in the same
     * order, which is also top-to-bottom stacking order.
     */
    private val trackLabelViews: MutableList<TextView> = mutableListOf()

    private val listeners: MutableList<FastScrollStateListener> = mutableListOf()

    /**
     * Scroll range at the time the offsets in offsetMapNew were recorded; 0 means no range has
     * been measured yet.
     */
    var lastMeasureRange: Int = 0
    /**
     * Adapter position of the child chosen by getReferencedPosition on the most recent scroll
     * event.
     */
    var lastPosition: Int = 0
    /**
     * Handle position as a fraction 0..1 of the free track length; written by list scrolling while
     * not engaged and by the touch listener while dragging.
     */
    var lastPercentPassedOnScreen: Float = 0F
    /**
     * Sorted by adapter position, so fixTrackLabels can use lastKey and walk keys in ascending
     * order to find the closest recorded offset.
     */
    var offsetMapNew = TreeMap<Int, Int>()

    private var showImagePositions = false

    /**
     * True from ACTION_DOWN on the handle until ACTION_UP or ACTION_CANCEL; while true, list
     * scroll events leave the handle where the finger put it.
     */
    private var isEngaged = false
    private var fastScrollDirection: FastScrollDirection = FastScrollDirection.VERTICAL

    private lateinit var labeler: FastScrollLabeler
    private var labelAnimationTimer: CountDownTimer? = null
    private var handleAnimationTimer: CountDownTimer? = null
    /**
     * Maps label text to the number of items from that label's position up to the next label's
     * position; filled by createPrioritizedMap and read by priorityCheck.
     */
    private val prioritizedMap: MutableMap<String, Int> = mutableMapOf()
    /**
     * When true, validate never hides the overlay and createTrackLabels creates nothing.
     */
    private var handleOnly = false

    /**
     * The built-in listener ignores a notification whose state equals currentScrollState, so
     * repeated notifications do not restart the hide timers or re-run the reveal animations.
     */
    init {
        registerListener(object : FastScrollStateListener {
            override fun onScrollStateChanged(state: FastScrollState) {
                if (state != currentScrollState) {
                    when (state) {
                        // List moving without the handle: show the handle, and start the delayed
                        // hide of the labels.
                        FastScrollState.SCROLLING_IN_RV -> {
                            currentScrollState = FastScrollState.SCROLLING_IN_RV
                            animateHandle(true)
                            animateLabels(false)
                        }

                        FastScrollState.SCROLLING_WITH_HANDLE -> {
                            currentScrollState = FastScrollState.SCROLLING_WITH_HANDLE
                            animateHandle(true)
                            animateLabels(true)
                        }

                        // Both handle and labels start their delayed hide; each timer checks the
                        // state again when it fires.
                        FastScrollState.NOT_SCROLLING -> {
                            currentScrollState = FastScrollState.NOT_SCROLLING
                            animateLabels(false)
                            animateHandle(false)
                        }
                    }
                }
            }
        })
    }

    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Picks range, extent and offset for the configured axis.
                val (totalRange, visibleRange, scrollOffset) = when (fastScrollDirection) {
                    FastScrollDirection.HORIZONTAL -> {
                        Triple(
                            recyclerView.computeHorizontalScrollRange(),
                            recyclerView.computeHorizontalScrollExtent(),
                            recyclerView.computeHorizontalScrollOffset()
                        )
                    }

                    FastScrollDirection.VERTICAL -> {
                        Triple(
                            recyclerView.computeVerticalScrollRange(),
                            recyclerView.computeVerticalScrollExtent(),
                            recyclerView.computeVerticalScrollOffset()
                        )
                    }
                }
                // An empty list has range 0, and the fraction below divides by it.
                if (totalRange == 0) return
                // Reduces to offset / (range - extent). Example: range 10000, extent 2000, offset
                // 4000 gives (4000 + 4000/8000*2000)/10000 = 0.5; offset 8000 gives 1.0.
                val percentPassedOnScreen =
                    (scrollOffset + (scrollOffset.toFloat() / (totalRange - visibleRange) * visibleRange)) / totalRange


                val trackLength = trackLength
                // Example: track 1000, handle 100, fraction 0.5 places the handle at 450.
                val finalOffset = (trackLength - handleLength) * percentPassedOnScreen
                // While dragging, the touch listener owns the handle position and the fraction.
                if (!isEngaged) {
                    lastPercentPassedOnScreen = percentPassedOnScreen
                    moveHandle(finalOffset)
                }
                // getReferencedPosition reads lastPercentPassedOnScreen, so it must already be
                // updated for this event.
                lastPosition = getReferencedPosition(recyclerView)
                updateHandleLabel()
                if (lastMeasureRange == 0) {
                    lastMeasureRange = totalRange
                }
                // When the total range changes, earlier offsets are rescaled proportionally.
                // Example: 500 recorded at range 10000 becomes 600 at range 12000.
                if (lastMeasureRange != totalRange) {
                    val newMap = TreeMap<Int, Int>()
                    for (value in offsetMapNew) {
                        newMap[value.key] =
                            (value.value.toFloat() / lastMeasureRange.toFloat() * totalRange.toFloat()).toInt()
                    }
                    offsetMapNew = newMap
                    lastMeasureRange = totalRange
                }
                // Records this scroll's offset for the referenced position, replacing any earlier
                // value for that position.
                offsetMapNew[lastPosition] = scrollOffset
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Visibility is re-evaluated on every scroll-state change.
                validate()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // An idle list during a drag is ignored; ACTION_UP sends NOT_SCROLLING
                    // instead.
                    if (!isEngaged) notifyListeners(FastScrollState.NOT_SCROLLING)
                } else {
                    if (isEngaged) notifyListeners(FastScrollState.SCROLLING_WITH_HANDLE)
                    else notifyListeners(FastScrollState.SCROLLING_IN_RV)
                }
            }
        }

    /**
     * Consumes down, move, up and cancel events on the handle; other actions return false.
     */
    private val touchListener: OnTouchListener = OnTouchListener { _, event ->
        val position = IntArray(2)
        // Window position of the overlay, subtracted from the raw pointer coordinate to get a
        // position relative to the overlay.
        binding.root.getLocationInWindow(position)
        val (offsetX, offsetY) = Pair(position[0], position[1])
        when (event.action and event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps parent views from taking over the gesture while the handle is held.
                requestDisallowInterceptTouchEvent(true)
                // Only the first event engages the handle, stops any fling and announces handle
                // scrolling.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    isEngaged = true
                    recyclerView.stopScroll()
                    notifyListeners(FastScrollState.SCROLLING_WITH_HANDLE)
                }
                val halfHandleLength = handleLength / 2
                val y: Float = when (fastScrollDirection) {
                    FastScrollDirection.VERTICAL -> event.rawY
                    FastScrollDirection.HORIZONTAL -> event.rawX
                }
                val offset: Int = when (fastScrollDirection) {
                    FastScrollDirection.VERTICAL -> offsetY
                    FastScrollDirection.HORIZONTAL -> offsetX
                }

                // Centers the handle under the finger. Example: rawY 600, overlay at y 100, handle
                // 100 gives 450; on a 1000 track that is 450/900 = 0.5.
                val newOffset = y - offset - halfHandleLength
                lastPercentPassedOnScreen =
                    (newOffset / (trackLength - handleLength)).coerceIn(0.0f, 1.0f)
                // Scrolls the list to the fraction that was just set.
                safeScrollToPercent(recyclerView)
                moveHandle(newOffset)

                // Labels are created on the first touch that finds none and has content; that
                // event does not position them, and later events go to the reposition branch.
                if (trackLabelViews.size == 0 && recyclerView.computeVerticalScrollRange() > 0 && trackLabelValues.isNotEmpty()) createTrackLabels()
                else {
                    // Requires an adapter on the list.
                    val size = recyclerView.adapter!!.itemCount
                    val total = recyclerView.computeVerticalScrollRange()
                    val visibleRange = recyclerView.computeVerticalScrollExtent()
                    val scrollOffset = recyclerView.computeVerticalScrollOffset()
                    fixTrackLabels(size, total, visibleRange, scrollOffset)
                }
                true
            }

            // Ends the drag; the built-in listener then starts the delayed hides.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                notifyListeners(FastScrollState.NOT_SCROLLING)
                isEngaged = false
                true
            }

            else -> false
        }
    }
    private var currentScrollState: FastScrollState = FastScrollState.NOT_SCROLLING
    private var labelAnimator = AnimatorSet()
    private var handleAnimator = AnimatorSet()

    /**
     * Hiding waits 1500 ms after the last trigger; hiding animates for 600 ms and revealing for
     * 300 ms.
     */
    private val animationFadeDelay = 5 * 300L
    private val hideAnimationDuration = 2 * 300L
    private val revealAnimationDuration = 300L


    /**
     * Connects the overlay to a list and a labeler. Label data, the priority map, the listeners
     * and the initial hidden state are set up right away, and label views are created later
     * through post. handleOnly keeps only the handle, with no track labels.
     */
    fun build(
        recyclerView: RecyclerView,
        labeler: FastScrollLabeler,
        handleOnly: Boolean = false
    ) {
        // Reads from the application configuration whether labels show numeric item positions
        // instead of label text.
        binding.root.getViewThreads().switchThreadIgnoreInterrupt {
            val mConfiguration =
                AbsApplicationCewe.getMConfiguration(context)
            showImagePositions =
                mConfiguration.getPhotoworldConfiguration().showImagePosition()
        }
        this.handleOnly = handleOnly
        this.recyclerView = recyclerView
        this.labeler = labeler
        trackLabelValues.clear()
        // distinctBy keeps the first label for each text, so later duplicates are dropped.
        val uniqueLabels = labeler.trackLabels.distinctBy {
            it.label
        }.toMutableList()
        trackLabelValues.addAll(uniqueLabels)
        // Needs recyclerView and the deduplicated trackLabelValues, so it must come after both
        // assignments above.
        createPrioritizedMap()
        recyclerView.addOnScrollListener(scrollListener)
        binding.handle.setOnTouchListener(touchListener)
        // Starts the delayed hide for the labels.
        animateLabels(false)
        // Matches the initial currentScrollState, so the built-in listener does nothing; only
        // listeners registered elsewhere receive it.
        notifyListeners(FastScrollState.NOT_SCROLLING)
        // Deferred through the view's message queue, so the widths read by createTrackLabels are
        // taken later than build.
        this.post {
            createTrackLabels()
        }
        validate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        validate()
    }


    /**
     * Shows the overlay only if the list's vertical scroll range is at least 3.5 times the overlay
     * height and the adapter has items or is absent. Example: an overlay of 800 px needs a range
     * of at least 2800 px. In handleOnly mode the overlay is never hidden here; only the handle
     * text is removed.
     */
    private fun validate() {
        if (!handleOnly) {
            //Hide view if the recyclerView content does not fill at least was is shown up to 3.5 times
            val numberOfItemsFitInParent = recyclerView.computeVerticalScrollRange() >= binding.root.height * 3.5
            val adapterAvailableWithContent = recyclerView.adapter?.let { it.itemCount > 0 } ?: true
            binding.root.isVisible = numberOfItemsFitInParent && adapterAvailableWithContent
        } else {
            binding.handleInfo.isGone = true
        }
    }

    /**
     * Revealing cancels a pending hide, forces a running animation to its end, and slides the
     * labels in. Hiding restarts a single-shot timer that slides the labels out after
     * animationFadeDelay, unless the handle is being dragged at that moment.
     */
    private fun animateLabels(reveal: Boolean) {
        if (reveal) {
            val animatorList = mutableListOf<Animator>()
            labelAnimationTimer?.let {
                it.cancel()
                // Ends the animator only when a hide timer was pending, so a hide in progress
                // jumps to its end state before the reveal.
                labelAnimator.end()
            }
            labelAnimationTimer = null
            if (!labelAnimator.isRunning) {
                binding.handleInfo.isVisible = true
                trackLabelViews.forEach {
                    animatorList.add(
                        createRevealingAnimation(
                            it,
                            ((binding.root.width - binding.handle.width) - it.width).toFloat()
                        )
                    )
                }
                labelAnimator = AnimatorSet()
                labelAnimator.playTogether(animatorList)
                labelAnimator.start()
            }
        } else {
            labelAnimationTimer?.cancel()
            labelAnimationTimer =
                object : CountDownTimer(animationFadeDelay, animationFadeDelay) {
                    override fun onTick(millisUntilFinished: Long) { /*do nothing*/
                    }

                    override fun onFinish() {
                        // Checked when the timer fires, because the state may have changed during
                        // the delay.
                        if (currentScrollState != FastScrollState.SCROLLING_WITH_HANDLE) {
                            val animatorList = mutableListOf<Animator>()
                            binding.handleInfo.isGone = true
                            trackLabelViews.forEach {
                                animatorList.add(
                                    createHidingAnimation(
                                        it,
                                        binding.root.width.toFloat()
                                    )
                                )
                            }
                            labelAnimator = AnimatorSet()
                            labelAnimator.playTogether(animatorList)
                            labelAnimator.start()
                        }
                    }
                }.start()
        }
    }

    /**
     * Sets the handle text for lastPosition. An invalid label hides the text; a valid one is shown
     * only while dragging and otherwise keeps its current visibility.
     */
    private fun updateHandleLabel() {
        val fastScrollLabel = labeler.getHandleLabelByPos(lastPosition)
        if (showImagePositions) {
            binding.handleInfo.text = fastScrollLabel.position.toString()
        } else {
            binding.handleInfo.text = fastScrollLabel.label
        }
        if (!fastScrollLabel.valid) {
            binding.handleInfo.isGone = true
            return
        }
        if (currentScrollState == FastScrollState.SCROLLING_WITH_HANDLE) {
            binding.handleInfo.isVisible = true
        }

    }

    /**
     * Rounds to five decimals, then to four. Example: 0.123456 gives 0.12346, then 0.1235.
     */
    private fun round4Digits(value: Float): Float {
        return (((value * 100000).roundToInt().toFloat() / 100000) * 10000).roundToInt()
            .toFloat() / 10000
    }

    /**
     * Scrolls by the gap between the current offset and the offset that matches the rounded
     * fraction. Example: range 10000, extent 2000, fraction 0.5 gives target 4000; from offset
     * 3500 it scrolls by 500.
     */
    private fun safeScrollToPercent(recyclerView: RecyclerView) {
        val roundedPercent = round4Digits(lastPercentPassedOnScreen)

        val (totalRange, visibleRange, scrollOffset) = when (fastScrollDirection) {
            FastScrollDirection.VERTICAL -> {
                Triple(
                    recyclerView.computeVerticalScrollRange(),
                    recyclerView.computeVerticalScrollExtent(),
                    recyclerView.computeVerticalScrollOffset()
                )
            }

            FastScrollDirection.HORIZONTAL -> {
                Triple(
                    recyclerView.computeHorizontalScrollRange(),
                    recyclerView.computeHorizontalScrollExtent(),
                    recyclerView.computeHorizontalScrollOffset()
                )
            }
        }

        val optimalScrollOffset =
            (totalRange - visibleRange).toFloat() * roundedPercent
        val difference = (optimalScrollOffset - scrollOffset).toInt()
        if (scrollOffset != optimalScrollOffset.toInt()) {
            // scrolls along the y axis for either direction
            recyclerView.scrollBy(0, difference)
        }
    }

    /**
     * Takes the children kept by the filter closure, ordered by the sort closure, and picks the
     * one at the handle's fraction of that list. Example: 5 children at fraction 0.5 gives index
     * 2, and fraction 1.0 gives the last child. With no children it returns 0.
     */
    private fun getReferencedPosition(recyclerView: RecyclerView): Int {
        val start = recyclerView.children
            .filter(FastScrollViewGetReferencedPositionViewsClosure(recyclerView.paddingTop, recyclerView))
            .toList().sortedWith(FastScrollViewGetReferencedPositionInlinedSortedByClosure())
        if (start.isEmpty()) {
            return 0
        }
        val positionInCurrentPage =
            ((start.size - 1) * lastPercentPassedOnScreen).toInt()
        return recyclerView.getChildAdapterPosition(start[positionInCurrentPage])
    }

    /**
     * Moves the thumb, clamped to 0..trackLength-handleLength so it stays on the track.
     */
    private fun moveHandle(finalOffset: Float) {
        when (fastScrollDirection) {
            FastScrollDirection.VERTICAL -> binding.thumb.y =
                finalOffset.coerceIn(0.0f, trackLength - handleLength)

            FastScrollDirection.HORIZONTAL -> Log.e(tag, "Horizontal QuickScroll not yet Implemented")
        }
    }

    /**
     * Creates one text view per label, starting transparent and shifted right by the list width.
     * Each view is constrained with its end at the handle's start and its top at the previous
     * label's bottom, or at the root's top for the first, which stacks them in order. Nothing is
     * removed first; the touch listener calls this only while trackLabelViews is empty.
     */
    private fun createTrackLabels() {
        if (!handleOnly) {
            var idBefore = -1
            for (position: TrackLabel in trackLabelValues) {
                val textView = AppCompatTextView(context)
                textView.background = ContextCompat.getDrawable(context, R.drawable.rounded_rectangle)
                textView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white80))
                if (showImagePositions) {
                    textView.text = position.position.toString()
                } else {
                    textView.text = position.label
                }
                textView.textSize = 12F // spdefault dependent on user defaults, fixedview sizes and texts are discouraged
                textView.x = recyclerView.width.toFloat()
                binding.root.addView(textView)
                // The id must exist before the ConstraintSet refers to it.
                textView.id = View.generateViewId()

                //We want the translationSwitch of Labels to come from RecyclerView so we set the End Constraint to the handle's Start
                //We want the Label with an index of 0 on top and succeeding Labels should be in order below
                binding.root.let {
                    val set = ConstraintSet()
                    set.constrainHeight(textView.id, ConstraintSet.WRAP_CONTENT)
                    set.constrainWidth(textView.id, ConstraintSet.WRAP_CONTENT)
                    set.setAlpha(textView.id, 0.0f)
                    set.setTranslationX(textView.id, recyclerView.width.toFloat())
                    set.connect(
                        textView.id,
                        ConstraintSet.END,
                        binding.handle.id,
                        ConstraintSet.START,
                        0
                    )
                    // idBefore starts at -1 and generated ids are positive, so only the first
                    // label goes to the root's top.
                    if (idBefore > 0) set.connect(
                        textView.id,
                        ConstraintSet.TOP,
                        idBefore,
                        ConstraintSet.BOTTOM,
                        0
                    )
                    else set.connect(
                        textView.id,
                        ConstraintSet.TOP,
                        binding.root.id,
                        ConstraintSet.TOP,
                        0
                    )
                    set.applyTo(it)
                }
                idBefore = textView.id
                trackLabelViews.add(textView)
            }

            binding.root.requestLayout()
        }
    }

    /**
     * Sets each label's y from scroll data. Positions at or before the last recorded key use the
     * recorded offsets; later ones are spread between the current offset and the end of the range.
     * Then each label is aligned to the handle and overlaps are resolved.
     */
    private fun fixTrackLabels(
        size: Int,
        total: Int,
        visibleRange: Int,
        currentOffset: Int
    ) {

        val thumbHeight2 = (binding.thumb.height / 2).toFloat() // half of thumb height
        trackLabelValues.forEachIndexed { index, value ->
            val label = trackLabelViews[index]
            val labelHeight2 = label.height / 2 // half of label height
            //if the last key in offsetMapNew is bigger than the represented Position we can use the map directly
            if (offsetMapNew.lastKey() > value.position) {
                // Ends with the offset recorded at the greatest key not above the label's
                // position, or 0 if there is none. Example: map {0:0, 20:3000, 40:6000} and
                // position 30 give 3000.
                var lastOff = 0
                for (position in offsetMapNew) {
                    if (position.key > value.position) {
                        break
                    }
                    lastOff = position.value
                }
                // the recorded offset plus the extent visible at that offset, as a fraction of the scroll range
                val sizeOnScreen = visibleRange * lastOff / total
                // Example: total 10000, extent 2000, lastOff 3000 gives sizeOnScreen 600 and
                // fraction 0.36; with track 1000, thumb 100 and label 40 this is 0.36*900 +
                // (20+50)/2 = 359.
                val finalOffset =
                    (trackLength - thumbHeight2 * 2) * ((sizeOnScreen.toFloat() + lastOff) / total) + (labelHeight2 + thumbHeight2) / 2
                label.y = finalOffset
            } else {
                // At lastPosition 0 these labels keep their current y.
                if (lastPosition > 0) {//calculate off equivalent to lastOffset;
                    // Example: size 100, lastPosition 40, label position 70 gives 30/60 = 0.5.
                    val fractionInCurrentPage =
                        (value.position.toFloat() - lastPosition.toFloat()) / (size.toFloat() - lastPosition.toFloat())
                    // fractionInCurrentPage is 0 at the last referenced position and 1 at the end of the list,
                    // it places the label between the current offset and the end of the scroll range
                    val sizeOnScreen = visibleRange * currentOffset / total
                    // Example: total 10000, extent 2000, offset 3000, fraction 0.5: (3000 +
                    // 0.5*6400 + 600)/10000 = 0.68; times 900 plus 50 minus 10 gives 652.
                    val finalOffset =
                        ((currentOffset + fractionInCurrentPage * (total - currentOffset - sizeOnScreen) + sizeOnScreen) / total) * (trackLength - 2 * thumbHeight2) + thumbHeight2 - labelHeight2 / 2
                    if (finalOffset + 10 > label.y || finalOffset - 10 < label.y) {
                        label.y = finalOffset
                    }

                }
            }
            // Aligns the label's right edge with the handle's left edge.
            label.x = ((binding.root.width - binding.handle.width) - label.width).toFloat()
        }
        assureNoOverlapping()
    }


    /**
     * Walks the labels in order and compares each one with the last label kept visible. A label
     * whose top lies within that label's height is an overlap, and priorityCheck decides which one
     * stays; the loser becomes invisible but keeps its layout space. A label lying above the kept
     * one keeps its current visibility.
     */
    private fun assureNoOverlapping() {
        var lastCheckedTextView: TextView? = null
        for (labelViewInOrder in trackLabelViews) {
            if (lastCheckedTextView == null) {
                labelViewInOrder.isVisible = true
                lastCheckedTextView = labelViewInOrder
            } else {
                if (labelViewInOrder.y >= lastCheckedTextView.y) {//if the current is below the previous
                    if (labelViewInOrder.y <= lastCheckedTextView.y + lastCheckedTextView.height) {//if current is above bottom edge of the previous
                        Log.e(tag, "View is overlapping another one")
                        if (priorityCheck(labelViewInOrder, lastCheckedTextView)) {
                            lastCheckedTextView.isInvisible = true
                            labelViewInOrder.isVisible = true
                            lastCheckedTextView = labelViewInOrder
                        } else {
                            labelViewInOrder.isInvisible = true
                        }
                    } else {
                        labelViewInOrder.isVisible = true
                        lastCheckedTextView = labelViewInOrder
                    }
                }
            }
        }

    }

    /**
     * The label covering more items wins. On equal counts the smaller numeric text wins; if either
     * text is not an integer, the previous label is kept.
     */
    private fun priorityCheck(textView: TextView, lastCheckedTextView: TextView?): Boolean {
        lastCheckedTextView?.let {
            // Counts are looked up by text; when texts are numeric positions, both lookups miss
            // and compare equal, so the smaller number wins.
            val values1 = prioritizedMap[textView.text.toString()]
            val values2 = prioritizedMap[it.text.toString()]
            val number1 = textView.text.toString().toIntOrNull()
            val number2 = it.text.toString().toIntOrNull()
            return (values1 ?: 0) > (values2 ?: 0) || ((values1 == values2) && number1 != null && number2 != null && (number1 < number2))
        }
        Log.e(tag, "NullValue found in priorityCheck")
        return false
    }

    /**
     * Works like animateLabels for the handle. Revealing always restarts the slide-in to
     * translation 0; a hide fires only if the state is still NOT_SCROLLING when the timer ends.
     */
    private fun animateHandle(reveal: Boolean) {
        if (reveal) {
            handleAnimationTimer?.let {
                it.cancel()
                handleAnimator.end()
            }
            handleAnimationTimer = null
            handleAnimator = AnimatorSet()
            handleAnimator.play(
                createRevealingAnimation(
                    binding.handle,
                    0.0f
                )
            )
            handleAnimator.start()

        } else {
            handleAnimationTimer?.cancel()
            handleAnimationTimer =
                object : CountDownTimer(animationFadeDelay, animationFadeDelay) {
                    override fun onTick(millisUntilFinished: Long) { /*do nothing*/
                    }

                    override fun onFinish() {
                        if (currentScrollState == FastScrollState.NOT_SCROLLING) {
                            handleAnimator = AnimatorSet()
                            handleAnimator.play(
                                createHidingAnimation(
                                    binding.handle,
                                    binding.root.width.toFloat()
                                )
                            )
                            handleAnimator.start()
                        }
                    }
                }.start()
        }
    }

    /**
     * Animates translationX from its current value to the target over 300 ms while alpha goes to 1
     * in 150 ms, both starting together.
     */
    private fun createRevealingAnimation(
        view: View,
        translationX: Float
    ): Animator {
        val animatorSet = AnimatorSet()
        val translationAnimation =
            ObjectAnimator.ofFloat(view, "translationX", translationX)
        translationAnimation.duration = revealAnimationDuration
        val alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 1.0f)
        alphaAnimation.duration = revealAnimationDuration / 2
        animatorSet.playTogether(
            translationAnimation,
            alphaAnimation
        )
        return animatorSet
    }

    /**
     * Fades to alpha 0 over 600 ms while sliding to the target translation in 300 ms.
     */
    private fun createHidingAnimation(
        view: View,
        translationX: Float
    ): Animator {
        val animatorSet = AnimatorSet()
        val alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0f)
        alphaAnimation.duration = hideAnimationDuration
        val translationAnimation =
            ObjectAnimator.ofFloat(view, "translationX", translationX)
        translationAnimation.duration = hideAnimationDuration / 2

        animatorSet.playTogether(
            translationAnimation,
            alphaAnimation
        )
        return animatorSet
    }

    /**
     * Walks the labels from last to first; each label gets the items from its position up to the
     * previous boundary. Example: 100 items with labels at 0, 30 and 70 give 30, 40 and 30.
     * Requires an adapter.
     */
    private fun createPrioritizedMap() {
        var size = recyclerView.adapter!!.itemCount
        for (label in trackLabelValues.asReversed()) {
            val values = size - label.position
            size -= values
            prioritizedMap[label.label] = values
        }
    }

    /**
     * In the vertical case the length is the list's height, not the overlay's.
     */
    private val trackLength: Float
        get() = when (fastScrollDirection) {
            FastScrollDirection.VERTICAL -> recyclerView.height.toFloat()
            FastScrollDirection.HORIZONTAL -> binding.root.width.toFloat()
        }

    private val handleLength: Float
        get() = when (fastScrollDirection) {
            FastScrollDirection.VERTICAL -> binding.handle.height.toFloat()
            FastScrollDirection.HORIZONTAL -> binding.handle.width.toFloat()
        }

    /**
     * Listeners are notified in registration order, so the built-in listener from init runs first.
     */
    fun registerListener(listener: FastScrollStateListener) {
        listeners.add(listener)
    }

    private fun notifyListeners(state: FastScrollState) {
        for (listener in listeners) listener.onScrollStateChanged(state)
    }

    enum class FastScrollState {
        SCROLLING_IN_RV,
        SCROLLING_WITH_HANDLE,
        NOT_SCROLLING
    }

    @Suppress("unused")
    enum class FastScrollDirection(val value: Int) {
        HORIZONTAL(1),
        VERTICAL(0)
    }

    /**
     * valid false makes updateHandleLabel hide the handle text.
     */
    @Suppress("unused")
    class HandleLabel(
        val position: Int,
        val label: String,
        @field:Suppress("unused") val valid: Boolean = true
    )

    @Suppress("unused")
    class TrackLabel(val position: Int, val label: String)

    interface FastScrollStateListener {
        fun onScrollStateChanged(state: FastScrollState)
    }

    /**
     * getHandleLabelByPos receives adapter positions from getReferencedPosition; trackLabels is
     * read once, in build.
     */
    interface FastScrollLabeler {
        fun getHandleLabelByPos(pos: Int): HandleLabel
        val trackLabels: MutableList<TrackLabel>
    }

}
