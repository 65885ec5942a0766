/*
 * Adapts a dismiss listener and a dialog to the std Function interface: apply casts its argument
 * to Result, hands the listener, the dialog and the result to
 * DefaultFutureManager.handleCrashDialogResult, then returns that same Result object.
 */
package de.brilaro.cewe.applib.core.ui.views.future;

import de.brilaro.android.core.ui.dialogs.Dialog;

import std.Function;
import std.Result;

/**
 * Passes the result of the crash dialog on to {@link DefaultFutureManager} and returns it unchanged.
 */
public final class DismissCrashDialogFunction implements Function {
	public final Dialog.ListenerOnDismiss dismissListener;
	public final Dialog dialog;

	public DismissCrashDialogFunction(Dialog.ListenerOnDismiss dismissListener, Dialog dialog) {
		this.dismissListener = dismissListener;
		this.dialog = dialog;
	}

	@Override
	public final Object apply(Object arg) {
		Dialog.ListenerOnDismiss listener = this.dismissListener;
		Dialog dialog = this.dialog;
		// An argument that is not a Result throws ClassCastException here, before the handler is
		// called.
		Result result = (Result) arg;
		DefaultFutureManager.handleCrashDialogResult(listener, dialog, result);
		return result;
	}
}
