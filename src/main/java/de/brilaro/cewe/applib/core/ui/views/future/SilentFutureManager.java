/*
 * Implements FutureManager with a callback whose six hooks all have empty bodies, so success,
 * failure, progress, attachment, cancellation and intercepted errors of the prepared future cause
 * no reaction here; prepare returns the builder without further setup.
 */
package de.brilaro.cewe.applib.core.ui.views.future;

import de.brilaro.core.concurrent.FutureManager;

import java.util.concurrent.Future;

/**
 * The SilentFutureManager does absolutely nothing but provide
 * default handling of futures.
 */
public class SilentFutureManager implements FutureManager {

	@Override
	public <V> FutureEnvironmentBuilder<V> prepare(Future<V> vFuture) {
		return new MyEnvironmentBuilder<>(vFuture, new FutureManagerCallback<V>() {
			@Override
			public void onSuccess(V result) {
			}

			// A failure is swallowed: no stack trace is printed and no dialog is shown.
			@Override
			public void onFailure(Throwable t) {
			}

			@Override
			public void onProgress(Object progress) {
			}

			@Override
			public void onAttached(FutureEnvironmentBuilder<V> builder) {
			}

			@Override
			public void onCancelled(V result) {
			}

			@Override
			public void onErrorIntercepted(Throwable t) {
			}
		});
	}

	public void dismiss() {
	}

	private class MyEnvironmentBuilder<V> extends FutureEnvironmentBuilder<V> {

		protected MyEnvironmentBuilder(Future<V> future, FutureManagerCallback<V> callback) {
			super(future, callback);
		}
	}
}
