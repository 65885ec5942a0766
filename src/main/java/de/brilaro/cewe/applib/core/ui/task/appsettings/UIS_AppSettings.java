/*
 * A UI state that shows the app settings list under a title bar on the default background. It
 * forwards instance state to ViewAppSettings. Before leaving the state, it closes the active-cheat
 * storage on a background thread. Only after that finishes does it let the pending transition
 * continue on the main thread.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.os.Bundle;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.cheats.ActiveCheatCodeStorage;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.info.AbsUISInfo;
import de.brilaro.core.concurrent.Forked;

public class UIS_AppSettings extends AbsUISInfo {
	protected ViewAppSettings mAppSettings;

	public UIS_AppSettings(UIController uiController) throws SwitchingException {
		super(uiController);

		getActionbarConfigurator().setTitle(R.string.app_settings_uis_title);

		setBackgroundColor(uiController.getDefaultColorBackground(),false);

		mAppSettings = new ViewAppSettings(uiController.getContext());
		setContentView(mAppSettings);
	}

	/**
	 * Builds the screen first and then restores into it; ViewAppSettings defers the adapter part
	 * until the adapter exists.
	 */
	public UIS_AppSettings(UIController uiController, Bundle inState) throws SwitchingException {
		this(uiController);
		mAppSettings.onRestoreInstanceState(inState);
	}

	@Override
	public Bundle onSaveInstanceState() {
		return (Bundle) mAppSettings.onSaveInstanceState();
	}

	@Override
	protected boolean releasePriorStateChange(Runnable postRunnable) {

		Forked.forkRun(() -> {
			ActiveCheatCodeStorage instance = ActiveCheatCodeStorage.getInstance();
			instance.finish();

			main.runNow(postRunnable);
		});

		return true;
	}

	@Override
	public boolean dispatchBackButtonClick() {
		// Back always leaves this screen, and returning true marks the click as handled.
		goBackToPriorUIState();
		return true;
	}

}
