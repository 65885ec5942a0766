/*
 * Draws black film-strip borders with perforation holes along two opposite edges of a bitmap.
 * TopBottom places horizontal bars at top and bottom through applyPhoto, while LeftRight places
 * vertical bars at left and right through applyFilm. Both first clear the border bands to
 * transparent and then paint solid bars, leaving the holes transparent, which is why the filter
 * creates alpha. With non-empty sub-bitmap intrinsics, drawing goes through SubBitmap.merge on a
 * temporary bitmap that is kept in mToRecycle between runs and released by destroy.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IDestroyable;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.SubBitmap;
import com.brilaro.wdg.SubBitmapIntrinsics;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterCreatesAlpha;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.ScaledBitmapSettings;
import com.brilaro.wdg.filter.SubBitmapIntrinsicSettings;
import com.brilaro.wdg.filter.Template;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

import java.util.List;
import java.util.Set;

/**
 * Draws a filmstrip as the border of the image. The {@link com.brilaro.wdg.SubBitmapIntrinsics} are used to
 * scale the bitmap to fill the screen but still show the black border.
 */
public class FilmStrip implements ImageFilter<FilmStrip.SettingsFilmStrip>, FilterCreatesAlpha, IDestroyable {
    public static final String ID = "filmstrip";
    /**
     * Set only by destroy, and reported by isDestroyed.
     */
    private boolean mDestroyed;
    /**
     * Temporary bitmap returned by SubBitmap.merge and passed back on the next run so it can be
     * reused.
     */
    private IBitmap mToRecycle;

    /**
     * LeftRight draws vertical strips on the left and right edges, TopBottom horizontal strips on
     * the top and bottom edges.
     */
    public enum StripOrientation {
        LeftRight,
        TopBottom
    }

    public interface SettingsFilmStrip extends FilterSettings, SubBitmapIntrinsicSettings, ScaledBitmapSettings {
        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();

        /**
         * Base strip thickness from 1 to 100 before scaling; it is truncated to int in the apply
         * methods, so the default 32.5 draws as 32.
         */
        @DefineFloat(min = 1, max = 100f, value = 32.5f)
        PropertyWrite<Float> stripWidth();

        @DefineEnum("TopBottom")
        PropertyWrite<StripOrientation> orientation();
    }


    @Override
    public List<Template<SettingsFilmStrip>> getTemplates() {
        return Template.create(SettingsFilmStrip.class);
    }

    @Override
    public void run(FilterContext<SettingsFilmStrip> context, IBitmap rgbBitmap) {
        if (context.getSettings().enabled().get()) {

            SubBitmapIntrinsics intrinsics = context.getSettings().subBitmap().get();
            // Empty intrinsics mean the whole bitmap is the target, so the strip is drawn straight
            // into rgbBitmap.
            if (intrinsics.isEmpty()) {
                switch (context.getSettings().orientation().get()) {
                    case TopBottom:
                        applyPhoto(rgbBitmap, context.getSettings().stripWidth().get(), context.getSettings().bitmapScale().get(), context.getSettings());
                        break;
                    case LeftRight:
                        applyFilm(rgbBitmap, context.getSettings().stripWidth().get(), context.getSettings().bitmapScale().get(), context.getSettings());
                        break;
                    default:
                        throw new InternalError("unimplemented type: " + context.getSettings().orientation().get());
                }
            } else {
                //in such a case, we must create a temporary bitmap and later paint the rgbBitmap back again, we may recycle a temporary bitmap
                mToRecycle = SubBitmap.merge(context.getOrigin().getDimension(), intrinsics, rgbBitmap, mToRecycle, tmpBitmap -> {
                    //such a bitmap will be painted in the same way as the original so let us just set the same
                    ICanvas canvas = tmpBitmap.getGraphics().createCanvas(tmpBitmap);
                    // The intrinsics matrix is inverted in place and then scaled by the temporary
                    // bitmap's width over the origin width; for example 500 over 1000 gives 0.5.
                    IMatrix matrix = intrinsics.getMatrix(canvas.getGraphics());
                    float scale = tmpBitmap.getWidth() * 1f / context.getOrigin().getDimension().getWidth();
                    matrix.invert(matrix);
                    matrix.postScale(scale, scale);
                    canvas.concat(matrix);
                    // Drawing color 0 in SRC mode replaces the clipped pixels with fully
                    // transparent ones instead of blending onto them.
                    canvas.clipRect(0, 0, intrinsics.getWidth() - 1, intrinsics.getHeight() - 1);
                    canvas.drawColor(0, IXfermode.Mode.SRC);
                }, tmpBitmap -> {
                    // Second merge callback draws the strip into the prepared temporary bitmap,
                    // with the same dispatch as the direct path.
                    switch (context.getSettings().orientation().get()) {
                        case TopBottom:
                            applyPhoto(tmpBitmap, context.getSettings().stripWidth().get(), context.getSettings().bitmapScale().get(), context.getSettings());
                            break;
                        case LeftRight:
                            applyFilm(tmpBitmap, context.getSettings().stripWidth().get(), context.getSettings().bitmapScale().get(), context.getSettings());
                            break;
                        default:
                            throw new InternalError("unimplemented type: " + context.getSettings().orientation().get());
                    }

                });

            }


        }
    }

    private void applyPhoto(IBitmap rgbBitmap, float stripWidth, float bitmapScale, SettingsFilmStrip settingsFilmStrip) {
        int w = (int) stripWidth;
        IGraphics g = rgbBitmap.getGraphics();
        ICanvas c = g.createCanvas(rgbBitmap);

        // Scale is bitmap width over sub-bitmap width; for example 1000 over 500 gives 2, so a 32
        // strip becomes 64 pixels. A zero sub-bitmap width gives infinity here, which falls back
        // to 1.
        float scale = rgbBitmap.getWidth() * 1f / settingsFilmStrip.subBitmap().get().getWidth();
        if (Float.isInfinite(scale)) {
            scale = 1;
        }

        IPaint targetPaint = rgbBitmap.getGraphics().createPaint();
        // CLEAR mode erases covered pixels whatever the paint color, so the two bands become
        // transparent before the bars are painted.
        targetPaint.setXfermode(rgbBitmap.getGraphics().createXfermode(IXfermode.Mode.CLEAR));
        targetPaint.setColor(0xffffffff);
        //hole-up
        c.drawRect(0, 0, rgbBitmap.getWidth(), w * scale, targetPaint);

        c.drawRect(0, rgbBitmap.getHeight() - w * scale, rgbBitmap.getWidth(), rgbBitmap.getHeight(), targetPaint);

        targetPaint.destroy();

        IPaint barPaint = g.createPaint();
        barPaint.setColor(0xff000000);
        barPaint.setStyle(IPaint.Style.FILL);
        // The bar height equals the cleared band height, so the bars cover exactly the cleared
        // areas and only the holes stay transparent.
        drawHorizontalBar(c, barPaint, 0, 0, rgbBitmap.getWidth(), w * scale);
        drawHorizontalBar(c, barPaint, 0, rgbBitmap.getHeight() - w * scale, rgbBitmap.getWidth(), w * scale);
        c.destroy();

    }

    private void drawHorizontalBar(ICanvas c, IPaint barPaint, float barLeft, float barTop, float width, float height) {
        // Initial spacing is width over half the height; for width 1000 and height 64 that is
        // 31.25, so holeCount is 30, holeDistance becomes 1000 / 30 ≈ 33.3 and hx starts at ≈
        // 16.7.
        float holeDistance = width / (height / 2); //we want to have in twice height distance
        int holeCount = (int) holeDistance -1;
        holeDistance = width / holeCount;
        float hx = holeDistance / 2;

        // The bar is split into quarters: a solid top stripe, a middle band of alternating black
        // blocks and gaps that form the holes, and a solid bottom stripe.
        float strokeHeight = height / 4;
        c.drawRect(barLeft, barTop, barLeft + width, barTop + strokeHeight, barPaint);

        // holeCount / 2 + 1 black blocks are drawn, each holeDistance long and 2 * holeDistance
        // apart; 30 gives 16 blocks, and the gaps between them are the holes.
        for (int i = 0; i < holeCount / 2 + 1; i++) {
            // The x position starts at hx, not at barLeft, which is correct here only because
            // horizontal bars always start at x 0.
            c.drawRect(hx, barTop + strokeHeight, hx + holeDistance, barTop + 3 * strokeHeight, barPaint); //draw next black
            hx += holeDistance * 2;
        }

        // Bottom quarter of the bar, from 3 * strokeHeight down to the full height.
        c.drawRect(barLeft, barTop + strokeHeight * 3, barLeft + width, barTop + height, barPaint);
    }

    private void applyFilm(IBitmap rgbBitmap, float stripWidth, float bitmapScale, SettingsFilmStrip settingsFilmStrip) {


        int w = (int) stripWidth;
        IGraphics g = rgbBitmap.getGraphics();
        ICanvas c = g.createCanvas(rgbBitmap);

        // The scale is still taken from the width ratio, even though the strips here run along the
        // left and right edges.
        float scale = rgbBitmap.getWidth() * 1f / settingsFilmStrip.subBitmap().get().getWidth();
        if (Float.isInfinite(scale)) {
            scale = 1;
        }

        IPaint targetPaint = rgbBitmap.getGraphics().createPaint();
        targetPaint.setXfermode(rgbBitmap.getGraphics().createXfermode(IXfermode.Mode.CLEAR));
        targetPaint.setColor(0xffffffff);
        //hole-up
        c.drawRect(0, 0, w * scale, rgbBitmap.getHeight(), targetPaint);

        // The right band starts w * scale before the right edge, so both bands have the same
        // thickness.
        c.drawRect(rgbBitmap.getWidth() - w * scale, 0, rgbBitmap.getWidth(), rgbBitmap.getHeight(), targetPaint);

        targetPaint.destroy();

        IPaint barPaint = g.createPaint();
        barPaint.setColor(0xff000000);
        barPaint.setStyle(IPaint.Style.FILL);
        drawVerticalBar(c, barPaint, 0, 0, w * scale, rgbBitmap.getHeight());
        // The second bar's left edge is offset so it fills the right band cleared above.
        drawVerticalBar(c, barPaint, rgbBitmap.getWidth() - w * scale, 0, w * scale, rgbBitmap.getHeight());
        c.destroy();
    }

    private void drawVerticalBar(ICanvas c, IPaint barPaint, float barLeft, float barTop, float width, float height) {
        // Mirrors drawHorizontalBar with the axes swapped: spacing is height over half the width,
        // and a 64 wide bar on 1000 height again gives 30 holes about 33.3 apart.
        float holeDistance = height / (width / 2); //we want to have in twice width distance
        int holeCount = (int) holeDistance -1;
        holeDistance = height / holeCount;
        float hy = holeDistance / 2;

        // Quarters run across the width: a solid left stripe, a middle column of blocks and holes,
        // and a solid right stripe.
        float strokeWidth = width / 4;
        c.drawRect(barLeft, barTop, barLeft + strokeWidth, barTop + height, barPaint);

        for (int i = 0; i < holeCount / 2 + 1; i++) {
            // The y position starts at hy, not at barTop, which is correct here only because both
            // vertical bars start at y 0.
            c.drawRect(barLeft + strokeWidth, hy, barLeft + 3 * strokeWidth, hy + holeDistance, barPaint);
            hy += holeDistance * 2;
        }

        c.drawRect(barLeft + strokeWidth * 3, barTop, barLeft + width, barTop + height, barPaint);
    }

    @Override
    public void destroy() {
        // Releases the cached temporary bitmap, so the next run needs a new one.
        mDestroyed = true;
        UtilBitmap.destroy(mToRecycle);
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return PixelFormat.DEFAULT_BI_ENDIAN;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
