package de.brilaro.cewe.applib.core.analytics.logging.actions;

import de.brilaro.cewe.wdyppm.v1.EffectType;

/** Image effects that the user applies in the editor, as logged. */
public enum EffectAction {
   EFFECT_GRAYSCALE(EffectType.Grayscale, EffectType.WeightedGrayscale),
   EFFECT_SEPIA(EffectType.Sepia, EffectType.SepiaNew, EffectType.SepiaACV),
   EFFECT_WHITEBALANCE(EffectType.WhiteBalance),
   EFFECT_VIGNETTE(EffectType.Vignette, EffectType.VignetteNew),
   EFFECT_TUNE(EffectType.TuneImage),
   EFFECT_BOOSTUP(EffectType.BoostUp),
   EFFECT_HUE(EffectType.Hue),
   EFFECT_AUTOCORRECT(EffectType.WelraNoDefault, EffectType.WelraNoFixTint, EffectType.WelraNoFixDark),
   EFFECT_FILMSTRIP(EffectType.FilmStrip);

   private final EffectType[] mTypes;

   EffectAction(final EffectType... types) {
      mTypes = types;
   }

   /** The action of an effect type, or null for a type that is not logged (the borders). */
   public static EffectAction getByType(final EffectType type) {
      for (EffectAction action : values()) {
         for (EffectType t : action.mTypes) {
            if (t == type) {
               return action;
            }
         }
      }
      return null;
   }
}
