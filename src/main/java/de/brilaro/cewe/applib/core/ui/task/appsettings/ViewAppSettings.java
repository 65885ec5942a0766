/*
 * A ListView for the settings screen that builds its adapter asynchronously. Whether push is
 * enabled is checked inside a waiting dialog. The adapter is then created, published to
 * mAdapterTrigger and attached on the main thread. State restore may arrive before the adapter
 * exists, so its adapter part is queued on the trigger until the adapter is set.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.push.TradingPartnerPushConfig;
import de.brilaro.core.concurrent.TriggerValue;

public class ViewAppSettings extends ListView {
	private ViewThreads viewThreads = new ViewThreads(this);
	/**
	 * Filled once, when the adapter is created. Callbacks registered through then run against that
	 * adapter, including ones registered before it was set.
	 */
	private TriggerValue<AppSettingsAdapter> mAdapterTrigger = new TriggerValue<>();

	public ViewAppSettings(final Context context) {
		super(context);

		WaitingDialog.forRunnable(context, false, null, () -> {
			boolean enabled = false;
			try {
				// An interrupt leaves enabled false, so the push row is left out.
				enabled = TradingPartnerPushConfig.isPushEnabled(context);
			} catch (InterruptedException e) {
			}
			final boolean pushEnabled = enabled;

			viewThreads.main(() -> {
				AppSettingsAdapter adapter = new AppSettingsAdapter(context, pushEnabled);
				mAdapterTrigger.set(adapter);
				setAdapter(adapter);
			});
		});
	}


	@Override
	public Parcelable onSaveInstanceState() {
		// getAdapter returns null while the push check is still running, in which case a null
		// adapter state is stored.
		AppSettingsAdapter adapter = (AppSettingsAdapter) getAdapter();
		Bundle bundle = new UtilBundle.BundleBuilder(null)
				.putParcelable("super", super.onSaveInstanceState())
				.putParcelable("adapter", adapter != null ? adapter.onSaveInstanceState() : null)
				.getBundle();

		return bundle;
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		final Bundle adapterState = bundle.getBundle("adapter");
		if (adapterState != null) {
			// Restore is deferred through the trigger, because the adapter may not have been
			// created yet at restore time.
			mAdapterTrigger.then((AppSettingsAdapter adapter) -> adapter.onRestoreInstanceState(adapterState));
		}
	}
}
