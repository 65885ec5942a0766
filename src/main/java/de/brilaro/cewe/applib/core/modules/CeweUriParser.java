/*
 * Watches new intents delivered to the activity. When an intent is a VIEW intent with the app's
 * URI scheme and its data passes the subclass check, the data goes to every registered callback.
 * Subclasses supply that check and may install a UIStateSwitcher; destroy unregisters from the
 * activity events.
 */
package de.brilaro.cewe.applib.core.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import std.Destroyable;
import std.Procedure;

/**
 * The CEWE Uri parser that is responsible for parsing the app's uri scheme.
 */
public abstract class CeweUriParser implements Destroyable {

	private final String ACTION_NAME = "android.intent.action.VIEW";
	public static final String ID_MOD_INTENT_URI_PARSER = CeweUriParser.class.getName();
	private final List<Procedure<Uri>> mCallbacks;
	private final Activity mActivity;

	private final ServiceActivityEvents.ActivityEventCallback<AbsActivityCewe> mCallback;
	private final ServiceActivityEvents<AbsActivityCewe> mService;
	private Thread mCheckForIntentThread;
	private UIStateSwitcher mStateSwitcher;

	public interface UIStateSwitcher{
		void switchUIStateFromIntentUri(UIStates.UIDirection direction,UIController uiController);
	}

	public CeweUriParser(ServiceActivityEvents<AbsActivityCewe> service) {
		mService = service;
		mActivity = service.getActivity();
		mCallbacks = new ArrayList<>();
		// The intent is stored on the activity first because the check reads it from there; the
		// check runs through ThreadUtils.switchThread with the previous thread handle, under the
		// callback object's lock.
		mCallback = new ServiceActivityEvents.AbsActivityEventCallback<AbsActivityCewe>() {
			@Override
			public void onActivityNewIntent(AbsActivityCewe activity, Intent intent) {
				activity.setIntent(intent);
				synchronized (this) {
					mCheckForIntentThread = ThreadUtils.switchThread(mCheckForIntentThread, () -> checkForIntent(activity));
				}
			}
		};
		mService.register(mCallback);
	}

	private void checkForIntent(Activity activity) {
		Intent intent = activity.getIntent();
		// Callbacks receive intent.getData() only when the check passes; otherwise none are
		// called.
		if(hasCustomFirstUIS()) {
			for (Procedure<Uri> callback : mCallbacks) {
				callback.apply(intent.getData());
			}
		}
	}


	/**
	 * Checks if the current intent should change the first uis
	 * @return true if the intent is a view intent with the app's uri scheme and valid data
	 */
	public boolean hasCustomFirstUIS(){
		boolean result = false;
		String scheme = mActivity.getString(R.string.app_uri_scheme);
		Intent intent = mActivity.getIntent();
		if (intent != null) {
			if (intent.getAction() != null && intent.getAction().equals(ACTION_NAME)) {
				if (scheme.equals(intent.getScheme())) {
					if (dataParametersValid(intent.getData())) {
						result = true;
					}
				}
			}
		}
		return result;
	}


	/**
	 * Returns false here, so without an override no intent ever qualifies.
	 */
	protected boolean dataParametersValid(Uri data){
		return false;
	}

	protected Activity getActivity() {
		return mActivity;
	}

	/**
	 * Switches the UI state from the intent uri using the current state switcher, if any.
	 */
	public void switchUIStateFromIntentUri(UIStates.UIDirection direction, UIController uiController){
		// Must be called off the main thread; without a switcher the call does nothing.
		main.assertNotInMain();
		if(mStateSwitcher!= null){
			mStateSwitcher.switchUIStateFromIntentUri(direction,uiController);
		}
	}

	@Override
	public void destroy() {
		mService.unregister(mCallback);
	}

	public void registerCallback(Procedure<Uri> uriCallback) {
		mCallbacks.add(uriCallback);
	}

	protected void setCurrentUIStateSwitcher(UIStateSwitcher stateSwitcher){
		mStateSwitcher = stateSwitcher;
	}
}
