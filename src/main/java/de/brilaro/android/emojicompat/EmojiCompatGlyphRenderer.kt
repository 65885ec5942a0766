/*
 * Draws text onto a Canvas so that emoji come out in EmojiCompat's color glyphs, and reports font
 * metrics for such text. drawText runs the text through EmojiCompat.process and walks the returned
 * EmojiSpans. It draws the plain runs between spans with the caller's paint, and each emoji
 * through drawEmojiGlyph, advancing a shared x offset by each measured width. drawEmojiGlyph
 * renders the emoji into an upscaled temporary bitmap, then draws that bitmap scaled back down at
 * the current position. Both public methods call emojiCompatProvider.get() before processing, so
 * they block until EmojiCompat has loaded, or throw its exceptions.
 */
package de.brilaro.android.emojicompat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Spanned
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.EmojiSpan
import androidx.emoji.text.typeface
import de.brilaro.wdg.android.AndroidTextRenderer
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class EmojiCompatGlyphRenderer(context: Context) : AndroidTextRenderer {
    /**
     * A copy of the caller's paint with the span's typeface. Filtering smooths the bitmap when
     * drawEmojiGlyph scales it down.
     */
    private class EmojiPaint(paint: Paint, span: EmojiSpan ) : Paint(paint) {
        init {
            typeface = span.typeface
            isFilterBitmap = true
        }
    }

    /**
     * Half-open character range [start, end) of text.
     */
    private class TextRegion(
        val text: CharSequence,
        val start: Int,
        val end: Int
    )

    private val emojiCompatProvider = EmojiCompatProvider(context)

    private fun drawEmojiGlyph(
        canvas: Canvas,
        region: TextRegion,
        x: Float,
        y: Float,
        paint: Paint
    ): Float {
        /**
         * Metrics, size and width all come from the paint passed in, which for emoji is an
         * EmojiPaint, so they reflect the emoji typeface.
         */
        val fontMetrics = paint.fontMetrics
        val fontSize = paint.textSize
        val width = paint.measureText(region.text, region.start, region.end)
        /**
         * top is negative, so -top + bottom is the full line extent from top to bottom.
         */
        val height = -fontMetrics.top + fontMetrics.bottom

        // upscale the glyph, but limit the scaled font size to 256
        val maxSize = minOf(fontSize * 3, 256f)
        /**
         * For fontSize 20, maxSize is min(60, 256) = 60 and the factor is 3. For fontSize 100 it
         * is 256 / 100 = 2.56. Above a fontSize of 256 the factor drops below 1.
         */
        val upscaleFactor = maxSize / fontSize

        // create the RGBA buffer where we draw the emoji glyph to
        val temporaryBitmap = Bitmap.createBitmap(
            ceil(width * upscaleFactor).toInt(),
            ceil(height * upscaleFactor).toInt(),
            Bitmap.Config.ARGB_8888
        )

        // actually draw the emoji glyph to a temporary buffer
        val temporaryCanvas = Canvas(temporaryBitmap)
        /**
         * The scale stays confined to this save, and restoreToCount runs even if drawText throws.
         */
        val saveCount = temporaryCanvas.save()
        temporaryCanvas.scale(upscaleFactor, upscaleFactor, 0f, 0f)
        try {
            // The baseline is placed at -top, so the glyph's top edge lands on the bitmap's row 0.
            temporaryCanvas.drawText(
                region.text,
                region.start,
                region.end,
                0f,
                -fontMetrics.top,
                paint
            )
        } finally {
            temporaryCanvas.restoreToCount(saveCount)
        }
        val downscaleFactor = 1f / upscaleFactor

        // now draw the RGBA buffer scaled down to the real target canvas
        val restoreCount = canvas.save()
        /**
         * Scaling by 1 / upscaleFactor draws the large bitmap back at the text's real size.
         */
        canvas.scale(downscaleFactor, downscaleFactor, 0f, 0f)
        try {
            // The coordinates are multiplied by upscaleFactor to cancel the canvas scale. In
            // unscaled terms the bitmap's top sits at y + top, which puts the glyph's baseline on
            // y.
            canvas.drawBitmap(
                temporaryBitmap,
                x * upscaleFactor,
                y * upscaleFactor + fontMetrics.top * upscaleFactor,
                paint
            )
        } finally {
            // Restores the caller's canvas transform even when drawBitmap throws.
            canvas.restoreToCount(restoreCount)
        }
        /**
         * The bitmap is used only for this one draw, so its pixel memory is freed right away.
         */
        temporaryBitmap.recycle()
        /**
         * The unscaled measured width, which drawText uses to advance xoffset.
         */
        return width
    }

    override fun drawText(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        y: Float,
        paint: Paint
    ) {
        emojiCompatProvider.get()
        // Int.MAX_VALUE means no limit on how many emoji get spans. When the result is not
        // Spanned, the whole range is drawn unchanged in one call.
        val result = EmojiCompat.get().process(text, start, end, Int.MAX_VALUE, EmojiCompat.REPLACE_STRATEGY_ALL)
        val spanned = result as? Spanned
        if (spanned == null) {
            canvas.drawText(text, start, end, x, y, paint)
            return
        }

        var lastIndex = start
        var xoffset = x
        // Spans are handled in the order getSpans returns them. Each one moves lastIndex to its
        // end and xoffset by its drawn width.
        for (span in spanned.getSpans(start, end, EmojiSpan::class.java)) {
            val newPaint = EmojiPaint(paint, span)
            val spanStart = spanned.getSpanStart(span)
            val spanEnd = spanned.getSpanEnd(span)
            val region = TextRegion(spanned, spanStart, spanEnd)

            // detect sequences of regular text between the previous emoji and draw it normally
            val iterEmojiRegularText = TextRegion(spanned, lastIndex, region.start)
            // The run is empty when two emoji are adjacent, or when the text starts with an emoji.
            if (iterEmojiRegularText.end - iterEmojiRegularText.start > 0) {
                canvas.drawText(
                    iterEmojiRegularText.text,
                    iterEmojiRegularText.start,
                    iterEmojiRegularText.end,
                    xoffset,
                    y,
                    paint
                )
                // Plain runs advance by the caller's paint, while emoji advance by the width that
                // drawEmojiGlyph returns.
                xoffset += paint.measureText(
                    iterEmojiRegularText.text,
                    iterEmojiRegularText.start,
                    iterEmojiRegularText.end
                )
            }

            val width = drawEmojiGlyph(canvas, region, xoffset, y, newPaint)

            xoffset += width
            lastIndex = region.end
        }

        // draw the contents after the last emoji
        val iterEmojiRegularText = TextRegion(spanned, lastIndex, end)
        // Text after the last span, or the whole range if there were no spans.
        if (iterEmojiRegularText.end - iterEmojiRegularText.start > 0) {
            canvas.drawText(
                iterEmojiRegularText.text,
                iterEmojiRegularText.start,
                iterEmojiRegularText.end,
                xoffset,
                y,
                paint
            )
        }
    }

    /**
     * top and ascent are negative, so min picks the taller one: tops of -20 and -25 give -25. max
     * picks the deeper descent and bottom. The result covers both fonts.
     */
    private fun enlargedFontMetricsOf(
        fmWatermark: Paint.FontMetrics,
        fmText: Paint.FontMetrics
    ): Paint.FontMetrics {
        val out = Paint.FontMetrics()
        out.top = min(fmWatermark.top, fmText.top)
        out.ascent = min(fmWatermark.ascent, fmText.ascent)
        out.descent = max(fmWatermark.descent, fmText.descent)
        out.bottom = max(fmWatermark.bottom, fmText.bottom)
        return out
    }

    /**
     * Runs the same EmojiCompat processing as drawText over the whole text, so that line height
     * leaves room for emoji glyphs.
     */
    override fun getTextFontMetrics(
        paint: Paint,
        text: CharSequence
    ): Paint.FontMetrics {
        emojiCompatProvider.get()
        val result = EmojiCompat.get().process(text, 0, text.length, Int.MAX_VALUE, EmojiCompat.REPLACE_STRATEGY_ALL)
        val spanned = result as? Spanned
        val emojiSpan = spanned?.getSpans(0, text.length, EmojiSpan::class.java)?.firstOrNull()
        if(emojiSpan != null) {
            // Text without any EmojiSpan keeps the plain metrics; only the first emoji's
            // typeface shapes the metrics.
            val emojiPaint = EmojiPaint(paint, emojiSpan)
            return enlargedFontMetricsOf(
                paint.fontMetrics,
                emojiPaint.fontMetrics
            )
        }
        return paint.fontMetrics
    }


}
