/*
 * Builds or recycles a list row that wraps an item view in a ViewWithSeparator; the wrapper and
 * its content are created only when the recycled row lacks them, while the init callback fills the
 * content on every call.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart.views;

import android.content.Context;
import android.view.View;

import java.util.concurrent.Callable;

import std.Procedure;

public class Common {

    public static<ViewClass extends View> View createListItemWithSeparator(Context context, View oldView,
                                                                           Callable<ViewClass> createNewItem, Procedure<ViewClass> initItem) {
        ViewWithSeparator viewWithSeparator = (ViewWithSeparator) oldView;
        if (viewWithSeparator == null) {
            viewWithSeparator = new ViewWithSeparator<View>(context);
        }
        View old = viewWithSeparator.getContent();
        if (old == null) {
            try {
                old = createNewItem.call();
                viewWithSeparator.setContent(old);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Runs for fresh and recycled rows alike, so initItem must set all visible state; the
        // unchecked cast assumes the stored content is what createNewItem returned.
        initItem.apply((ViewClass) old);
        return viewWithSeparator;
    }

}
