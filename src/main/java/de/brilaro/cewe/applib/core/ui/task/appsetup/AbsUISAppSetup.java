package de.brilaro.cewe.applib.core.ui.task.appsetup;

import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;

/**
 * A screen of the app's setup (waiting for the start-up, choosing the retail partner, migrating
 * the workspace): one content view that fills the screen.
 */
public abstract class AbsUISAppSetup extends AbsUIS<UIController<?>, WDYActivity> {
   private final LayoutFrame mViewContent;

   public AbsUISAppSetup(final UIController<?> controller) throws SwitchingException {
      this(controller, true, false);
   }

   /**
    * @param showAppearAnimation    show the animation on creation
    * @param showDisappearAnimation show the animation while disappearing
    */
   public AbsUISAppSetup(final UIController<?> controller, final boolean showAppearAnimation, final boolean showDisappearAnimation)
         throws SwitchingException {
      super(controller, "appsetup");
      if (!showAppearAnimation) {
         disableSwitchAnimationsAppear();
      }
      if (!showDisappearAnimation) {
         disableSwitchAnimationsDisappear();
      }
      setBackgroundColor(controller.getDefaultColorBackground(), false);
      mViewContent = new LayoutFrame(getContext());
      addView(mViewContent);
   }

   public void setContentView(final View view) {
      mViewContent.switchView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), false);
   }

   @Override public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
      mViewContent.layout(0, top, mController.getWidth(), mController.getHeight());
   }

   @Override public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
      mViewContent.measure(widthMeasureSpec, heightMeasureSpec);
   }
}
