package de.brilaro.cewe.applib.core.ui.dialog;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.androidstandard.DefaultDialogBuilderError;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;

/**
 * The app's error dialogs, which AbsActivityCewe registers with the DialogBuilderFactory: the
 * toolkit's standard builder, with the app's theme that the activity's context carries. An error
 * that the toolkit does not fix itself gets the app's dialog for it (DefaultFutureManager: the
 * order service's known errors, the internet and maintenance dialogs, else the crash report).
 */
public class CEWEErrorDialogBuilder extends DefaultDialogBuilderError {

   @Override
   protected Dialog createDefault() {
      Throwable t = mThrowable != null ? mThrowable : mErr != null ? mErr.asException() : null;
      if (t == null || mMessage != null) {
         return super.createDefault();
      }
      // the close comes after a retry that the dialog's button starts as it dismisses the dialog
      return DefaultFutureManager.showExceptionDialog(getContext(), mEnableCatchAllDialog, t, mRunAgain, null,
              mRunClose == null ? null : (dialog, canceled) -> main.runLater(() -> mRunClose.run(false)));
   }
}
