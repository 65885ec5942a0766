/*
 * Builds progress dialogs on top of the platform ProgressDialog. The builder stores a title,
 * message, view, cancelability, an indeterminate flag and at most one button. create copies these
 * into a new ProgressDialog wrapped in an anonymous DialogProgress, which then forwards show,
 * dismiss, progress and message calls to it. A private flag set by the cancel listener lets
 * dismiss listeners tell a cancel from a plain dismiss. createProgressDialog ties a created dialog
 * to a Future through DefaultFutureProgressDialogManager.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.dialogs.ContextContainer;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilder;
import de.brilaro.android.core.ui.dialogs.DialogBuilderProgress;
import de.brilaro.android.core.ui.dialogs.DialogProgress;
import de.brilaro.android.core.ui.dialogs.OnClickListener;

import java.util.concurrent.Future;

public class DefaultDialogBuilderProgress extends AbsDefaultBuilder implements DialogBuilderProgress, ContextContainer {

    /**
     * Holds the label and the click handler for the single negative button.
     */
    static private class MyButton {
        final TextRes textRes;
        final OnClickListener listener;

        public MyButton(TextRes textRes, OnClickListener listener) {
            this.textRes = textRes;
            this.listener = listener;
        }
    }
    /**
     * Set in onCreate and read by create, by button labels and by text lookups, so onCreate must
     * come first.
     */
    private Context mContext;
    private boolean mCancelable = true;
    private TextRes mTitle;
    private TextRes mMessage;
    private View mView;
    private boolean mIndeterminate = true;
    private MyButton myButton;


    @Override
    public DialogProgress create() {

        return new DialogProgress() {
            ProgressDialog dialog;
            // Becomes true when the platform dialog is canceled. A cancel runs the cancel listener
            // before dismissing, so dismiss listeners read the updated value.
            private boolean isCanceled;

            {
                dialog = new ProgressDialog(mContext);
                // The fixed maximum of 100 matches setProgress, which scales a 0 to 1 fraction to
                // whole percent.
                dialog.setMax(100);
                dialog.setCancelable(mCancelable);
                // One flag controls both cancelling with the back key and cancelling with a tap
                // outside the dialog.
                dialog.setCanceledOnTouchOutside(mCancelable);
                if (mTitle != null) {
                    dialog.setTitle(mTitle.getText(getContext()));
                }
                if (mMessage != null) {
                    dialog.setMessage(mMessage.getText(getContext()));
                }

                if (mView != null) {
                    dialog.setView(mView);
                }

                // The horizontal bar style is used even when the dialog is indeterminate.
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                dialog.setIndeterminate(mIndeterminate);

                // Installed even when there is no cancel callback, so that isCanceled is still
                // set; setListenerOnCanceled replaces this listener.
                dialog.setOnCancelListener(dialog -> isCanceled = true);


                if (mListenerOnDismiss != null) {
                    final DialogProgress o = this;
                    // The builder-level dismiss listener receives this wrapper and whether the
                    // dialog was canceled.
                    dialog.setOnDismissListener(dialog -> mListenerOnDismiss.onDismiss(o, isCanceled));
                }
                if (myButton != null) {
                    final DialogProgress o = this;
                    // The button is the negative one and its handler receives this wrapper. Its
                    // label is resolved with the builder's context.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, myButton.textRes.getText(mContext), (dialogInterface, which) -> myButton.listener.onClick(o));
                }

            }


            @Override
            public boolean isShowing() {
                return dialog.isShowing();
            }

            @Override
            public DialogProgress show() {
                dialog.show();
                return this;
            }

            @Override
            public void setOnDismissListener(final Dialog.ListenerOnDismiss dismiss) {
                // A null listener leaves in place whatever dismiss listener was installed before.
                if (dismiss != null) {
                    final DialogProgress o = this;
                    dialog.setOnDismissListener(dialog -> dismiss.onDismiss(o, isCanceled));
                }
            }

            @Override
            public DialogProgress dismiss() {
                dialog.dismiss();
                return this;
            }

            @Override
            public void setProgress(float v) {
                // Scales a fraction to percent. For example, 0.375 becomes 37.5, which the cast
                // truncates to 37.
                dialog.setProgress((int) (v * 100f));
            }

            @Override
            public void setMessage(TextRes textRes) {
                dialog.setMessage(textRes == null ? null : textRes.getText(getContext()));
            }

            @Override
            public void setIndeterminate(boolean b) {
                dialog.setIndeterminate(b);
            }

            @Override
            public void setTaskCancelable(boolean b) {
                // Applies the requested flag to cancelling by back or an outside tap.
                dialog.setCancelable(b);
            }

            @Override
            public void setListenerOnCanceled(ListenerOnCanceled onCanceled) {
                if (onCanceled == null) {
                    // With no callback, the listener that only sets the flag is restored so that
                    // dismiss listeners still see cancels.
                    dialog.setOnCancelListener(dialog -> isCanceled = true);
                } else {
                    dialog.setOnCancelListener(dialog -> {
                        isCanceled = true;
                        onCanceled.onCanceled();
                    });
                }
            }
        };
    }

    @Override
    public DialogBuilderProgress addButton(int resId, OnClickListener onClickListener) {
        // Both overloads wrap their argument in a TextRes and delegate to the TextRes version.
        return addButton(TextRes.from(resId), onClickListener);
    }

    public DialogBuilderProgress addButton(CharSequence charSequence, OnClickListener onClickListener) {
        return addButton(TextRes.from(charSequence), onClickListener);
    }

    public DialogBuilderProgress addButton(TextRes textRes, OnClickListener onClickListener) {
        // A second call throws IllegalStateException, because there is only one button slot.
        if (myButton != null) {
            throw new IllegalStateException("currently only a single button is supported");
        }
        myButton = new MyButton(textRes, onClickListener);
        return this;
    }

    @Override
    public DialogBuilder setCancelable(boolean b) {
        mCancelable = b;
        return this;
    }

    @Override
    public DefaultDialogBuilderProgress setTitle(TextRes textRes) {
        mTitle = textRes;
        return this;
    }

	public DefaultDialogBuilderProgress setMessage(TextRes textRes) {
        mMessage = textRes;
        return this;
    }


    public DefaultDialogBuilderProgress setView(View viewContainer) {
        mView = viewContainer;
        return this;
    }

    @Override
    public DialogBuilderProgress setIndeterminate(boolean b) {
        mIndeterminate = b;
        return this;
    }

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public DialogProgress createProgressDialog(TextRes title, TextRes message, Future<?> future) {

        // Stores the title and message on this builder itself, so later create calls reuse them.
        DialogProgress progress = setTitle(title).setMessage(message).create();
        // The manager's callback shows the dialog when attached and dismisses it on success,
        // failure, cancellation or an intercepted error.
        new DefaultFutureProgressDialogManager(getContext(), progress).prepare(future).attach();

        return progress;
    }
}
