package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;

/**
 * Base for info pages that also offer a share action; subclasses decide what share does.
 */
public abstract class AbsInfoShareableView extends AbsInfoView {

    public AbsInfoShareableView(Context ctx) {
        super(ctx);
    }

    /**
     * Adds ActionButton that start the share intent.
     *
     * @return Returns a View object that have to be added to the view System
     */
    public View createShareButton() {
        // The icon is scaled to 24 dp in pixels, so it keeps the same visual size on every screen
        // density.
        Drawable shareIcon = UtilDrawable.getSizedDrawable(getContext(), R.drawable.ic_share_white_48dp, UIProperties.dipToPix(24.0f));
        return UtilDialog.createDialogActionButton(getContext(), shareIcon, this::share);
    }

    /**
     * Called when the share button is clicked.
     */
    public abstract void share();
}
