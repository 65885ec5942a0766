package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.view.View;

import java.util.concurrent.Callable;

/** Creates the content view of a list row: the factory that {@link Common#createListItemWithSeparator} calls. */
public interface ViewCreator<V extends View> extends Callable<V> {

    V createView();

    @Override
    default V call() {
        return createView();
    }
}
