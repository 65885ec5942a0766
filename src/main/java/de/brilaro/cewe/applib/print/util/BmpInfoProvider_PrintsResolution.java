/*
 * Gives a bitmap a warning entry when its pixel size is too small for the largest print format it
 * is ordered in. It reads the bitmap's rotated dimension, then scans the prints that use the
 * bitmap and have a positive quantity. From these it keeps the highest density threshold and the
 * construction manual with the greatest height. The warning's click shows a low-resolution
 * message.
 */
package de.brilaro.cewe.applib.print.util;

import android.content.Context;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.util.UtilPrint;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.print.ConstructionManualPrint;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.log.Log;

import java.util.List;

import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.Id;

/**
 * Adds a warning button to an image if the print resolution is too low for the largest print format it is used in.
 */
@Deprecated
public class BmpInfoProvider_PrintsResolution implements IBitmapInfoProvider {
    /**
     * Context used to reach the UI controller and to show the warning message.
     */
    Context mContext;
    /**
     * Prints whose resources are compared against the bitmap id; an empty list means no info is
     * returned.
     */
    List<Print> mPrints;

    public BmpInfoProvider_PrintsResolution(Context ctx, List<Print> prints) {
        mContext = ctx;
        mPrints = prints;
    }

    @Override
    public Task<Optional<IBitmapInfo>> getInfo(final BitmapLookAndFeel.AdvancedBitmapResult rBitmap, Id bitmapId) {
        Result<Dimension, DecErr> r = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), SM.getDSP(), bitmapId, VFS.getCache(), false);
        if (r.isOk()) {
            UIController uiController = UIController.getInstance(mContext);
            CWMResources resources = uiController.getCEWE().getModule(CWMResources.class);
            CWResourcesFactory factory = resources.getFactory();
            if (mPrints.size() == 0)
                return Task.create(Result.<Optional<IBitmapInfo>, AsyncErr>ok(Optional.<IBitmapInfo>none()));

            float density = 0f;
            DTPixelRotatedDimension.Dimension constructionManualDimension = null;
            for (Print print : mPrints) {
                // Only prints that use this bitmap count toward the threshold.
                if (bitmapId.equals(print.resource().get())) {
                    try {
                        if (print.quantity().get() > 0) {
                            ConstructionManualPrint cm = UtilPrint.getConstructionManual(factory, print);
                            // Takes the highest threshold over all matching prints, so the
                            // strictest format wins.
                            density = Math.max(cm.getDensity().getYellowAbove() * 10f * 10f * 2.54f, density);
                            // Keeps the manual with the greatest height in tenths of a millimetre;
                            // the stored width is not used in the check below.
                            if (constructionManualDimension == null || constructionManualDimension.getHeight() < cm.getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).intValue()) {
                                constructionManualDimension = new DTPixelRotatedDimension.Dimension(cm.getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).intValue(), cm.getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).intValue());
                            }
                        }
                    } catch (EntityNotFoundException e) {
                        Log.e(getClass(),e);
                        // A missing construction manual ends the whole lookup as a failed task
                        // instead of skipping that print.
                        return Task.create(Result.<Optional<IBitmapInfo>, AsyncErr>err(new AsyncErr(AsyncErr.AsyncErrType.Failed)));
                    }
                }
            }
            if (constructionManualDimension != null) {
                // Example: a height of 1500 becomes 15 after integer division, then about 5.906
                // after dividing by 2.54; with a density of 300 that gives a minimum of 1771. The
                // same minimum applies to both sides of the bitmap.
                int minSize = (int) (((constructionManualDimension.getHeight() / 100) / 2.54f) * density);
                // The warning appears if either side of the bitmap is below the minimum.
                if (r.get().getHeight() < minSize || r.get().getWidth() < minSize) {
                    return Task.create(Result.<Optional<IBitmapInfo>, AsyncErr>ok(Optional.<IBitmapInfo>some(new IBitmapInfo() {
                        @Override
                        public int getIcoResId() {
                            return de.brilaro.cewe.applib.print.R.drawable.ic_action_warning_light;
                        }

                        @Override
                        public Task<Optional<DTO>> onClickInfo() {
                            Dlg.showMessage(mContext, mContext.getString(de.brilaro.cewe.applib.print.R.string.pb_text_image_low_dpi));
                            return Task.create(Result.<Optional<DTO>, AsyncErr>ok(Optional.<DTO>none()));
                        }
                    })));
                }
            }
        }
        // Reached when the bitmap passes the check or its dimension couldn't be read.
        return Task.create(Result.<Optional<IBitmapInfo>, AsyncErr>ok(Optional.<IBitmapInfo>none()));
    }
}
