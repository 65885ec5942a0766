/*
 * A list adapter whose rows are prebuilt View instances rather than recycled ones. It holds an
 * optional push-notification row, a home-address row, and one row per active cheat. The cheat rows
 * arrive later, after they are loaded on a background thread. Only the home-address row takes part
 * in saving and restoring instance state.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.cheats.ActiveCheatCodeStorage;
import de.brilaro.cewe.applib.core.cheats.Cheat;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.view_utils.ViewState;

import java.util.ArrayList;
import java.util.List;

public class AppSettingsAdapter extends BaseAdapter {
    private ViewAppSettingsRowHomeAddress mViewAppSettingsRowHomeAddress;

    /**
     * getView returns these exact instances and ignores convertView, so every row stays alive for
     * the adapter's lifetime.
     */
    private List<View> mSettings = new ArrayList<>();

	/**
	 * Row order is fixed: the push row first when enabled, then the home address, then the cheats
	 * once loaded.
	 */
	AppSettingsAdapter(Context context, boolean pushEnabled) {
		if (pushEnabled) {

			final FrameLayout viewSettingsPushNotifications = new ViewSettingsPushNotifications(context);
			viewSettingsPushNotifications.setId(R.id.viewAppSettingsRowPushNotifications);
			mSettings.add(viewSettingsPushNotifications);
		}


		mViewAppSettingsRowHomeAddress = new ViewAppSettingsRowHomeAddress(context);
		mViewAppSettingsRowHomeAddress.setId(R.id.viewAppSettingsRowHomeAddress);
		mSettings.add(mViewAppSettingsRowHomeAddress);


		// The active cheats are loaded on a background thread. The cheat rows are appended and the
		// list is notified together on the main thread.
		Forked.forkRun(() -> {
			List<Cheat> activeCheats = ActiveCheatCodeStorage.getInstance().loadActiveCheatCodes();

			main.runNow(() -> {
				for (Cheat cheat : activeCheats) {
					mSettings.add(new ViewAppSettingsRowCheat(context, cheat));
				}

				// The list grows only on the main thread, and notifyDataSetChanged follows in the
				// same step, so the ListView never sees a count it was not told about.
				notifyDataSetChanged();
			});
		});

	}

	/**
	 * Only the home-address row's state is saved; push and cheat rows rebuild from their sources.
	 */
	public Parcelable onSaveInstanceState() {
		return ViewState.save(mViewAppSettingsRowHomeAddress);
	}

	public void onRestoreInstanceState(Parcelable parcelable) {
		ViewState.restore(mViewAppSettingsRowHomeAddress, (Bundle) parcelable);
	}

	@Override
	public int getCount() {
		return mSettings.size();
	}

	@Override
	public Object getItem(int position) {
		return mSettings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids equal positions, because the rows have no stable identity of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		return mSettings.get(position);
	}
}
