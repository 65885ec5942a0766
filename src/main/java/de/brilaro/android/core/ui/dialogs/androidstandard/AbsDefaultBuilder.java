/*
 * Shared base for the dialog builders: it holds the dismiss listener and the orientation strategy,
 * and when a dialog closes it restores the Activity's requested orientation from the value the
 * dialog captured when shown.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;

public abstract class AbsDefaultBuilder<DB extends DialogBuilder, D extends Dialog> implements DialogBuilder<DB, D> {

   protected Dialog.ListenerOnDismiss<D> mListenerOnDismiss;
   /**
    * A null strategy means the orientation is neither frozen on show nor restored on close.
    */
   protected FreezeOrientationStrategy mFreezeOrientationStrategy = FreezeOrientationStrategy.RESET_TO_CURRENT;

   @Override
   public DB setOnDismissListener(Dialog.ListenerOnDismiss<D> listener) {
      mListenerOnDismiss = listener;
      // An unchecked cast for fluent chaining; it holds only if the subclass is itself a DB.
      return (DB) this;
   }

   private void resetOrientation(Activity activity, int startOrientation) {
      switch (mFreezeOrientationStrategy) {
         case RESET_TO_CURRENT:
            activity.setRequestedOrientation(startOrientation);
            break;
         case RESET_TO_USER:
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            break;
         default:
            // Nothing to do
            break;
      }
   }

   void checkAndResetOrientation(Context context, int startOrientation) {
      // Only an Activity can request an orientation, so any other context is skipped.
      if (mFreezeOrientationStrategy != null && context instanceof Activity) {
         resetOrientation((Activity) context, startOrientation);
      }
   }

}
