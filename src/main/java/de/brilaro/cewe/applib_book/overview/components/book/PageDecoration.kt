/*
 * Draws a book page as a stack of pages around real page content: an inflated layout supplies a
 * content FrameLayout for that content, and this view paints page edges, shadow gradients and
 * spine marks around it. setBookProperties takes the cover, page and spine rectangles in the
 * book's own units, builds ArtworkProperties and ArtworkRuntimeData from them, and requests a
 * relayout. onLayout turns the cover-to-page size difference into margins for the content frame.
 * dispatchDraw scales cover units to the cover frame's pixels and paints the decoration over the
 * children, mirrored for left-hand pages. Once inflation has finished, views added here go into
 * the content frame.
 */
package de.brilaro.cewe.applib_book.overview.components.book

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.book.R
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio
import de.brilaro.view_shadow.ShadowFrame

/**
 * The page decoration displays all n pages as a stack. The actual content is therefore inset to the top/right/bottom or left/top/bottom.
 */
class PageDecoration @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) :
    ShadowFrame(context, attrs, defStyle) {
    /**
     * Assigned in init from the inflated layout; its size sets the pixel scale that dispatchDraw
     * uses for cover units.
     */
    lateinit var coverFrame: ViewFixedAspectRatio
    /**
     * Null only until init finds it; the addView overrides check this to decide where a child
     * goes.
     */
    var contentFrame: FrameLayout? = null
    /**
     * Set by applyArtworkProperties and setBookProperties so that the next onLayout recomputes the
     * content margins even when the view's bounds have not changed; onLayout clears it.
     */
    var forceRelayout = false

    /**
     * Starts as soft-cover, non-lay-flat values, so the view has a shadow drawable and padding
     * before setBookProperties is called.
     */
    var artworkProperties: ArtworkProperties = ArtworkProperties(false, false)
    var artworkRuntimeData: ArtworkRuntimeData = ArtworkRuntimeData()

    /**
     * Geometry and paints for dispatchDraw, in the book's own coordinate units, not pixels.
     * setBookProperties replaces the whole object. Only pageInset is mutable, and onLayout fills
     * it in.
     */
    data class ArtworkRuntimeData(
            val halfSpineWidth: Float = 0.0f,
            val numPages: Int = 0,
            val coverRect: de.brilaro.cewe.wdyppm.v1.Rect = de.brilaro.cewe.wdyppm.v1.Rect(),
            val pageRect: de.brilaro.cewe.wdyppm.v1.Rect = de.brilaro.cewe.wdyppm.v1.Rect(),
            val coverRectPaint: Paint = Paint(),
            val pageRectPaint: Paint = Paint(),
            val spineIndicatorPaint: Paint = Paint(),
            var pageInset: Float =0.0f,
            val rightSide : Boolean = true,
            val isCover : Boolean = false
    )

    /**
     * Inner, so that it can use the outer view's context to load the shadow drawable.
     */
    inner class ArtworkProperties(hardCover: Boolean, layFlat: Boolean) {
        /**
         * The shadow drawable for the pages
         */
        val shadowGradientDrawable: Drawable

        /**
         * Enlarges the cover by that many pixels for hard covers
         */
        val coverExtraSizeHorz: Float

        // Applied half above and half below the cover in setBookProperties, giving 25 units on
        // each side for a hard cover.
        val coverExtraSizeVert: Float

        /**
         * An insets value for the shadow.
         */
        val shadowInset: Rect

        // A lay-flat binding picks a separate page gradient drawable. Both lookups use !!, so a
        // missing drawable resource throws here.
        init {
            shadowGradientDrawable = if (layFlat) {
                ContextCompat.getDrawable(context, R.drawable.photobook_page_gradient_flat)!!
            } else {
                ContextCompat.getDrawable(context, R.drawable.photobook_page_gradient)!!
            }
            // This Rect is mutable, and setBookProperties moves its right value to the left for
            // left-hand pages.
            shadowInset = Rect(0, 2, 5, 5)

            coverExtraSizeHorz = if (hardCover) 70.0f else 0.0f
            coverExtraSizeVert = if (hardCover) 50.0f else 0.0f
        }
    }

    init {
        // Makes the view take part in its own draw pass instead of being treated as a container
        // that only draws its children.
        setWillNotDraw(false)
        // The inflated children are added while contentFrame is still null, so the addView
        // overrides attach them to this view itself.
        View.inflate(context, R.layout.book_page_decoration, this)

        contentFrame = findViewById<FrameLayout>(R.id.content_frame)
        coverFrame = findViewById(R.id.cover_frame) as ViewFixedAspectRatio

        // Sets the default shadow padding so that the first layout already reserves room for the
        // shadow.
        applyArtworkProperties(artworkProperties)
    }

    fun applyArtworkProperties(artworkProperties: ArtworkProperties) {
        // update holders

        this.artworkProperties = artworkProperties


        // ShadowFrame paints its shadow into the padding, so the padding has to equal the shadow
        // inset. With the default inset (0,2,5,5), the content shrinks by 5 pixels horizontally
        // and 7 vertically.
        setPadding(
                artworkProperties.shadowInset.left,
                artworkProperties.shadowInset.top,
                artworkProperties.shadowInset.right,
                artworkProperties.shadowInset.bottom
        )

        // update view

        setShadowInset(artworkProperties.shadowInset)

        // Marks a pending margin update and asks for both a redraw and a layout pass, so that
        // onLayout runs and sees the flag.
        forceRelayout = true
        invalidate()
        requestLayout()
    }

    /**
     * ShadowFrame paints its shadow into the padding, so the shadow inset is the padding.
     */
    private fun setShadowInset(inset: Rect) = setPadding(inset.left, inset.top, inset.right, inset.bottom)

    /**
     * Margins are only recomputed when the bounds change or a property update set forceRelayout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)


        if (changed || forceRelayout) {
            forceRelayout = false

            val frame = contentFrame!!
            // The block captures left, top, right and bottom from this call, but it reads
            // artworkRuntimeData at the time it runs. It can only set pageInset, which
            // setBookProperties resets to 0, if it runs after setBookProperties; until then
            // pageInset stays 0.
            main.runLater {
                val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                // Pixels per cover unit. Example: a view 535 pixels wide over a cover rect 1070
                // units wide gives 0.5.
                val scaleHorz = (right - left) / artworkRuntimeData.coverRect.width
                val scaleVert = (bottom - top) / artworkRuntimeData.coverRect.height
                // Converts the cover/page difference into pixels. Example: a cover width of 1070
                // and a page width of 950, at a scale of 0.5, give a 60-pixel horizontal inset.
                val horzInset = scaleHorz * (artworkRuntimeData.coverRect.width - artworkRuntimeData.pageRect.width)
                val vertInset = scaleVert * (artworkRuntimeData.coverRect.height - artworkRuntimeData.pageRect.height)
                // Stays in cover units because dispatchDraw draws inside the scaled canvas. With
                // the same numbers, (1070-950)/4 = 30 units per stacked page strip.
                artworkRuntimeData.pageInset = ((artworkRuntimeData.coverRect.width - artworkRuntimeData.pageRect.width)/4).toFloat()

                if (!artworkRuntimeData.isCover)
                {
                    // The page is pushed toward the spine. A right page keeps its left edge at the
                    // spine and leaves the stack room on the right; a left page does the reverse.
                    if (artworkRuntimeData.rightSide) {
                        lp.rightMargin = (horzInset).toInt()
                        lp.leftMargin = 0
                    } else {
                        lp.leftMargin = (horzInset).toInt()
                        lp.rightMargin = 0
                    }
                    // The vertical difference is split evenly between top and bottom, so the page
                    // sits centred inside the cover height.
                    lp.topMargin = vertInset.toInt() / 2
                    lp.bottomMargin = lp.topMargin
                }
                else
                {
                    // A cover fills the whole frame, with no page stack around it.
                    lp.rightMargin = 0
                    lp.leftMargin = 0
                    lp.topMargin = 0
                    lp.bottomMargin = 0
                }
                frame.layoutParams = lp
                frame.requestLayout()
            }
        }
    }

    /**
     * The spine rectangle only shifts the cover and page rectangles and provides halfSpineWidth.
     * The numPages value controls how many stacked strips dispatchDraw paints.
     */
    fun setBookProperties(coverRect: de.brilaro.cewe.wdyppm.v1.Rect, pageRect: de.brilaro.cewe.wdyppm.v1.Rect, spineRect: de.brilaro.cewe.wdyppm.v1.Rect, numPages: Int, rightSide: Boolean, layFlat: Boolean, hardCover: Boolean, isCover: Boolean) {
        artworkProperties = ArtworkProperties(hardCover, layFlat)
        // Example: a hard cover of 1000 by 700 gives (1000+70)/(700+25) ≈ 1.476. Only half of the
        // vertical enlargement goes into this ratio.
        coverFrame.setAspectRatio((coverRect.width + artworkProperties.coverExtraSizeHorz) / (coverRect.height + artworkProperties.coverExtraSizeVert / 2.0f))
        if(!rightSide) {
            // Moves the 5-pixel right shadow to the left for left pages, so (0,2,5,5) becomes
            // (5,2,0,5). This happens before the apply call so that the padding matches.
            artworkProperties.shadowInset.left = artworkProperties.shadowInset.right //move complete shadow to the left side
            artworkProperties.shadowInset.right = 0
        }
        applyArtworkProperties(artworkProperties)
        val halfSpineWidth = spineRect.width / 2.0f

        // cover and page inside our local space


        val cr = de.brilaro.cewe.wdyppm.v1.Rect(coverRect)
        // Interior pages widen the cover rect: half the spine width on the spine side, the
        // hard-cover extra on the outer side, and half the vertical extra above and half below.
        // Covers keep their rect unchanged.
        if (!isCover) {
            cr.left -= spineRect.width / 2.0f
            cr.right += artworkProperties.coverExtraSizeHorz
            cr.top -= artworkProperties.coverExtraSizeVert / 2.0f
            cr.bottom += artworkProperties.coverExtraSizeVert / 2.0f
        }

        // The page shifts by half the spine width, so that its position matches the cover rect,
        // which now extends over the spine.
        val pr = de.brilaro.cewe.wdyppm.v1.Rect(pageRect)
        if (!isCover) {
            pr.left -= spineRect.width / 2.0f
            pr.right -= spineRect.width / 2.0f
        }

        val coverRectPaint = Paint()
        coverRectPaint.color = Color.WHITE
        coverRectPaint.style = Paint.Style.FILL

        val pageRectPaint = Paint()
        pageRectPaint.color = Color.LTGRAY
        pageRectPaint.style = Paint.Style.STROKE
        pageRectPaint.strokeWidth = 1f

        val paint = Paint()
        paint.color = Color.DKGRAY
        paint.style = Paint.Style.STROKE

        // pageInset starts at 0 here and is filled in later by onLayout.
        artworkRuntimeData = ArtworkRuntimeData(
                halfSpineWidth,
                numPages,
                cr,
                pr,
                coverRectPaint,
                pageRectPaint,
                paint,
            0.0f,
                rightSide,
            isCover
        )

        // The new geometry invalidates the existing content margins, so onLayout must run again
        // even if the size has not changed.
        forceRelayout = true
        invalidate()
        requestLayout()
    }

    override fun dispatchDraw(originalCanvas: Canvas) {
        // The decoration is drawn after the children, so it lies on top of the page content.
        super.dispatchDraw(originalCanvas)
        originalCanvas.save()

        try {
            val canvas = originalCanvas

            // Moves the origin to the cover frame's top-left corner, then down to the content
            // frame's top, so that y = 0 is the top edge of the page.
            canvas.translate(coverFrame.left.toFloat(), coverFrame.top.toFloat())
            canvas.translate(0f, contentFrame!!.top.toFloat())
            // For left pages, mirrors horizontally around the cover frame's width, so all later x
            // coordinates grow away from the spine on both sides.
            if (!artworkRuntimeData.rightSide) {
                canvas.translate(coverFrame.width.toFloat(), 0f)
                canvas.scale(-1f,1f)
            }

            // From here on, drawing is in cover units. Stroke widths are divided by this factor so
            // that they come out as fixed pixel widths after scaling.
            val factorHorz = coverFrame.width / artworkRuntimeData.coverRect.width
            val factorVert = coverFrame.height / artworkRuntimeData.coverRect.height
            canvas.scale(factorHorz, factorVert)

            //adapt to scale
            artworkRuntimeData.spineIndicatorPaint.strokeWidth = 1.0f/factorHorz;

            // The vertical line at x = 0 marks the spine edge of the page.
            canvas.drawLine(0f, 0f, 0f, artworkRuntimeData.pageRect.height, artworkRuntimeData.spineIndicatorPaint)

            // draw page shadow as gradient

            if (artworkRuntimeData.numPages >= -1 && !artworkRuntimeData.isCover) {
                // The page gradient covers the page rect, except when the page is a cover.
                artworkProperties.shadowGradientDrawable.bounds =
                Rect(0,0,artworkRuntimeData.pageRect.width.toInt(),artworkRuntimeData.pageRect.height.toInt())
                artworkProperties.shadowGradientDrawable.draw(canvas)
            }

            if (artworkRuntimeData.numPages >= -1) {
                // Outlines the top, outer and bottom edges of the page. The spine edge was drawn
                // above with the thinner spine paint.
                val lrect = Rect(0,0,artworkRuntimeData.pageRect.width.toInt(),artworkRuntimeData.pageRect.height.toInt())
                artworkRuntimeData.pageRectPaint.strokeWidth = 3.0f/factorHorz;
                canvas.drawLine(lrect.left.toFloat(), lrect.top.toFloat(), lrect.right.toFloat(), lrect.top.toFloat(), artworkRuntimeData.pageRectPaint)
                canvas.drawLine(lrect.right.toFloat(), lrect.top.toFloat(), lrect.right.toFloat(), lrect.bottom.toFloat(), artworkRuntimeData.pageRectPaint)
                canvas.drawLine(lrect.left.toFloat(), lrect.bottom.toFloat(), lrect.right.toFloat(), lrect.bottom.toFloat(), artworkRuntimeData.pageRectPaint)
            }

            // draw pages/ shadow as gradient

            if (artworkRuntimeData.numPages >= 0) {
                var aPageIndex = 0;
                // Runs numPages + 1 times, from index 0 to numPages inclusive. Each pass draws one
                // strip of the stack further outward by pageInset.
                while (aPageIndex <= artworkRuntimeData.numPages) {
                    val f : Float = aPageIndex * artworkRuntimeData.pageInset
                    // Example: with a page width of 950, a pageInset of 30 and index 2 (f = 60),
                    // the white strip runs from x 1010 to 1040.
                    val rect = RectF(0f + f + (artworkRuntimeData.pageRect.width), 0f, 0f + f + (artworkRuntimeData.pageRect.width) + artworkRuntimeData.pageInset, artworkRuntimeData.pageRect.height)
                    // With the same numbers, this rect runs from 90 to 1040. The gradient is
                    // stretched over a page-sized area, but the clip shows only the strip. The
                    // outline is drawn on this wider rect.
                    val lrect = Rect(0 + (artworkRuntimeData.pageInset + f).toInt(), 0, (0 + f + (artworkRuntimeData.pageRect.width) + artworkRuntimeData.pageInset).toInt(), artworkRuntimeData.pageRect.height.toInt())
                    artworkProperties.shadowGradientDrawable.bounds = lrect
                    canvas.save()
                    try {
                        canvas.drawRect(rect, artworkRuntimeData.coverRectPaint)
                        // Clipping inside save/restore keeps the gradient within this strip only,
                        // and the clip does not carry over to later strips.
                        canvas.clipRect(RectF(rect))
                        artworkProperties.shadowGradientDrawable.draw(canvas)
                    } finally {
                        canvas.restore()
                    }

                    artworkRuntimeData.pageRectPaint.strokeWidth = 3.0f/factorHorz;
                    canvas.drawLine(lrect.left.toFloat(), lrect.top.toFloat(), lrect.right.toFloat(), lrect.top.toFloat(), artworkRuntimeData.pageRectPaint)
                    canvas.drawLine(lrect.right.toFloat(), lrect.top.toFloat(), lrect.right.toFloat(), lrect.bottom.toFloat(), artworkRuntimeData.pageRectPaint)
                    canvas.drawLine(lrect.left.toFloat(), lrect.bottom.toFloat(), lrect.right.toFloat(), lrect.bottom.toFloat(), artworkRuntimeData.pageRectPaint)

                    aPageIndex++
                }
            }

            // draw lines at spine, to make it visible that there is the spine

            if (!artworkRuntimeData.isCover) {
                // Uses the vertical factor because these lines run horizontally, so their
                // thickness is along y.
                artworkRuntimeData.spineIndicatorPaint.strokeWidth = 1.5f / factorVert
                artworkRuntimeData.spineIndicatorPaint.flags = artworkRuntimeData.spineIndicatorPaint.flags or Paint.ANTI_ALIAS_FLAG
                canvas.save()
                val spineWidthHalfNonTransformed = artworkRuntimeData.spineIndicatorPaint.strokeWidth / 2
                try {
                    // Undoes the earlier content-top offset, converted into cover units, so that y
                    // = 0 becomes the top of the cover frame again.
                    canvas.translate(0f, -contentFrame!!.top.toFloat() / factorVert)

                    // Offsets the lines by half the stroke width, so the top and bottom lines sit
                    // fully inside the cover bounds and are not cut in half.
                    val h = spineWidthHalfNonTransformed
                    canvas.drawLine(0f, h, artworkRuntimeData.halfSpineWidth, h, artworkRuntimeData.spineIndicatorPaint)
                    canvas.drawLine(0f, ((artworkRuntimeData.coverRect.height) - h), artworkRuntimeData.halfSpineWidth, ((artworkRuntimeData.coverRect.height) - h), artworkRuntimeData.spineIndicatorPaint)

                    artworkRuntimeData.spineIndicatorPaint.strokeWidth = 0.5f / factorVert
                    if (artworkRuntimeData.numPages >= 0) {
                        // A thin spine line at halfSpineWidth fills the gap above the page, from
                        // the cover top down to the content frame's top.
                        canvas.drawLine(artworkRuntimeData.halfSpineWidth, 0f, artworkRuntimeData.halfSpineWidth, (contentFrame!!.top / factorVert), artworkRuntimeData.spineIndicatorPaint)

                        canvas.translate(0f, contentFrame!!.top / factorVert)
                        val thinHalf = artworkRuntimeData.spineIndicatorPaint.strokeWidth / 2
                        // The matching line below the page runs from the page bottom to the page
                        // height plus half the cover/page height difference. Both ends are pulled
                        // in by half the stroke width.
                        canvas.drawLine(artworkRuntimeData.halfSpineWidth, artworkRuntimeData.pageRect.height + (thinHalf),
                            artworkRuntimeData.halfSpineWidth, artworkRuntimeData.pageRect.height + ((artworkRuntimeData.coverRect.height - artworkRuntimeData.pageRect.height) / 2) - (thinHalf),
                            artworkRuntimeData.spineIndicatorPaint)

                    }
                } finally {
                    canvas.restore()
                }
            }
        } finally {
            originalCanvas.restore()
        }
    }

    /**
     * We forward all addViews to the contentFrame of this page decoration, once it exists.
     */

    override fun addView(view: View) {
        // Before init finds the content frame, children attach to this view, which is how the
        // inflated layout gets built. After that, they go into the content frame.
        if (contentFrame == null) super.addView(view)
        else contentFrame!!.addView(view)
    }

    override fun addView(view: View, index: Int) {
        if (contentFrame == null) super.addView(view, index)
        else contentFrame!!.addView(view, index)
    }

    override fun addView(view: View, width: Int, height: Int) {
        if (contentFrame == null) super.addView(view, width, height)
        else contentFrame!!.addView(view, width, height)
    }

    override fun addView(view: View, params: ViewGroup.LayoutParams) {
        if (contentFrame == null) super.addView(view, params)
        else contentFrame!!.addView(view, params)
    }

    override fun addView(view: View, index: Int, params: ViewGroup.LayoutParams) {
        if (contentFrame == null) super.addView(view, index, params)
        else contentFrame!!.addView(view, index, params)
    }
}
