package de.brilaro.cewe.applib.core.ui.views.future;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.core.concurrent.FutureManager;

import java.util.concurrent.Future;

/**
 * A CustomActionFutureManager can be used if the developer
 * wants to perform his own code before or after the future execution. The {@link CustomAction} interfaces allows
 * developers to implement their own actions that will be triggered before and after the future execution.
 */
public class CustomActionFutureManager implements FutureManager {

	public interface CustomAction {

		public void onBegin();

		public void onEnd();
	}

	private final CustomAction mAction;
	private final Context mController;

	/**
	 * Don't use this constructor if special actions are needed before and after future execution. Use
	 * {@link #CustomActionFutureManager(Context, CustomAction)} instead.
	 * 
	 * @param controller
	 *            from which a possible AlertDialog will be retrieved.
	 */
	public CustomActionFutureManager(@NonNull Context controller) {
		this(controller, null);
	}

	/**
	 * Constructor for CustomActionFutureManager.
	 * 
	 * @param controller
	 *            from which a possible AlertDialog will be retrieved.
	 * @param action
	 *            the {@link CustomAction} object that specifies actions which should be performed before and after
	 *            failed, intercepted, cancelled and successful futures.
	 */
	public CustomActionFutureManager(@NonNull Context controller,
			@Nullable CustomAction action) {
		mAction = action;
		mController = controller;
	}

	@Override
	public <V> FutureEnvironmentBuilder<V> prepare(Future<V> future) {
		// Each prepared future gets its own callback, so the builder reference is kept per future.
		return new MyEnvironmentBuilder<>(future, new FutureManagerCallback<V>() {

			// Set in onAttached; onFailure reads it for the retry and cancel tasks, so a failure
			// reported before attachment would hit a null builder.
			private FutureEnvironmentBuilder<V> mBuilder;

			@Override
			public void onSuccess(V result) {
				if (mAction != null)
					mAction.onEnd();
			}

			@Override
			public void onFailure(Throwable throwable) {
				if (mAction != null)
					mAction.onEnd();

				throwable.printStackTrace();

				DefaultFutureManager.showExceptionDialog(mController, throwable, mBuilder.getFutureFailedTryAgainTask(),
						mBuilder.getFutureFailedCancelTask(), null);
			}

			@Override
			public void onProgress(Object progress) {
			}

			@Override
			public void onAttached(FutureEnvironmentBuilder<V> builder) {
				mBuilder = builder;

				if (mAction != null)
					mAction.onBegin();
			}

			@Override
			public void onCancelled(V result) {
				if (mAction != null)
					mAction.onEnd();
			}

			@Override
			public void onErrorIntercepted(Throwable throwable) {
				if (mAction != null)
					mAction.onEnd();
			}
		});
	}

	/**
	 * Nothing to dismiss; the only dialog shown is owned by DefaultFutureManager.
	 */
	public void dismiss() {
	}

	private class MyEnvironmentBuilder<V> extends FutureEnvironmentBuilder<V> {

		protected MyEnvironmentBuilder(Future<V> future, FutureManagerCallback<V> callback) {
			super(future, callback);
		}
	}
}
