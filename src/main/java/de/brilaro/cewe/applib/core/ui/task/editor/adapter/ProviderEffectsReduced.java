/*
 * Builds the short effect list: grayscale and sepia, preceded by the fix effect when
 * enable_perfectly_clear is set.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.wdyppm.v1.EffectType;

public class ProviderEffectsReduced implements IProviderEffects {

    @Override
    public AdapterEffects.Effect[] getEffects(Context ctx) {
        boolean extendedEffects = ctx.getResources().getBoolean(R.bool.enable_perfectly_clear);

        // The array is sized up front to 3 or 2, so it has no null slots.
        AdapterEffects.Effect[] retArray = new AdapterEffects.Effect[extendedEffects ? 3 : 2];
        int effectIndex = 0;

        if (extendedEffects) {
            retArray[0] = new AdapterEffects.Effect();
            retArray[0].setType(EffectType.WelraNoDefault);
            retArray[0].setName(ctx.getString(R.string.pb_effect_fix));
            retArray[0].setImage(R.drawable.uis_editor_effects_fix);
            // Shifts the next entries by one so grayscale lands at index 1 instead of 0.
            effectIndex++;
        }

        retArray[effectIndex] = new AdapterEffects.Effect();
        retArray[effectIndex].setType(EffectType.WeightedGrayscale);
        retArray[effectIndex].setName(ctx.getString(R.string.pb_effect_grayscale));
        retArray[effectIndex].setImage(R.drawable.uis_editor_effect_grayscale);
        effectIndex++;

        retArray[effectIndex] = new AdapterEffects.Effect();
        // Uses SepiaNew, a different type from the default provider's SepiaACV.
        retArray[effectIndex].setType(EffectType.SepiaNew);
        retArray[effectIndex].setName(ctx.getString(R.string.pb_effect_sepia));
        retArray[effectIndex].setImage(R.drawable.uis_editor_effect_sepia);

        return retArray;
    }
}
