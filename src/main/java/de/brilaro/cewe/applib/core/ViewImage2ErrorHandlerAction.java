package de.brilaro.cewe.applib.core;

import android.content.Context;

import de.brilaro.android.core.ui.dialogs.ISourceNameProvider;
import de.brilaro.android.sourcemanager.DefaultSourceNameProvider;
import de.brilaro.android.views.ViewImage2;

import std.Err;

/**
 * The app's action for the error button of an image that failed to load: the given action (the
 * toolkit's error dialog), with the app's source names where the image view has none.
 */
public class ViewImage2ErrorHandlerAction implements ViewImage2.ErrorHandlerAction {
    private final ViewImage2.ErrorHandlerAction mAction;

    public ViewImage2ErrorHandlerAction(ViewImage2.ErrorHandlerAction action) {
        mAction = action;
    }

    @Override
    public void onClickedError(Context ctx, Err err, ISourceNameProvider sourceNameProvider, Runnable tryAgain) {
        mAction.onClickedError(ctx, err, sourceNameProvider != null ? sourceNameProvider : new DefaultSourceNameProvider(), tryAgain);
    }
}
