/*
 * A settings row for one cheat that shows a loading frame until its content is ready. The layout
 * is inflated and the cheat's title, info and current state are read in the background. The switch
 * is then set and shown on the main thread. Toggling the switch applies or reverts the cheat
 * inside a waiting dialog, and errors are routed through UtilDSError.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.cheats.Cheat;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.dsError.UtilDSError;

import org.slf4j.LoggerFactory;

import std.concurrent.Exec;

public class ViewAppSettingsRowCheat extends LoadingFrame {
    private View mView;

    public ViewAppSettingsRowCheat(final Context context, final Cheat cheat) {
        super(context);

        // Inflation and the cheat lookups run off the main thread. Only the calls that touch the
        // visible switch are posted to the main thread.
        Exec.inBackground().submit(() -> {

            mView = LayoutInflater.from(context).inflate(R.layout.app_settings_row, null);

            final SwitchCompat switchView = mView.findViewById(R.id.setting_switch);
            final TextView infoView = mView.findViewById(R.id.settings_info);

            switchView.setText(cheat.getTitleResource(context));
            infoView.setText(cheat.getInfoResource(context));

            boolean active = cheat.isCheatActive(context);

            Exec.inMain().submit(() -> {
                switchView.setChecked(active);
                // The listener is attached after setChecked, so the initial state does not trigger
                // applyCheat or revertCheat.
                switchView.setOnCheckedChangeListener((CompoundButton switchView1, boolean isChecked) -> onCheckedChanged(getContext(), cheat, isChecked));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Skips switchToView when mView already has a parent, so the view is not added
                // twice.
                if (mView.getParent() == null) {
                    switchToView(mView, params);
                }
            });
        });

    }

    /**
     * Runs applyCheat for true or revertCheat for false. Anything that escapes
     * UtilDSError.handleErrors is logged and rethrown as a RuntimeException. The switch is not
     * reset when this fails.
     */
    private void onCheckedChanged(Context context, Cheat cheat, boolean isChecked) {
        WaitingDialog.forRunnable(getContext(), true, null, () -> {
            try {
                UtilDSError.handleErrors(getContext(), () -> {
                    if (isChecked) {
                        cheat.applyCheat(context);
                    } else {
                        cheat.revertCheat(context);
                    }
                });
            } catch (Throwable t) {
                LoggerFactory.getLogger(ViewAppSettingsRowCheat.class).error("Failed to handle cheat", t);
                throw new RuntimeException("Failed to handle cheat", t);
            }
        });
    }
}
