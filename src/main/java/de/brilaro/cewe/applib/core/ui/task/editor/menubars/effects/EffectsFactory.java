/*
 * Maps between effect types, filter ids and display titles. effectType2Id turns an EffectType into
 * the id string used to look up a filter in ImageFilterFactory. createEffectProperties uses that
 * id to build editable settings from the filter's first template. getStrEffect goes the other way,
 * from a stored filter id to a localized title for lists such as the effect stack.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars.effects;

import android.content.res.Resources;

import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.Template;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.wdyppm.v1.EffectType;

public class EffectsFactory
{
    /**
     * Only the fourteen listed types have an id here. Any other type, for example FilmStrip or a
     * border type, reaches the default branch and throws a RuntimeException naming the type.
     */
    public static String effectType2Id(EffectType e)
    {
        switch(e)
        {

            case Grayscale:
                return "grayscale";
            case WeightedGrayscale:
                return "weightedgrayscale";
            case Hue:
                return "hue";
            case Sepia:
                return "sepia";
            case SepiaNew:
                return "sepianew";
            case SepiaACV:
                return "sepiaacv";
            case WhiteBalance:
                return "whitebalance";
            case TuneImage:
                return "tuneimage";
            case BoostUp:
                return "boostup";
            case Vignette:
                return "vignette";
            case VignetteNew:
                return "vignettenew";
            // Most ids are lowercase forms of the enum names, but these three use a different
            // prefix, so ids cannot be derived from name().
            case WelraNoDefault:
                return "perfectlycleardefault";
            case WelraNoFixDark:
                return "perfectlyclearfixdark";
            case WelraNoFixTint:
                return "perfectlyclearfixtint";
            default:
                throw new RuntimeException("Failed to create Properties to effect: " + e.name());
        }
    }

    /**
     * Creates modifiable settings for the passed effect type from the first template of its filter
     */
    public static FilterSettings createEffectProperties(EffectType effectType)
    {
        // For an unmapped type, the RuntimeException from effectType2Id is thrown before any
        // filter lookup happens.
        Template template = (Template) ImageFilterFactory.getFilter(effectType2Id(effectType)).getTemplates().get(0); // the filter is expected to have at least one template
        return template.modifiableSettings();
    }

    /**
     * Several types share one title: both grayscale variants, all three sepia variants, both
     * vignette variants and the three WelraNo types each resolve to a single string. A resolved
     * type without a case returns a fixed English placeholder. An IllegalArgumentException while
     * resolving yields a text containing the id, so neither case propagates an exception.
     */
    public static String getStrEffect(Resources r, String effectId)
    {
        try
        {
            // The stored id is resolved back to an enum. Unlike effectType2Id, this switch also
            // covers FilmStrip and the border types.
            EffectType e = EffectType.fromString(effectId);
            switch(e)
            {
                case Grayscale:
                case WeightedGrayscale:
                    return r.getString(R.string.pb_effect_grayscale);
                case Hue:
                    return r.getString(R.string.pb_effect_hue);
                case WelraNoFixTint:
                case WelraNoFixDark:
                case WelraNoDefault:
                    return r.getString(R.string.pb_effect_fix);
                case BoostUp:
                    return r.getString(R.string.pb_effect_boostup);
                case Sepia:
                case SepiaNew:
                case SepiaACV:
                    return r.getString(R.string.pb_effect_sepia);
                case Vignette:
                case VignetteNew:
                    return r.getString(R.string.pb_effect_vignette);
                case TuneImage:
                    return r.getString(R.string.pb_effect_tune_image);
                case WhiteBalance:
                    return r.getString(R.string.pb_effect_white_balance);
                case FilmStrip:
                    return r.getString(R.string.pb_effect_filmstrip);
                case Border4x9:
                    return r.getString(R.string.pb_border_4_x_9);
                case BorderSolid:
                    return r.getString(R.string.pb_border_black);
                case BorderRounded:
                    return r.getString(R.string.pb_border_rounded_black);
                case BorderAlternative:
                    return r.getString(R.string.pb_border_alternative);
                case BorderArtistic:
                    return r.getString(R.string.pb_border_artistic);
                case BorderBrush:
                    return r.getString(R.string.pb_border_brush);
                case BorderTape:
                    return r.getString(R.string.pb_border_tape);
                default:
                    return "Title to this effect not defined";
            }
        }
        catch(IllegalArgumentException e)
        {
            return "Failed to get title to: " + effectId;
        }
    }
}
