/*
 * Wraps a deferred back-or-settings click as a Callable: call forwards the stored view to the
 * picker's onClickBackOrSettingsDeferred and always returns null.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.view.View;

import java.util.concurrent.Callable;

public final class BackOrSettingsClickTask implements Callable {
    private final ViewBarFilePicker picker;
    private final View view;

    public BackOrSettingsClickTask(ViewBarFilePicker picker, View view) {
        this.picker = picker;
        this.view = view;
    }

    @Override
    public Object call() {
        picker.onClickBackOrSettingsDeferred(view);
        return null;
    }
}
