/*
 * Builds the full effect list: tune, grayscale, sepia, vignette and white balance, with an
 * automatic fix effect placed first when the enable_perfectly_clear resource flag is set. That
 * gives six entries with the flag and five without.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.wdyppm.v1.EffectType;

import java.util.ArrayList;

public class ProviderEffectsDefault implements IProviderEffects {
    @Override
    public AdapterEffects.Effect[] getEffects(Context ctx) {
        // This boolean resource decides whether the fix effect is included at position zero.
        boolean extendedEffects = ctx.getResources().getBoolean(R.bool.enable_perfectly_clear);
        // 16 is only an initial capacity; the list holds at most six entries.
        ArrayList<AdapterEffects.Effect> effectList = new ArrayList<>(16);
        if (extendedEffects) {
            AdapterEffects.Effect effectTune = new AdapterEffects.Effect();
            effectTune.setType(EffectType.WelraNoDefault);
            effectTune.setName(ctx.getString(R.string.pb_effect_fix));
            effectTune.setImage(R.drawable.uis_editor_effects_fix);
            effectList.add(effectTune);
        }
        // Added whether or not the fix effect was added, so the fix effect, when present, always
        // precedes tuning.
        AdapterEffects.Effect effectTune = new AdapterEffects.Effect();
        effectTune.setType(EffectType.TuneImage);
        effectTune.setName(ctx.getString(R.string.pb_effect_tune_image));
        effectTune.setImage(R.drawable.uis_editor_effect_brightness);
        effectList.add(effectTune);

        AdapterEffects.Effect effectGrayscale = new AdapterEffects.Effect();
        effectGrayscale.setType(EffectType.WeightedGrayscale);
        effectGrayscale.setName(ctx.getString(R.string.pb_effect_grayscale));
        effectGrayscale.setImage(R.drawable.uis_editor_effect_grayscale);
        effectList.add(effectGrayscale);

        AdapterEffects.Effect effectSepia = new AdapterEffects.Effect();
        // This variant uses the SepiaACV effect type, unlike the reduced provider.
        effectSepia.setType(EffectType.SepiaACV);
        effectSepia.setName(ctx.getString(R.string.pb_effect_sepia));
        effectSepia.setImage(R.drawable.uis_editor_effect_sepia);
        effectList.add(effectSepia);

        AdapterEffects.Effect effectVignette = new AdapterEffects.Effect();
        effectVignette.setType(EffectType.VignetteNew);
        effectVignette.setName(ctx.getString(R.string.pb_effect_vignette));
        effectVignette.setImage(R.drawable.uis_editor_effect_vignette);
        effectList.add(effectVignette);

        AdapterEffects.Effect effectWhiteBalance = new AdapterEffects.Effect();
        effectWhiteBalance.setType(EffectType.WhiteBalance);
        effectWhiteBalance.setName(ctx.getString(R.string.pb_effect_white_balance));
        effectWhiteBalance.setImage(R.drawable.uis_editor_effect_white_balance);
        effectList.add(effectWhiteBalance);

        // Copies the list into an exactly sized array, so the array length equals the number of
        // effects added.
        return effectList.toArray(new AdapterEffects.Effect[effectList.size()]);
    }
}
