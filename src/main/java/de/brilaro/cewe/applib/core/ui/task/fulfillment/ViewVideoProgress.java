/*
 * Shows a thumbnail for a media item and, once the thumbnail is laid out, adds a film-strip
 * progress overlay built from it. setVideoBitmap decodes the item as an image, falling back to a
 * video frame, puts the bitmap in mVideoThumb and registers a one-shot layout listener. That
 * listener scales the bitmap into a work bitmap of the thumbnail's measured size and applies a
 * FilmStrip filter to it. It then frees the source bitmap and adds a ViewFilmStripProgress holding
 * the result. setProgress forwards to that overlay and does nothing before the overlay exists.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.FilterStack;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.effects.FilmStrip;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.Arrays;
import java.util.EnumSet;

import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class ViewVideoProgress extends RelativeLayout {
    public ViewImage mVideoThumb;
    /**
     * Null until the layout listener has run; the listener recreates it on every run.
     */
    private ViewFilmStripProgress mProgress;
    private IGraphics mGraphics;

    public ViewVideoProgress(Context context, IGraphics graphics) {
        super(context);
        mGraphics = graphics;
        mVideoThumb = new ViewImage(context);
        // maxSize applies to both width and height, capping the thumbnail to a square box.
        int maxSize = UIProperties.dipToPix(380, 260, 140);
        mVideoThumb.setMaxSize(maxSize, maxSize);

        LayoutParams fullWidthAndHeight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fullWidthAndHeight.addRule(CENTER_IN_PARENT);
        addView(mVideoThumb, fullWidthAndHeight);
    }


    /**
     * A null pool leaves the view unchanged. Otherwise the still-image decode is tried first, and
     * only when it fails is the item's DTO read and the video frame at fraction 0.5 decoded. If
     * both decodes fail, the error is printed and no listener is registered.
     */
    public void setVideoBitmap(DataSourcePool pool, Id imageID) {
        if (pool != null) {
            Result<IBitmap, DecErr> bitmapResult = UtilBitmap.decodeBitmap(mGraphics, pool, imageID, Scale.none());
            if (bitmapResult.hasErr()) {
                DTO dto = DS.get(pool, imageID).get();
                bitmapResult = VideoCreatorQueue.decodeVDO(
                        mGraphics, pool, dto, VideoCreatorQueue.VideoFrameIndex.fromFraction(0.5), Scale.none()
                );
            }
            if (bitmapResult.hasErr()) {
                bitmapResult.getErr().print();
                return;
            }
            mVideoThumb.setBitmap(bitmapResult.get());
            // The cast requires mGraphics to produce AndroidBitmap instances; the listener below
            // keeps this reference to scale and then destroy it.
            AndroidBitmap originalBitmap = (AndroidBitmap) bitmapResult.get();
            mVideoThumb.getViewTreeObserver().addOnGlobalLayoutListener(

                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Drops an overlay left by an earlier call before building a new one.
                            if (mProgress != null) {
                                removeView(mProgress);
                                mProgress = null;
                            }
                            // Deregistering before doing any work makes this a one-shot listener
                            // for this bitmap.
                            mVideoThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Math.max keeps the work bitmap at least 1x1 when the thumbnail
                            // measures zero; for example, 0x240 becomes 1x240.
                            int widthPx = Math.max(1, mVideoThumb.getMeasuredWidth());
                            int heightPx = Math.max(1, mVideoThumb.getMeasuredHeight());
                            AndroidBitmap workBitmap = AndroidBitmap.create(widthPx, heightPx);
                            // The source is scaled with scaleToFitOutside for the work bitmap's
                            // size and centered on both axes in it.
                            Scale sc = Scale.scaleToFitOutside(workBitmap.getWidth(), workBitmap.getHeight());
                            UtilBitmap.scaleBitmap(originalBitmap,
                                    EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL), sc,
                                    workBitmap, EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL), mGraphics.createPaint());
                            // applying strip effect to bitmap
                            FilmStrip.SettingsFilmStrip settingsFilmStrip = ImageFilterFactory.modifiableTemplate(FilmStrip.SettingsFilmStrip.class);
                            settingsFilmStrip.orientation().set(FilmStrip.StripOrientation.TopBottom);
                            settingsFilmStrip.stripWidth().set(20f);
                            // The source bitmap is taken off the thumbnail and destroyed once
                            // scaled; this listener must not run twice for the same bitmap.
                            mVideoThumb.getBitmapAndNullIt();
                            originalBitmap.destroy();

                            try {
                                // The filter stack is sized to the work bitmap and writes the
                                // strip effect into that same bitmap.
                                FilterStack stack = FilterStack.createWithOriginDimension(workBitmap.getDimension());
                                stack.run(Arrays.asList(new FilterSettings[]{settingsFilmStrip}), workBitmap);
                            } catch (InterruptedException e) {
                                // InterruptedException is wrapped in an unchecked exception
                                // because onGlobalLayout cannot throw it.
                                throw new RuntimeException("forbidden interrupt in main", e);
                            }
                            
                            // The overlay takes the measured pixel size of the thumbnail and is
                            // centered like it; because it is added later, it is drawn above the
                            // thumbnail.
                            mProgress = new ViewFilmStripProgress(getContext(), widthPx, heightPx);
                            LayoutParams fullWidthAndHeight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            fullWidthAndHeight.addRule(CENTER_IN_PARENT);
                            addView(mProgress, fullWidthAndHeight);
                            mProgress.setFilmStripBitmap(workBitmap.unwrap());
                        }
                    }
            );
        }
    }

    /**
     * Ignored until the layout listener has created the overlay; p is passed through unchanged.
     */
    public void setProgress(float p) {
        if (mProgress != null) {
            mProgress.setProgress(p);
        }
    }

}
