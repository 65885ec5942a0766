/*
 * Image filter that enhances bitmaps through the native V8 engine and offers four settings
 * templates. prepare reads the settings and cache alias, scales the origin so its shorter edge is
 * at most 1200, and computes a Precalc profile from it. run then applies the stored settings and
 * profile to the bitmap when the filter is enabled. unprepare releases the profile and the engine.
 * The engine buffer is created when the object is constructed and is shared by prepare and run, so
 * prepare must come before run. When exposure is disabled, the strength the engine picks
 * automatically is written back into the exposure value setting.
 */
package de.brilaro.athentech.welrano;

import WelraNo.PFCParam;
import WelraNo.V8;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.ImageFilterStateful;
import com.brilaro.wdg.filter.Template;

import de.brilaro.jkvc.SessionManager;

import effects.PFCSemaphore;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class WelraNoPro<Settings extends SettingsWelraNoDefault> implements ImageFilterStateful<Settings> {
    /**
     * Pixel format code passed to V8.Apply here and to V8.Calc in Precalc, so both native calls
     * get the same code.
     */
    static final int PIXEL_FORMAT = 2;
    public static final String ID = "WelraNoPro";
    public static final String KEY_JKVC = "jkvcAlias";
    /**
     * Only PM_RGBA_8888 is accepted, which matches the four-bytes-per-pixel stride used in the
     * native calls.
     */
    private static Set<PixelFormat> SUPPORTED_FORMATS = EnumSet.of(PixelFormat.PM_RGBA_8888);

    private V8 mWelraNo = new V8();
    private Precalc mPrecalc;

    private String mJKVCAlias;
    /**
     * Created at construction; it stays alive until unprepare or finalize destroys it and nulls
     * the field.
     */
    private ByteBuffer mEngine = mWelraNo.CreateEngine();
    /**
     * One-element array that carries the exposure strength into the native call and back out of
     * it.
     */
    private int[] mTmp;
    /**
     * Captured in prepare; run passes these settings to applyParam, and only the enabled check
     * reads the run context.
     */
    private Settings mSettings;

    @Override
    public List<Template<Settings>> getTemplates() {
        // The builder is typed to the base settings interface, and the raw cast on return
        // reinterprets the list for the Settings type parameter.
        Template.TemplateBuilder<SettingsWelraNoDefault> builder = Template.create();
        builder.add("default", SettingsWelraNoDefault.class);
        builder.add("fixDark", SettingsWelraNoFixDark.class);
        builder.add("fixTint", SettingsWelraNoFixTint.class);
        builder.add("beautify", SettingsWelraNoBeautify.class);
        return (List) builder.build();
    }

    /**
     *
     * @param context
     * @param bitmap input
     */
    @Override
    public void prepare(FilterContext<Settings> context, IBitmap bitmap) {
        mTmp = new int[]{0};
        mSettings = context.getSettings();
        // The alias is kept only if SessionManager has a session provider for it; otherwise it
        // becomes null.
        mJKVCAlias = context.getSettings().cacheAlias().get();
        if(mJKVCAlias != null) {
            if(!SessionManager.hasSessionProvider(mJKVCAlias)) {
                mJKVCAlias = null;
            }
        }
        //create hq version here
        Dimension originDim = context.getOrigin().getDimension();
        Scale hqScale;
        // An image whose shorter side exceeds 1200 is scaled so that side becomes 1200, for
        // example 4000×3000 to 1600×1200; smaller images keep their size.
        if(Math.min(originDim.getWidth(), originDim.getHeight()) > 1200) {
            hqScale = Scale.scaleShortestEdgeTo(1200);
        } else {
            hqScale = Scale.none();
        }
        originDim = hqScale.apply(originDim);

        // The profile is computed once here from the scaled origin and reused by every later run
        // until unprepare.
        mPrecalc = Precalc.getPrecalc(context.getOrigin(), originDim, hqScale, mWelraNo, mEngine);
    }

    @Override
    public void run(FilterContext<Settings> context, IBitmap bitmap) {
        // Enabled is read from the run context's settings, while applyParam uses the settings
        // stored in prepare.
        if(context.getSettings().enabled().get()) {
                applyParam(mSettings, bitmap, mPrecalc);
        }
    }

    @Override
    public void unprepare() {
        // Each resource is nulled after release, so a repeated call, including the one from
        // finalize, skips it.
        if(mPrecalc != null) {
            mPrecalc.destroy(mWelraNo);
            mPrecalc = null;
        }
        if(mEngine != null) {
            mWelraNo.DestroyEngine(mEngine);
            mEngine = null;
        }
    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return SUPPORTED_FORMATS;
    }



    /**
     *
     * @param settings implies input settings
     * @param bitmap implies bitmap format and in/out data
     */
    private int applyParam(Settings settings, IBitmap bitmap, Precalc calcBitmap) {
        // With exposure enabled, its value is sent as a fixed strength; otherwise 0 is sent and
        // automatic strength selection is turned on.
        if(settings.exposure().get().enabled().get()) {
            mTmp[0] = settings.exposure().get().value().get();
        } else {
            mTmp[0] = 0;
        }
        // Ratio of the output width to the profile width; a 600-pixel bitmap against a 1200-pixel
        // profile gives 0.5.
        float aspect = (float)bitmap.getWidth() / mPrecalc.getWidth();
        ByteBuffer data = bitmap.lockData();
        try {

            // clear resets position and limit so the native side sees the whole buffer from index
            // 0; the contents are not erased.
            data.clear();
            ByteBuffer profile = calcBitmap.getData();
            profile.clear();
            // Bytes per pixel from the format, so 32 bits per pixel gives 4.
            int bytes = bitmap.getPixelFormat().getBitsPerPixel()/8;
            // Arguments follow the order of the overloaded applyParam below; automatic exposure is
            // on exactly when exposure is disabled.
            int result = applyParam(
                    data,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    bytes,
                    profile,
                    aspect,
                    !settings.exposure().get().enabled().get(), //auto exposure hardlinked
                    mTmp,
                    settings.exposure().get().aggressiveMode().get().getValue(),
                    settings.exposure().get().maxAutoExposure().get(),
                    settings.tint().get().enabled().get(),
                    settings.tint().get().mode().get().getValue(),
                    settings.tint().get().value().get(),
                    settings.vibrancy().get().enabled().get(),
                    settings.vibrancy().get().value().get(),
                    settings.contrast().get().blackEnhance().get(),
                    settings.contrast().get().enabled().get(),
                    settings.contrast().get().mode().get().getValue(),
                    settings.contrast().get().value().get(),
                    settings.sharpen().get().enabled().get(),
                    settings.sharpen().get().value().get(),
                    settings.skinTone().get().enabled().get(),
                    settings.skinTone().get().version().get(),
                    settings.skinTone().get().value().get(),
                    settings.dcf().get().enabled().get(),
                    settings.dcf().get().mode().get().getValue(),
                    settings.lightDiffusion().get(),
                    settings.contrast().get().biasMode().get().getValue(),
                    settings.contrast().get().biasScale().get()
            );
            // In automatic mode the strength the engine chose, left in mTmp[0], is stored into the
            // exposure value setting; in manual mode the setting is left unchanged.
            if(!(settings.exposure().get().enabled().get())) {
                settings.exposure().get().value().set(mTmp[0]);
            }
            return result;
        } finally {
            // Unlocked in finally so the bitmap data is released even if the native call throws.
            bitmap.unlockData();
        }
    }

    // releases the native resources if unprepare() was not called
    @Override
    protected void finalize() throws Throwable {
        try {
            unprepare();
        } finally {
            super.finalize();
        }
    }

    /**
     *
     * @param data bitmap data (out)
     * @param width
     * @param height
     * @param pixelByteSize
     * @param mProfile profile (generated from bitmap)
     * @param aspect
     * @param core_bUseAutomaticStrengthSelection
     * @param out holds the strength in its first element
     * @param core_eAggressiveMode conservative/aggressive
     * @param core_iMaxStrength
     * @param core_bAbnormalTintRemoval
     * @param core_eTint mode
     * @param core_fTintScale scale of tint
     * @param core_bVibrancy vibrancy boolean
     * @param core_iVibrancy vibrancy value
     * @param core_iBlackEnhancement
     * @param core_bContrast contrast boolean
     * @param core_eContrast contrast mode
     * @param contrastValue contrast scale
     * @param core_bSharpen sharpen boolean
     * @param core_fSharpenScale sharpen scale
     * @param core_bInfrared
     * @param fb_iSkinToningMode
     * @param core_fInfrared
     * @param core_bDCF dcf boolean
     * @param core_fDCF dcf scale
     * @param core_bLightDiffusion
     * @param core_eBias
     * @param core_fBiasScale
     * @return
     */
    private int applyParam(ByteBuffer data,
                           int width,
                           int height,
                           int pixelByteSize,
                           ByteBuffer mProfile,
                           float aspect,
                           boolean core_bUseAutomaticStrengthSelection,
                           //core_iStrength
                           int[] out,
                           int core_eAggressiveMode,
                           int core_iMaxStrength,
                           boolean core_bAbnormalTintRemoval,
                           int core_eTint,
                           float core_fTintScale,
                           boolean core_bVibrancy,
                           int core_iVibrancy,
                           int core_iBlackEnhancement,
                           boolean core_bContrast,
                           int core_eContrast,
                           float contrastValue,
                           boolean core_bSharpen,
                           float core_fSharpenScale,
                           boolean core_bInfrared,
                           int fb_iSkinToningMode,
                           float core_fInfrared,
                           boolean core_bDCF,
                           int core_fDCF,
                           boolean core_bLightDiffusion,
                           int core_eBias,
                           float core_fBiasScale
    ) {
        // Runs inside PFCSemaphore.locked like Precalc.calculate, with the engine created at
        // construction and the profile made in prepare.
        return PFCSemaphore.locked(() -> {
            PFCParam param = new PFCParam();

            // Both groups are switched off whatever the settings are, although fb_iSkinToningMode
            // is still set below.
            param.fb_bEnabled = false;
            param.re_bEnabled = false;

            param.core_bUseAutomaticStrengthSelection = core_bUseAutomaticStrengthSelection;
            param.core_eAggressiveness = core_eAggressiveMode;
            // Seeds the strength with the manual exposure value, or 0 in automatic mode.
            param.core_iStrength = out[0];
            param.core_iMaxStrength = core_iMaxStrength;
            param.core_bAbnormalTintRemoval = core_bAbnormalTintRemoval;
            param.core_eTint = core_eTint;
            param.core_fTintScale = core_fTintScale;
            param.core_bVibrancy = core_bVibrancy;
            param.core_iVibrancy = core_iVibrancy;
            param.core_iBlackEnhancement = core_iBlackEnhancement;
            param.core_bContrast = core_bContrast;
            param.core_eContrast = core_eContrast;
            // The contrast value is truncated to int, so 12.9 becomes 12.
            param.core_iContrast = (int) contrastValue;
            param.core_bSharpen = core_bSharpen;
            param.core_fSharpenScale = core_fSharpenScale;
            param.core_bInfrared = core_bInfrared;
            param.fb_iSkinToningMode = fb_iSkinToningMode;
            param.core_fInfrared = core_fInfrared;
            param.core_bDCF = core_bDCF;
            param.core_fDCF = core_fDCF;
            param.core_bLightDiffusion = core_bLightDiffusion;
            param.core_eBias = core_eBias;
            param.core_fBiasScale = core_fBiasScale;
            // The stride is width * 4 regardless of pixelByteSize, which matches the single
            // supported format.
            int applied = mWelraNo.Apply(
                    width,
                    height,
                    width * 4,
                    PIXEL_FORMAT,
                    data,
                    mEngine,
                    mProfile,
                    param
            );
            // The strength is read back from param after Apply, so the caller can store the value
            // the engine used.
            out[0] = param.core_iStrength;
            return applied;
        });

    }


    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getVersion() {
        return 0;
    }


}
