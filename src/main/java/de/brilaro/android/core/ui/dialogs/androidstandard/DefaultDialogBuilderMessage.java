/*
 * Builds a message dialog with up to three buttons on top of the platform AlertDialog. The setters
 * write straight into the AlertDialog.Builder that onCreate makes, so onCreate must run first.
 * create then wraps the built AlertDialog in a DialogMessage, and only once. Showing freezes the
 * Activity's orientation and closing restores it through the base class. After show, the button
 * listeners are bound to the buttons directly, so a click closes the dialog only if its listener
 * dismisses it; listeners receive the wrapper, not the platform dialog.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Button;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.ContextContainer;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.android.core.utils.UtilsAndroid;

import java.util.ArrayList;
import java.util.List;

public class DefaultDialogBuilderMessage extends AbsDefaultBuilder<DefaultDialogBuilderMessage, DialogMessage>
      implements DialogBuilderMessage<DefaultDialogBuilderMessage>, ContextContainer {
   private Context mContext;
   private int mButtonCount;
   private AlertDialog.Builder mBuilder;
   /**
    * Kept in the order added: index 0 is the negative, 1 the neutral and 2 the positive button.
    */
   private List<OnClickListener> mClickListeners = new ArrayList<>();

   /**
    * The dialog returned by {@link #create()}, handed to the button listeners.
    */
   private DialogMessage mCreatedDialog;


   @Override
   public void onCreate(Context context) {
      mContext = context;
      mBuilder = new AlertDialog.Builder(context);
   }

   public Context getContext() {
      return mContext;
   }

   @Override
   public DialogMessage create() {
      if (mCreatedDialog != null) {
         throw new IllegalStateException("this implementation only allows to create once");
      }
      mCreatedDialog = new DialogMessage() {

         // Field initializers run before the instance initializer below, so dlg exists when its
         // listeners are set.
         private AlertDialog dlg = mBuilder.create();
         private int mStartOrientation;
         private boolean isCanceled;

         {
            dlg.setOnCancelListener(di -> {
               checkAndResetOrientation(mContext, mStartOrientation);
               // Android calls the cancel listener before the dismiss listener, so isCanceled is
               // already true when the dismissal is reported.
               isCanceled = true;
            });

            // This is set only when a listener was given before create; setOnDismissListener below
            // replaces it.
            if (mListenerOnDismiss != null) {
               final DialogMessage dialog = this;
               dlg.setOnDismissListener(dialogInterface -> mListenerOnDismiss.onDismiss(dialog, isCanceled));
            }
         }

         @Override
         public boolean isShowing() {
            return dlg.isShowing();
         }

         @Override
         public DialogMessage show() {
            checkAndFreezeOrientation();
            // Showing is skipped when there is no context or the Activity obtained from it is
            // finishing.
            if (getContext() != null && !UtilsAndroid.contextToActivity(getContext()).isFinishing()) {
                dlg.show();
            }
            // This runs after show because the AlertDialog only has its buttons once shown; the
            // null checks cover a dialog that was not shown.
            fixBrokenDismissBehavior();


            return this;
         }

         private void checkAndFreezeOrientation() {
            if (mFreezeOrientationStrategy != null && mContext instanceof Activity) {
               // Saved for the reset on cancel or dismiss.
               mStartOrientation = UtilOrientation.getCurrentOrientation(mContext);

               // on API 26 the orientation is only frozen for fullscreen windows
               Activity activity =(Activity)mContext;
               if (Build.VERSION.SDK_INT == 26 && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                  // Clearing the strategy also stops the later reset, and it stays cleared for
                  // this builder.
                  mFreezeOrientationStrategy = null;
                  return;
               }

               // Requesting the current orientation pins it until the reset.
               activity.setRequestedOrientation(UtilOrientation.getCurrentOrientation(mContext));
            }
         }

         /**
          * Binds the button listeners directly to the buttons, so a click no longer dismisses the dialog by itself.
          */
         private void fixBrokenDismissBehavior() {
            Button leftButton = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button neutralButton = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
            Button rightButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
            if (leftButton != null && mClickListeners.size() >= 1) {
               // Replacing the view listener bypasses the AlertDialog handler, which would dismiss
               // after the click; the list index matches the slot assigned in addButton.
               leftButton.setOnClickListener(view -> mClickListeners.get(0).onClick(mCreatedDialog));
            }
            if (neutralButton != null && mClickListeners.size() >= 2) {
               neutralButton.setOnClickListener(view -> mClickListeners.get(1).onClick(mCreatedDialog));
            }
            if (rightButton != null && mClickListeners.size() >= 3) {
               rightButton.setOnClickListener(view -> mClickListeners.get(2).onClick(mCreatedDialog));
            }
         }

         @Override
         public DialogMessage dismiss() {
            checkAndResetOrientation(mContext, mStartOrientation);
            dlg.dismiss();
            return this;
         }

         @Override
         public void setOnDismissListener(Dialog.ListenerOnDismiss d) {
            if (d != null) {
               // A null listener is ignored, so any earlier listener stays in place.
               dlg.setOnDismissListener(dialogInterface -> d.onDismiss(mCreatedDialog, isCanceled));
            }
         }
      };
      return mCreatedDialog;
   }

   @Override
   public DefaultDialogBuilderMessage setCancelable(boolean isCancelable) {
      // This is forwarded immediately, so onCreate must have run.
      mBuilder.setCancelable(isCancelable);
      return this;
   }

   @Override
   public DialogBuilderMessage setTitle(TextRes title) {
      if (title != null) {
         mBuilder.setTitle(title.getText(getContext()));
      }
      return this;
   }

   @Override
   public DialogBuilderMessage setTitle(CharSequence msg) {
      return setTitle(TextRes.from(msg));
   }

   @Override
   public DialogBuilderMessage setTitle(int res) {
      return setTitle(TextRes.from(res));
   }

   @Override
   public DialogBuilderMessage setMessage(TextRes msg) {
      if (msg != null) {
         mBuilder.setMessage(msg.getText(getContext()));
      }
      return this;
   }

   @Override
   public DialogBuilderMessage setMessage(CharSequence msg) {
      return setMessage(TextRes.from(msg));
   }

   @Override
   public DialogBuilderMessage setMessage(int res) {
      return setMessage(TextRes.from(res));
   }

   @Override
   public DialogBuilderMessage freezeOrientation(DialogBuilder.FreezeOrientationStrategy strategy) {
      mFreezeOrientationStrategy = strategy;
      return this;
   }

   @Override
   public DialogBuilderMessage addButton(TextRes txt, OnClickListener listener) {
      // The slot follows the count: the first button is negative, the second neutral and the third
      // positive. A fourth throws before anything is stored.
      if (mButtonCount == 3) {
         throw new IllegalArgumentException("This implementation does only supports up to 3 buttons. Use a different implementation if you need more");
      }
      mClickListeners.add(listener);
      if (mButtonCount == 0) {
         // mCreatedDialog is read at click time, by which point create has set it.
         mBuilder.setNegativeButton(txt.getText(getContext()), (dialogInterface, i) -> listener.onClick(mCreatedDialog));
      } else if (mButtonCount == 1) {
         mBuilder.setNeutralButton(txt.getText(getContext()), (dialogInterface, i) -> listener.onClick(mCreatedDialog));
      } else if (mButtonCount == 2) {
         mBuilder.setPositiveButton(txt.getText(getContext()), (dialogInterface, i) -> listener.onClick(mCreatedDialog));
      }

      mButtonCount++;
      return this;
   }

   @Override
   public DialogBuilderMessage addButton(CharSequence msg, OnClickListener listener) {
      return addButton(TextRes.from(msg), listener);
   }

   @Override
   public DialogBuilderMessage addButton(int res, OnClickListener listener) {
      return addButton(TextRes.from(res), listener);
   }

   @Override
   public DialogBuilderMessage addButtonOk(OnClickListener listener) {
      return addButton(TextRes.from(R.string.button_ok), listener);
   }

   @Override
   public DialogBuilderMessage addButtonCancel(OnClickListener listener) {
      return addButton(TextRes.from(R.string.cancel), listener);
   }

   @Override
   public DialogBuilderMessage addButtonYes(OnClickListener listener) {
      return addButton(TextRes.from(R.string.yes), listener);
   }

   @Override
   public DialogBuilderMessage addButtonNo(OnClickListener listener) {
      return addButton(TextRes.from(R.string.no), listener);
   }

   @Override
   public DialogBuilderMessage addButtonClose(OnClickListener listener) {
      return addButton(TextRes.from(R.string.button_close), listener);
   }

   @Override
   public DialogMessage createMessageDialog(TextRes title, TextRes msg) {
      // The OK button dismisses the dialog itself, because button clicks do not close it on their
      // own.
      return setTitle(title).setMessage(msg).addButton(TextRes.from(R.string.button_ok), d -> d.dismiss()).create();
   }

   @Override
   public DialogMessage createNoYesDialog(TextRes title, TextRes msg, OnClickListener onNo, OnClickListener onYes) {
      // No becomes the negative button and Yes the neutral one; the dialog is not cancelable, so
      // only these buttons close it.
      return (DialogMessage) setTitle(title).setMessage(msg)
            .addButton(TextRes.from(R.string.no), onNo).addButton(TextRes.from(R.string.yes), onYes).setCancelable(false).create();
   }

}
