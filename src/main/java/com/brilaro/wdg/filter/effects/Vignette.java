/*
 * Applies a vignette to a bitmap through native effect calls, using the strength from its
 * settings. run keeps the bitmap locked throughout. With no sub-bitmap set, it processes the whole
 * image from a bitmap obtained via context.copy. With a sub-bitmap set, it delegates to
 * SubBitmap.merge with two callbacks that run the effect in place on a buffer. That buffer is kept
 * between runs for reuse and is released by destroy, so destroy belongs after the last run.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IDestroyable;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.SubBitmap;
import com.brilaro.wdg.SubBitmapIntrinsics;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.SubBitmapIntrinsicSettings;
import com.brilaro.wdg.filter.Template;

import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

import java.util.List;
import java.util.Set;

/**
 * Darkens circular area from inside to outside with configurable strength.
 * <ul>
 * <li>Can be negative in order to brighten borders.</li>
 * </ul>
 */
public class Vignette implements ImageFilter<Vignette.SettingsVignette>, IDestroyable {

    public static final String ID = "vignette";
    private boolean mDestroyed;
    /**
     * Buffer returned by the last SubBitmap.merge call. It is null until the first sub-bitmap run,
     * is handed back into merge for reuse and is released by destroy.
     */
    private IBitmap mToRecycle;

    public interface SettingsVignette extends FilterSettings, SubBitmapIntrinsicSettings {
        @Override
        @DefineString(ID)
        PropertyRead<String> filterId();

        /**
         * Read once per run and passed unchanged to every native call in run; default 0.3, limited
         * to [-1, 1].
         */
        @DefineFloat(value = .3f, min = -1f, max = 1f)
        PropertyWrite<Float> strength();
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return PixelFormat.DEFAULT_BI_ENDIAN;
    }

    @Override
    public List<Template<SettingsVignette>> getTemplates() {
        return Template.create(SettingsVignette.class);
    }

    @Override
    public void run(FilterContext<SettingsVignette> context, final IBitmap bitmap) {
        bitmap.lockBitmap();
        try {
            if (context.getSettings().enabled().get()) {
                final float strength = context.getSettings().strength().get();
                final SubBitmapIntrinsics sbi = context.getSettings().subBitmap().get();
                // With an empty sub-bitmap the whole image is processed, with the bitmap from
                // context.copy passed as source and bitmap as destination, so the two are separate
                // arguments. t is locked only around the native call.
                if (sbi.isEmpty()) {
                    IBitmap t = context.copy(bitmap);
                    t.lockBitmap();
                    try {
                        NativeEffects.EFFECTS_Vignette(t, bitmap, strength);
                    } finally {
                        t.unlockBitmap();
                    }
                } else {
                    // keep the reused buffer locked while merging; only the buffer locked here is unlocked again
                    IBitmap previous = mToRecycle;
                    // previous is null on the first sub-bitmap run, so nothing extra is locked
                    // then.
                    if (previous != null){
                        previous.lockBitmap();
                    }
                    try {
                        // merge receives the origin dimension, the sub-bitmap region, the target
                        // bitmap and the previous buffer, and merge decides which callback runs.
                        // The first callback runs the fill-with-border variant and the second the
                        // plain vignette, each reading and writing the same buffer.
                        mToRecycle = SubBitmap.merge(context.getOrigin().getDimension(), sbi, bitmap, mToRecycle, new SubBitmap.BufferCallback() {
                            @Override
                            public void onBufferAvailable(IBitmap buffer) {
                                NativeEffects.EFFECTS_VignetteFillWithBorder(buffer, buffer, strength);
                            }
                        }, new SubBitmap.BufferCallback() {
                            @Override
                            public void onBufferAvailable(IBitmap buffer) {
                                NativeEffects.EFFECTS_Vignette(buffer, buffer, strength);
                            }
                        });
                    } finally {
                        if (previous != null){
                            previous.unlockBitmap();
                        }
                    }
                }
            }
        } finally {
            bitmap.unlockBitmap();
        }

    }

    @Override
    public void destroy() {
        // Sets the flag reported by isDestroyed, then releases the cached merge buffer.
        mDestroyed = true;
        UtilBitmap.destroy(mToRecycle);
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }
}
