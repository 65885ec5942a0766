/*
 * Wraps an AlertDialog that asks the user to confirm cancelling a transfer. It has two buttons and
 * can be cancelled. Each of the three listeners defaults to cancelling the dialog and can be
 * replaced through its setter. show() then re-registers both buttons and the cancel listener from
 * the current field values, so the setters are meant to be called before show().
 */
package de.brilaro.cewe.applib.print.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.brilaro.cewe.applib.print.R;

public class AbortTransferDialog {

    /**
     * Default handler for the button labelled with R.string.no. It only cancels the dialog.
     */
    private DialogInterface.OnClickListener mAbortPositiveListener = (di, i) -> {
        di.cancel();
    };
    private DialogInterface.OnClickListener mAbortNegativeListener = (di, i) -> {
        di.cancel();
    };
    private DialogInterface.OnCancelListener mAbortCancelListener = (di) -> {
        di.cancel();
    };

    private AlertDialog mAlertDialog;

    /**
     * The builder captures the listener objects held at construction time, which are always the
     * defaults, because no setter can run before the constructor returns.
     */
    public AbortTransferDialog(Context context) {
        mAlertDialog = new AlertDialog.Builder(context)
											.setTitle(R.string.cancel)
                                            .setMessage(R.string.order_msg_cancel_confirm)
                                            .setCancelable(true)
                                            .setNegativeButton(R.string.yes, mAbortNegativeListener)
                                            .setPositiveButton(R.string.no, mAbortPositiveListener)
                                            .setOnCancelListener(mAbortCancelListener)
                                            .create();

    }

    public void show() {
        mAlertDialog.show();

        // The buttons are read back only after show(). Their current text is reused while the
        // click handler is swapped for whatever listener the field holds now.
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                                                            .getText(), mAbortPositiveListener);

        mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                                                            .getText(), mAbortNegativeListener);

        mAlertDialog.setOnCancelListener(mAbortCancelListener);
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        mAbortPositiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        mAbortNegativeListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        mAbortCancelListener = listener;
    }
}
