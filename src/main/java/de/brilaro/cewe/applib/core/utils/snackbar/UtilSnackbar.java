package de.brilaro.cewe.applib.core.utils.snackbar;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows short messages at the bottom of the screen (Material snackbars).
 */
public final class UtilSnackbar {
    private UtilSnackbar() {
    }

    /**
     * Shows text below view's window content for duration (Snackbar.LENGTH_SHORT -1,
     * LENGTH_LONG 0, LENGTH_INDEFINITE -2, or milliseconds).
     */
    public static SnackbarContentLayout make(View view, String text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.show();
        return new SnackbarContentLayout(snackbar);
    }
}
