/*
 * A settings row that switches one notification channel on or off, with subclasses supplying how
 * the flag is read and stored. setNotificationChannel must be called first: it sets the label and
 * handles channels disabled in system settings. It then reads the current state on a background
 * thread and swaps the loading frame for the checkbox on the main thread. User toggles are
 * debounced and written through setPushActivated inside a waiting dialog. refresh re-runs the
 * whole setup for the stored channel.
 */
package de.brilaro.cewe.applib.core.ui.task.appsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.push.NotificationConfiguration;
import de.brilaro.cewe.applib.core.utils.push.NotificationUtil;

import kotlin.collections.CollectionsKt;

/**
 * Wraps a CheckBox without further text and with a name (notification channel).
 * 
 * Provides further a grey label if the channel has been disabled in system settings and opens the channel settings dialog
 */
public abstract class AbsViewPushCheckbox  extends LinearLayoutCompat implements CompoundButton.OnCheckedChangeListener {
	/**
	 * mThreads moves work between background and main threads for this view. mLock limits how
	 * often toggles reach setPushActivated.
	 */
	ViewThreads mThreads = new ViewThreads(this);
	DebounceLock mLock = new DebounceLock();
	AppCompatCheckBox mCheckbox;
	AppCompatTextView mNameText;
	AppCompatTextView mDeactivatedNote;
	LoadingFrame mLoadingView;
	String mChannelId;

	public AbsViewPushCheckbox(Context context) {
		super(context);
		init(context);
	}

	public AbsViewPushCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AbsViewPushCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("ConstantConditions")
	private void init(Context c) {
		LayoutInflater.from(c).inflate(R.layout.view_push_setting, this);
		mLoadingView = (LoadingFrame) findViewById(R.id.settings_checkbox_loading);
		mDeactivatedNote = (AppCompatTextView) findViewById(R.id.settings_deactivated_note);
		// The loading indicator stays visible until switchToCheckbox places the checkbox, which is
		// created in code rather than inflated.
		mLoadingView.switchToLoadingView();
		mCheckbox = new AppCompatCheckBox(getContext());
		mNameText = (AppCompatTextView) findViewById(R.id.settings_name);
	}

	public abstract boolean isPushActivated() throws InterruptedException;

	public abstract void setPushActivated(boolean active) throws InterruptedException;

	public void setNotificationChannel(final String channelId) {
		mChannelId = channelId;
		// CollectionsKt.first throws NoSuchElementException when no configured channel has this
		// id.
		NotificationConfiguration.Channel channel = CollectionsKt.first(NotificationConfiguration.getChannels(),c->c.getId().equals(channelId));
		mNameText.setText(getContext().getString(channel.getName()));

		//
		// at first check if the channel is deactivated
		//
		if (!NotificationUtil.isChannelEnabled(getContext(), channelId)) {
			mCheckbox.setClickable(false);
			mCheckbox.setEnabled(false);
			mDeactivatedNote.setVisibility(View.VISIBLE);

			setOnClickListener(v -> NotificationUtil.openEditableAndroidChannelOrAppNotificationSettings(getContext(), mChannelId));
		} else {
			mCheckbox.setClickable(true);
			mCheckbox.setEnabled(true);
			mDeactivatedNote.setVisibility(View.INVISIBLE);
			setOnClickListener(null);
		}

		// isPushActivated is called off the main thread. An interrupt skips the UI update, so the
		// loading view stays in place.
		mThreads.forkIgnoreInterrupt(() -> {
					boolean active = isPushActivated();
					switchToCheckbox(active);
				}
		);

	}


	private void switchToCheckbox(final boolean active) {
		mThreads.main(() -> {
			// The listener is detached so that the programmatic setChecked does not echo back into
			// onCheckedChanged and write the same value.
			mCheckbox.setOnCheckedChangeListener(null);
			if (mCheckbox.isChecked() != active) {
				mCheckbox.setChecked(active);
			}
			mCheckbox.setOnCheckedChangeListener(this);

			mLoadingView.switchToView(mCheckbox, new FrameLayout.LayoutParams(-1, -1));

		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

		// Uses a 500 ms debounce window on mLock. An interrupt during the write is swallowed, and
		// the checkbox is not reverted.
		mLock.tryDebounced(500, ()->{
			WaitingDialog.forRunnable(getContext(), false, "", () -> {
				try {

					setPushActivated(isChecked);
				} catch (InterruptedException e) {
				}
			});
		});

	}


	/**
	 * Schedules refresh on the main thread, for callers that are not already on it.
	 */
	public void postRefresh() {
		mThreads.main(this::refresh);
	}

	public void refresh() {
		// mChannelId is null until setNotificationChannel has run, so refresh does nothing before
		// that.
		if (mChannelId != null) {
			setNotificationChannel(mChannelId);
		}
	}
}
