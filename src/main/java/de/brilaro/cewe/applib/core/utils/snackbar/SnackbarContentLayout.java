package de.brilaro.cewe.applib.core.utils.snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A shown snackbar: its action button and its dismissal.
 */
public class SnackbarContentLayout {
    private final Snackbar mSnackbar;

    SnackbarContentLayout(Snackbar snackbar) {
        mSnackbar = snackbar;
    }

    /** Adds a button with the text resource that runs listener. */
    public SnackbarContentLayout setAction(int textResId, View.OnClickListener listener) {
        mSnackbar.setAction(textResId, listener);
        return this;
    }

    public void dismiss() {
        mSnackbar.dismiss();
    }
}
