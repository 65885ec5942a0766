package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.view.animation.Animation;

/**
 * The UI controller looks for this on a state's root view to override the default slide
 * animations. Either method may return null to mean no animation.
 */
public interface CustomSwitchingAnimation {
  /**
   * Returns your custom appear animation. The body does not necessarily have to look like a slide!
   * E.g: Fade-In, Some ethereal-Flash, Blende An, ...
   * <p/>
   *
   * @param context        the context
   * @param isGoingReverse true if the state switch goes backward
   * @return the animation or null for none
   */
  public Animation getAppearAnimation(Context context, boolean isGoingReverse);

  /**
   * Returns your custom disappear animation. The body does not necessarily have to look like a slide!
   * E.g: Fade-Out, Some ethereal-Flash, Blende Aus, ...
   *
   * @param context        the context
   * @param isGoingReverse true if the state switch goes backward
   * @return the animation or null for none
   */
  public Animation getDisappearAnimation(Context context, boolean isGoingReverse);
}
