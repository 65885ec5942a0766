/*
 * Builds a horizontal settings row for one source: its icon, its name and a login/logout button.
 * The button starts disabled with a placeholder text. It is enabled only once an online state is
 * known, first from the source's last known state and then from an asynchronous isOnline check
 * that does not force validation. updateUi records that state so a click knows whether to log out
 * or log in. A click puts the settings owner into loading and closes the settings when the task
 * finishes.
 */
package de.brilaro.android.sourcemanager;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.filepicker.IconFactory;

import std.Result;
import std.concurrent.Exec;

public class BaseViewSettings extends LinearLayout {
    private Button mBtnLogInOut;
    /**
     * This stays null until updateUi runs, and the button stays disabled until then, so the click
     * handler never reads it while it is unset.
     */
    private Boolean mIsOnline;

    public BaseViewSettings(ContextProvider cxp, ISourceManager.ISource src, ISourceManager.SettingsOwner settingsOwner) {
        super(cxp.getContext());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ViewImage2 img = new ViewImage2(cxp.getContext());
        // Icons that may be tinted are drawn at 40dp in the online color; the others are loaded
        // unchanged, capped at 40dp height.
        if (!src.isIconForbiddenToBeColored()) {
            int size = UIProperties.dipToPix(40);
            img.setImage(IconFactory.createIconSimple(cxp.getContext(), size,
                    cxp.getContext().getResources().getColor(R.color.filepicker_source_online),
                    src.getResIdIcon()));
            img.setMaxSize(size,size);
        } else {
            img.setImageMaxHeightDIP(src.getResIdIcon(), 40);
        }
        img.setBackgroundColor(Color.WHITE);

        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp1.weight = 0;
        addView(img, lp1);

        TextView tvName = new TextView(cxp.getContext());
        tvName.setText(src.getResIdName());
        tvName.setTextSize(20);
        tvName.setTextColor(0xFF4F4F4F);
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = UIProperties.GetMargin();
        lp3.weight = 1;

        addView(tvName, lp3);

        mBtnLogInOut = new Button(cxp.getContext());
        mBtnLogInOut.setText("...");
        mBtnLogInOut.setEnabled(false);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                UIProperties.dipToPix(40));

        lp2.leftMargin = UIProperties.GetMargin() * 2;
        lp2.weight = 0;
        lp2.bottomMargin = lp2.topMargin = UIProperties.dipToPix(4);
        addView(mBtnLogInOut, lp2);

        mBtnLogInOut.setOnClickListener(v -> {
            // Drops clicks while the owner is already loading, so a second login or logout is not
            // started on top of a running one.
            if (settingsOwner.isLoadingEnabled()) {
                return;
            }
            settingsOwner.enabledLoading(true);

            if (mIsOnline) {
                // The logout result is not inspected; the settings close on success and on failure
                // alike.
                src.logout(cxp).whenDone(Exec.inMain(), loggedOut -> {
                    // TODO check logout and error handling
                    settingsOwner.closeSettings();
                    return Result.none();
                });
            } else {
                // Like logout, the login result is ignored and the settings close either way.
                src.login(cxp).whenDone(Exec.inMain(),loggedInResult -> {
                    // check login and error handling
                    settingsOwner.closeSettings();
                    return Result.none();
                });
            }
        });

        // Shows the cached state at once, if one exists, before the slower check below can replace
        // it.
        src.isOnlineLastKnown().onPresent(isOnline -> updateUi(isOnline));

        src.isOnline(cxp, false).whenDone(Exec.inMain(),isOnlineResult -> {
            // On a failed check the button keeps its previous state, which may still be the
            // disabled placeholder.
            if (!isOnlineResult.isOk()) {
                return Result.none();
            }
            updateUi(isOnlineResult.get());
            return Result.none();
        });
    }

    private void updateUi(boolean isOnline) {
        int txt = isOnline ? R.string.sc_button_logout : R.string.button_login;
        mBtnLogInOut.setText(txt);
        mBtnLogInOut.setEnabled(true);
        mIsOnline = isOnline;

        // Only the online state changes the background and text color.
        if (isOnline) {
            mBtnLogInOut.setBackgroundResource(R.drawable.btn_log_inout);
            mBtnLogInOut.setTextColor(getContext().getResources().getColor(R.color.text_on_cd_main));
        }
    }

}
