package de.brilaro.cewe.applib.core.ui;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.brilaro.cewe.applib.core.R;

/**
 * Shows a longer text (terms, privacy policy) in a dialog whose text can be selected, so the user
 * can copy or share it through the system's selection menu.
 */
public final class ShareableTextDialog {

    private ShareableTextDialog() {
    }

    /** Call on the main thread. */
    public static void showShareableText(Context context, String title, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextIsSelectable(true);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(scrollView)
                .setPositiveButton(R.string.button_close, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
