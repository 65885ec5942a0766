/*
 * Connects a Future to a DialogProgress: prepare returns an environment builder whose callback
 * drives the dialog. When attached, the callback configures and shows the dialog, and Float
 * progress updates move its bar. Success, cancellation or an error dismisses the dialog, and an
 * unhandled failure is also logged and reported through Dlg.
 */
package de.brilaro.android.core.ui.dialogs.androidstandard;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.DialogProgress;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.core.concurrent.FutureManager;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Optional;

public class DefaultFutureProgressDialogManager implements FutureManager {
	private Logger mLogger = LoggerFactory.getLogger(DefaultFutureProgressDialogManager.class);
	private Context mContext;
	private DialogProgress mProgressDialog;

	public DefaultFutureProgressDialogManager(Context ctx, DialogProgress progressDialog) {
		mContext = ctx;
		mProgressDialog = progressDialog;
	}

	@Override
	public <V> FutureEnvironmentBuilder<V> prepare(Future<V> future) {
		return new MyEnvironmentBuilder<>(future, new FutureManagerCallback<V>() {
			@Override
			public void onProgress(Object o) {
				// Only Float values are treated as fractions for the bar; other progress objects
				// are ignored.
				if (o instanceof Float) {
					mProgressDialog.setProgress((float) o);
				}
			}

			@Override
			public void onSuccess(V v) {
				closeDlg();
			}

			@Override
			public void onFailure(Throwable throwable) {
				mLogger.warn("got unhandled error", throwable);
				closeDlg();

				// The error is reported with the stored context after the dialog has been
				// dismissed.
				Dlg.fixShowError(getContext(), throwable, Optional.none());
			}

			@Override
			public void onAttached(FutureEnvironmentBuilder<V> builder) {
				// Without progress reports the bar is indeterminate. Progress is reset to zero and
				// the message is cleared before the dialog is shown.
				mProgressDialog.setIndeterminate(!builder.hasProgress());
				mProgressDialog.setTaskCancelable(builder.isCancelable());
				mProgressDialog.setProgress(0.0f);
				mProgressDialog.setMessage(null);
				mProgressDialog.show();
			}

			@Override
			public void onCancelled(V v) {
				closeDlg();
			}

			@Override
			public void onErrorIntercepted(Throwable throwable) {
				mLogger.warn("got intercepted error", throwable);
				closeDlg();

			}

			private void closeDlg() {
				mProgressDialog.dismiss();
			}
		});
	}

	public Context getContext() {
        return mContext;
    }

	private class MyEnvironmentBuilder<V> extends FutureEnvironmentBuilder<V> {
		protected MyEnvironmentBuilder(Future<V> future, FutureManagerCallback<V> callback) {
			super(future, callback);
		}
	}
}
