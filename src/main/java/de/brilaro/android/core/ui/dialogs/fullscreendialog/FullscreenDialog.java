package de.brilaro.android.core.ui.dialogs.fullscreendialog;

import android.os.Handler;
import android.os.Looper;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps a DialogContent to complete fullscreen mode with showing and dismissing.
 * This class implements Dialog so you can work with it in the same way as with normal Dialogs, but in fullscreen.
 */
public class FullscreenDialog implements Dialog {

	/**
	 * Static and unsynchronized, so shown and closing dialogs are tracked across all instances and
	 * meant to be touched from one thread.
	 */
	private static List<FullscreenDialog> openDialogs = new ArrayList<>();
	private static List<FullscreenDialog> autoClosingDialogs = new ArrayList<>();
	/**
	 * if this flag is set, closeAllFullscreenDialogs won't close this dialog
	 */
	boolean mPersistent = false;

	DialogContent mDialog;

	public FullscreenDialog(DialogContent dialog) {
		mDialog = dialog;
	}

	public void setPersistent(boolean persistent) {
		mPersistent = persistent;
	}

	public boolean isPersistent() {
		return mPersistent;
	}

	@Override
	public boolean isShowing() {
		return mDialog.isShowing();
	}

	/**
	 * Needed to show the DialogContent.
	 *
	 * @return the shown content, or this if there is no content
	 */
	@Override
	public Dialog show() {
		// Recorded even without content, so closeAllFullscreenDialogs still sees this dialog.
		openDialogs.add(this);
		if (mDialog != null) {
			return mDialog.show();
		} else {
			return this;
		}
	}

	@Override
	public Dialog dismiss() {
		return dismiss(true);
	}

	@Override
	public void setOnDismissListener(ListenerOnDismiss dismiss) {
		if (mDialog != null) {
			mDialog.setOnDismissListener(dismiss);
		}
	}

	/**
	 * closeAllFullscreenDialogs passes false because it clears openDialogs itself and must not
	 * change the list it is iterating.
	 */
	private Dialog dismiss(boolean removeFromOpenDialogs) {
		if (removeFromOpenDialogs) {
			openDialogs.remove(this);
		}
		if (mDialog != null) {
			final Handler handler = new Handler(Looper.getMainLooper());
			// The first 15 main-loop posts are waited out before dismissing; afterwards the
			// counter is reset to 100 and visibility is rechecked.
			final AtomicInteger count = new AtomicInteger(15);
			// dismiss after a number of main loop passes, then keep polling until the content is gone
			handler.post(new Runnable() {

				boolean dismissed = false;

				@Override
				public void run() {
					int newCount = count.decrementAndGet();
					if (newCount <= 0) {
						if (!dismissed) {
							mDialog.dismiss();
							dismissed = true;
							count.set(100);
							handler.post(this);
						} else {
							// Only once the content reports not showing is this dialog dropped
							// from autoClosingDialogs, so isAutoClosing stays true until then.
							if (!isShowing()) {
								autoClosingDialogs.remove(FullscreenDialog.this);
							} else {
								handler.post(this);
							}
						}
					} else {
						handler.post(this);
					}
				}
			});
			return mDialog;
		} else {
			return this;
		}
	}

	public static boolean isAutoClosing(FullscreenDialog dlg) {
		return autoClosingDialogs.contains(dlg);
	}

	public static void closeAllFullscreenDialogs() {
		Iterator<FullscreenDialog> i = openDialogs.iterator();
		while (i.hasNext()) {
			FullscreenDialog dlg = i.next();
			// Persistent dialogs are also marked auto closing, though they are never dismissed,
			// and they still leave openDialogs.
			autoClosingDialogs.add(dlg);
			if (!dlg.isPersistent()) {
				dlg.dismiss(false);
			}
		}
		openDialogs.clear();
	}

}
