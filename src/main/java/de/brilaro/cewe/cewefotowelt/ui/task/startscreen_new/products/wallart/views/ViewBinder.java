package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.view.View;

import std.Procedure;

/** Fills a list row's content view with its data: the procedure that {@link Common#createListItemWithSeparator} runs. */
public interface ViewBinder<V extends View> extends Procedure<V> {

    void onBindView(V view);

    @Override
    default void apply(V view) {
        onBindView(view);
    }
}
