/*
 * Asks the user to choose one of two radio options in a cancelable dialog and reports the choice
 * as a boolean. show builds a ContentView, presets it from initialShowAll, pads it and wraps it in
 * a titled dialog with an OK button. Only the OK handler passes the current radio state to
 * OnChoice and then dismisses, so closing the dialog any other way reports nothing.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;

public class BackgroundBarFilterDialog {

    public static void show(Context context, boolean initialShowAll, OnChoice onChoice) {
        ContentView cv = new ContentView(context);
        cv.setShowAll(initialShowAll);

        // The content is inset by four times the default padding on every side.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.defaultPadding) * 4;
        cv.setPadding(padding, padding, padding, padding);

        Dlg.buildContent(context).setTitle(R.string.backgrounds).setContent(cv)
                .addButtonOk(new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // A null callback is allowed; OK then only closes the dialog.
                        if (onChoice != null) {
                            onChoice.onChoice(cv.isShowAll());
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(true).create().show();
    }

    public static interface OnChoice {
        void onChoice(boolean showAll);
    }

    /**
     * Inflates the two-option layout into itself, and each radio click goes through setShowAll, so
     * the pair is always set together by code.
     */
    static class ContentView extends FrameLayout {
        View mMainLayout;
        RadioButton mShowSome;
        RadioButton mShowAll;


        public ContentView(Context context) {
            super(context);
            mMainLayout = LayoutInflater.from(context).inflate(R.layout.background_filter_view, this, true);

            mShowSome = (RadioButton) mMainLayout.findViewById(R.id.background_filter_show_style_backgrounds);
            mShowAll = (RadioButton) mMainLayout.findViewById(R.id.background_filter_show_all_backgrounds);

            mShowSome.setOnClickListener(this::onClickShowSome);
            mShowAll.setOnClickListener(this::onClickShowAll);
        }

        protected void onClickShowSome(View view) {
            setShowAll(false);
        }

        protected void onClickShowAll(View view) {
            setShowAll(true);
        }

        /**
         * Checks one button and unchecks the other, so reading the all-option alone in isShowAll
         * gives the whole choice.
         */
        public void setShowAll(boolean b) {
            mShowAll.setChecked(b);
            mShowSome.setChecked(!b);
        }

        public boolean isShowAll() {
            return mShowAll.isChecked();
        }
    }
}
